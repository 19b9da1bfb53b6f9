/*
 * Clickable text span that opens the fiksut-kaupat page under Url.rootUrl in the browser when the
 * network is available, and shows a short no-internet toast otherwise. It draws without an
 * underline, in colorControlActivated.
 */
package com.taltanix.main;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import com.taltanix.util.InternetConnectionChangeReceiver;
import com.taltanix.util.Url;
import com.taltanix.util.Utility;
import com.garvolix.taltanix.R;

class CarPager$32 extends ClickableSpan {
    public final CarPager pager;

    public CarPager$32(CarPager pager) {
        this.pager = pager;
    }

    @Override
    public final void onClick(View view) {
        CarPager carPager = this.pager;
        try {
            carPager.getActivity();
            if(InternetConnectionChangeReceiver.isNetworkAvailable()) {
                // rootUrl is joined with no separator added, so it must already end where the page
                // path belongs.
                Utility.openUrlInBrowser(carPager.activity, Url.rootUrl.concat("fiksut-kaupat"));
            } else {
                Context context = carPager.activity;
                Toast.makeText(context, context.getString(R.string.no_internet), 0).show();
            }
        } catch (Exception e) {
            // Failures while opening are printed and the click is otherwise ignored.
            e.printStackTrace();
        }

    }

    @Override
    public final void updateDrawState(TextPaint paint) {
        super.updateDrawState(paint);
        // super.updateDrawState applies the default link styling first; underline and colour are
        // then overridden.
        paint.setUnderlineText(false);
        CarPager carPager = this.pager;
        paint.setColor(carPager.getResources().getColor(R.color.colorControlActivated));
    }
}
