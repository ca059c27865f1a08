package com.android.inputmethod.seemore;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Which keyboard the input method shows and in which language it takes keys. The Chinese
 * keyboard follows the settings: the switch-input mode 1 gives the numeric-code keyboard (and
 * sets PinyinIME.mIsBf), else the layout gives the QWERTY (0) or the phone (1) keyboard; English
 * is typed on the QWERTY keyboard, in lower or upper case; skin 1 gives the _w form of each.
 * The soft keyboards' own keys (negative codes) switch the language, the case, the symbol,
 * smiley and number keyboards shown over the language's keyboard, and back. Input from a
 * hardware keyboard (no soft keyboard shown) has its own language, which Shift+Space switches.
 * The speech key shows the speech keyboard, whose go-on key starts listening again. A long press
 * on the language key or the phone's symbol key opens the options. The switch methods return the
 * status icon of the new mode.
 */
public class InputModeSwitcher {
    /** English: lower and upper case. */
    static final int USERDEF_KEYCODE_SHIFT = -1;
    /** Chinese and English; on the numeric-code keyboards, pinyin codes and digits. */
    static final int USERDEF_KEYCODE_LANG = -2;
    /** The symbol keyboards of the QWERTY keyboard, the first and then the other page. */
    static final int USERDEF_KEYCODE_SYM = -3;
    /** The symbol keyboards of the phone keyboard, from their Chinese symbols. */
    static final int USERDEF_KEYCODE_PHONE_SYM = -4;
    /** Back from a symbol or smiley keyboard to the language's keyboard. */
    static final int USERDEF_KEYCODE_BACK = -6;
    static final int USERDEF_KEYCODE_SMILEY = -7;
    /** Back from the phone's symbol keyboards to Chinese. */
    static final int USERDEF_KEYCODE_PHONE_BACK = -8;
    /** Keys that switch nothing and only speak their hint: page keys, a disabled key. */
    private static final List<Integer> DEF_NULL_KEYS = Arrays.asList(-5, -13, -14);
    /** The speech keyboard, and its key that listens again. */
    static final int USERDEF_KEYCODE_SPEECH = -15;
    static final int USERDEF_KEYCODE_SPEECH_GO_ON = -16;
    /** The phone's symbol keyboards by their tabs, -9 to -12. */
    private static final int[] PHONE_SYM_SKBS = { R.xml.skb_phone_sym_cn, R.xml.skb_phone_sym_en,
            R.xml.skb_phone_sym_net, R.xml.skb_phone_sym_smiley };
    /** Each keyboard and its form in skin 1. */
    private static final int[][] SKINS = { { R.xml.skb_qwerty, R.xml.skb_qwerty_w },
            { R.xml.skb_phone, R.xml.skb_phone_w }, { R.xml.skb_sym1, R.xml.skb_sym1_w },
            { R.xml.skb_sym2, R.xml.skb_sym2_w }, { R.xml.skb_smiley, R.xml.skb_smiley_w },
            { R.xml.skb_phone_sym_cn, R.xml.skb_phone_sym_cn_w },
            { R.xml.skb_phone_sym_en, R.xml.skb_phone_sym_en_w },
            { R.xml.skb_phone_sym_net, R.xml.skb_phone_sym_net_w },
            { R.xml.skb_phone_sym_smiley, R.xml.skb_phone_sym_smiley_w },
            { R.xml.skb_phone_bf_mp, R.xml.skb_phone_bf_mp_w },
            { R.xml.skb_phone_bf_num, R.xml.skb_phone_bf_num_w },
            { R.xml.skb_speech, R.xml.skb_speech_w } };
    /**
     * Indexed by level, 0 to 8.
     */
    private static final int[] TOGGLE_STATE_WAVE = { R.string.toggle_speech_wave_0,
            R.string.toggle_speech_wave_1, R.string.toggle_speech_wave_2,
            R.string.toggle_speech_wave_3, R.string.toggle_speech_wave_4,
            R.string.toggle_speech_wave_5, R.string.toggle_speech_wave_6,
            R.string.toggle_speech_wave_7, R.string.toggle_speech_wave_8 };
    /**
     * Frames run 1 to 7; frame 1 is the first entry.
     */
    private static final int[] TOGGLE_STATE_CONNECT = { R.string.toggle_speech_connect_1,
            R.string.toggle_speech_connect_2, R.string.toggle_speech_connect_3,
            R.string.toggle_speech_connect_4, R.string.toggle_speech_connect_5,
            R.string.toggle_speech_connect_6, R.string.toggle_speech_connect_7 };

