package com.android.inputmethod.seemore;

import android.app.Activity;
import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSession;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

/**
 * The host's part for tests and the start: an activity with an editor, and the input method
 * created, given a window token, bound to the editor's InputConnection and shown, as the system
 * does it (Robolectric can't attach the input method's window through the window manager, so
 * the token is set on the service and its window directly, and the editor's window keeps the
 * focus, as the input method's window takes none). Keys go in as key events or as
 * touches on the soft keyboard.
 */
class ImeHost {
    final Activity activity;
    final EditText editor;
    final PinyinIME ime;
    private final InputMethod im;
    private final InputConnection ic;
    private final EditorInfo editorInfo = new EditorInfo();

    ImeHost() {
        this(EditText::new);
    }

    /** The host with the editor that editorOf makes in the activity. */
    ImeHost(Function<Activity, EditText> editorOf) {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        editor = editorOf.apply(activity);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(editor, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        activity.setContentView(content);
        editor.requestFocus();
        ime = Robolectric.buildService(PinyinIME.class).create().get();
        IBinder token = new Binder();
        // The token goes on both the service and its window before input starts and the window is
        // shown.
        ReflectionHelpers.setField(ime, "mToken", token);
        ReflectionHelpers.callInstanceMethod(ime.getWindow(), "setToken",
                ClassParameter.from(IBinder.class, token));
        // This call fills editorInfo, which startInput and restart then pass on.
        ic = editor.onCreateInputConnection(editorInfo);
        im = (InputMethod) ime.onCreateInputMethodInterface();
        im.bindInput(new InputBinding(ic, null, 0, 0));
        im.startInput(ic, editorInfo);
        // Shown as the user's tap on the editor asks: explicitly (also in a full-screen editor).
        im.showSoftInputWithToken(InputMethod.SHOW_EXPLICIT, null, new Binder(), null);
        // The input method's window takes no focus: the editor's window keeps it.
        controller.windowFocusChanged(true);
        // Runs the work the start posted, so a test begins with the window shown and settled.
        idle();
    }

    /** The input method enabled or not in the system, and the default one or not. */
    static void imeState(boolean enabled, boolean isDefault) {
        Context app = RuntimeEnvironment.getApplication();
        InputMethodInfo info = new InputMethodInfo(app.getPackageName(), PinyinIME.class.getName(),
                "拼音输入法", SettingsActivity.class.getName());
        Shadows.shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE))
                .setEnabledInputMethodInfoList(enabled ? Collections.singletonList(info)
                        : Collections.<InputMethodInfo>emptyList());
        // The setting holds the id of the default input method, which is the id of the info made
        // above when isDefault is set.
        android.provider.Settings.Secure.putString(app.getContentResolver(),
                "default_input_method", isDefault ? info.getId() : "");
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** The editor's input starts again, as when it is focused anew: the settings are read again. */
    void restart() {
        im.restartInput(ic, editorInfo);
        idle();
    }

    /** The input method's window hides, as when the editor loses the focus. */
    void hide() {
        im.hideSoftInputWithToken(0, null, new Binder(), null);
        idle();
    }

    /** The session through which the system hands the editor's requests on to the input method. */
    InputMethodSession session() {
        // A new session interface on every call.
        return (InputMethodSession) ime.onCreateInputMethodSessionInterface();
    }

    /** A key pressed and released on a hardware keyboard. */
    void key(int keyCode) {
        key(keyCode, 0);
    }

