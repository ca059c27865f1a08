package com.lorvitro.appstore;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lorvitro.appstore.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.List;

/**
 * Starts the app store as the device would, from its launcher activity, against the stand-in
 * server: prints the texts on its first screen and saves it as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Screen.device();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        // settled: the same texts for a second
        List<String>[] last = new List[] {null};
        long[] since = {0};
        Screen.until(() -> {
            List<String> texts = Screen.texts(screen);
            if (!texts.equals(last[0])) {
                last[0] = texts;
                since[0] = System.currentTimeMillis();
            }
            // since starts at 0, so the first call always records the texts before any second is
            // counted.
            return System.currentTimeMillis() - since[0] > 1000;
        });
        for (String text : last[0]) {
            System.out.println(text);
        }
        // Under GraphicsMode NATIVE, draw puts real pixels into the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
