// Stand-in for android-simple-tooltip (io.github.douglasjunior.androidSimpleTooltip), which no
// registry serves: a tooltip that shows a content view in a popup below its anchor view, with an
// arrow pointing at the anchor's centre.
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * Builder.build rejects a missing anchor and, when no content view is given, makes a plain
 * TextView in the background colour. The constructor detaches the content from any parent and
 * stacks a 16 × 8 dp upward arrow above it in a vertical layout inside a non-focusable popup. The
 * touch interceptor consumes outside touches unless dismissOnOutsideTouch is set, and dismisses on
 * an inside ACTION_DOWN when dismissOnInsideTouch is set. show posts to the anchor, skips when the
 * anchor is detached or the popup is already showing, and drops the popup below the anchor. After
 * the first layout, it slides the arrow to the anchor's centre, clamped to the layout's width. For
 * example, with the anchor centred at x 200, the layout at 150 and a 16 px arrow, x = 200 − 150 −
 * 8 = 42.
 */
public class SimpleTooltip {

    private final View anchorView;
    private final View contentView;
    private final boolean dismissOnInsideTouch;
    private final boolean dismissOnOutsideTouch;
    private final LinearLayout contentLayout;
    private final ImageView arrowView;
    private final PopupWindow popupWindow;

    private SimpleTooltip(Builder builder) {
        Context context = builder.context;
        anchorView = builder.anchorView;
        contentView = builder.contentView;
        dismissOnInsideTouch = builder.dismissOnInsideTouch;
        dismissOnOutsideTouch = builder.dismissOnOutsideTouch;
        float density = context.getResources().getDisplayMetrics().density;

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        if (builder.showArrow) {
            arrowView = new ImageView(context);
            arrowView.setImageDrawable(new ArrowDrawable(builder.arrowColor, ArrowDrawable.TOP));
            contentLayout.addView(arrowView, new LinearLayout.LayoutParams((int) (16 * density), (int) (8 * density)));
        } else {
            arrowView = null;
        }
        if (contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        contentLayout.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        popupWindow = new PopupWindow(contentLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(dismissOnOutsideTouch);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    return !SimpleTooltip.this.dismissOnOutsideTouch;
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN && SimpleTooltip.this.dismissOnInsideTouch) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    /** Shows the tooltip once the anchor is laid out; nothing happens if it is detached. */
    public void show() {
        anchorView.post(new Runnable() {
            @Override
            public void run() {
                if (!anchorView.isAttachedToWindow() || popupWindow.isShowing()) {
                    return;
                }
                if (arrowView != null) {
                    contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            contentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            placeArrow();
                        }
                    });
                }
                popupWindow.showAsDropDown(anchorView);
            }
        });
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public <T extends View> T findViewById(int id) {
        return contentView.findViewById(id);
    }

    private void placeArrow() {
        int[] anchorOnScreen = new int[2];
        int[] layoutOnScreen = new int[2];
        anchorView.getLocationOnScreen(anchorOnScreen);
        contentLayout.getLocationOnScreen(layoutOnScreen);
        float x = anchorOnScreen[0] + anchorView.getWidth() / 2f - layoutOnScreen[0] - arrowView.getWidth() / 2f;
        arrowView.setX(Math.max(0, Math.min(x, contentLayout.getWidth() - arrowView.getWidth())));
    }

    public static class Builder {

        private final Context context;
        private View anchorView;
        private View contentView;
        private boolean dismissOnInsideTouch = true;
        private boolean dismissOnOutsideTouch = true;
        private boolean showArrow = true;
        private int backgroundColor = Color.WHITE;
        private int arrowColor = Color.BLACK;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        /**
         * The view shown. textViewId names the TextView in it for a text set on the builder; this
         * stand-in takes no text, so the view is shown as it is.
         */
        public Builder contentView(View contentView, int textViewId) {
            this.contentView = contentView;
            return this;
        }

        public Builder dismissOnInsideTouch(boolean dismissOnInsideTouch) {
            this.dismissOnInsideTouch = dismissOnInsideTouch;
            return this;
        }

        public Builder dismissOnOutsideTouch(boolean dismissOnOutsideTouch) {
            this.dismissOnOutsideTouch = dismissOnOutsideTouch;
            return this;
        }

        public Builder showArrow(boolean showArrow) {
            this.showArrow = showArrow;
            return this;
        }

        /** Background of the default content view, used when no content view is given. */
        public Builder backgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder arrowColor(int arrowColor) {
            this.arrowColor = arrowColor;
            return this;
        }

        public SimpleTooltip build() {
            if (anchorView == null) {
                throw new IllegalArgumentException("Anchor view not specified.");
            }
            if (contentView == null) {
                android.widget.TextView text = new android.widget.TextView(context);
                text.setBackgroundColor(backgroundColor);
                contentView = text;
            }
            return new SimpleTooltip(this);
        }
    }
}
