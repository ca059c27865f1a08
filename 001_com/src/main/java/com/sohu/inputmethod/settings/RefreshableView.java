/*
 * Pull-to-refresh container: init adds a header view above the content with a negative top margin
 * so it starts hidden, and touch drags change that margin. onInterceptTouchEvent takes over a
 * downward drag only when the content child is at its top. onTouchEvent then moves the header
 * through doMovementDown and doMovementUp, switching the hint and arrow once the margin passes
 * zero. On release, fling either starts a refresh or scrolls the header back; a refresh notifies
 * the RefreshListener and sets isRefreshing. The Scroller's animation is applied frame by frame in
 * computeScroll, and finishRefresh must be called later to clear isRefreshing and hide the header
 * again.
 */
package com.sohu.inputmethod.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import com.android.inputmethod.seemore.R;

/**
 * The view for refresh list.
 */
public class RefreshableView extends LinearLayout {
    private View refreshView;
    private ImageView refreshIndicatorView;
    private ProgressBar bar;
    /**
     * Raw screen Y of the previous touch event, shared by onInterceptTouchEvent and onTouchEvent
     * so each move is measured from the event before it.
     */
    private int lastY;
    /**
     * Top margin of the hidden header in pixels; init replaces this placeholder with -50 dp, e.g.
     * -100 px at density 2, which is also the header's height.
     */
    private int refreshTargetTop = -50;
    /**
     * Animates the header margin; computeScroll copies its current Y into topMargin on each frame.
     */
    private Scroller scroller;
    private boolean isRefreshEnabled = true;
    private RefreshListener refreshListener;
    /**
     * Set once a listener has been told to refresh; while true, downward drags no longer move the
     * header and any release goes through refresh again.
     */
    private boolean isRefreshing = false;

    // The text view displaying hint information.
    private TextView hintTextView;

    // The text view displaying latest refresh time.
    private TextView timeTextView;

    // The owning context.
    private Context mContext;

    /**
     * The interface for refresh.
     */
    public interface RefreshListener {
        /**
         * isRefreshing stays true after this call until finishRefresh or setRefreshing(false)
         * clears it.
         */
        void onRefresh(RefreshableView view);
    }

    /**
     * This constructor does not call init, so the header and scroller are built only by the
     * AttributeSet constructor used when inflating from XML.
     */
    public RefreshableView(Context context) {
        super(context);
        mContext = context;
    }

    public RefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    /**
     * Shows the stored last refresh time after its label; when no time is stored or
     * HotdictUtil.formatTime returns null the view is made INVISIBLE, which keeps its layout
     * space.
     */
    private void processTime(TextView timeTextView) {
        String last_time = SettingManager.getInstance(mContext).getRefreshHotdictTime();
        if (last_time != null) {
            String formatTime = HotdictUtil.formatTime(last_time);
            if (formatTime != null) {
                timeTextView.setText(mContext.getString(R.string.refresh_last_time) + formatTime);
                timeTextView.setVisibility(View.VISIBLE);
            } else {
                timeTextView.setVisibility(View.INVISIBLE);
            }
        } else {
            timeTextView.setVisibility(View.INVISIBLE);
        }
    }

