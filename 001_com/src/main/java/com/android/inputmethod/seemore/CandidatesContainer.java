package com.android.inputmethod.seemore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

/**
 * The candidates view: a page of candidates between two arrows that page back and forward. A
 * new page is shown in the flipper's other candidate view, which then flips in.
 */
public class CandidatesContainer extends LinearLayout implements ArrowUpdater,
        View.OnClickListener {
    /** Accessibility gestures: swipe up, down, left and right. */
    private static final int GESTURE_UP = 1;
    private static final int GESTURE_DOWN = 2;
    private static final int GESTURE_LEFT = 3;
    private static final int GESTURE_RIGHT = 4;

    private PinyinIME mService;
    private ImageButton mLeftArrow;
    private ImageButton mRightArrow;
    private ViewFlipper mFlipper;
    private PinyinIME.DecodingInfo mDecInfo;
    private int mCurrentPage;
    private int mActive;

    public CandidatesContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(CandidateViewListener listener, BalloonHint balloon,
            GestureDetector gestureDetector, PinyinIME ime) {
        mService = ime;
        mLeftArrow = (ImageButton) findViewById(R.id.arrow_left_btn);
        mRightArrow = (ImageButton) findViewById(R.id.arrow_right_btn);
        mFlipper = (ViewFlipper) findViewById(R.id.candidate_flipper);
        mLeftArrow.setOnClickListener(this);
        mRightArrow.setOnClickListener(this);
        for (int i = 0; i < mFlipper.getChildCount(); i++) {
            ((CandidateView) mFlipper.getChildAt(i)).initialize(listener, balloon, gestureDetector);
        }
        updateArrowStatus();
    }

    private CandidateView getCurrentView() {
        return (CandidateView) mFlipper.getCurrentView();
    }

    public void showCandidates(PinyinIME.DecodingInfo decInfo, boolean enableActiveHighlight,
            int pageNo, int activeCandInPage) {
        mDecInfo = decInfo;
        // Pages are laid out from the first on, so page 0 is ready when pageNo is not.
        mCurrentPage = getCurrentView().layoutPage(decInfo, pageNo) ? pageNo : 0;
        // This clamps the active candidate into the page. For example, 7 on a page of 5 becomes 4,
        // and an empty page gives 0.
        mActive = Math.max(0, Math.min(activeCandInPage,
                decInfo.getCurrentPageSize(mCurrentPage) - 1));
        getCurrentView().showPage(decInfo, mCurrentPage, mActive, enableActiveHighlight);
        updateArrowStatus();
    }

    /** Shows page, its first candidate active, in the other view. */
    private void showPage(int page, boolean enableHighlight) {
        mCurrentPage = page;
        mActive = 0;
        // This is the flipper's next child, wrapping around. The current view stays shown until
        // showNext.
        CandidateView next = (CandidateView) mFlipper.getChildAt(
                (mFlipper.getDisplayedChild() + 1) % mFlipper.getChildCount());
        next.showPage(mDecInfo, page, mActive, enableHighlight);
        mFlipper.showNext();
        updateArrowStatus();
    }

    public boolean pageForward(boolean animLeft, boolean enableHighlight) {
        // Laying out the next page fetches its candidates. When the candidates end, this returns
        // false and the page stays as it is.
        if (mDecInfo == null || mDecInfo.isCandidatesListEmpty()
                || !getCurrentView().layoutPage(mDecInfo, mCurrentPage + 1)) {
            return false;
        }
        showPage(mCurrentPage + 1, enableHighlight);
        return true;
    }

    public boolean pageBackward(boolean animLeft, boolean enableHighlight) {
        if (mDecInfo == null || mDecInfo.isCandidatesListEmpty() || mCurrentPage == 0) {
            return false;
        }
        // Earlier pages are already laid out; this call brings the page's candidates back into the
        // cache before it is shown.
        getCurrentView().layoutPage(mDecInfo, mCurrentPage - 1);
        showPage(mCurrentPage - 1, enableHighlight);
        return true;
    }

    /** Moves the highlight to the next candidate, on the next page after the last. */
    public void activeCurseForward() {
        if (mDecInfo == null || mDecInfo.isCandidatesListEmpty()) {
            return;
        }
        if (mActive + 1 < mDecInfo.getCurrentPageSize(mCurrentPage)) {
            mActive++;
            getCurrentView().setActive(mActive, true);
        } else {
            // At the last candidate of the page, the highlight goes to the first candidate of the
            // next page. With no next page it stays where it is.
            pageForward(true, true);
        }
    }

    /** Moves the highlight to the previous candidate, to the previous page's last before the first. */
    public void activeCurseBackward() {
        if (mDecInfo == null || mDecInfo.isCandidatesListEmpty()) {
            return;
        }
        if (mActive > 0) {
            mActive--;
            getCurrentView().setActive(mActive, true);
        } else if (pageBackward(false, true)) {
            // pageBackward left the first candidate active and flipped the new page in, so the
            // current view now shows it, and the highlight moves to its last candidate.
            mActive = mDecInfo.getCurrentPageSize(mCurrentPage) - 1;
            getCurrentView().setActive(mActive, true);
        }
    }

    public void enableActiveHighlight(boolean enable) {
        getCurrentView().setActive(mActive, enable);
    }

    /** The active candidate's index among all candidates, -1 when there are none. */
    public int getActiveCandiatePos() {
        if (mDecInfo == null || mDecInfo.isCandidatesListEmpty()) {
            return -1;
        }
        return mDecInfo.getCurrentPageStart(mCurrentPage) + mActive;
    }

    public int getActiveCandiateId() {
        return mActive;
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    /** An accessibility swipe: up and down page, left and right move the highlight. */
    public void onInputmethodGesture(int id) {
        if (id == GESTURE_UP) {
            pageBackward(false, true);
        } else if (id == GESTURE_DOWN) {
            pageForward(true, true);
        } else if (id == GESTURE_LEFT) {
            activeCurseBackward();
        } else if (id == GESTURE_RIGHT) {
            activeCurseForward();
        } else {
            return;
        }
        // Unknown ids return earlier, so only a handled gesture calls readCandidatesText.
        mService.readCandidatesText();
    }

    @Override
    public void updateArrowStatus() {
        boolean back = mDecInfo != null && mDecInfo.pageBackwardable(mCurrentPage);
        // Paging forward needs a non-empty candidate list; paging back asks only pageBackwardable.
        boolean forward = mDecInfo != null && !mDecInfo.isCandidatesListEmpty()
                && mDecInfo.pageForwardable(mCurrentPage);
        mLeftArrow.setEnabled(back);
        // A disabled arrow is dimmed to 30% opacity rather than hidden.
        mLeftArrow.setAlpha(back ? 1f : 0.3f);
        mRightArrow.setEnabled(forward);
        mRightArrow.setAlpha(forward ? 1f : 0.3f);
    }

    @Override
    public void onClick(View v) {
        if (v == mLeftArrow) {
            pageBackward(false, true);
        } else {
            pageForward(true, true);
        }
    }
}
