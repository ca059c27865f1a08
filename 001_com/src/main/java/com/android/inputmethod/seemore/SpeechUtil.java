package com.android.inputmethod.seemore;

import android.content.Context;
import android.speech.SpeechRecognizer;

/**
 * Static helpers only; there is no state to create.
 */
public class SpeechUtil {
    /** True when a speech recogniser is installed. */
    public static boolean checkRecognizeAvaible(Context context) {
        return SpeechRecognizer.isRecognitionAvailable(context);
    }
}
