package com.android.inputmethod.seemore;

import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;

/** Commits the character of a key in English input; lower case unless upperCase is set. */
public class EnglishInputProcessor {

    /** True when the key gives a character; it is committed only when realAction is set. */
    public boolean processKey(InputConnection ic, KeyEvent event, boolean upperCase,
            boolean realAction) {
        if (null == ic || null == event) {
            return false;
        }
        int ch = event.getUnicodeChar();
        // 0 means the key types no character, as with a modifier or arrow key, so it is not
        // consumed.
        if (0 == ch) {
            return false;
        }
        // With realAction false, this only reports whether the key would type, and nothing is
        // committed.
        if (realAction) {
            if (upperCase) {
                ch = Character.toUpperCase(ch);
            }
            ic.commitText(String.valueOf((char) ch), 1);
        }
        return true;
    }
}
