/*
 * Routes spoken feedback and custom signals from the input method to the system accessibility
 * service through one shared instance, which init must set up before any other method is called.
 * initInternal caches the AccessibilityManager, the edge slop and the project_version resource,
 * and PROJECT_VERSION picks between two event layouts in most senders. With version 1, speech goes
 * out as a text event followed by a text-less hover enter/exit pair. Other versions send a single
 * hover-enter event carrying the text. Candidate and editor text that is not wholly Chinese is
 * routed through speakSymbol, and setCandPreText leaves a prefix that later candidate words are
 * spoken with.
 */
package com.android.inputmethod.seemore;

import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.media.AudioManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccessibilityUtils {
    private static final String TAG = AccessibilityUtils.class.getSimpleName();
    private static final String CLASS = AccessibilityUtils.class.getName();
    private static final String PACKAGE = AccessibilityUtils.class.getPackage().getName();
    private static final boolean ENABLE_ACCESSIBILITY = true;


    /**
     * Built eagerly with every field unset; the context, manager and slop stay null or zero until
     * init runs, so calling a sender first throws a NullPointerException on mAccessibilityManager.
     */
    private static final AccessibilityUtils sInstance = new AccessibilityUtils();

    private Context mContext;
    private AccessibilityManager mAccessibilityManager;
    /**
     * Margin in pixels, scaled to screen density by ViewConfiguration, that pointInView trims from
     * each edge of a view.
     */
    private int mEdgeSlop;
    /**
     * Static and 0 until initInternal reads the project_version integer resource; only the value 1
     * selects the multi-event path in the speak and gesture methods.
     */
    private static int PROJECT_VERSION = 0;

    /**
     * Each of these is a single-bit value passed to AccessibilityEvent.obtain where a framework
     * event type would normally go; they are used only when PROJECT_VERSION is 1, except the
     * input-method on/off types, which are always used.
     */
    public static final int TYPE_GESTURE_REQUEST_FROM_INPUTMETHOD = 0x00080000;
    public static final int TYPE_GESTURE_CANCEL_FROM_INPUTMETHOD = 0x00100000;
    public static final int TYPE_INPUTMETHOD_ON = 0x00200000;
    public static final int TYPE_INPUTMETHOD_OFF = 0x00400000;
    public static final int TYPE_VIEW_TEXT_READ_FROM_INPUTMETHOD_CANDIDATES = 0x00040000;


    /**
     * Prefix spoken before Chinese candidate words; written only by setCandPreText and read only
     * by speakCandidatesWord, where null or empty means no prefix.
     */
    private CharSequence mCandPreText = null;

    private AccessibilityUtils() {}

    /**
     * The service passed here is later cast to PinyinIME to fetch the candidates container, so
     * passing any other InputMethodService makes the speak methods throw ClassCastException.
     */
    public static void init(InputMethodService context) {
        sInstance.initInternal(context);
    }

    public static AccessibilityUtils getInstance() {
        return sInstance;
    }

    /**
     * Calling this again replaces the cached context, manager, slop and version, so the shared
     * instance always reflects the most recent init.
     */
    private void initInternal(Context context) {
        mContext = context;
        mAccessibilityManager =
                (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mEdgeSlop = ViewConfiguration.get(context).getScaledEdgeSlop();
        // The resource must exist in R.integer, otherwise getInteger throws
        // Resources.NotFoundException and init fails partway, with the manager and slop already
        // set.
        PROJECT_VERSION = context.getResources().getInteger(R.integer.project_version);
    }

    /**
     * Returns true if touch exploration is enabled.
     */
    public boolean isTouchExplorationEnabled() {
        // Both checks are needed: touch exploration is reported only while accessibility as a
        // whole is enabled.
        return mAccessibilityManager.isEnabled()
                && mAccessibilityManager.isTouchExplorationEnabled();
    }

    /**
     * Only the three hover actions count; ACTION_DOWN, ACTION_MOVE and ACTION_UP return false even
     * while touch exploration is on.
     */
    public boolean isTouchExplorationEvent(MotionEvent event) {
        final int action = event.getAction();
        return (action == MotionEvent.ACTION_HOVER_ENTER)
                || (action == MotionEvent.ACTION_HOVER_EXIT)
                || (action == MotionEvent.ACTION_HOVER_MOVE);
    }

    public void makeNotificationSound(){
        // Like every sender here, nothing is obtained or sent while accessibility is disabled, so
        // callers need no check of their own.
        if (mAccessibilityManager.isEnabled()) {
            final AccessibilityEvent event;
            event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
            event.setPackageName(mContext.getPackageName());
            event.setClassName("com.android.inputmethod.seemore.Candidatescontainer");
            event.setEventTime(SystemClock.uptimeMillis());
            event.setEnabled(true);
            // The source is the candidates container view from the PinyinIME context; unlike
            // speak, this event carries no text.
            event.setSource(((PinyinIME) mContext).getCandidatesContainer());
            mAccessibilityManager.sendAccessibilityEvent(event);
            Log.e("seemore_debug", "makeNotificationSound().............");
        }
    }

    /**
     * Speaks the specified text.
     *
     * @param text Text to speak.
     */
    public void speak(CharSequence text) {
        if (mAccessibilityManager.isEnabled()) {
            final AccessibilityEvent event;
            // Version 1 sends a focused event with the text and no source; other versions send a
            // hover enter that also sets the content description, the focus action and the
            // candidates container as source.
            if (1 == PROJECT_VERSION){
                event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                event.setPackageName(mContext.getPackageName());
                event.setClassName("com.android.inputmethod.seemore/.candidatescontainer");
                event.setEventTime(SystemClock.uptimeMillis());
                event.setEnabled(true);
                event.getText().add(text);
            } else {
                event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                event.setPackageName(mContext.getPackageName());
                event.setClassName("com.android.inputmethod.seemore/.candidatescontainer");
                event.setEventTime(SystemClock.uptimeMillis());
                event.setEnabled(true);
                event.getText().add(text);
                event.setContentDescription(text);
                event.setAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS);
                event.setSource(((PinyinIME) mContext).getCandidatesContainer());
            }
            mAccessibilityManager.sendAccessibilityEvent(event);
            Log.e("seemore_debug", "speak(CharSequence text).............");
        }

    }

    /**
     * Speaks the shown symbol.
     *
     * @param text Text to speak.
     */
    public void speakSymbol(CharSequence text) {
        if (mAccessibilityManager.isEnabled()) {
            final AccessibilityEvent event;
            // Three events go out in order: the text under the custom candidate-read type, then a
            // hover enter and a hover exit on the container with no text. Only the first carries
            // what is spoken.
            if (1 == PROJECT_VERSION){
                AccessibilityEvent event1 = AccessibilityEvent.obtain(TYPE_VIEW_TEXT_READ_FROM_INPUTMETHOD_CANDIDATES);
                event1.setPackageName(mContext.getPackageName());
                event1.setClassName("com.android.inputmethod.seemore/.candidatescontainer");
                event1.setEventTime(SystemClock.uptimeMillis());
                event1.setEnabled(true);
                event1.getText().add(text);
                event1.setSource(((PinyinIME) mContext).getCandidatesContainer());
                mAccessibilityManager.sendAccessibilityEvent(event1);

                event= AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                event.setPackageName(mContext.getPackageName());
                event.setClassName("android.widget.ViewFlipper");
                event.setAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS);
                event.setEventTime(SystemClock.uptimeMillis());
                event.setEnabled(true);
                event.setSource(((PinyinIME) mContext).getCandidatesContainer());
                mAccessibilityManager.sendAccessibilityEvent(event);

                AccessibilityEvent event2= AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_HOVER_EXIT);
                event2.setPackageName(mContext.getPackageName());
                event2.setClassName("android.widget.ViewFlipper");
                event2.setAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS);
                event2.setEventTime(SystemClock.uptimeMillis());
                event2.setEnabled(true);
                event2.setSource(((PinyinIME) mContext).getCandidatesContainer());
                mAccessibilityManager.sendAccessibilityEvent(event2);
            } else {
                // One hover-enter event with the text, tagged with a fixed package name instead of
                // the app's own package.
                event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                event.setPackageName("seemore_inputmethod_candidates");
                event.setClassName("com.android.inputmethod.seemore/.candidatescontainer");
                event.setEventTime(SystemClock.uptimeMillis());
                event.setEnabled(true);
                event.getText().add(text);
                event.setSource(((PinyinIME) mContext).getCandidatesContainer());
                mAccessibilityManager.sendAccessibilityEvent(event);
            }
            Log.e("seemore_debug", "speakSymbol(CharSequence text).............");
        }

    }

    /**
     * Speaks the shown Pinyin.
     *
     * @param text Text to speak.
     */
    public void speakPinyin(CharSequence text) {
        if (mAccessibilityManager.isEnabled()) {
            final AccessibilityEvent event;
            // Same event sequence as speakSymbol for both versions; only the log tag differs.
            if (1 == PROJECT_VERSION){
                AccessibilityEvent event1 = AccessibilityEvent.obtain(TYPE_VIEW_TEXT_READ_FROM_INPUTMETHOD_CANDIDATES);
                event1.setPackageName(mContext.getPackageName());
                event1.setClassName("com.android.inputmethod.seemore/.candidatescontainer");
                event1.setEventTime(SystemClock.uptimeMillis());
                event1.setEnabled(true);
                event1.getText().add(text);
                event1.setSource(((PinyinIME) mContext).getCandidatesContainer());
                mAccessibilityManager.sendAccessibilityEvent(event1);

                event= AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                event.setPackageName(mContext.getPackageName());
                event.setClassName("android.widget.ViewFlipper");
                event.setAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS);
                event.setEventTime(SystemClock.uptimeMillis());
                event.setEnabled(true);
                event.setSource(((PinyinIME) mContext).getCandidatesContainer());
                mAccessibilityManager.sendAccessibilityEvent(event);

                AccessibilityEvent event2= AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_HOVER_EXIT);
                event2.setPackageName(mContext.getPackageName());
                event2.setClassName("android.widget.ViewFlipper");
                event2.setAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS);
                event2.setEventTime(SystemClock.uptimeMillis());
                event2.setEnabled(true);
                event2.setSource(((PinyinIME) mContext).getCandidatesContainer());
                mAccessibilityManager.sendAccessibilityEvent(event2);
            } else {
                event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                event.setPackageName("seemore_inputmethod_candidates");
                event.setClassName("com.android.inputmethod.seemore/.candidatescontainer");
                event.setEventTime(SystemClock.uptimeMillis());
                event.setEnabled(true);
                event.getText().add(text);
                event.setSource(((PinyinIME) mContext).getCandidatesContainer());
                mAccessibilityManager.sendAccessibilityEvent(event);
            }
            Log.e("seemore_debug", "speakPinyin(CharSequence text).............");
        }

    }

    /**
     * Speaks a shown candidate word, prefixed by the candidate pre-text if set.
     * Non-Chinese text is spoken as a symbol.
     *
     * @param text Text to speak.
     */
    public void speakCandidatesWord(CharSequence text) {
        // Returns without doing anything when accessibility is off, including the symbol
        // substitution below.
        if (mAccessibilityManager.isEnabled()) {
            final AccessibilityEvent event;
            // checkIsChinese is false for null, empty or mixed text, so for example "你好" takes the
            // Chinese path while "你a", "a" or "," are spoken as symbols.
            if (!checkIsChinese(text)) {
                // A lone newline or a single space is swapped for fixed replacement text before
                // speaking; all other non-Chinese text reaches speakSymbol unchanged and without
                // the candidate prefix.
                if ("\n".equals(text)) text = "\ufffd\ufffd\ufffd\ufffd"; else if (" ".equals(text)) text = "\ufffd\u0578\ufffd";
                Log.d(TAG, "not a chinese symbol");
                speakSymbol(text);
            } else {
                // Version 1 puts the text on the first, custom-type event; the hover enter/exit
                // pair that follows carries no text.
                if (1 == PROJECT_VERSION){
                    event= AccessibilityEvent.obtain(TYPE_VIEW_TEXT_READ_FROM_INPUTMETHOD_CANDIDATES);
                    event.setPackageName(mContext.getPackageName());
                    event.setClassName("android.widget.ViewFlipper");
                    event.setAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS);
                    event.setEventTime(SystemClock.uptimeMillis());
                    event.setEnabled(true);
                    // The prefix goes in as its own text entry ahead of the word, so the event
                    // holds two entries, for example ["prefix", "词"], when one is set.
                    if (mCandPreText != null && mCandPreText.length() > 0){
                        event.getText().add(mCandPreText);
                    }
                    event.getText().add(text);
                    event.setSource(((PinyinIME) mContext).getCandidatesContainer());
                    mAccessibilityManager.sendAccessibilityEvent(event);

                    AccessibilityEvent event1= AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                    event1.setPackageName(mContext.getPackageName());
                    event1.setClassName("android.widget.ViewFlipper");
                    event1.setAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS);
                    event1.setEventTime(SystemClock.uptimeMillis());
                    event1.setEnabled(true);
                    event1.setSource(((PinyinIME) mContext).getCandidatesContainer());
                    mAccessibilityManager.sendAccessibilityEvent(event1);

                    AccessibilityEvent event2= AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_HOVER_EXIT);
                    event2.setPackageName(mContext.getPackageName());
                    event2.setClassName("android.widget.ViewFlipper");
                    event2.setAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS);
                    event2.setEventTime(SystemClock.uptimeMillis());
                    event2.setEnabled(true);
                    event2.setSource(((PinyinIME) mContext).getCandidatesContainer());
                    mAccessibilityManager.sendAccessibilityEvent(event2);
                } else {
                    // Non-version-1 path: a single hover enter carrying the optional prefix and
                    // the word, with the candidates container as source.
                    event= AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                    event.setPackageName("seemore_inputmethod_candidates");
                    event.setClassName("android.widget.ViewFlipper");
                    event.setAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS);
                    event.setEventTime(SystemClock.uptimeMillis());
                    event.setEnabled(true);
                    if (mCandPreText != null && mCandPreText.length() > 0){
                        event.getText().add(mCandPreText);
                    }
                    event.getText().add(text);
                    event.setSource(((PinyinIME) mContext).getCandidatesContainer());
                    mAccessibilityManager.sendAccessibilityEvent(event);
                }
                Log.e("seemore_debug", "speakCandidatesWord(CharSequence text).............");
            }
        }
    }

    /**
     * Speaks text already shown in the editor. Non-Chinese text is spoken as a symbol.
     *
     * @param text Text to speak.
     */
    public void speakEditorText(CharSequence text) {
        if (mAccessibilityManager.isEnabled()) {
            final AccessibilityEvent event;
            // Same symbol substitution as speakCandidatesWord, but the candidate prefix is never
            // added here.
            if (!checkIsChinese(text)) {
                if ("\n".equals(text)) text = "\ufffd\ufffd\ufffd\ufffd";
                else if (" ".equals(text)) text = "\ufffd\u0578\ufffd";
                speakSymbol(text);
            } else {
                // Neither branch sets a source view and each sends exactly one event, unlike the
                // candidate path.
                if (1 == PROJECT_VERSION){
                    event= AccessibilityEvent.obtain(TYPE_VIEW_TEXT_READ_FROM_INPUTMETHOD_CANDIDATES);
                    event.setPackageName(mContext.getPackageName());
                    event.setClassName("android.widget.ViewFlipper");
                    event.setAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS);
                    event.setEventTime(SystemClock.uptimeMillis());
                    event.setEnabled(true);
                    event.getText().add(text);
                    mAccessibilityManager.sendAccessibilityEvent(event);
                } else {
                    event= AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                    event.setPackageName("seemore_inputmethod_candidates");
                    event.setClassName("android.widget.ViewFlipper");
                    event.setAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS);
                    event.setEventTime(SystemClock.uptimeMillis());
                    event.setEnabled(true);
                    event.getText().add(text);
                    mAccessibilityManager.sendAccessibilityEvent(event);
                }
                Log.e("seemore_debug", "speakEditorText(CharSequence text).............");
            }
        }
    }

    public void sendFocusEvent() {
        // Logged before the enabled check, so it appears even when no event is sent.
        Log.e("seemore_debug", "sendFocusEvent().............");
        if (mAccessibilityManager.isEnabled()) {
            final AccessibilityEvent event;
            event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
            // PACKAGE and CLASS come from this class's own package and class names rather than
            // from the app context.
            event.setPackageName(PACKAGE);
            event.setClassName(CLASS);
            event.setEventTime(SystemClock.uptimeMillis());
            event.setEnabled(true);
            mAccessibilityManager.sendAccessibilityEvent(event);
        }
    }

    /**
     * The caller builds the event; it is dropped silently when accessibility is off.
     */
    public void requestSendAccessibilityEvent(AccessibilityEvent event){
        if (mAccessibilityManager.isEnabled()) {
            mAccessibilityManager.sendAccessibilityEvent(event);
        }
    }

    public void sendGestureRequestEvent() {
        if (mAccessibilityManager.isEnabled()) {
            final AccessibilityEvent event;
            // Version 1 uses the custom gesture-request type; otherwise a plain hover enter is
            // marked only by its package and class strings and is not marked enabled.
            if (1 == PROJECT_VERSION){
                event = AccessibilityEvent.obtain(TYPE_GESTURE_REQUEST_FROM_INPUTMETHOD);
                event.setPackageName(PACKAGE);
                event.setClassName(CLASS);
                event.setEventTime(SystemClock.uptimeMillis());
                event.setEnabled(true);
            } else {
                event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                event.setPackageName("seemore_input_request");
                event.setClassName("seemore_classname");
                event.setEventTime(SystemClock.uptimeMillis());
            }
            mAccessibilityManager.sendAccessibilityEvent(event);
        }
    }

    public void sendCancelGestureEvent() {
        if (mAccessibilityManager.isEnabled()) {
            final AccessibilityEvent event;
            // Mirrors sendGestureRequestEvent, with the custom cancel type for version 1 and a
            // different package string otherwise.
            if (1 == PROJECT_VERSION){
                event = AccessibilityEvent.obtain(TYPE_GESTURE_CANCEL_FROM_INPUTMETHOD);
                event.setPackageName(PACKAGE);
                event.setClassName(CLASS);
                event.setEventTime(SystemClock.uptimeMillis());
                event.setEnabled(true);
            } else {
                event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                event.setPackageName("seemore_input_cancel");
                event.setClassName("seemore_classname");
                event.setEventTime(SystemClock.uptimeMillis());
            }
            mAccessibilityManager.sendAccessibilityEvent(event);
        }
    }

    public void sendInputmethodOnEvent() {
        // Sent with the custom type whatever PROJECT_VERSION holds.
        if (mAccessibilityManager.isEnabled()) {
            final AccessibilityEvent event;
            event = AccessibilityEvent.obtain(TYPE_INPUTMETHOD_ON);
            event.setPackageName(PACKAGE);
            event.setClassName(CLASS);
            event.setEventTime(SystemClock.uptimeMillis());
            event.setEnabled(true);
            mAccessibilityManager.sendAccessibilityEvent(event);
        }
    }

    public void sendInputmethodOffEvent() {
        // Like sendInputmethodOnEvent, this ignores PROJECT_VERSION and always uses the custom off
        // type.
        if (mAccessibilityManager.isEnabled()) {
            final AccessibilityEvent event;
            event = AccessibilityEvent.obtain(TYPE_INPUTMETHOD_OFF);
            event.setPackageName(PACKAGE);
            event.setClassName(CLASS);
            event.setEventTime(SystemClock.uptimeMillis());
            event.setEnabled(true);
            mAccessibilityManager.sendAccessibilityEvent(event);
        }
    }

    /**
     * Determines if the specified rawX and rawY are in the source View.
     */
    public boolean pointInView(int rawX, int rawY, View sourceView) {
        if (sourceView == null) {
            return false;
        }
        // The coordinates are compared directly against the view's own width and height, less the
        // slop on each side; with width 720 and slop 24, x is accepted from 24 to 695.
        return (rawX >= mEdgeSlop)
                && (rawY >= mEdgeSlop)
                && (rawX < sourceView.getWidth() - mEdgeSlop)
                && (rawY < sourceView.getHeight() - mEdgeSlop);
    }

    /**
     * The value stays in place for every later Chinese candidate until replaced; passing null or
     * "" stops the prefix.
     */
    public void setCandPreText(String CandPreText){
        mCandPreText = CandPreText;
    }

    /**
     * Returns true only when text is non-null, non-empty and every character falls in the matched
     * range.
     */
    private boolean checkIsChinese(CharSequence text) {
        boolean isChinese = false;
        if ((text != null) && (!"".equals(text))) {
            // Covers U+4E00 to U+9FA5, and matches() needs the whole text in range, so one Latin
            // letter or punctuation mark makes the result false. The pattern is compiled on each
            // call.
            String chinese = "[\\u4e00-\\u9fa5]+";
            Pattern pat = Pattern.compile(chinese);
            Matcher mat = pat.matcher(text);
            isChinese = mat.matches();
        }
        return isChinese;
    }
}
