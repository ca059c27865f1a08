/*
 * Draws one page of candidates left to right, each as wide as its text plus a margin on both
 * sides, and turns touches into presses and choices. layoutPage extends DecodingInfo.mPageStart
 * page by page until the wanted page is ready. onDraw, getItemAt and press all add up the same
 * widths from the page start, so they agree on where each candidate lies. showPage and setActive
 * set what to draw and redraw, and initialize supplies the listener, balloon and gesture detector
 * that touches use.
 */
package com.android.inputmethod.seemore;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * One page of candidates in a row, the active one highlighted. A page holds the candidates that
 * fit the view's width; laying a page out appends the next page's start to
 * DecodingInfo.mPageStart. A tap on a candidate is a choice; a swipe goes to the gesture
 * detector.
 */
public class CandidateView extends View {
    private PinyinIME.DecodingInfo mDecInfo;
    /**
     * Index of the shown page among the DecodingInfo's pages.
     */
    private int mPage;
    /**
     * In-page index of the active candidate; it is drawn highlighted only while mEnableHighlight
     * is set.
     */
    private int mActive;
    private boolean mEnableHighlight;
    /**
     * In-page index of the candidate under the finger, -1 for none; press keeps it and the balloon
     * in step.
     */
    private int mPressed = -1;
    /**
     * Set once the gesture detector takes any event of the current stroke, so that stroke neither
     * presses nor chooses.
     */
    private boolean mGesture;
    private CandidateViewListener mListener;
    private BalloonHint mBalloon;
    private GestureDetector mGestureDetector;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mMargin;
    private final Drawable mHighlight;