    /** Keys come from a hardware keyboard: input started and no soft keyboard is shown. */
    private boolean mHkb;
    private boolean mEnglish;
    private boolean mUpperCase;
    /** The symbol, smiley or number keyboard shown over the language's keyboard, 0 for none. */
    private int mSkb;
    /**
     * An empty EditorInfo is used until input starts. Its imeOptions of 0 give
     * IME_ACTION_UNSPECIFIED, so Enter counts as a new line.
     */
    private EditorInfo mEditorInfo = new EditorInfo();
    private final PinyinIME mImeService;

    public InputModeSwitcher(PinyinIME service) {
        mImeService = service;
    }

    /** Input starts; until the soft keyboard shows, keys come from a hardware keyboard. */
    public int requestInputWithHkb(EditorInfo editorInfo) {
        // Language, case and the shown keyboard are kept; only the key source changes.
        mHkb = true;
        mEditorInfo = editorInfo;
        return getIcon();
    }

    /** The soft keyboard shows for the editor. */
    public int requestInputWithSkb(EditorInfo editorInfo) {
        mHkb = false;
        mEditorInfo = editorInfo;
        return getIcon();
    }

    /** Shift+Space on a hardware keyboard: the other language. */
    public int switchLanguageWithHkb() {
        mHkb = true;
        mEnglish = !mEnglish;
        // A language switch clears upper case and any keyboard shown over the language's keyboard.
        mUpperCase = false;
        mSkb = 0;
        return getIcon();
    }

    /** A soft key of this input method: the mode it switches to. */
    public int switchModeForUserKey(int userKey) {
        // Any key of the soft keyboard means the soft keyboard is in use.
        mHkb = false;
        if (USERDEF_KEYCODE_SHIFT == userKey) {
            mUpperCase = !mUpperCase;
        } else if (USERDEF_KEYCODE_LANG == userKey && mSkb == R.xml.skb_phone_bf_num) {
            // LANG on the numbers keyboard goes back to the codes keyboard. This check comes first
            // because getLanguageSkb still gives the codes keyboard while the numbers show.
            mSkb = 0;
        } else if (USERDEF_KEYCODE_LANG == userKey && getLanguageSkb() == R.xml.skb_phone_bf_mp) {
            // On the codes keyboard, LANG shows the numbers instead of changing the language.
            mSkb = R.xml.skb_phone_bf_num;
        } else if (USERDEF_KEYCODE_LANG == userKey) {
            mEnglish = !mEnglish;
            mUpperCase = false;
            mSkb = 0;
        } else if (USERDEF_KEYCODE_SYM == userKey) {
            // From sym1 this goes to sym2; from any other keyboard, including sym2, it goes to
            // sym1.
            mSkb = mSkb == R.xml.skb_sym1 ? R.xml.skb_sym2 : R.xml.skb_sym1;
        } else if (USERDEF_KEYCODE_SPEECH == userKey) {
            mSkb = R.xml.skb_speech;
        } else if (USERDEF_KEYCODE_SMILEY == userKey) {
            mSkb = R.xml.skb_smiley;
        } else if (USERDEF_KEYCODE_PHONE_SYM == userKey) {
            mSkb = PHONE_SYM_SKBS[0];
        } else if (userKey <= USERDEF_KEYCODE_PHONE_BACK - 1
                && userKey >= USERDEF_KEYCODE_PHONE_BACK - PHONE_SYM_SKBS.length) {
            // Tab keys -9 to -12 map to indices 0 to 3. For example, -9 gives the Chinese symbols
            // and -12 the smileys.
            mSkb = PHONE_SYM_SKBS[USERDEF_KEYCODE_PHONE_BACK - 1 - userKey];
        } else if (USERDEF_KEYCODE_BACK == userKey || USERDEF_KEYCODE_PHONE_BACK == userKey) {
            // Unknown keys change nothing, but the icon is still returned.
            mSkb = 0;
        }
        return getIcon();
    }

    /** A non-sticky keyboard took its one key: back to the language's keyboard. */
    public int requestBackToPreviousSkb() {
        mSkb = 0;
        return getIcon();
    }

