/*
 * Lays children out in wrapping rows. onMeasure measures each child and runs flow without placing
 * anything to get its own size; onLayout runs the same flow with the final width to place them, so
 * the measured size and the placement follow one rule.
 */
package com.sohu.inputmethod.settings;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

/** Lays its children out left to right, going on to a new line where a child no longer fits. */
public class AutoLineBreakView extends RelativeLayout {

    public AutoLineBreakView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            measureChildWithMargins(getChildAt(i), widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
        // With no width limit the line never breaks, so all children sit in one row.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        int[] size = flow(width, false);
        setMeasuredDimension(resolveSize(size[0], widthMeasureSpec),
                resolveSize(size[1], heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        flow(r - l, true);
    }

    /** Places the children in lines within width (when layout is set); returns the size used. */
    private int[] flow(int width, boolean layout) {
        int right = width - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        int used = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Gone children take no room and start no line.
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // A line breaks only when it already holds a child, so a child wider than the line
            // still gets a line of its own. E.g. width 100, no padding, two children 60 wide: the
            // second starts at x 60, and 120 > 100, so it goes to x 0 below the first.
            if (x > getPaddingLeft() && x + w > right) {
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
            }
            if (layout) {
                child.layout(x + lp.leftMargin, y + lp.topMargin, x + lp.leftMargin
                        + child.getMeasuredWidth(), y + lp.topMargin + child.getMeasuredHeight());
            }
            x += w;
            lineHeight = Math.max(lineHeight, h);
            used = Math.max(used, x);
        }
        return new int[] { used + getPaddingRight(), y + lineHeight + getPaddingBottom() };
    }
}
