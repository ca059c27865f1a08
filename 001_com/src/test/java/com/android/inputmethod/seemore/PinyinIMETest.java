/*
 * Each test builds a fresh ImeHost, which starts PinyinIME on an editor, then drives it with
 * soft-key touches, key events, and taps and swipes on the candidates. It then checks the editor's
 * text, the composing text, the candidate list and the IME state. Settings are static, so a test
 * that changes one puts it back in a finally block.
 */
package com.android.inputmethod.seemore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The jobs of pinyin input: the input method started on an editor, keys typed and touched. */
@RunWith(RobolectricTestRunner.class)
public class PinyinIMETest {

    @Test
    public void startsWithTheQwertyKeyboardAndTheCandidatesArea() {
        ImeHost host = new ImeHost();
        assertTrue(host.ime.isInputViewShown());
        assertTrue(host.keyboard().isShown());
        assertTrue(host.keyboard().getHeight() > 0);
        // With no settings changed the soft keyboard is skb_qwerty, and the soft key labelled q
        // carries KEYCODE_Q.
        assertEquals(R.xml.skb_qwerty, host.skb());
        assertEquals(KeyEvent.KEYCODE_Q, host.softKey("q").getKeyCode());
        assertTrue(host.candidatesView().isShown());
        // The candidate area is visible from the start but holds nothing until a letter is typed.
        assertEquals(Collections.emptyList(), host.candidates());
    }

    @Test
    public void typedPinyinShowsAndAChoiceCommitsIt() {
        ImeHost host = new ImeHost();
        host.touchAll("nihao");
        // The composing text splits the letters into syllables joined by an apostrophe, and the
        // first candidate is the whole phrase.
        assertEquals("ni'hao", host.composing());
        assertEquals("你好", host.candidates().get(0));
        assertEquals("选定", host.softKey("选定").getKeyLabel());
        // A tap at the x of candidate 0 commits that candidate.
        ImeHost.tap(host.pageView(), host.candidateX(0), 10);
        assertEquals("你好", host.text());

        // Trace: space commits the active first candidate (中), digit 2 picks the second candidate
        // of guo, and DPAD_CENTER commits the first candidate of ren (人).
        host.type("zhong");
        host.key(KeyEvent.KEYCODE_SPACE);
        host.type("guo");
        String second = host.candidates().get(1);
        host.key(KeyEvent.KEYCODE_2);
        host.type("ren");
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("你好中" + second + "人", host.text());
        assertEquals("", host.composing());
    }

    @Test
    public void candidatesPageMoveTheHighlightAndEditTheSpelling() {
        ImeHost host = new ImeHost();
        host.type("zhong");
        List<String> first = host.candidates();
        // One DPAD_DOWN turns to page 1, which shows a different list.
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        List<String> second = host.candidates();
        assertEquals(1, host.candidatesView().getCurrentPage());
        assertNotEquals(first, second);
        // A swipe from x 250 to x 20 turns one page forward; the opposite swipe turns back.
        ImeHost.swipe(host.pageView(), 250, 20, 10);
        assertEquals(2, host.candidatesView().getCurrentPage());
        ImeHost.swipe(host.pageView(), 20, 250, 10);
        assertEquals(second, host.candidates());
        host.key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(first, host.candidates());

        // The highlight moves from index 0 to 1; two lefts from 1 stop at 0, so left does not wrap
        // past the first candidate.
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(first.get(1), host.active());
        host.key(KeyEvent.KEYCODE_DPAD_LEFT);
        host.key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(first.get(0), host.active());

        // DPAD_UP on the first page puts the composing view into spelling edit, which shows the
        // letters in lowercase.
        host.key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(ComposingView.ComposingStatus.SHOW_STRING_LOWERCASE,
                host.composingView().getComposingStatus());
        assertEquals("zhong", host.composing());
        host.key(KeyEvent.KEYCODE_DPAD_LEFT);
        // mCursor is private, so it is read by reflection; one DPAD_LEFT leaves it at 4.
        assertEquals(4, (int) ReflectionHelpers.getField(host.composingView(), "mCursor"));
        // In spelling edit, Enter commits the letters themselves.
        host.key(KeyEvent.KEYCODE_ENTER);
        assertEquals("zhong", host.text());
    }

    @Test
    public void enterWhileEditingTheSpellingOfASearchFieldCommitsTheSentenceThenSearches() {
        // A one-element array lets the lambda record the action id; the listener reports handled
        // for any non-zero id.
        int[] action = { 0 };
        ImeHost host = new ImeHost(activity -> {
            EditText editor = new EditText(activity);
            editor.setSingleLine();
            editor.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            editor.setOnEditorActionListener((view, id, event) -> (action[0] = id) != 0);
            return editor;
        });
        host.type("nihao");
        host.key(KeyEvent.KEYCODE_DPAD_UP);
        // In a single-line search field, Enter during spelling edit commits the sentence 你好 and
        // also fires IME_ACTION_SEARCH.
        host.key(KeyEvent.KEYCODE_ENTER);
        assertEquals("你好", host.text());
        assertEquals(EditorInfo.IME_ACTION_SEARCH, action[0]);
    }

