/*
 * Robolectric tests of the keyboard layouts and input modes, driving the input method through
 * ImeHost with soft-key taps, hardware keys and broadcasts. Static settings that a test changes
 * take effect only after host.restart().
 */
package com.android.inputmethod.seemore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The input modes: English, symbols, 9-key pinyin, numeric codes and shuangpin. */
@RunWith(RobolectricTestRunner.class)
public class InputModesTest {

    @After
    public void defaultSettings() {
        // Resets the layout, switch-input and shuangpin settings and empties the shared pinyin
        // input buffer, since all of these outlive a test.
        Settings.setCnLayoutMode(0);
        Settings.setCnSwitchInputMode(0);
        Settings.setShuangpinMode(0);
        PinYinTools.getInput().setLength(0);
    }

    @Test
    public void theLanguageKeySwitchesToEnglishInLowerAndUpperCaseAndBack() {
        ImeHost host = new ImeHost();
        host.touch("中");
        // 小写 turns shift on and relabels itself 大写; H is typed in upper case, and then 大写 turns
        // shift off again for ello.
        host.touch("小写");
        assertEquals("大写", host.softKey("大写").getKeyLabel());
        host.touch("H");
        host.touch("大写");
        host.touchAll("ello");
        host.touch(",");
        // In English the letters and the comma commit at once, so nothing is left composing.
        assertEquals("Hello,", host.text());
        assertEquals("", host.composing());

        host.touch("小写");
        // 英 takes the keyboard back to Chinese qwerty, where letters compose pinyin; 中 then
        // returns to lower-case English.
        host.touch("英");
        assertEquals(R.xml.skb_qwerty, host.skb());
        host.touchAll("ni");
        assertEquals("ni", host.composing());
        host.touch("中");
        assertEquals("q", host.softKey("q").getKeyLabel());
    }

