package com.android.inputmethod.seemore;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

/**
 * Starts the input method on an editor, as the system would, types the keys of -Dkeys (default
 * "nihao"), prints the editor's text, the composing text and the candidates, and saves the screen
 * as target/start.png. A letter or a character with a soft key is touched on the soft keyboard;
 * a digit, ',', '.' and {space}, {enter}, {del}, {up}, {down}, {left}, {right} and {center} are key events.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private static final Map<String, Integer> KEYS = Map.of("space", KeyEvent.KEYCODE_SPACE,
            "enter", KeyEvent.KEYCODE_ENTER, "del", KeyEvent.KEYCODE_DEL,
            "up", KeyEvent.KEYCODE_DPAD_UP, "down", KeyEvent.KEYCODE_DPAD_DOWN,
            "left", KeyEvent.KEYCODE_DPAD_LEFT, "right", KeyEvent.KEYCODE_DPAD_RIGHT,
            "center", KeyEvent.KEYCODE_DPAD_CENTER);

    @Test
    public void start() throws Exception {
        ImeHost host = new ImeHost();
        String keys = System.getProperty("keys", "nihao");
        for (int i = 0; i < keys.length(); i++) {
            char c = keys.charAt(i);
            if (c == '{') {
                int end = keys.indexOf('}', i);
                host.key(KEYS.get(keys.substring(i + 1, end)));
                i = end;
            } else if (c >= '0' && c <= '9') {
                host.key(KeyEvent.KEYCODE_0 + c - '0');
            } else if (c == ',' || c == '.') {
                host.key(c == ',' ? KeyEvent.KEYCODE_COMMA : KeyEvent.KEYCODE_PERIOD);
            } else if (host.softKey(String.valueOf(c)) != null) {
                host.touch(String.valueOf(c));
            } else {
                throw new IllegalArgumentException("No key for " + c);
            }
        }
        System.out.println("keys:       " + keys);
        System.out.println("editor:     " + host.text());
        System.out.println("composing:  " + host.composing());
        System.out.println("candidates: " + host.candidates()
                + (host.candidates().isEmpty() ? "" : ", active " + host.active()));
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