    @Test
    public void deleteRemovesALetterOrTheCharacterBeforeTheCursor() {
        ImeHost host = new ImeHost();
        host.type("nii");
        // Each DEL removes the last letter: nii becomes ni, and two more DELs empty the composing
        // text and the candidates.
        host.key(KeyEvent.KEYCODE_DEL);
        assertEquals("ni", host.composing());
        host.key(KeyEvent.KEYCODE_DEL);
        host.key(KeyEvent.KEYCODE_DEL);
        assertEquals("", host.composing());
        assertEquals(Collections.emptyList(), host.candidates());

        host.type("ni");
        host.key(KeyEvent.KEYCODE_SPACE);
        // After a commit the first DEL only drops the predictions, so it takes two DELs to remove
        // the last committed character.
        host.key(KeyEvent.KEYCODE_DEL);
        host.type("hao");
        host.key(KeyEvent.KEYCODE_SPACE);
        String text = host.text();
        host.key(KeyEvent.KEYCODE_DEL);
        host.key(KeyEvent.KEYCODE_DEL);
        assertEquals(text.substring(0, text.length() - 1), host.text());
    }

    @Test
    public void aCommitIsFollowedByPredictionsThatDeleteDrops() {
        ImeHost host = new ImeHost();
        host.type("ni");
        host.key(KeyEvent.KEYCODE_SPACE);
        List<String> predictions = host.candidates();
        assertTrue(predictions.size() > 0);
        // Right after a commit the candidates are predictions and the state is STATE_PREDICT;
        // digit 1 appends the first prediction.
        assertEquals(PinyinIME.ImeState.STATE_PREDICT, host.ime.getImeState());
        host.key(KeyEvent.KEYCODE_1);
        assertEquals("你" + predictions.get(0), host.text());
        host.key(KeyEvent.KEYCODE_DEL);
        assertEquals(Collections.emptyList(), host.candidates());
        assertEquals("你" + predictions.get(0), host.text());

        Settings.setPrediction(false);
        try {
            host.type("hao");
            host.key(KeyEvent.KEYCODE_SPACE);
            assertEquals(Collections.emptyList(), host.candidates());
            // With prediction off, a commit returns straight to STATE_IDLE with no candidates.
            assertEquals(PinyinIME.ImeState.STATE_IDLE, host.ime.getImeState());
        } finally {
            // the settings are static: the next test starts with the default again
            Settings.setPrediction(true);
        }
    }

    @Test
    public void unicodeAndANumberCommitTheCharacterAndTextThenUnicodeItsCodes() {
        ImeHost host = new ImeHost();
        host.type("unicode");
        host.key(KeyEvent.KEYCODE_DPAD_UP);
        // The digits 20013 are the decimal code of 中 (U+4E2D), entered in spelling edit after the
        // word unicode.
        for (int digit : new int[] { 2, 0, 0, 1, 3 }) {
            host.key(KeyEvent.KEYCODE_0 + digit);
        }
        host.key(KeyEvent.KEYCODE_ENTER);
        assertEquals("中", host.text());

        host.type("unicode");
        host.key(KeyEvent.KEYCODE_DPAD_UP);
        host.key(KeyEvent.KEYCODE_0);
        // A hex code typed as 0, x, 5, 6, f, d gives 0x56fd, which is 国.
        host.type("x");
        host.key(KeyEvent.KEYCODE_5);
        host.key(KeyEvent.KEYCODE_6);
        host.type("fd");
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("中国", host.text());

        host.type("abunicode");
        host.key(KeyEvent.KEYCODE_DPAD_UP);
        host.key(KeyEvent.KEYCODE_SPACE);
        // Letters before unicode are committed as their hex codes: a and b give 0x61 0x62.
        assertEquals("中国0x61 0x62", host.text());
    }

    @Test
    public void commaAndPeriodCommitFullWidthPunctuation() {
        ImeHost host = new ImeHost();
        // The comma key and the 。 soft key each commit full-width punctuation.
        host.key(KeyEvent.KEYCODE_COMMA);
        host.touch("。");
        assertEquals("，。", host.text());
        host.type("ni");
        String active = host.active();
        // While composing, the period commits the active candidate, then 。, and it clears the
        // candidates.
        host.key(KeyEvent.KEYCODE_PERIOD);
        assertEquals("，。" + active + "。", host.text());
        assertEquals(Arrays.asList(), host.candidates());
    }
}
