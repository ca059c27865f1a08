package com.android.inputmethod.seemore;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.SpeechRecognizer;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Starts the input method on an editor, as the system would, with the settings of -Dprefs
 * (preference=value,...; e.g. CnLayout=1 for the 9-key layout, Shuangpin=1 for the first
 * shuangpin scheme, CnSwitchInput=1 for the numeric codes, CnSkinPeeler=1 for the white skin,
 * Prediction=false), types the keys of -Dkeys (default "nihao"), prints the editor's text, the
 * composing text, the candidates, the numeric codes' popup, what was spoken, shown and broadcast,
 * and saves the screen as target/start.png. A character with a key on the soft keyboard shown is
 * touched there, and so is [label], the soft key with that label; a digit, ',', '.' and {space},
 * {enter}, {del}, {up}, {down}, {left}, {right}, {center}, {volup}, {voldown} and {shift+space}
 * are key events; {long:label} is a long press on a soft key, {item:n} a tap on the item n of
 * the dialog shown. The speech recogniser answers {rms:dB}, {speech-end}, {results:a|b} and
 * {error:code}; other apps send {gesture-left}, {gesture-right}, {choose} and {paste:text}.
 * With -Dscreen=settings or help, it starts the settings screen or the help guide instead, with
 * the input method enabled and chosen (-Dime=on), enabled only (-Dime=enabled) or neither
 * (-Dime=off), and prints the screen's texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN")
public class Start {
    private static final Map<String, Integer> KEYS = Map.of("space", KeyEvent.KEYCODE_SPACE,
            "enter", KeyEvent.KEYCODE_ENTER, "del", KeyEvent.KEYCODE_DEL,
            "up", KeyEvent.KEYCODE_DPAD_UP, "down", KeyEvent.KEYCODE_DPAD_DOWN,
            "left", KeyEvent.KEYCODE_DPAD_LEFT, "right", KeyEvent.KEYCODE_DPAD_RIGHT,
            "center", KeyEvent.KEYCODE_DPAD_CENTER, "volup", KeyEvent.KEYCODE_VOLUME_UP,
            "voldown", KeyEvent.KEYCODE_VOLUME_DOWN);

