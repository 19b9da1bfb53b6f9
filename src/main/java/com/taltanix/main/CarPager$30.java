/*
 * Click handler for a vehicle-info link. It logs a check_vehicle_info item event built from the
 * pager's car and seller fields, then opens the captured URL in an external browsable activity. If
 * no activity can handle it, the URL opens in InAppWeb instead. Any other exception, including one
 * from logging, is printed and the link is not opened.
 */
package com.taltanix.main;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.taltanix.models.CarObjBean;

class CarPager$30 implements View.OnClickListener {
    public final CarPager pager;
    public final String url;

    public CarPager$30(CarPager pager, String url) {
        this.pager = pager;
        this.url = url;
    }

    @Override
    public final void onClick(View view) {
        try {
            String link = this.url;
            CarPager carPager = this.pager;
            StringBuilder nameBuilder = new StringBuilder();
            nameBuilder.append(carPager.car.currency);
            nameBuilder.append(" ");
            nameBuilder.append(carPager.car.description);
            String itemName = nameBuilder.toString();
            CarObjBean car = carPager.car;
            // Logging runs before the intent, so it is recorded even when the in-app fallback is
            // used.
            MyApplication.logItemEvent(MyApplication.createItem(itemName, car.priceExclVat, car.currency, car.description, car.shortDescription, carPager.sellerName, car.sellerCompany, car.model), "check_vehicle_info");
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            // BROWSABLE limits the match to activities that accept links opened from a browser.
            intent.addCategory("android.intent.category.BROWSABLE");
            intent.setData(Uri.parse(link));
            this.pager.activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No browser available, fall back to the in-app web view
            Intent webIntent = new Intent();
            webIntent.setClass(this.pager.getActivity(), InAppWeb.class);
            String link = this.url;
            webIntent.putExtra("shareurl", link);
            this.pager.startActivity(webIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
