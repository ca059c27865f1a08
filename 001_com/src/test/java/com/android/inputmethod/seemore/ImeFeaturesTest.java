/*
 * Robolectric tests that drive the input method through ImeHost and watch what it does through
 * shadows: the speech recognizer, sent accessibility events, broadcasts, toasts, dialogs, started
 * activities and an audio shadow that counts clicks. Accessibility is switched on before every
 * test so that spoken feedback is sent and recorded. Small helpers read the level key's drawable
 * and the types and texts of the sent events.
 */
package com.android.inputmethod.seemore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.CompletionInfo;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Voice input, spoken feedback, the broadcasts the input method takes, key sounds, the options
 * dialog and an application's completions.
 */
@RunWith(RobolectricTestRunner.class)
public class ImeFeaturesTest {
    /**
     * The accessibility manager whose recorded sent events spoken() and types() read.
     */
    private AccessibilityManager accessibility;

    @Before
    public void accessibilityOn() {
        accessibility = (AccessibilityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACCESSIBILITY_SERVICE);
        Shadows.shadowOf(accessibility).setEnabled(true);
    }

    @Test
    public void theSpeechKeyListensShowsTheLevelAndCommitsAndBroadcastsTheResult() throws Exception {
        ImeHost host = new ImeHost();
        host.touch("语音");
        assertEquals(R.xml.skb_speech, host.skb());
        // Starting to listen plays at least one tone.
        assertFalse(ShadowToneGenerator.getPlayedTones().isEmpty());
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // The recognizer targets this named service component, which is read from its delegate's
        // field.
        assertEquals(new ComponentName("com.iflytek.speechcloud",
                "com.iflytek.iatservice.SpeechService"), ReflectionHelpers.getField(
                        ReflectionHelpers.getField(recognizer, "mDelegate"), "mServiceComponent"));
        ShadowSpeechRecognizer speech = Shadow.extract(recognizer);
        assertNotNull(speech.getLastRecognizerIntent());
        assertNotNull(host.softKey("正在听写"));

        // An RMS of 12 shows wave_4 and an RMS of 0 shows wave_1 on the level key; idle runs the
        // posted update.
        speech.triggerOnRmsChanged(12);
        ImeHost.idle();
        assertEquals(R.drawable.wave_4, level(host));
        speech.triggerOnRmsChanged(0);
        ImeHost.idle();
        assertEquals(R.drawable.wave_1, level(host));
        speech.triggerOnEndOfSpeech();
        // The animation's thread steps the frames while the recogniser works.
        for (int i = 0; i < 100 && level(host) == R.drawable.wave_1; i++) {
            // At most 100 polls 10 ms apart, about a second in all, stopping as soon as the icon
            // leaves wave_1.
            Thread.sleep(10);
            ImeHost.idle();
        }
        assertEquals(R.drawable.connect_1, level(host));
        List<Intent> heard = new ArrayList<Intent>();
        // This receiver is registered with no permission of its own, and the check below expects
        // it to get nothing.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter("com.lorvitro.inputmethod.SPEAK_TEXT"));
        Bundle results = new Bundle();
        // Of the two alternatives, only the first reaches the editor.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
                new ArrayList<String>(Arrays.asList("今天天气不错", "今天天气不措")));
        speech.triggerOnResults(results);
        ImeHost.idle();
        assertEquals("今天天气不错", host.text());
        // The broadcast is found among all the intents sent, whichever receivers got it; its text
        // extra carries the committed result.
        Intent spoken = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()
                .stream().filter(i -> "com.lorvitro.inputmethod.SPEAK_TEXT".equals(i.getAction()))
                .findFirst().get();
        assertEquals("今天天气不错", spoken.getStringExtra("text"));
        // only apps that hold the input method's permission hear it
        assertTrue(heard.isEmpty());
        // Once results arrive, the level key falls back to wave_0.
        assertEquals(R.drawable.wave_0, level(host));

