/*
 * Draws one dot per page, centred in the view, and fills the dot of currentPage. setViewPager
 * registers the indicator as the pager's page change listener and reads the current item; from
 * then on onPageSelected keeps currentPage up to date and redraws. The number of dots comes from
 * setIndicatorCount, not from the pager, so the caller keeps the two in step.
 */
package com.dalvoto.widgets.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots under a ViewPager, one per page, with the current page's dot filled. An indicator
 * count of 0 draws nothing.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    public final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public float radius;
    public int indicatorCount;
    public int currentPage;
    public ViewPager viewPager;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 3 dp converted to pixels for this screen's density.
        radius = 3 * context.getResources().getDisplayMetrics().density;
        pagePaint.setStyle(Paint.Style.FILL);
        // Pages that are not selected are drawn in translucent white; the selected page is drawn
        // in solid white.
        pagePaint.setColor(Color.argb(0x88, 0xFF, 0xFF, 0xFF));
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);
    }

    public void setViewPager(ViewPager pager) {
        // The indicator detaches from the previous pager, so only one pager updates the dots.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        viewPager.addOnPageChangeListener(this);
        currentPage = pager.getCurrentItem();
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        requestLayout();
        invalidate();
    }

    public void setIndicatorCount(int count) {
        indicatorCount = count;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each dot takes a cell three radii wide; 5 dots with radius 6 px give 90 px plus padding.
        // The height is the diameter plus one pixel.
        int width = (int) (indicatorCount * radius * 3) + getPaddingLeft() + getPaddingRight();
        int height = (int) (radius * 2) + 1 + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (indicatorCount <= 0) {
            return;
        }
        float spacing = radius * 3;
        // left is the centre of the first dot: the row of cells is centred, then half a cell is
        // added. With width 100, spacing 9 and 5 dots: (100 - 45) / 2 + 4.5 = 32.
        float left = (getWidth() - spacing * indicatorCount) / 2f + spacing / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < indicatorCount; i++) {
            // Taking the page modulo the count keeps a page index past the last dot on a dot; with
            // 5 dots, page 7 fills dot 2.
            canvas.drawCircle(left + i * spacing, cy, radius, i == currentPage % indicatorCount ? fillPaint : pagePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