    /** A key pressed and released with these meta keys held; the editor gets what the IME leaves. */
    void key(int keyCode, int metaState) {
        for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
            // Down and up share time 0 and no repeat; only the meta state varies.
            KeyEvent event = new KeyEvent(0, 0, action, keyCode, 0, metaState);
            if (!(action == KeyEvent.ACTION_DOWN ? ime.onKeyDown(keyCode, event)
                    : ime.onKeyUp(keyCode, event))) {
                editor.dispatchKeyEvent(event);
            }
        }
        idle();
    }

    /** Letters typed on a hardware keyboard. */
    void type(String letters) {
        for (char c : letters.toCharArray()) {
            // Only lower-case a to z; the key codes run in order, so 'c' gives KEYCODE_A + 2.
            key(KeyEvent.KEYCODE_A + c - 'a');
        }
    }

    /** The R.xml id of the soft keyboard shown. */
    int skb() {
        SoftKeyboard skb = ReflectionHelpers.getField(keyboard(), "mSkb");
        return skb.mXmlId;
    }

    SkbContainer keyboard() {
        return ReflectionHelpers.getField(ime, "mSkbContainer");
    }

    /** The soft key labelled label, or null. */
    SoftKey softKey(String label) {
        SoftKeyboard skb = ReflectionHelpers.getField(keyboard(), "mSkb");
        for (SoftKey key : skb.mKeys) {
            if (label.equals(key.getKeyLabel())) {
                return key;
            }
        }
        return null;
    }

    /** A tap on the soft key labelled label. */
    void touch(String label) {
        // The label must be on the keyboard shown, or softKey gives null and the tap throws.
        SoftKey key = softKey(label);
        tap(keyboard(), key.mBounds.exactCenterX(), key.mBounds.exactCenterY());
    }

    /** A long press on the soft key labelled label. */
    void longPress(String label) {
        SoftKey key = softKey(label);
        float x = key.mBounds.exactCenterX();
        float y = key.mBounds.exactCenterY();
        long t = SystemClock.uptimeMillis();
        keyboard().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Time moves 100 ms past the long-press timeout before the up, so the long press fires
        // first.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100,
                TimeUnit.MILLISECONDS);
        t = SystemClock.uptimeMillis();
        keyboard().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Taps on the soft keys labelled with these letters. */
    void touchAll(String letters) {
        for (char c : letters.toCharArray()) {
            touch(String.valueOf(c));
        }
    }

    static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down, well under the long-press timeout, so this counts as
        // a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** A quick swipe across view from x0 to x1. */
    static void swipe(View view, float x0, float x1, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        // Four moves 20 ms apart; from 0 to 400 they go to 100, 200, 300 and 400, and the up
        // follows at 100 ms.
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 4, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y, 0));
        idle();
    }

    String text() {
        return editor.getText().toString();
    }

    CandidatesContainer candidatesView() {
        return (CandidatesContainer) ime.getCandidatesContainer();
    }

    /** The candidate view that shows the current page. */
    CandidateView pageView() {
        return (CandidateView) ((android.widget.ViewFlipper) candidatesView().findViewById(
                R.id.candidate_flipper)).getCurrentView();
    }

    PinyinIME.DecodingInfo decodingInfo() {
        return ReflectionHelpers.getField(ime, "mDecInfo");
    }

    /** The candidates of the page shown, none when the candidates area is hidden. */
    List<String> candidates() {
        List<String> list = new ArrayList<String>();
        if (!candidatesView().isShown()) {
            return list;
        }
        PinyinIME.DecodingInfo d = decodingInfo();
        int page = candidatesView().getCurrentPage();
        // Candidate indices are absolute, so the page start is added: page start 8 and size 6 read
        // 8 to 13.
        for (int i = 0; i < d.getCurrentPageSize(page); i++) {
            list.add(d.getCandidate(d.getCurrentPageStart(page) + i));
        }
        return list;
    }

    /** The active candidate. */
    String active() {
        // The active position is already absolute and goes straight to getCandidate.
        return decodingInfo().getCandidate(candidatesView().getActiveCandiatePos());
    }

    ComposingView composingView() {
        return ReflectionHelpers.getField(ime, "mComposingView");
    }

    /** The text of the composing view, "" when it is not shown. */
    String composing() {
        android.widget.PopupWindow popup = ReflectionHelpers.getField(ime, "mFloatingWindow");
        // Both the floating window and the view must be showing.
        if (!popup.isShowing() || composingView().getVisibility() != View.VISIBLE) {
            return "";
        }
        return ReflectionHelpers.getField(composingView(), "mText");
    }

    /** Where on the candidate view the candidate i of the page shown is. */
    float candidateX(int i) {
        PinyinIME.DecodingInfo d = decodingInfo();
        int start = d.getCurrentPageStart(candidatesView().getCurrentPage());
        float x = 0;
        // Adds the widths of the candidates before i and half of i's own width: with widths 40 and
        // 60, candidate 1 is at 40 + 30 = 70. This holds only if items start at 0 with no gaps.
        for (int j = 0; j <= i; j++) {
            float w = ReflectionHelpers.callInstanceMethod(pageView(), "getItemWidth",
                    ClassParameter.from(String.class, d.getCandidate(start + j)));
            x += j < i ? w : w / 2;
        }
        return x;
    }
}
