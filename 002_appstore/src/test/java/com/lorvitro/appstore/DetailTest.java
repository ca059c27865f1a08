/*
 * Drives the app's detail screens under Robolectric against the AppStoreServer from
 * Screen.device(). It opens an app's detail from the ranking list and checks the fields and
 * comments shown. It posts text and voice comments through the comment screen, plays a voice
 * comment back, and checks the feedback and about screens. Started activities are not launched by
 * themselves, so the helpers take the intent a tap started and build that activity from it. For
 * comments they also pass the result back by hand. The Microphone shadow makes a recording produce
 * known bytes, which playback can then be compared against.
 */
package com.lorvitro.appstore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lorvitro.appstore.logic.model.AppInfoItem;
import com.lorvitro.appstore.ui.MainActivity;
import com.lorvitro.appstore.ui.detail.AboutActivity;
import com.lorvitro.appstore.ui.detail.DetailCommentsActivity;
import com.lorvitro.appstore.ui.detail.DetailMainActivity;
import com.lorvitro.appstore.ui.detail.FeedBackActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.AppStoreServer;

/** Issue 6: details, comments, publishing a text or voice comment, playing it, feedback and about. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DetailTest.Microphone.class)
public class DetailTest {

    /** The device's microphone: what it records is the voice that the test speaks. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /**
         * Static so that the shadow, which Robolectric creates for each recorder, reads what the
         * test set. It stays empty until a test sets it.
         */
        static byte[] voice = new byte[0];

        /**
         * After the shadow's own stop, writes voice to the output path the app gave the recorder,
         * so the recorded file holds exactly those bytes.
         */
        @Implementation
        @Override
        protected void stop() {
            super.stop();
            try {
                Files.write(Paths.get(getOutputPath()), voice);
            } catch (IOException e) {
                // Rethrown unchecked because the overridden stop declares no checked exceptions.
                throw new RuntimeException(e);
            }
        }
    }

    private AppStoreServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The server is kept so that a test can read back what the app posted to it.
        server = Screen.device();
        // setup() takes the main screen through create, start and resume, so its tabs begin
        // loading.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps the row of the ranking list that shows name, and opens the detail screen it starts. */
    private DetailMainActivity open(String name) {
        // The ranking list lives in the tab activity registered as "one" in the main screen's
        // local activity manager.
        ListView list = main.getLocalActivityManager().getActivity("one").findViewById(R.id.app_listView);
        // Rows arrive from the server asynchronously, so the name must appear before its position
        // is looked up.
        Screen.until(() -> ListsTest.names(list).contains(name));
        int row = ListsTest.names(list).indexOf(name);
        // Only rows on screen exist as child views. The row is scrolled into view, and the wait
        // makes getChildAt valid. The strict bound leaves out the last visible row.
        list.setSelection(row);
        Screen.until(() -> list.getFirstVisiblePosition() <= row && row < list.getLastVisiblePosition());
        // Children are indexed from the first visible row, hence the offset. The click goes to the
        // left part of the row, not to its download button.
        list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.left_layout).performClick();
        // Waits on a condition that already holds, giving queued work one turn before the started
        // intent is read.
        Screen.until(() -> true);
        // Built from the intent the click started, so the detail receives the extras the list put
        // in it.
        return Robolectric.buildActivity(DetailMainActivity.class, Screen.started()).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The comments shown: name, score and text of each. */
    private static List<String> comments(DetailMainActivity detail) {
        ListView list = detail.findViewById(R.id.comments_listview);
        List<String> shown = new ArrayList<>();
        // A hidden list, as in the no-comment case, reports nothing. Otherwise each row is built
        // fresh from the adapter, so rows not laid out still count.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Each entry reads like "[Lin] 5.0 [Simple and fast.]": the name as the texts helper's
            // list, the rating as a float, then the content list.
            shown.add(Screen.texts(row.findViewById(R.id.comment_name)) + " "
                    + ((RatingBar) row.findViewById(R.id.score_ratingBar)).getRating() + " "
                    + Screen.texts(row.findViewById(R.id.comments_content)));
        }
        return shown;
    }

    /** Opens the comment screen from the detail's comments tab. */
    private static DetailCommentsActivity writeComment(DetailMainActivity detail) {
        return commentScreen(detail).get();
    }

    /** The same, as the host's controller of that screen. */
    private static ActivityController<DetailCommentsActivity> commentScreen(DetailMainActivity detail) {
        // The write button sits on the comments tab, so that tab is opened first.
        detail.findViewById(R.id.tab_comments).performClick();
        detail.findViewById(R.id.detail_comment_btn).performClick();
        // The controller is returned so that a caller can later pause, stop and destroy the
        // comment screen.
        Intent intent = Screen.started();
        return Robolectric.buildActivity(DetailCommentsActivity.class, intent).setup();
    }

    /** Switches the comment screen to voice and presses its record button. */
    private static View record(DetailCommentsActivity comment) {
        // Switching to voice input must reveal the record button before it is pressed.
        comment.findViewById(R.id.switch_btn_layout).performClick();
        View record = comment.findViewById(R.id.comment_record_btn);
        assertEquals(View.VISIBLE, record.getVisibility());
        // Only ACTION_DOWN is sent, so the button stays held. The caller sends ACTION_UP to end
        // the recording, or leaves it held.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        return record;
    }

    /** Sends the comment and hands its result back to the detail screen, as the system does. */
    private static void send(DetailCommentsActivity comment, DetailMainActivity detail) {
        // Committing posts the comment and finishes the screen with a result, which must be
        // RESULT_OK.
        comment.findViewById(R.id.commit_btn).performClick();
        Screen.until(comment::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(comment).getResultCode());
        // receiveResult feeds the result to the detail screen's onActivityResult. The request
        // intent names the comment activity so that the shadow can find the request code the
        // detail used.
        shadowOf(detail).receiveResult(new Intent(detail, DetailCommentsActivity.class), Activity.RESULT_OK,
                shadowOf(comment).getResultIntent());
    }

    @Test
    public void detailShowsTheAppFromTheServer() {
        DetailMainActivity detail = open("Pocket Map");
        // The company is not among the fields a list item carries, so waiting on it means the
        // detail answer has been applied.
        Screen.until(() -> text(detail, R.id.detail_company_value).equals("Geo Soft"));
        assertEquals("Pocket Map", text(detail, R.id.title_text));
        assertEquals("5.3", text(detail, R.id.detail_version_value));
        assertEquals("120000", text(detail, R.id.detail_downloads_value));
        // The size shows in megabytes with the M suffix, as list entries get it.
        assertEquals("0.6M", text(detail, R.id.detail_size_value));
        assertEquals("2024-03-30", text(detail, R.id.detail_time_value));
        assertEquals("Maps that work offline, with walking directions.", text(detail, R.id.detail_summery));
        assertEquals(4.0f, ((RatingBar) detail.findViewById(R.id.detail_app_rating)).getRating(), 0);
        // The server lists two screenshots for this app.
        assertEquals(2, ((Gallery) detail.findViewById(R.id.screen_gallery)).getAdapter().getCount());
        assertEquals("下载", text(detail, R.id.detail_download_btn));
    }

    @Test
    public void detailOfAnAppTheServerLacksKeepsWhatTheListGave() {
        // An item with only an id and a name, for an app the server does not have.
        AppInfoItem gone = new AppInfoItem();
        gone.setAppId("999");
        gone.setName("Gone App");
        DetailMainActivity detail = Robolectric.buildActivity(DetailMainActivity.class,
                new Intent(main, DetailMainActivity.class).putExtra("appDetail", gone)).setup().get();
        // There is no change to wait for, so a fixed second gives the server's answer time to
        // arrive.
        long end = SystemClock.uptimeMillis() + 1000;
        Screen.until(() -> SystemClock.uptimeMillis() > end);
        assertEquals("Gone App", text(detail, R.id.title_text));
        // With no answer, the title keeps the intent's name, and the empty-comments view shows.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.detail_no_comment_layout).getVisibility());
    }

    @Test
    public void commentsTabListsTheCommentsWithScoresOrSaysThereAreNone() {
        DetailMainActivity notes = open("Notes Plus");
        notes.findViewById(R.id.tab_comments).performClick();
        // Comments load after the tab opens, so the check waits for both rows.
        Screen.until(() -> comments(notes).size() == 2);
        assertEquals(Arrays.asList("[Lin] 5.0 [Simple and fast.]", "[Sam] 4.0 [Would like a dark theme.]"),
                comments(notes));
        assertEquals(View.GONE, notes.findViewById(R.id.detail_no_comment_layout).getVisibility());

        DetailMainActivity photo = open("Photo Editor");
        photo.findViewById(R.id.tab_comments).performClick();
        // Photo Editor has no comments, so the no-comment view appears and the hidden list reports
        // nothing.
        Screen.until(() -> photo.findViewById(R.id.detail_no_comment_layout).getVisibility() == View.VISIBLE);
        assertTrue(comments(photo).isEmpty());
    }

    @Test
    public void publishedTextCommentIsListedWithItsStars() {
        DetailMainActivity detail = open("Chess Master");
        // another app's detail screen opened over it leaves its comments to its own app
        open("Notes Plus");
        // The comment is written from the first detail screen, although the Notes Plus screen was
        // opened after it.
        DetailCommentsActivity comment = writeComment(detail);
        // Tapping the fifth star gives the 5.0 rating checked below.
        comment.findViewById(R.id.rating_star_five).performClick();
        ((EditText) comment.findViewById(R.id.comment_edittext)).setText("Hard at level five.");
        send(comment, detail);
        // Comments from this device are listed under the name Guest.
        Screen.until(() -> comments(detail).equals(Arrays.asList("[Guest] 5.0 [Hard at level five.]")));
    }

    @Test
    public void commentTextMustBeGivenAndShorterThan100() {
        DetailCommentsActivity comment = writeComment(open("Quick Scan"));
        EditText text = comment.findViewById(R.id.comment_edittext);
        // Only spaces count as empty text.
        text.setText("   ");
        comment.findViewById(R.id.commit_btn).performClick();
        assertEquals(comment.getString(R.string.comments_input_empty), ShadowToast.getTextOfLatestToast());
        // Exactly 100 characters is already too long, so the longest text accepted is 99.
        text.setText("x".repeat(100));
        comment.findViewById(R.id.commit_btn).performClick();
        assertEquals(comment.getString(R.string.comments_input_too_long), ShadowToast.getTextOfLatestToast());
        // Neither rejected attempt closes the screen.
        assertFalse(comment.isFinishing());
    }

    @Test
    public void voiceCommentIsRecordedWhileHeldPublishedAndPlayed() throws Exception {
        // Bytes the microphone shadow will write as the recording.
        Microphone.voice = "#!AMR voice of the test".getBytes();
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        // Keeps the shadow of each player created, so player[0] holds the latest one.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = shadow);
        // Every source reports a 1000 ms length with no preparation delay, so the player can
        // prepare and start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        DetailMainActivity detail = open("Music Box");
        DetailCommentsActivity comment = writeComment(detail);
        View record = record(comment);
        // Holds the record button for at least 300 ms of wall time, then releases it to end the
        // recording.
        long end = System.currentTimeMillis() + 300;
        Screen.until(() -> System.currentTimeMillis() > end);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        send(comment, detail);
        // A voice comment has no text, and with no star tapped it gets the 3.0 rating.
        Screen.until(() -> comments(detail).equals(Arrays.asList("[Guest] 3.0 []")));

        ListView list = detail.findViewById(R.id.comments_listview);
        View row = list.getAdapter().getView(0, null, list);
        View voice = row.findViewById(R.id.comments_record_layout);
        assertEquals(View.VISIBLE, voice.getVisibility());
        // Tapping the voice area must start the player.
        voice.performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
        // The file path is read by reflection from the data source's private dataSource field.
        String played = ReflectionHelpers.getField(player[0].getDataSource(), "dataSource");
        // Playback reads the very file the microphone wrote.
        assertArrayEquals(Microphone.voice, Files.readAllBytes(Paths.get(played)));

        // and a text comment: a row that the list reuses for the other comment shows just that one
        comment = writeComment(detail);
        ((EditText) comment.findViewById(R.id.comment_edittext)).setText("Good sound.");
        send(comment, detail);
        Screen.until(() -> comments(detail).size() == 2);
        // Builds the voice comment's row from a view first used for the text comment, so stale
        // text must be cleared. The step below does the reverse, and the voice area must hide
        // again.
        row = list.getAdapter().getView(0, list.getAdapter().getView(1, null, list), list);
        assertTrue(Screen.texts(row.findViewById(R.id.comments_content)).isEmpty());
        row = list.getAdapter().getView(1, row, list);
        assertEquals(View.GONE, row.findViewById(R.id.comments_record_layout).getVisibility());
        assertEquals(Arrays.asList("Good sound."), Screen.texts(row.findViewById(R.id.comments_content)));
    }

    @Test
    public void recordingStillHeldWhenTheScreenGoesEndsAndFreesTheMicrophone() {
        ActivityController<DetailCommentsActivity> screen = commentScreen(open("Bus Times"));
        record(screen.get());
        // The recorder is reached by reflection through the private fields mSoundMeter and
        // mRecorder.
        MediaRecorder recorder = ReflectionHelpers.getField(
                ReflectionHelpers.getField(screen.get(), "mSoundMeter"), "mRecorder");
        // The button is still held when the screen goes away, yet the recorder must end released.
        screen.pause().stop().destroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
    }

    @Test
    public void feedbackIsCheckedAndSent() {
        main.findViewById(R.id.more_imageView).performClick();
        // The more tab's activity is registered as "four". Its feedback button starts the feedback
        // screen.
        main.getLocalActivityManager().getActivity("four").findViewById(R.id.retroaction).performClick();
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class, Screen.started()).setup().get();
        EditText text = feedback.findViewById(R.id.edt);
        // Empty text gets the empty message, and 200 characters get the too-long message.
        feedback.findViewById(R.id.commit).performClick();
        assertEquals(feedback.getString(R.string.commit_empty_msg), ShadowToast.getTextOfLatestToast());
        text.setText("y".repeat(200));
        feedback.findViewById(R.id.commit).performClick();
        assertEquals(feedback.getString(R.string.commit_too_long_msg), ShadowToast.getTextOfLatestToast());

        // The spaces around the text do not matter, because the server check only needs the words
        // to be contained.
        text.setText("  More games, please.  ");
        feedback.findViewById(R.id.commit).performClick();
        // shown while it is sent, which holds off a second tap
        ProgressDialog sending = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(sending.isShowing());
        // The dialog stays until the screen finishes, then it is closed.
        Screen.until(feedback::isFinishing);
        assertFalse(sending.isShowing());
        assertEquals(feedback.getString(R.string.commit_success), ShadowToast.getTextOfLatestToast());
        // The server recorded the posted feedback.
        assertTrue(server.feedback().contains("More games, please."));
    }

    @Test
    public void aboutShowsTheVersion() {
        main.findViewById(R.id.more_imageView).performClick();
        main.getLocalActivityManager().getActivity("four").findViewById(R.id.about_btn).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, Screen.started()).setup().get();
        // The about screen shows the client's version.
        assertEquals("1.0", text(about, R.id.about_version_value));
    }
}
