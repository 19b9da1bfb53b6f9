/*
 * Clickable span that expands the pager's description view by raising its line limit, replacing
 * its text with the HTML-rendered description as plain text, and making the text selectable. It
 * draws without an underline in colorControlActivated.
 */
package com.taltanix.main;

import android.text.Html;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.garvolix.taltanix.R;

class CarPager$34 extends ClickableSpan {
    public final CarPager pager;
    public final int maxLines;

    public CarPager$34(CarPager pager) {
        this.pager = pager;
        // 500 is passed to setMaxLines, so a description longer than 500 lines still ends up cut
        // off.
        this.maxLines = 500;
    }

    @Override
    public final void onClick(View view) {
        CarPager carPager = this.pager;
        carPager.descriptionView.setMaxLines(this.maxLines);
        TextView descriptionView = this.pager.descriptionView;
        StringBuilder textBuilder = new StringBuilder();
        textBuilder.append("");
        // Appending the Spanned to a StringBuilder keeps only its characters, so links and styling
        // from the HTML are dropped from the shown text.
        textBuilder.append(Html.fromHtml(this.pager.description));
        descriptionView.setText(textBuilder.toString());
        this.pager.descriptionView.setTextIsSelectable(true);
    }

    @Override
    public final void updateDrawState(TextPaint paint) {
        super.updateDrawState(paint);
        paint.setUnderlineText(false);
        CarPager carPager = this.pager;
        paint.setColor(carPager.getResources().getColor(R.color.colorControlActivated));
    }
}
