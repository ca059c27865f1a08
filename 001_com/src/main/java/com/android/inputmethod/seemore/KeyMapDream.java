/*
 * Maps letter and punctuation keycodes of a hardware keyboard to full-width symbols through two
 * parallel tables.
 */
package com.android.inputmethod.seemore;

import android.view.KeyEvent;

/**
 * The full-width symbols of a hardware keyboard's Alt layer: the top letter row gives digits, the
 * others punctuation.
 */
public class KeyMapDream {
    /**
     * Position i in row r of KEYS pairs with character i of LABELS[r], so each string must be at
     * least as long as its row.
     */
    private static final int[][] KEYS = {
            { KeyEvent.KEYCODE_Q, KeyEvent.KEYCODE_W, KeyEvent.KEYCODE_E, KeyEvent.KEYCODE_R,
                    KeyEvent.KEYCODE_T, KeyEvent.KEYCODE_Y, KeyEvent.KEYCODE_U, KeyEvent.KEYCODE_I,
                    KeyEvent.KEYCODE_O, KeyEvent.KEYCODE_P },
            { KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_S, KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_F,
                    KeyEvent.KEYCODE_G, KeyEvent.KEYCODE_H, KeyEvent.KEYCODE_J, KeyEvent.KEYCODE_K,
                    KeyEvent.KEYCODE_L },
            { KeyEvent.KEYCODE_Z, KeyEvent.KEYCODE_X, KeyEvent.KEYCODE_C, KeyEvent.KEYCODE_V,
                    KeyEvent.KEYCODE_B, KeyEvent.KEYCODE_N, KeyEvent.KEYCODE_M },
            { KeyEvent.KEYCODE_COMMA, KeyEvent.KEYCODE_PERIOD, KeyEvent.KEYCODE_SLASH,
                    KeyEvent.KEYCODE_APOSTROPHE } };
    private static final String[] LABELS = { "１２３４５６７８９０", "！＠＃￥％＆＊（）", "～：；“”《》",
            "，。？、" };

    /** The symbol of Alt+keyCode, or 0 when the key has none. */
    public static char getChineseLabel(int keyCode) {
        // Searches every row in order; KEYCODE_E is at row 0, position 2, and gives '３'.
        for (int row = 0; row < KEYS.length; row++) {
            for (int i = 0; i < KEYS[row].length; i++) {
                if (KEYS[row][i] == keyCode) {
                    return LABELS[row].charAt(i);
                }
            }
        }
        // The char 0 stands for no symbol on this key.
        return 0;
    }
}
