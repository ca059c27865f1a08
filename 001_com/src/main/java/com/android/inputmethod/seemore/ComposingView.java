/*
 * Draws the composing text on one line over a background: the chosen characters in a highlight
 * colour, the rest in the normal colour, and a cursor outside SHOW_PINYIN. setDecodingInfo picks
 * the status and text from the DecodingInfo and puts the cursor at the end. moveCursor then moves
 * the cursor within the unchosen part, and onMeasure sizes the view to the text.
 */
package com.android.inputmethod.seemore;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

/**
 * Shows the composing text above the candidates. While typing it shows the pinyin, with the
 * characters already chosen first; in the composing-edit state it shows the spelling as typed
 * (SHOW_STRING_LOWERCASE), or, when characters are already chosen, the chosen characters and the
 * pinyin (EDIT_PINYIN), with a cursor that DPAD left and right move.
 */
public class ComposingView extends View {
    public enum ComposingStatus {
        SHOW_PINYIN, SHOW_STRING_LOWERCASE, EDIT_PINYIN
    }

    private ComposingStatus mStatus = ComposingStatus.SHOW_PINYIN;
    private String mText = "";
    private int mFixedLen;
    private int mCursor;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Drawable mBackground;
    private final Drawable mCursorDrawable;
    private final int mPadding;

    public ComposingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The text is 60% and the padding 20% of the composing height: at 50 px, that is 30 px
        // text and 10 px padding.
        mPaint.setTextSize(getResources().getDimension(R.dimen.composing_height) * 0.6f);
        mBackground = getResources().getDrawable(R.drawable.composing_area_bg, null);
        mCursorDrawable = getResources().getDrawable(R.drawable.composing_area_cursor, null);
        mPadding = (int) (getResources().getDimension(R.dimen.composing_height) * 0.2f);
    }

    public ComposingStatus getComposingStatus() {
        return mStatus;
    }

    /**
     * Clears the state only; it neither requests a layout nor redraws.
     */
    public void reset() {
        mStatus = ComposingStatus.SHOW_PINYIN;
        mText = "";
        mFixedLen = 0;
        mCursor = 0;
    }

    public void setDecodingInfo(PinyinIME.DecodingInfo decInfo, PinyinIME.ImeState imeState) {
        if (imeState == PinyinIME.ImeState.STATE_COMPOSING) {
            // The status is chosen only on entering composing from SHOW_PINYIN; while composing it
            // stays, and any other IME state resets it.
            if (mStatus == ComposingStatus.SHOW_PINYIN) {
                mStatus = decInfo.getFixedLen() > 0 ? ComposingStatus.EDIT_PINYIN
                        : ComposingStatus.SHOW_STRING_LOWERCASE;
            }
        } else {
            mStatus = ComposingStatus.SHOW_PINYIN;
        }
        if (mStatus == ComposingStatus.SHOW_STRING_LOWERCASE) {
            mText = decInfo.imeGetOrigianlSplStr();
            mFixedLen = 0;
        } else {
            mText = decInfo.getComposingStr();
            // Clamped to the text length so the ranges that onDraw passes to drawText and
            // measureText stay within the string.
            mFixedLen = Math.min(decInfo.getFixedLen(), mText.length());
        }
        mCursor = mText.length();
        // The width depends on the text, so a new layout is needed as well as a redraw.
        requestLayout();
        invalidate();
    }

    /** DPAD left or right: moves the cursor one character, not into the chosen characters. */
    public void moveCursor(int keyCode) {
        // The cursor never enters the chosen part: in "中国zhong" with two chosen characters, it
        // starts at 7 and left stops at 2.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && mCursor > mFixedLen) {
            mCursor--;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && mCursor < mText.length()) {
            mCursor++;
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) mPaint.measureText(mText) + 2 * mPadding;
        setMeasuredDimension(width, (int) getResources().getDimension(R.dimen.composing_height));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mBackground.setBounds(0, 0, getWidth(), getHeight());
        mBackground.draw(canvas);
        float y = (getHeight() - mPaint.ascent() - mPaint.descent()) / 2;
        float x = mPadding;
        mPaint.setColor(getResources().getColor(R.color.composing_color_hl, null));
        canvas.drawText(mText, 0, mFixedLen, x, y, mPaint);
        x += mPaint.measureText(mText, 0, mFixedLen);
        mPaint.setColor(getResources().getColor(R.color.composing_color, null));
        canvas.drawText(mText, mFixedLen, mText.length(), x, y, mPaint);
        if (mStatus != ComposingStatus.SHOW_PINYIN) {
            int cx = mPadding + (int) mPaint.measureText(mText, 0, mCursor);
            // The cursor is at least 2 px wide; with 10 px padding it is 5 px wide, inset by the
            // padding top and bottom.
            mCursorDrawable.setBounds(cx, mPadding, cx + Math.max(2, mPadding / 2),
                    getHeight() - mPadding);
            mCursorDrawable.draw(canvas);
        }
    }
}