    public CandidateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 22sp converted to pixels for this display.
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22,
                getResources().getDisplayMetrics()));
        mMargin = getResources().getDimension(R.dimen.candidate_margin_left_right);
        mHighlight = getResources().getDrawable(R.drawable.candidate_hl_bg, null);
    }

    void initialize(CandidateViewListener listener, BalloonHint balloon,
            GestureDetector gestureDetector) {
        mListener = listener;
        mBalloon = balloon;
        mGestureDetector = gestureDetector;
    }

    void showPage(PinyinIME.DecodingInfo decInfo, int page, int active, boolean enableHighlight) {
        mDecInfo = decInfo;
        mPage = page;
        mActive = active;
        mEnableHighlight = enableHighlight;
        invalidate();
    }

    void setActive(int active, boolean enableHighlight) {
        mActive = active;
        mEnableHighlight = enableHighlight;
        invalidate();
    }

    /**
     * Lays out the pages up to page, fetching candidates as needed, and brings page into the
     * cached candidates; false when the candidates end before it. The input method fetches the
     * first candidates: with none, there is nothing to show.
     */
    boolean layoutPage(PinyinIME.DecodingInfo decInfo, int page) {
        if (decInfo.isCandidatesListEmpty()) {
            return false;
        }
        // Before the first layout getWidth() is 0, so the screen width stands in as the page
        // width.
        float width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        while (!decInfo.pageReady(page)) {
            int last = decInfo.mPageStart.size() - 1;
            // Prepares the last known page before its start and the candidate count are read
            // below.
            decInfo.preparePage(last, decInfo.getMaxPageNum());
            int start = decInfo.mPageStart.elementAt(last);
            int size = decInfo.getCandidateSize();
            // No candidates lie past the last page start, so the wanted page does not exist.
            if (start >= size) {
                return false;
            }
            int end = start;
            float x = 0;
            while (end < size) {
                x += getItemWidth(decInfo.getCandidate(end));
                // A page ends at the first candidate that overflows, but always holds at least
                // one. With width 100 and items 40, 40, 40 from start 0, x reaches 120 at the
                // third, so end is 2; a lone 150-wide item still gives end = start + 1.
                if (x > width && end > start) {
                    break;
                }
                end++;
            }
            // This end is the next page's start; the outer loop repeats until pageReady reports
            // the page laid out.
            decInfo.mPageStart.add(end);
        }
        return decInfo.preparePage(page, decInfo.getMaxPageNum());
    }

    private float getItemWidth(String candidate) {
        return mPaint.measureText(candidate) + 2 * mMargin;
    }

    /** The in-page index of the candidate at x, or -1. */
    private int getItemAt(float x) {
        int start = mDecInfo.getCurrentPageStart(mPage);
        int size = mDecInfo.getCurrentPageSize(mPage);
        float left = 0;
        for (int i = 0; i < size; i++) {
            left += getItemWidth(mDecInfo.getCandidate(start + i));
            // An x past the last candidate ends the loop and gives -1; an x left of 0 gives 0.
            if (x < left) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the offered width and makes the height twice the text size.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                (int) (mPaint.getTextSize() * 2));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mDecInfo == null || mDecInfo.isCandidatesListEmpty()) {
            return;
        }
        int start = mDecInfo.getCurrentPageStart(mPage);
        int size = mDecInfo.getCurrentPageSize(mPage);
        // Centres the text vertically, ascent being negative: height 100, ascent -40 and descent
        // 10 give a baseline at 65.
        float y = (getHeight() - mPaint.ascent() - mPaint.descent()) / 2;
        float left = 0;
        for (int i = 0; i < size; i++) {
            String cand = mDecInfo.getCandidate(start + i);
            float w = getItemWidth(cand);
            boolean active = mEnableHighlight && i == mActive;
            // The background goes down before the text so the text stays visible over it.
            if (active || i == mPressed) {
                mHighlight.setBounds((int) left, 0, (int) (left + w), getHeight());
                mHighlight.draw(canvas);
            }
            // Only the active candidate takes the active colour; a pressed one keeps the normal
            // colour.
            mPaint.setColor(getResources().getColor(active ? R.color.active_candidate_color
                    : R.color.candidate_color, null));
            canvas.drawText(cand, left + mMargin, y, mPaint);
            left += w;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDecInfo == null || mDecInfo.isCandidatesListEmpty()) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A new stroke starts as a possible tap.
            mGesture = false;
        }
        if (mGestureDetector != null && mGestureDetector.onTouchEvent(event)) {
            mGesture = true;
        }
        // A stroke taken as a gesture presses nothing, so the balloon is dismissed.
        int item = mGesture ? -1 : getItemAt(event.getX());
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
            press(item);
            break;
        case MotionEvent.ACTION_UP:
            press(-1);
            if (item >= 0) {
                // Reports the candidate's index among all candidates, not its in-page index.
                mListener.onClickChoice(mDecInfo.getCurrentPageStart(mPage) + item);
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            press(-1);
            break;
        }
        // Every event is consumed while there are candidates, so the whole stroke reaches this
        // view.
        return true;
    }

    private void press(int item) {
        // Repeated moves over the same candidate change nothing and skip the redraw.
        if (item == mPressed) {
            return;
        }
        mPressed = item;
        if (item < 0) {
            mBalloon.dismiss();
        } else {
            int start = mDecInfo.getCurrentPageStart(mPage);
            float left = 0;
            for (int i = 0; i < item; i++) {
                left += getItemWidth(mDecInfo.getCandidate(start + i));
            }
            String cand = mDecInfo.getCandidate(start + item);
            // The text is 1.5 times the row's size. With bottom 0, BalloonHint puts the balloon's
            // bottom at its parent's top edge, centred above the pressed candidate.
            mBalloon.show(cand, mPaint.getTextSize() * 1.5f,
                    getResources().getColor(R.color.balloon_color, null), 0, 0,
                    // The balloon's parent is the container that holds the flipper holding this view.
                    getLeft() + ((View) getParent()).getLeft() + (int) (left + getItemWidth(cand) / 2),
                    0);
        }
        invalidate();
    }
}