    @Test
    public void englishHardwareKeysPassThroughAndShiftSpaceSwitchesTheLanguage() {
        ImeHost host = new ImeHost();
        // Shift with space toggles the language and shows the new one in a toast.
        host.key(KeyEvent.KEYCODE_SPACE, KeyEvent.META_SHIFT_ON);
        assertEquals("英文输入", ShadowToast.getTextOfLatestToast());
        // In English the input method returns false for a letter, so ImeHost hands the key on to
        // the editor.
        assertFalse(host.ime.onKeyDown(KeyEvent.KEYCODE_O,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_O)));
        host.type("ok");
        assertEquals("ok", host.text());
        assertEquals("", host.composing());
        host.key(KeyEvent.KEYCODE_SPACE, KeyEvent.META_SHIFT_ON);
        assertEquals("中文输入", ShadowToast.getTextOfLatestToast());
        host.type("ni");
        assertEquals("ni", host.composing());
    }

    @Test
    public void symbolAndSmileyKeyboardsCommitTheirLabelsAndOnlyStickyOnesStay() {
        ImeHost host = new ImeHost();
        host.touch("符");
        assertEquals(R.xml.skb_sym1, host.skb());
        // A plain symbol commits and drops back to qwerty, while @ keeps its page open so that 表情
        // can be tapped next; :-) then returns to qwerty.
        host.touch("！");
        assertEquals(R.xml.skb_qwerty, host.skb());
        host.touch("符");
        host.touch("更多");
        host.touch("@");
        host.touch("表情");
        host.touch(":-)");
        assertEquals("！@:-)", host.text());
        assertEquals(R.xml.skb_qwerty, host.skb());
        // Alt with Q commits the full-width digit １ directly.
        host.key(KeyEvent.KEYCODE_Q, KeyEvent.META_ALT_ON);
        assertEquals("！@:-)１", host.text());

        Settings.setCnLayoutMode(1);
        host.restart();
        host.touch("符");
        host.touch("？");
        host.touch("网址");
        host.touch("www.");
        assertEquals(R.xml.skb_phone_sym_net, host.skb());
        host.touch("中文");
        assertEquals(R.xml.skb_phone, host.skb());
        assertEquals("！@:-)１？www.", host.text());
    }

    @Test
    public void nineKeysTypePinyinAsDigitsAndVolumeKeysShowTheSpellings() {
        ImeHost host = new ImeHost();
        Settings.setCnLayoutMode(1);
        host.restart();
        assertEquals(R.xml.skb_phone, host.skb());
        // The digits 64426 compose as ni'hao, with 你好 first.
        host.touchAll("64426");
        assertEquals("ni'hao", host.composing());
        List<String> words = host.candidates();
        assertEquals("你好", words.get(0));
        // Volume down lists spellings for the digits instead of words; volume up brings the same
        // word page back, and DPAD_CENTER commits its first word.
        host.key(KeyEvent.KEYCODE_VOLUME_DOWN);
        List<String> spellings = host.candidates();
        assertTrue(spellings.contains("ni"));
        assertTrue(spellings.contains("mi"));
        host.key(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(words, host.candidates());
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("你好", host.text());
    }

    @Test
    public void numericCodesBecomePinyinTheirDigitsShowAndAnInvalidCodeIsSpoken() {
        ImeHost host = new ImeHost();
        AccessibilityManager accessibility = (AccessibilityManager) host.ime
                .getSystemService(Context.ACCESSIBILITY_SERVICE);
        Shadows.shadowOf(accessibility).setEnabled(true);
        // A SWITCH_INPUT extra of false selects numeric-code input: setting 1 and the
        // skb_phone_bf_mp keyboard.
        host.ime.sendBroadcast(new Intent(PinyinIME.SWITCH_INPUT_ACTION)
                .putExtra(PinyinIME.SWITCH_INPUT, false));
        ImeHost.idle();
        assertEquals(1, Settings.getCnSwitchInputMode());
        assertEquals(R.xml.skb_phone_bf_mp, host.skb());

        host.touchAll("5421");
        assertEquals("ni", host.composing());
        host.touchAll("42621");
        assertEquals("ni'hao", host.composing());
        assertEquals("你好", host.candidates().get(0));
        // 9 is spoken as invalid and is not added: the codes line lists only the nine digits
        // before it, each followed by a space.
        host.touch("9");
        assertTrue(spoken(accessibility).contains("无效输入"));
        PopupWindow popup = ReflectionHelpers.getField(host.ime, "mFloatingInputWindow");
        TextView codes = ReflectionHelpers.getField(host.ime, "mInputTextView");
        assertTrue(popup.isShowing());
        assertEquals("5 4 2 1 4 2 6 2 1 ", codes.getText().toString());
        // Deleting removes the last digit, 1, and speaks it.
        host.touch("删除");
        assertTrue(spoken(accessibility).contains("1已删除"));
        // 选定 commits the first candidate and hides the codes popup; new codes then compose again.
        host.touch("选定");
        assertEquals("你好", host.text());
        assertFalse(popup.isShowing());
        host.touchAll("4235");
        assertEquals("xu", host.composing());

        // true switches back to qwerty and clears mIsBf.
        host.ime.sendBroadcast(new Intent(PinyinIME.SWITCH_INPUT_ACTION)
                .putExtra(PinyinIME.SWITCH_INPUT, true));
        ImeHost.idle();
        assertEquals(R.xml.skb_qwerty, host.skb());
        assertFalse(PinyinIME.mIsBf);
    }

    private static List<String> spoken(AccessibilityManager accessibility) {
        // Every sent event adds an entry, an empty string when it has no text.
        List<String> texts = new ArrayList<String>();
        for (AccessibilityEvent event : Shadows.shadowOf(accessibility).getSentAccessibilityEvents()) {
            texts.add(String.join("", event.getText()));
        }
        return texts;
    }

    @Test
    public void shuangpinKeysGiveTheCharactersOfFullPinyin() {
        ImeHost host = new ImeHost();
        // The word that full pinyin gives for beijing, taken before shuangpin is on, is what the
        // Sogou keys must give.
        String word = first(host, "beijing");
        Settings.setShuangpinMode(PinyinIME.TYPE_SOGOU);
        host.restart();
        host.touchAll("bzj'");
        assertEquals(word, host.candidates().get(0));
        host.key(KeyEvent.KEYCODE_SPACE);
        assertEquals(word, host.text());
    }

    /** Each scheme of the settings reaches the engine: its own keys for beijing and lüe give what full pinyin gives. */
    @Test
    public void eachShuangpinSchemeOfTheSettingsTypesWithItsOwnKeys() {
        // Row scheme - 1 holds one scheme's keys for beijing and lüe, so the first row belongs to
        // the scheme numbered 1, and there must be a row for each scheme up to TYPE_MICROSOFT.
        String[][] keys = { { "bzj'", "lt" }, { "bqjy", "lm" }, { "bwjk", "lt" }, { "bkj'", "ln" },
                { "bwjq", "lx" }, { "bzjy", "lt" }, { "bzj'", "lv" } };
        ImeHost host = new ImeHost();
        // Both words come from full pinyin, before any scheme is set.
        String[] words = { first(host, "beijing"), first(host, "lve") };
        for (int scheme = PinyinIME.TYPE_SOGOU; scheme <= PinyinIME.TYPE_MICROSOFT; scheme++) {
            Settings.setShuangpinMode(scheme);
            host.restart();
            for (int i = 0; i < words.length; i++) {
                assertEquals("scheme " + scheme, words[i], first(host, keys[scheme - 1][i]));
            }
        }
        // After the loop the last scheme is still set, and in it lt must not give the lüe word.
        assertNotEquals(words[1], first(host, "lt"));
    }

    /** The first candidate for keys typed on a hardware keyboard; the spelling is dropped again. */
    private static String first(ImeHost host, String keys) {
        // An apostrophe becomes KEYCODE_APOSTROPHE, and each lower-case letter becomes its offset
        // from KEYCODE_A.
        for (char c : keys.toCharArray()) {
            host.key(c == '\'' ? KeyEvent.KEYCODE_APOSTROPHE : KeyEvent.KEYCODE_A + c - 'a');
        }
        String word = host.candidates().get(0);
        // One DEL for each key typed clears the spelling before the next call.
        for (int i = 0; i < keys.length(); i++) {
            host.key(KeyEvent.KEYCODE_DEL);
        }
        return word;
    }
}
