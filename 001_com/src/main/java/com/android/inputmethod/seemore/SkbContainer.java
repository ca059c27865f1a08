/*
 * Turns touches on the loaded SoftKeyboard into one pressed key at a time, and hands that key to
 * PinyinIME only on ACTION_UP. Every change of the press goes through pressKey, which redraws,
 * moves the balloon and restarts the long-press timer. The service and InputModeSwitcher setters
 * must run before updateInputMode and before touches reach a key, since those paths use them
 * without null checks.
 */
package com.android.inputmethod.seemore;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * The input view: draws the soft keyboard that the InputModeSwitcher names and hands a touched
 * key, when the finger leaves it, to PinyinIME.responseSoftKeyEvent. A pressed key shows in its
 * pressed colour with its label in a balloon above it. A key held down longer than a long press
 * is offered to InputModeSwitcher.tryHandleLongPressSwitch, and when it takes it, the key is not
 * handed on.
 */
public class SkbContainer extends View {
    /**
     * Gets the released key; left null, releasing a key would throw on ACTION_UP.
     */
    private PinyinIME mService;
    private InputModeSwitcher mInputModeSwitcher;
    /**
     * Optional; an event it takes ends the current press without sending the key.
     */
    private GestureDetector mGestureDetector;
    /**
     * Null until the first updateInputMode; drawing, measuring and touches then do nothing.
     */
    private SoftKeyboard mSkb;
    /** Toggle states turned on from outside, as the speech key's animation frames; the last first. */
    private final List<Integer> mEnabledStates = new ArrayList<Integer>();
    private boolean mCandidateMode;
    private SoftKey mPressedKey;
    /** A long press took the key: the rest of the touch is dropped. */
    private boolean mDiscard;
    private BalloonHint mBalloon;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Runs only if the finger stayed on one labelled key for the whole timeout, since every
     * pressKey call removes it. Setting mDiscard first stops later moves from pressing a key and
     * leaves nothing for ACTION_UP to send.
     */
    private final Runnable mLongPress = new Runnable() {
        @Override
        public void run() {
            if (mPressedKey != null
                    && mInputModeSwitcher.tryHandleLongPressSwitch(mPressedKey.getKeyCode())) {
                mDiscard = true;
                pressKey(null);
            }
        }
    };

    public SkbContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setService(PinyinIME service) {
        mService = service;
    }

    public void setInputModeSwitcher(InputModeSwitcher inputModeSwitcher) {
        mInputModeSwitcher = inputModeSwitcher;
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        mGestureDetector = gestureDetector;
    }

    /** Loads the keyboard of the current mode when it changed, and sets its toggle states. */
    public void updateInputMode() {
        int skbId = mInputModeSwitcher.getSkbLayout();
        if (mSkb == null || mSkb.mXmlId != skbId) {
            mSkb = SoftKeyboard.load(getResources(), skbId);
            mSkb.layout(getWidth(), getHeight());
            // States and the pressed key belong to the old keyboard, so they are dropped.
            mEnabledStates.clear();
            mPressedKey = null;
            requestLayout();
        }
        updateToggleStates();
    }

    private void updateToggleStates() {
        if (mSkb == null) {
            return;
        }
        // Copied so the added states stay out of mEnabledStates. The order is outside states
        // (newest first), then the candidate state, then the switcher's; each key shows the face
        // of the first of these it has.
        List<Integer> states = new ArrayList<Integer>(mEnabledStates);
        if (mCandidateMode) {
            states.add(R.string.toggle_cn_cand);
        }
        states.addAll(mInputModeSwitcher.getToggleStates());
        mSkb.setToggleStates(states);
        invalidate();
    }

    /** Back closes a popup; true when there was one. */
    public boolean handleBack(boolean realAction) {
        if (mBalloon != null && mBalloon.isShowing()) {
            if (realAction) {
                dismissPopups();
            }
            return true;
        }
        return false;
    }

    /** Candidates shown or not: keys such as Space show what they do with a candidate. */
    public void toggleCandidateMode(boolean candidatesShown) {
        mCandidateMode = candidatesShown;
        updateToggleStates();
    }

    public void dismissPopups() {
        if (mBalloon != null) {
            mBalloon.dismiss();
        }
    }

    public boolean isCurrentSkbSticky() {
        return mSkb == null || mSkb.mSticky;
    }

    public void enableToggleState(int state) {
        // Integer.valueOf makes remove work by value, not by index. Removing and then inserting at
        // 0 keeps one copy and moves a re-enabled state to the front, so [A, B] with B enabled
        // gives [B, A].
        mEnabledStates.remove(Integer.valueOf(state));
        mEnabledStates.add(0, state);
        updateToggleStates();
    }

