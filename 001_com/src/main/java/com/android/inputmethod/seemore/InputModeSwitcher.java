package com.android.inputmethod.seemore;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import java.util.Collections;
import java.util.List;

/**
 * Which keyboard the input method shows and in which language it takes keys. The Chinese
 * keyboard follows the settings: the switch-input mode 1 gives the numeric-code keyboard, else
 * the layout gives the QWERTY (0) or the phone (1) keyboard, and skin 1 gives their _w form.
 * Input from a hardware keyboard (no soft keyboard shown) has its own language, which
 * Shift+Space switches. The switch methods return the status icon of the new mode.
 */
public class InputModeSwitcher {
    private static final int[] TOGGLE_STATE_WAVE = { R.string.toggle_speech_wave_0,
            R.string.toggle_speech_wave_1, R.string.toggle_speech_wave_2,
            R.string.toggle_speech_wave_3, R.string.toggle_speech_wave_4,
            R.string.toggle_speech_wave_5, R.string.toggle_speech_wave_6,
            R.string.toggle_speech_wave_7, R.string.toggle_speech_wave_8 };
    private static final int[] TOGGLE_STATE_CONNECT = { R.string.toggle_speech_connect_1,
            R.string.toggle_speech_connect_2, R.string.toggle_speech_connect_3,
            R.string.toggle_speech_connect_4, R.string.toggle_speech_connect_5,
            R.string.toggle_speech_connect_6, R.string.toggle_speech_connect_7 };

    /** Keys come from a hardware keyboard: input started and no soft keyboard is shown. */
    private boolean mHkb;
    private boolean mEnglish;
    private EditorInfo mEditorInfo = new EditorInfo();

    public InputModeSwitcher(PinyinIME service) {
    }

    /** Input starts; until the soft keyboard shows, keys come from a hardware keyboard. */
    public int requestInputWithHkb(EditorInfo editorInfo) {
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
        return getIcon();
    }

    /** The soft keyboard's own keys have no keyboard to switch to yet; the mode stays. */
    public int switchModeForUserKey(int userKey) {
        return getIcon();
    }

    /** Every keyboard is sticky so far, so there is no previous one to go back to. */
    public int requestBackToPreviousSkb() {
        return getIcon();
    }

    /** A key of this input method that switches nothing and only speaks its hint. */
    public boolean isDefNullKey(int keyCode) {
        return keyCode < 0;
    }

    public boolean isSpeechGoOnKey(int keyCode) {
        return false;
    }

    private int getIcon() {
        return isChineseText() ? R.drawable.ime_pinyin : R.drawable.ime_en;
    }

    /** The R.xml id of the keyboard to show. */
    public int getSkbLayout() {
        boolean w = Settings.getCnSkinPeelerMode() == 1;
        if (!mEnglish) {
            if (Settings.getCnSwitchInputMode() == 1) {
                return w ? R.xml.skb_phone_bf_mp_w : R.xml.skb_phone_bf_mp;
            }
            if (Settings.getCnLayoutMode() == 1) {
                return w ? R.xml.skb_phone_w : R.xml.skb_phone;
            }
        }
        return w ? R.xml.skb_qwerty_w : R.xml.skb_qwerty;
    }

    /** The toggle states of the keyboard's keys in this mode. */
    List<Integer> getToggleStates() {
        return Collections.singletonList(mEnglish ? R.string.toggle_en_lower : R.string.toggle_cn);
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

    /** There is no upper-case soft keyboard yet. */
    public boolean isEnglishUpperCaseWithSkb() {
        return false;
    }

    public boolean isChineseText() {
        return !mEnglish;
    }

    public boolean isChineseTextWithSkb() {
        return !mHkb && !mEnglish;
    }

    public boolean isChinesePhoneSkb() {
        int skb = getSkbLayout();
        return isChineseTextWithSkb() && skb != R.xml.skb_qwerty && skb != R.xml.skb_qwerty_w;
    }

    public boolean isSpeechSkb() {
        int skb = getSkbLayout();
        return skb == R.xml.skb_speech || skb == R.xml.skb_speech_w;
    }

    /** Enter gives a new line: the editor names no action for it, or is multi-line. */
    public boolean isEnterNoramlState() {
        int action = mEditorInfo.imeOptions & EditorInfo.IME_MASK_ACTION;
        return (mEditorInfo.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0
                || (mEditorInfo.inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0
                || action == EditorInfo.IME_ACTION_NONE || action == EditorInfo.IME_ACTION_UNSPECIFIED;
    }

    public int getToggleStateGoOnEnable() {
        return R.string.speech_go_on_enable;
    }

    public int getToggleStateWave(int level) {
        return TOGGLE_STATE_WAVE[level];
    }

    public int getToggleStateConnect(int frame) {
        return TOGGLE_STATE_CONNECT[frame - 1];
    }
}
