package com.android.inputmethod.seemore;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

/** A popup that shows a text above a point of its parent view, as the text under a finger. */
public class BalloonHint extends PopupWindow {
    private final View mParent;
    private final int mMeasureSpecMode;
    private final TextView mText;

    /** measureSpecMode: how the given width and height bound the balloon (a View.MeasureSpec mode). */
    public BalloonHint(Context context, View parent, int measureSpecMode) {
        super(context);
        mParent = parent;
        mMeasureSpecMode = measureSpecMode;
        mText = new TextView(context);
        mText.setGravity(Gravity.CENTER);
        setContentView(mText);
        setBackgroundDrawable(null);
        setClippingEnabled(false);
        setTouchable(false);
        setInputMethodMode(INPUT_METHOD_NOT_NEEDED);
    }

    public void setBalloonBackground(Drawable drawable) {
        mText.setBackground(drawable);
    }

    /** Shows text with its bottom centre at (centerX, bottom) of the parent. */
    public void show(CharSequence text, float textSize, int color, int width, int height,
            int centerX, int bottom) {
        // A parent that is not attached to a window has no token, and the popup cannot be shown
        // against it, so the call does nothing.
        if (mParent.getWindowToken() == null) {
            return;
        }
        mText.setText(text);
        mText.setTextColor(color);
        mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // The text is measured first because placing the balloon needs its measured size.
        mText.measure(View.MeasureSpec.makeMeasureSpec(width, mMeasureSpecMode),
                View.MeasureSpec.makeMeasureSpec(height, mMeasureSpecMode));
        int w = mText.getMeasuredWidth();
        int h = mText.getMeasuredHeight();
        int[] loc = new int[2];
        mParent.getLocationInWindow(loc);
        // For example, with the parent at (10, 500) in its window, centerX 100, bottom 0 and a 60
        // by 40 balloon, x is 80 and y is 460, just above the parent.
        int x = loc[0] + centerX - w / 2;
        int y = loc[1] + bottom - h;
        // A balloon that is already open is moved and resized in place rather than shown again.
        if (isShowing()) {
            update(x, y, w, h);
        } else {
            setWidth(w);
            setHeight(h);
            showAtLocation(mParent, Gravity.LEFT | Gravity.TOP, x, y);
        }
    }
}
