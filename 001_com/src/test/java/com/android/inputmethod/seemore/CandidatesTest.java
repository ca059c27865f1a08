/*
 * Robolectric tests that drive the pinyin input method through ImeHost with hardware keys and
 * taps. They check candidate pages, the active candidate and the composing text against the
 * decoding state.
 */
package com.android.inputmethod.seemore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** The rules that candidate paging and the composing-edit state rest on. */
@RunWith(RobolectricTestRunner.class)
public class CandidatesTest {

    /** More candidates than the engine gives at once: pages come in from its later pages and go back. */
    @Test
    public void pagingThroughAllCandidatesAndBackShowsEachPageAgain() {
        ImeHost host = new ImeHost();
        host.type("yi");
        List<List<String>> pages = new ArrayList<List<String>>();
        pages.add(host.candidates());
        // The loop goes on only while the last DPAD_DOWN moved the page on: at page 3 with page
        // set to 4, a press that leaves it at 3 skips the add, page becomes 5, and 5 != 3 + 1 ends
        // the loop.
        for (int page = 1; page == host.candidatesView().getCurrentPage() + 1; page++) {
            host.key(KeyEvent.KEYCODE_DPAD_DOWN);
            if (host.candidatesView().getCurrentPage() == page) {
                pages.add(host.candidates());
            }
        }
        List<String> all = new ArrayList<String>();
        for (List<String> page : pages) {
            all.addAll(page);
        }
        assertTrue(all.size() > 64);
        // No candidate may repeat, so the pages fetched never overlap.
        assertEquals(all.size(), new HashSet<String>(all).size());
        assertTrue(host.decodingInfo().mGlobalOffset > 0);
        // Walks back from the last page, checking each page before pressing DPAD_UP; the final
        // press, on page 0, must leave the state composing.
        for (int page = pages.size() - 1; page >= 0; page--) {
            assertEquals(pages.get(page), host.candidates());
            host.key(KeyEvent.KEYCODE_DPAD_UP);
        }
        assertEquals(PinyinIME.ImeState.STATE_COMPOSING, host.ime.getImeState());
    }

    @Test
    public void theHighlightGoesOnToTheNextPageAndBack() {
        ImeHost host = new ImeHost();
        host.type("shi");
        List<String> first = host.candidates();
        // One DPAD_RIGHT per candidate: from the first item, size - 1 presses reach the last, and
        // the last press crosses to page 1.
        for (int i = 0; i < first.size(); i++) {
            host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        assertEquals(1, host.candidatesView().getCurrentPage());
        assertEquals(host.candidates().get(0), host.active());
        host.key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(first.get(first.size() - 1), host.active());
    }

    /** With characters chosen, the edit state shows them and the pinyin left; the cursor stays out of them. */
    @Test
    public void editingAfterAChoiceKeepsTheChosenCharacters() {
        ImeHost host = new ImeHost();
        host.type("zhongguo");
        int zhong = host.candidates().indexOf("中");
        ImeHost.tap(host.pageView(), host.candidateX(zhong), 10);
        // Choosing 中 commits nothing yet; it stays in the composing text ahead of the pinyin still
        // left.
        assertEquals("", host.text());
        assertEquals("中guo", host.composing());
        host.key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(ComposingView.ComposingStatus.EDIT_PINYIN,
                host.composingView().getComposingStatus());
        // Six presses are more than the four characters of 中guo, yet the cursor stops at 1, just
        // after the chosen character.
        for (int i = 0; i < 6; i++) {
            host.key(KeyEvent.KEYCODE_DPAD_LEFT);
        }
        assertEquals(1, (int) ReflectionHelpers.getField(host.composingView(), "mCursor"));
        host.key(KeyEvent.KEYCODE_ENTER);
        assertEquals("中guo", host.text());
    }
}