    @Test
    public void start() throws Exception {
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(
                RuntimeEnvironment.getApplication()).edit();
        // With no -Dprefs, the single empty item holds no '=' and is skipped.
        for (String pref : System.getProperty("prefs", "").split(",")) {
            if (pref.contains("=")) {
                // Split at the first '=', so the value may itself contain '='.
                String name = pref.substring(0, pref.indexOf('='));
                String value = pref.substring(pref.indexOf('=') + 1);
                // Only "true" and "false" become booleans; every other value stays a string, so
                // CnLayout=1 is saved as "1".
                if (value.equals("true") || value.equals("false")) {
                    prefs.putBoolean(name, Boolean.parseBoolean(value));
                } else {
                    prefs.putString(name, value);
                }
            }
        }
        // Committed before the input method starts, so that it reads these values.
        prefs.commit();
        AccessibilityManager accessibility = (AccessibilityManager) RuntimeEnvironment
                .getApplication().getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Accessibility is on so that the input method's spoken events are recorded and printed
        // below.
        Shadows.shadowOf(accessibility).setEnabled(true);
        // the other apps that send the input method broadcasts hold its permission
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PinyinIME.PERMISSION_INPUT);
        String screen = System.getProperty("screen");
        if (screen != null) {
            startScreen(screen.equals("help") ? SettingsHelpActivity.class : SettingsActivity.class);
            return;
        }
        ImeHost host = new ImeHost();
        String keys = System.getProperty("keys", "nihao");
        for (int i = 0; i < keys.length(); i++) {
            char c = keys.charAt(i);
            // Checked before the other braces: "shift+space" is not in KEYS and needs the shift
            // meta state.
            if (c == '{' && keys.startsWith("{shift+space}", i)) {
                host.key(KeyEvent.KEYCODE_SPACE, KeyEvent.META_SHIFT_ON);
                i = keys.indexOf('}', i);
            } else if (c == '{') {
                // An unclosed brace gives -1 here, and the substring throws.
                int end = keys.indexOf('}', i);
                String token = keys.substring(i + 1, end);
                if (KEYS.containsKey(token)) {
                    host.key(KEYS.get(token));
                } else {
                    act(host, token);
                }
                // The loop's i++ then steps past the closing brace.
                i = end;
            } else if (c == '[') {
                int end = keys.indexOf(']', i);
                host.touch(keys.substring(i + 1, end));
                i = end;
            } else if (host.softKey(String.valueOf(c)) != null) {
                host.touch(String.valueOf(c));
            } else if (c >= '0' && c <= '9') {
                host.key(KeyEvent.KEYCODE_0 + c - '0');
            } else if (c == ',' || c == '.') {
                host.key(c == ',' ? KeyEvent.KEYCODE_COMMA : KeyEvent.KEYCODE_PERIOD);
            } else {
                throw new IllegalArgumentException("No key for " + c);
            }
        }
        System.out.println("keys:       " + keys);
        System.out.println("editor:     " + host.text());
        System.out.println("composing:  " + host.composing());
        System.out.println("candidates: " + host.candidates()
                + (host.candidates().isEmpty() ? "" : ", active " + host.active()));
        PopupWindow codes = ReflectionHelpers.getField(host.ime, "mFloatingInputWindow");
        TextView codesText = ReflectionHelpers.getField(host.ime, "mInputTextView");
        System.out.println("codes:      " + (codes.isShowing() ? codesText.getText() : ""));
        List<String> spoken = new ArrayList<String>();
        for (AccessibilityEvent event : Shadows.shadowOf(accessibility).getSentAccessibilityEvents()) {
            // Events from the editor are left out, so only what the input method spoke is printed.
            if (!EditText.class.getName().equals(event.getClassName()) && !event.getText().isEmpty()) {
                spoken.add(String.join(" ", event.getText()));
            }
        }
        System.out.println("spoken:     " + spoken);
        System.out.println("toast:      " + (ShadowToast.shownToastCount() > 0
                ? ShadowToast.getTextOfLatestToast() : ""));
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("dialog:     " + (dialog instanceof AlertDialog && dialog.isShowing()
                ? Arrays.asList(Shadows.shadowOf((AlertDialog) dialog).getItems()) : ""));
        for (Intent intent : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Only broadcasts with a "text" extra are printed.
            if (intent.hasExtra("text")) {
                System.out.println("broadcast:  " + intent.getAction() + " " + intent.getStringExtra("text"));
            }
        }
        printStarted();
        System.out.println("keyboard:   " + host.keyboard().getResources().getResourceEntryName(host.skb()));
        save(host.activity.getWindow().getDecorView(), "target/start.png");
    }

    /**
     * What the device, the system or another app does: the recogniser's answers, other apps'
     * broadcasts, a long press on a soft key, a tap on a dialog's item.
     */
    private static void act(ImeHost host, String token) {
        // The name is the part before the first ':', e.g. "results:a|b" gives "results" and "a|b".
        String name = token.contains(":") ? token.substring(0, token.indexOf(':')) : token;
        // Math.min keeps the start in range when there is no ':': "speech-end", 10 characters,
        // gives substring(10), an empty argument.
        String arg = token.substring(Math.min(token.length(), name.length() + 1));
        Context app = RuntimeEnvironment.getApplication();
        if (name.equals("rms") || name.equals("speech-end") || name.equals("results")
                || name.equals("error")) {
            ShadowSpeechRecognizer speech = Shadow.extract(
                    ShadowSpeechRecognizer.getLatestSpeechRecognizer());
            if (name.equals("rms")) {
                speech.triggerOnRmsChanged(Float.parseFloat(arg));
            } else if (name.equals("speech-end")) {
                speech.triggerOnEndOfSpeech();
            } else if (name.equals("results")) {
                Bundle results = new Bundle();
                results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
                        new ArrayList<String>(Arrays.asList(arg.split("\\|"))));
                speech.triggerOnResults(results);
            } else {
                speech.triggerOnError(Integer.parseInt(arg));
            }
        } else if (name.equals("gesture-left") || name.equals("gesture-right")) {
            app.sendBroadcast(new Intent("android.intent.action.INPUT_GESTURE_"
                    + name.substring(8).toUpperCase()));
        } else if (name.equals("choose")) {
            app.sendBroadcast(new Intent("com.lorvitro.test"));
        } else if (name.equals("paste")) {
            ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                    .setPrimaryClip(ClipData.newPlainText("", arg));
            app.sendBroadcast(new Intent("com.lorvitro.ACTION_PASTE"));
        } else if (name.equals("long")) {
            host.longPress(arg);
        } else if (name.equals("item")) {
            Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog())
                    .clickOnItem(Integer.parseInt(arg));
        } else {
            throw new IllegalArgumentException("No key or action {" + token + "}");
        }
        // Lets the work posted by the action run before the next key.
        ImeHost.idle();
    }

    private static void printStarted() {
        // Each call removes the intent it returns, so the loop prints every started activity once.
        for (Intent started; (started = Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null;) {
            System.out.println("started:    " + (started.getComponent() != null
                    ? started.getComponent().getClassName() : started.getAction()));
        }
    }

    /** Starts the settings screen or the help guide as the launcher or the system would. */
    private static void startScreen(Class<? extends Activity> screen) throws Exception {
        String ime = System.getProperty("ime", "on");
        ImeHost.imeState(!ime.equals("off"), ime.equals("on"));
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).create();
        // The settings screen hands over to the help guide while the input method isn't chosen.
        while (controller.get().isFinishing()) {
            Intent next = Shadows.shadowOf(controller.get()).getNextStartedActivity();
            System.out.println("started:    " + next.getComponent().getClassName());
            controller = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class),
                    next).create();
        }
        controller.start().postCreate(null).resume().visible();
        ImeHost.idle();
        Activity activity = controller.get();
        System.out.println("screen:     " + activity.getClass().getSimpleName() + " "
                + activity.getTitle());
        List<String> texts = new ArrayList<String>();
        texts(activity.getWindow().getDecorView(), texts);
        System.out.println("texts:      " + texts);
        printStarted();
        save(activity.getWindow().getDecorView(), "target/start.png");
    }

    private static void texts(View view, List<String> texts) {
        // A shown TextView with text is taken as a whole; groups are searched child by child.
        if (view instanceof TextView && view.isShown()
                && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Draws the windows as the screen shows them: the activity, the input method at the bottom, its popups. */
    private static void save(View screen, String path) throws Exception {
        // The bitmap has the size of the activity's window, so anything drawn outside it is cut
        // off.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // mViews and mParams are parallel lists: the views and params at the same index belong to
        // one window.
        List<View> views = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        List<WindowManager.LayoutParams> params = ReflectionHelpers.getField(
                WindowManagerGlobal.getInstance(), "mParams");
        int imeTop = 0;
        for (int i = 0; i < views.size(); i++) {
            View root = views.get(i);
            WindowManager.LayoutParams lp = params.get(i);
            if (!root.isShown()) {
                continue;
            }
            int x = 0;
            int y = 0;
            if (lp.type == WindowManager.LayoutParams.TYPE_INPUT_METHOD) {
                // The input method's window sits at the bottom of the screen, and popups listed
                // after it are placed from its top.
                imeTop = screen.getHeight() - root.getHeight();
                y = imeTop;
            } else if (root != screen) {
                x = lp.x;
                // Windows other than the activity's are offset from imeTop, which stays 0 until
                // the input method's window is drawn.
                y = imeTop + lp.y;
            }
            canvas.save();
            canvas.translate(x, y);
            root.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved:      " + path);
    }
}
