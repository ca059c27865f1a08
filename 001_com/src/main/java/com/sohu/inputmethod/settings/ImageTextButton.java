/*
 * An ImageButton that draws a single line of text over its image. The text is centred
 * horizontally, shifted by an optional pixel offset, and centred vertically using cached font
 * metrics. The text size and colour setters update the shared Paint, and the size setter also
 * refreshes the metrics that onDraw relies on. No setter calls invalidate, so changes appear on
 * the next redraw.
 */
package com.sohu.inputmethod.settings;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.sohu.inputmethod.shotdict.Environment;

public class ImageTextButton extends ImageButton{

    private static String TAG = "ImageTextButton";
    
    private String text = "";
    /**
     * The default is 5% of Environment.FRACTION_BASE, cut to 80% on large screens in the
     * constructor; both steps truncate to an int.
     */
    private int textSize = (int) (0.05 * Environment.FRACTION_BASE);
    private int color;
    private int mHorizontalOffset = 0;
    
    @SuppressWarnings("unused")
	private int mCellWidth;
    @SuppressWarnings("unused")
	private int mCellHeight;
    Paint mPaint = new Paint();
    private FontMetricsInt mFmiCandidates;
    
    public static final float DEFAULT_FUNCTION_WINDOW_PAD_OFFSET = 0.8f;

    public ImageTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        mPaint.setTextAlign(Align.CENTER);
        mPaint.setTypeface(Typeface.DEFAULT);
        mPaint.setAntiAlias(true);
        mPaint.setColor(getResources().getColor(android.R.color.black));
        // manually adjust textsize on large screen.
        if (Environment.LARGE_SCREEN_MODE_ENABLE) {
            textSize *= DEFAULT_FUNCTION_WINDOW_PAD_OFFSET;
        }

        mPaint.setTextSize(textSize);
        mFmiCandidates = mPaint.getFontMetricsInt();
        
    }

    public void setText(String text){
        this.text = text;
    }
    
    /**
     * The metrics are re-read here because onDraw centres the text with the cached ones, which
     * would otherwise be stale.
     */
    public void setTextSize(int textSize) {
    	this.textSize = textSize;
    	mPaint.setTextSize(textSize);
    	mFmiCandidates = mPaint.getFontMetricsInt();
    }
    
    public void setColor(int color) {
    	this.color = color;
    	mPaint.setColor(color);
    }
    
    public void setHorizontalOffset(int offset) {
    	this.mHorizontalOffset = offset;
    }
    
    public void setButtonSize(int width, int height) {
        mCellWidth = width;
        mCellHeight = height;
    }
    
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Places the baseline so the text's top-to-bottom box sits in the middle. With height 100,
        // top -30 and bottom 10, the baseline is (100 - 40) / 2 + 30 = 60. The division is integer
        // division, done before the conversion to float.
        float textY =  ((this.getHeight() - (mFmiCandidates.bottom - mFmiCandidates.top)) / 2 - mFmiCandidates.top);
        float textX =  this.getWidth()/2;
    	canvas.drawText(text, textX + mHorizontalOffset, textY, mPaint);
    }
}
