package com.android.inputmethod.seemore;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Starts the input method on an editor, as the system would, with the settings of -Dprefs
 * (preference=value,...; e.g. CnLayout=1 for the 9-key layout, Shuangpin=1 for the first
 * shuangpin scheme, CnSwitchInput=1 for the numeric codes), types the keys of -Dkeys (default
 * "nihao"), prints the editor's text, the composing text, the candidates, the numeric codes'
 * popup and what was spoken, and saves the screen as target/start.png. A character with a key on
 * the soft keyboard shown is touched there, and so is [label], the soft key with that label; a
 * digit, ',', '.' and {space}, {enter}, {del}, {up}, {down}, {left}, {right}, {center},
 * {volup}, {voldown} and {shift+space} are key events.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
        for (String pref : System.getProperty("prefs", "").split(",")) {
            if (pref.contains("=")) {
                prefs.putString(pref.substring(0, pref.indexOf('=')), pref.substring(pref.indexOf('=') + 1));
            }
        }
        prefs.commit();
        AccessibilityManager accessibility = (AccessibilityManager) RuntimeEnvironment
                .getApplication().getSystemService(Context.ACCESSIBILITY_SERVICE);
        Shadows.shadowOf(accessibility).setEnabled(true);
        ImeHost host = new ImeHost();
        String keys = System.getProperty("keys", "nihao");
        for (int i = 0; i < keys.length(); i++) {
            char c = keys.charAt(i);
            if (c == '{' && keys.startsWith("{shift+space}", i)) {
                host.key(KeyEvent.KEYCODE_SPACE, KeyEvent.META_SHIFT_ON);
                i = keys.indexOf('}', i);
            } else if (c == '{') {
                int end = keys.indexOf('}', i);
                host.key(KEYS.get(keys.substring(i + 1, end)));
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
            if (!EditText.class.getName().equals(event.getClassName()) && !event.getText().isEmpty()) {
                spoken.add(String.join(" ", event.getText()));
            }
        }
        System.out.println("spoken:     " + spoken);
        System.out.println("keyboard:   " + host.keyboard().getResources().getResourceEntryName(host.skb()));
        save(host, "target/start.png");
    }

    /** Draws the windows as the screen shows them: the activity, the input method at the bottom, its popups. */
    private static void save(ImeHost host, String path) throws Exception {
        View screen = host.activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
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
                imeTop = screen.getHeight() - root.getHeight();
                y = imeTop;
            } else if (root != screen) {
                x = lp.x;
                y = imeTop + lp.y;
            }
            canvas.save();
            canvas.translate(x, y);
            root.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen:     " + path);
    }
}
