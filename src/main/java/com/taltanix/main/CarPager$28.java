/*
 * Runnable that, while Utility.isRefreshing is set, clears the flag and sets car.isImported to
 * whether the car's mileage as text equals Utility.getUserId(). It then asks idView's parent to
 * give focus to idView.
 */
package com.taltanix.main;

import com.taltanix.util.Utility;

class CarPager$28 implements Runnable {
    public final CarPager pager;
    public final boolean focusChild;

    public CarPager$28(CarPager pager) {
        this.pager = pager;
        // focusChild is always true, because this constructor is the only place that sets it.
        this.focusChild = true;
    }

    @Override
    public final void run() {
        if(Utility.isRefreshing) {
            try {
                // The flag is cleared before the comparison, so a later run skips this block even
                // if the comparison throws.
                Utility.isRefreshing = false;
                StringBuilder valueBuilder = new StringBuilder();
                valueBuilder.append("");
                valueBuilder.append(this.pager.car.mileage);
                if(valueBuilder.toString().equalsIgnoreCase(Utility.getUserId())) {
                    this.pager.car.isImported = true;
                } else {
                    this.pager.car.isImported = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(this.focusChild) {
            this.pager.idView.getParent().requestChildFocus(this.pager.idView, this.pager.idView);
        }

    }
}
