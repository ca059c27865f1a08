package com.sohu.inputmethod.settings;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/** Decodes image files. */
public class BitmapUtil {

    /**
     * The image of the file, sampled down by powers of two while its longer side stays at least
     * requireSize (0 for the full size); null when the file is missing or no image.
     */
    public static Bitmap decodeFile(File file, int requireSize) {
        if (!file.isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the size, with no pixels decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int side = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        // Example: a 1000 px side with requireSize 300 gives sample 2 (500 >= 300, 250 < 300), so
        // the image comes out 500 px.
        while (requireSize > 0 && side / (sample * 2) >= requireSize) {
            sample *= 2;
        }
        // Fresh options, so inJustDecodeBounds is off for the real decode.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }
}