    private void init() {

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        // Converts the -50 dp header offset to pixels for this display.
        refreshTargetTop = (int) (-50 * dm.density);

        scroller = new Scroller(mContext);
        refreshView = LayoutInflater.from(mContext).inflate(
                R.layout.refresh_top, null);
        refreshIndicatorView = (ImageView) refreshView
                .findViewById(R.id.indicator);
        refreshIndicatorView.setVisibility(View.VISIBLE);
        bar = (ProgressBar) refreshView.findViewById(R.id.progress);
        hintTextView = (TextView) refreshView.findViewById(R.id.refresh_hint);
        timeTextView = (TextView) refreshView
                .findViewById(R.id.refresh_last_time);

        processTime(timeTextView);

        // The header's height equals the hidden offset, e.g. 100 px with a -100 px margin, so it
        // sits fully above the visible area until dragged.
        LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
                -refreshTargetTop);
        lp.topMargin = refreshTargetTop;
        lp.gravity = Gravity.CENTER;
        addView(refreshView, lp);
    }

    /**
     * When scroll up.
     * @param moveY The move Y.
     */
    public void doMovementUp(int moveY) {
        // Pushes the header back up by an upward drag (negative moveY), never past
        // refreshTargetTop; the hint and arrow are updated even when moveY is zero or positive.
        LayoutParams lp = (LayoutParams) refreshView
                .getLayoutParams();
        if (moveY < 0) {
            lp.topMargin += moveY;
            if (lp.topMargin < refreshTargetTop) {
                lp.topMargin = refreshTargetTop;
            }
            refreshView.setLayoutParams(lp);
            refreshView.invalidate();
            invalidate();
        }
        processTime(timeTextView);
        hintTextView.setVisibility(View.VISIBLE);
        refreshIndicatorView.setVisibility(View.VISIBLE);
        bar.setVisibility(View.GONE);
        
        // A margin above zero means the header is fully pulled out, so a release now would
        // refresh; the hint switches to the release prompt with an up arrow.
        if(lp.topMargin > 0) {
        	hintTextView.setText(R.string.refresh_release);
        	refreshIndicatorView.setImageResource(R.drawable.refresh_arrow_up);
        } else {
        	hintTextView.setText(R.string.refresh_down);
        	refreshIndicatorView.setImageResource(R.drawable.refresh_arrow_down);
       }
    }

    /**
     * When scroll down.
     * @param moveY The move Y.
     */
    private void doMovementDown(int moveY) {
        // Pulls the header down by 30 percent of the drag, capped at a margin of 100 px; e.g.
        // margin -100 and a 40 px move give -100 + 12 = -88.
        LayoutParams lp = (LayoutParams) refreshView
                .getLayoutParams();
        if (moveY > 0) {
            int newTopMargin = (int) (lp.topMargin + moveY * 0.3f);
            if (newTopMargin> 100) {
                newTopMargin = 100;
            }
            lp.topMargin = newTopMargin;
            refreshView.setLayoutParams(lp);
            refreshView.invalidate();
            invalidate();
        }
        // Made visible first, but processTime hides it again when no formatted time is available.
        timeTextView.setVisibility(View.VISIBLE);
        processTime(timeTextView);
        
        hintTextView.setVisibility(View.VISIBLE);
        refreshIndicatorView.setVisibility(View.VISIBLE);
        bar.setVisibility(View.GONE);
        
        if(lp.topMargin > 0) {
        	hintTextView.setText(R.string.refresh_release);
        	refreshIndicatorView.setImageResource(R.drawable.refresh_arrow_up);
        } else {
        	hintTextView.setText(R.string.refresh_down);
        	refreshIndicatorView.setImageResource(R.drawable.refresh_arrow_down);
       }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With refresh disabled, every event is still consumed but the header does not move.
        if (!isRefreshEnabled) {
            return true;
        }
        final int y = (int) event.getRawY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastY = y;
            break;

        case MotionEvent.ACTION_MOVE:
            // A positive m is a downward move since the last event; pulling down is ignored while
            // refreshing, but pushing up is always applied.
            final int m = y - lastY;
            if (m > 0 && !isRefreshing) {
                doMovementDown(m);
            }
            if(m < 0) {
                doMovementUp(m);
            }
            lastY = y;
            break;

        case MotionEvent.ACTION_UP:
            fling();
            break;
        default:
            break;
        }
        return true;
    }

    /**
     * The release is decided by the header margin: past zero, or while already refreshing, a
     * refresh starts; otherwise the header slides back to hidden.
     */
    private void fling() {
        LayoutParams lp = (LayoutParams) refreshView
                .getLayoutParams();
        if (lp.topMargin > 0 || isRefreshing) {
            refresh();
        } else {
            returnInitState();
        }
    }

    private void refresh() {
        LayoutParams lp = (LayoutParams) refreshView
                .getLayoutParams();
        int startY = lp.topMargin;
        refreshIndicatorView.setVisibility(View.GONE);
        bar.setVisibility(View.VISIBLE);
        hintTextView.setText(mContext.getString(R.string.refreshing));
        // Scrolls the header from its current margin to exactly 0, e.g. from 40 by -40, leaving it
        // fully shown with the progress bar while refreshing.
        scroller.startScroll(0, startY, 0, 0 - startY);
        invalidate();
        // Without a listener the header still shows the progress bar, but isRefreshing stays
        // false, so the next release at margin 0 animates it back to hidden.
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
            isRefreshing = true;
        }
    }

    private void returnInitState() {
        LayoutParams lp = (LayoutParams) refreshView
                .getLayoutParams();
        int startY = lp.topMargin;
        // startScroll's last argument is a distance, so the end value is startY +
        // refreshTargetTop, e.g. -20 + -100 = -120; computeScroll then holds the margin at
        // refreshTargetTop.
        scroller.startScroll(0, startY, 0, refreshTargetTop);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int oldY = scroller.getCurrY();
            LayoutParams lp = (LayoutParams) refreshView
                    .getLayoutParams();
            // Keeps the margin no lower than refreshTargetTop, so an animation that would go
            // further up stops with the header just hidden.
            int y = Math.max(oldY, refreshTargetTop);
            lp.topMargin = y;
            refreshView.setLayoutParams(lp);
            refreshView.invalidate();
            invalidate();
        }
    }

    public boolean getRefreshing() {
        return isRefreshing;
    }

    public void setRefreshing(boolean isRefreshing) {
        this.isRefreshing = isRefreshing;
    }

    /**
     * When false, onTouchEvent consumes events without moving the header; onInterceptTouchEvent
     * does not check this flag.
     */
    public void setRefreshEnabled(boolean b) {
        isRefreshEnabled = b;
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * When the data has been refreshed.
     */
    public void finishRefresh() {
        // Clears the refreshing state first, so drags and releases during and after the slide-back
        // behave as when idle.
        setRefreshEnabled(true);
        setRefreshing(false);
        LayoutParams lp = (LayoutParams) refreshView
                .getLayoutParams();
        int startY = lp.topMargin;
        refreshIndicatorView.setVisibility(View.GONE);
        timeTextView.setVisibility(View.VISIBLE);
        processTime(timeTextView);
        // From margin 0 this ends exactly at refreshTargetTop; the progress bar stays visible
        // inside the hidden header until the next drag's doMovement call hides it.
        scroller.startScroll(0, startY, 0, refreshTargetTop);
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        final int action = e.getAction();
        final int y = (int) e.getRawY();

        switch (action) {
        case MotionEvent.ACTION_DOWN:
            lastY = y;
            break;

        case MotionEvent.ACTION_MOVE:
            final int m = y - lastY;
            lastY = y;
            // Only a downward move of more than 6 px with the content at its top is taken over;
            // lastY is updated first, so the following onTouchEvent move is measured from here.
            if (m > 6 && canScroll()) {
                return true;
            }
            break;

        default:
            break;
        }
        return false;
    }

    /**
     * Judge can scroll or not. 
     * @return true if can scroll, else false.
     */
    private boolean canScroll() {
        // Index 0 is the header added by init, which runs in the constructor before XML children
        // are added, so the content is child 1; with no content child the result is false.
        View childView;
        if (getChildCount() > 1) {
            childView = this.getChildAt(1);

            if (childView instanceof ListView) {

                // An empty list is at its top.
                if (((ListView) childView).getChildCount() == 0) {
                    return true;
                }
                // The top counts as reached when the first row lies within 3 px of the list's top
                // padding and is the adapter's first item.
                int top = ((ListView) childView).getChildAt(0).getTop();
                int pad = ((ListView) childView).getListPaddingTop();
                if ((Math.abs(top - pad)) < 3
                        && ((ListView) childView).getFirstVisiblePosition() == 0) {
                    return true;
                } else {
                    return false;
                }

            } else if (childView instanceof ScrollView) {
                // A ScrollView is at its top only at scroll offset 0; a content child of any other
                // type gives false.
                if (((ScrollView) childView).getScrollY() == 0) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }
}