    /** A key of this input method that switches nothing and only speaks its hint. */
    public boolean isDefNullKey(int keyCode) {
        return DEF_NULL_KEYS.contains(keyCode);
    }

    public boolean isSpeechGoOnKey(int keyCode) {
        return USERDEF_KEYCODE_SPEECH_GO_ON == keyCode;
    }

    /** A long press on the key: true when it opened the options. */
    public boolean tryHandleLongPressSwitch(int keyCode) {
        if (USERDEF_KEYCODE_LANG == keyCode || USERDEF_KEYCODE_PHONE_SYM == keyCode) {
            mImeService.showOptionsMenu();
            return true;
        }
        return false;
    }

    private int getIcon() {
        return isChineseText() ? R.drawable.ime_pinyin : R.drawable.ime_en;
    }

    /** The keyboard of the language, from the settings for Chinese. */
    private int getLanguageSkb() {
        if (!mEnglish) {
            // The switch-input mode takes precedence over the layout mode.
            if (Settings.getCnSwitchInputMode() == 1) {
                return R.xml.skb_phone_bf_mp;
            }
            if (Settings.getCnLayoutMode() == 1) {
                return R.xml.skb_phone;
            }
        }
        return R.xml.skb_qwerty;
    }

    /**
     * The R.xml id of the keyboard to show. The numeric-code input is on while one of its
     * keyboards is shown in Chinese.
     */
    public int getSkbLayout() {
        int skb = mSkb != 0 ? mSkb : getLanguageSkb();
        // mIsBf is set on every layout query and is always false in English.
        PinyinIME.mIsBf = !mEnglish
                && (skb == R.xml.skb_phone_bf_mp || skb == R.xml.skb_phone_bf_num);
        // With skin 1, a keyboard not listed in SKINS is returned unchanged.
        if (Settings.getCnSkinPeelerMode() == 1) {
            for (int[] skin : SKINS) {
                if (skin[0] == skb) {
                    return skin[1];
                }
            }
        }
        return skb;
    }

    /**
     * The toggle states of the keyboard's keys in this mode: a key shows the first of its faces
     * whose state is on. Upper case also has the lower case's state, for keys that show both
     * alike.
     */
    List<Integer> getToggleStates() {
        if (!mEnglish) {
            return Collections.singletonList(R.string.toggle_cn);
        }
        // Upper case is listed first, so keys with an upper-case face show it.
        return mUpperCase ? Arrays.asList(R.string.toggle_en_upper, R.string.toggle_en_lower)
                : Collections.singletonList(R.string.toggle_en_lower);
    }

    public boolean isEnglishWithHkb() {
        return mHkb && mEnglish;
    }

    public boolean isChineseWithHkb() {
        return mHkb && !mEnglish;
    }

    public boolean isEnglishWithSkb() {
        return !mHkb && mEnglish;
    }

    public boolean isEnglishUpperCaseWithSkb() {
        return isEnglishWithSkb() && mUpperCase;
    }

    public boolean isChineseText() {
        return !mEnglish;
    }

    public boolean isChineseTextWithSkb() {
        return !mHkb && !mEnglish;
    }

    /** Chinese on the phone or the numeric-code keyboard. */
    public boolean isChinesePhoneSkb() {
        // This also holds while the numbers keyboard shows, because the language keyboard is then
        // the codes keyboard.
        return isChineseTextWithSkb() && getLanguageSkb() != R.xml.skb_qwerty;
    }

    public boolean isSpeechSkb() {
        return mSkb == R.xml.skb_speech;
    }

    /** Enter gives a new line: the editor names no action for it, or is multi-line. */
    public boolean isEnterNoramlState() {
        int action = mEditorInfo.imeOptions & EditorInfo.IME_MASK_ACTION;
        // For example, a single-line editor with IME_ACTION_SEARCH and no NO_ENTER_ACTION flag
        // gives false.
        return (mEditorInfo.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0
                || (mEditorInfo.inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0
                || action == EditorInfo.IME_ACTION_NONE || action == EditorInfo.IME_ACTION_UNSPECIFIED;
    }

    public int getToggleStateGoOnEnable() {
        return R.string.speech_go_on_enable;
    }

    public int getToggleStateWave(int level) {
        // level must be 0 to 8.
        return TOGGLE_STATE_WAVE[level];
    }

    public int getToggleStateConnect(int frame) {
        // frame must be 1 to 7.
        return TOGGLE_STATE_CONNECT[frame - 1];
    }
}