        // Listening starts again; a network error then shows a toast and leaves the committed text
        // alone, and 返回 returns to the qwerty keyboard.
        host.touch("继续说话");
        assertNotNull(host.softKey("正在听写"));
        speech.triggerOnError(SpeechRecognizer.ERROR_NETWORK);
        ImeHost.idle();
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
        assertEquals("今天天气不错", host.text());
        host.touch("返回");
        assertEquals(R.xml.skb_qwerty, host.skb());
    }

    /** The drawable that the speech keyboard's level key shows. */
    private static int level(ImeHost host) {
        // Takes the first key of the keyboard's mSkb; the resource id its icon was made from tells
        // which frame is shown.
        SoftKeyboard skb = ReflectionHelpers.getField(host.keyboard(), "mSkb");
        return Shadows.shadowOf(skb.mKeys.get(0).getKeyIcon()).getCreatedFromResId();
    }

    @Test
    public void candidatesTheSpellingKeyHintsAndTheInputMethodsStateAreSpoken() {
        ImeHost host = new ImeHost();
        // The ON event has already been sent by the time ImeHost has shown the input method.
        assertTrue(types().contains(AccessibilityUtils.TYPE_INPUTMETHOD_ON));
        host.type("zhong");
        // Typing pinyin sends a gesture request event and speaks the active candidate.
        assertTrue(types().contains(AccessibilityUtils.TYPE_GESTURE_REQUEST_FROM_INPUTMETHOD));
        assertTrue(spoken().contains(host.active()));
        // DPAD_UP speaks the spelling, and ENTER sends the gesture cancel event.
        host.key(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(spoken().contains("zhong"));
        host.key(KeyEvent.KEYCODE_ENTER);
        assertTrue(types().contains(AccessibilityUtils.TYPE_GESTURE_CANCEL_FROM_INPUTMETHOD));
        // Tapping the language key speaks the switch to English.
        host.touch("中");
        assertTrue(spoken().contains("已切换到英文"));
        host.hide();
        // reduce keeps the last of the ON and OFF events, so after hide the latest state event
        // must be OFF even though ON came earlier.
        assertEquals(AccessibilityUtils.TYPE_INPUTMETHOD_OFF, (int) types().stream()
                .filter(t -> t == AccessibilityUtils.TYPE_INPUTMETHOD_OFF
                        || t == AccessibilityUtils.TYPE_INPUTMETHOD_ON)
                .reduce((a, b) -> b).get());
    }

    /** The texts of the accessibility events sent, in order. */
    private List<String> spoken() {
        List<String> texts = new ArrayList<String>();
        for (AccessibilityEvent event : Shadows.shadowOf(accessibility).getSentAccessibilityEvents()) {
            // Events without text are skipped; the text parts of an event are joined with no
            // separator.
            if (!event.getText().isEmpty()) {
                texts.add(String.join("", event.getText()));
            }
        }
        return texts;
    }

    private List<Integer> types() {
        List<Integer> types = new ArrayList<Integer>();
        // Unlike spoken, every event counts here, with or without text.
        for (AccessibilityEvent event : Shadows.shadowOf(accessibility).getSentAccessibilityEvents()) {
            types.add(event.getEventType());
        }
        return types;
    }

    @Test
    public void gesturesMoveTheActiveCandidateATestBroadcastChoosesItAndPasteCommitsTheClipboard() {
        ImeHost host = new ImeHost();
        host.type("zhong");
        List<String> candidates = host.candidates();
        Context app = RuntimeEnvironment.getApplication();
        // an app without the input method's permission is not heard; one that holds it is
        app.sendBroadcast(new Intent("android.intent.action.INPUT_GESTURE_RIGHT"));
        ImeHost.idle();
        assertEquals(candidates.get(0), host.active());
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PinyinIME.PERMISSION_INPUT);
        // Right, right, left moves the highlight from index 0 to index 1, which must also be the
        // last text spoken.
        app.sendBroadcast(new Intent("android.intent.action.INPUT_GESTURE_RIGHT"));
        app.sendBroadcast(new Intent("android.intent.action.INPUT_GESTURE_RIGHT"));
        app.sendBroadcast(new Intent("android.intent.action.INPUT_GESTURE_LEFT"));
        ImeHost.idle();
        assertEquals(candidates.get(1), host.active());
        List<String> spoken = spoken();
        assertEquals(candidates.get(1), spoken.get(spoken.size() - 1));
        // The test broadcast commits the active candidate.
        app.sendBroadcast(new Intent("com.lorvitro.test"));
        ImeHost.idle();
        assertEquals(candidates.get(1), host.text());

        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("", "复制的字"));
        // The paste broadcast appends the primary clip's text after what was already committed.
        app.sendBroadcast(new Intent("com.lorvitro.ACTION_PASTE"));
        ImeHost.idle();
        assertEquals(candidates.get(1) + "复制的字", host.text());
    }

    /** The device's speaker: counts the key clicks played. */
    @Implements(AudioManager.class)
    public static class Speaker extends ShadowAudioManager {
        /**
         * Static so the test can read and reset it; it adds up over every AudioManager that
         * Speaker shadows.
         */
        static int clicks;

        @Implementation
        protected void playSoundEffect(int effectType) {
            clicks++;
        }
    }

    @Test
    @Config(shadows = Speaker.class)
    public void keyClicksFollowTheRingerMode() {
        // The sound manager of an earlier test's application goes, as with a new process.
        ReflectionHelpers.setStaticField(SoundManager.class, "sInstance", null);
        ImeHost host = new ImeHost();
        Context app = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Each ringer change is broadcast so the input method hears it; clicks is zeroed after the
        // silent change so that only the key tap counts.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        ImeHost.idle();
        Speaker.clicks = 0;
        host.touch("a");
        assertEquals(0, Speaker.clicks);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        ImeHost.idle();
        // In normal ringer mode one tap plays exactly one click.
        host.touch("a");
        assertEquals(1, Speaker.clicks);
    }

    @Test
    public void aLongPressOnTheLanguageKeyOpensTheOptionsForTheSettingsOrThePicker() {
        ImeHost host = new ImeHost();
        // A long press opens the options dialog and leaves the keyboard as it was, still showing
        // the 中 key.
        host.longPress("中");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(host.softKey("中"));
        assertEquals("拼音输入法设置", dialog.getListView().getAdapter().getItem(0).toString());
        assertEquals("Input method", dialog.getListView().getAdapter().getItem(1).toString());
        // Item 0 closes the dialog and starts SettingsActivity; item 1 below only has to close it.
        Shadows.shadowOf(dialog).clickOnItem(0);
        assertFalse(dialog.isShowing());
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());

        host.longPress("中");
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Shadows.shadowOf(dialog).clickOnItem(1);
        assertFalse(dialog.isShowing());
    }

    @Test
    @Config(qualifiers = "land")
    public void aFullScreenEditorsCompletionsShowAsCandidatesAndATapCommitsOne() {
        // This editor appends the text of a committed completion, so the tap's effect shows in
        // text().
        ImeHost host = new ImeHost(activity -> new EditText(activity) {
            @Override
            public void onCommitCompletion(CompletionInfo completion) {
                append(completion.getText());
            }
        });
        assertTrue(host.ime.isFullscreenMode());
        // Completions reach the input method through its session, as the system passes an editor's
        // list on, and they take the place of the candidates.
        host.session().displayCompletions(new CompletionInfo[] { new CompletionInfo(1, 0, "北京"),
                new CompletionInfo(2, 1, "北京大学") });
        ImeHost.idle();
        assertEquals(Arrays.asList("北京", "北京大学"), host.candidates());
        // Tapping the second candidate commits 北京大学 through onCommitCompletion.
        ImeHost.tap(host.pageView(), host.candidateX(1), 10);
        assertEquals("北京大学", host.text());
    }
}