    public void disableToggleState(int state) {
        mEnabledStates.remove(Integer.valueOf(state));
        updateToggleStates();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A fraction of the screen height, not of the parent's spec: 2000 px at 0.4 gives 800. The
        // width is taken from the spec in any mode.
        int height = mSkb == null ? 0
                : mSkb.getHeight(getResources().getDisplayMetrics().heightPixels);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (mSkb != null) {
            mSkb.layout(w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mSkb == null) {
            return;
        }
        mSkb.mBackground.setBounds(0, 0, getWidth(), getHeight());
        mSkb.mBackground.draw(canvas);
        // Each key is inset by 1/160 of the view width on every side, at least 1 px; 1080 px wide
        // gives 6 px.
        int gap = Math.max(1, getWidth() / 160);
        for (SoftKey key : mSkb.mKeys) {
            SoftKeyboard.KeyType type = mSkb.mKeyTypes.get(key.mType);
            Drawable bg = key == mPressedKey ? type.pressedBackground : type.background;
            bg.setBounds(key.mBounds.left + gap, key.mBounds.top + gap, key.mBounds.right - gap,
                    key.mBounds.bottom - gap);
            bg.draw(canvas);
            String label = key.getKeyLabel();
            Drawable icon = key.getKeyIcon();
            if (icon != null) {
                // Fits the icon into 80% of the key and keeps its aspect. A 100x80 key and a 50x50
                // icon give min(1.6, 1.28) = 1.28, so a 64x64 icon is centred; the icon replaces
                // label and description.
                float scale = Math.min(key.mBounds.width() * 0.8f / icon.getIntrinsicWidth(),
                        key.mBounds.height() * 0.8f / icon.getIntrinsicHeight());
                int w = (int) (icon.getIntrinsicWidth() * scale / 2);
                int h = (int) (icon.getIntrinsicHeight() * scale / 2);
                icon.setBounds(key.mBounds.centerX() - w, key.mBounds.centerY() - h,
                        key.mBounds.centerX() + w, key.mBounds.centerY() + h);
                icon.draw(canvas);
                continue;
            }
            // A letter key's description (the phone keys' letters) shows small under its label.
            String description = key.mType == 0 ? key.getKeyDescription() : null;
            float y = key.mBounds.exactCenterY() - (description == null ? 0 : key.mBounds.height() / 8f);
            if (label != null) {
                mPaint.setColor(type.labelColor);
                mPaint.setTextSize(getLabelSize(key, label));
                // Subtracting half of ascent plus descent (ascent is negative) centres the glyphs
                // vertically on y.
                canvas.drawText(label, key.mBounds.exactCenterX(),
                        y - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
            }
            if (description != null) {
                mPaint.setTextSize(key.mBounds.height() * 0.25f);
                canvas.drawText(description, key.mBounds.exactCenterX(),
                        key.mBounds.bottom - key.mBounds.height() / 8f - mPaint.descent(), mPaint);
            }
        }
    }

    /**
     * The smaller of 45% of the key height and 80% of its width shared among the characters: a
     * 100x80 key with "abc" gets min(36, 26.7) = 26.7.
     */
    private float getLabelSize(SoftKey key, String label) {
        return Math.min(key.mBounds.height() * 0.45f,
                key.mBounds.width() * 0.8f / Math.max(1, label.length()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mSkb == null) {
            return false;
        }
        if (mGestureDetector != null && mGestureDetector.onTouchEvent(event)) {
            pressKey(null);
            return true;
        }
        SoftKey key = mSkb.getKey((int) event.getX(), (int) event.getY());
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // A new touch starts undiscarded; the click plays only when the touch lands on a key.
            mDiscard = false;
            if (key != null) {
                SoundManager.getInstance(getContext()).playKeyDown();
            }
            pressKey(key);
            break;
        case MotionEvent.ACTION_MOVE:
            // Sliding moves the press to the key now under the finger, or to none off the keys,
            // unless a long press took the touch.
            if (key != mPressedKey && !mDiscard) {
                pressKey(key);
            }
            break;
        case MotionEvent.ACTION_UP:
            // Read before pressKey(null) clears it, so the balloon is gone and the timer removed
            // before the key is sent.
            SoftKey pressed = mPressedKey;
            pressKey(null);
            if (pressed != null) {
                mService.responseSoftKeyEvent(pressed);
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            pressKey(null);
            break;
        }
        return true;
    }

    private void pressKey(SoftKey key) {
        mPressedKey = key;
        removeCallbacks(mLongPress);
        // A key with no label, such as an icon key, gets no balloon and no long-press timer.
        if (key == null || key.getKeyLabel() == null) {
            dismissPopups();
        } else {
            if (mBalloon == null) {
                mBalloon = new BalloonHint(getContext(), this, MeasureSpec.EXACTLY);
                mBalloon.setBalloonBackground(getResources().getDrawable(R.drawable.key_balloon_bg,
                        null));
            }
            // Text at 1.5 times the key's label size, in its type's colour, sized like the key and
            // anchored at the top centre of its bounds.
            mBalloon.show(key.getKeyLabel(), getLabelSize(key, key.getKeyLabel()) * 1.5f,
                    mSkb.mKeyTypes.get(key.mType).labelColor, key.mBounds.width(),
                    key.mBounds.height(), key.mBounds.centerX(), key.mBounds.top);
            postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
        }
        invalidate();
    }
}
