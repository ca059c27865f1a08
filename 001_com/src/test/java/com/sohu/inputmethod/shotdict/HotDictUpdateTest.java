/*
 * Tests the hot-word updater: the automatic run after the input view starts, a manual run from the
 * dictionary settings screen, a reply sent in chunks, and a failed run. setUp withdraws 1.7.0 so
 * no release offer interferes. notified() reads the ticker text of the update notification.
 * storedWords() reads the database rows and closes the database even if reading throws.
 */
package com.sohu.inputmethod.shotdict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.preference.CheckBoxPreference;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.seemore.PinyinIME;
import com.android.inputmethod.seemore.R;
import com.android.inputmethod.seemore.Settings;
import com.sohu.inputmethod.UpdateHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import stubs.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class HotDictUpdateTest {
    private Application app;
    private NotificationManager manager;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        app = UpdateHost.setUp();
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications = shadowOf(manager);
        UpdateServer.withdraw("1.7.0");
    }

    private String notified() {
        Notification n = notifications.getNotification(HotDictUpdate.NOTIFY_ID);
        // Returns null when no notification with NOTIFY_ID has been posted.
        return n == null ? null : String.valueOf(n.tickerText);
    }

    private ArrayList<String> storedWords() {
        DatabaseService db = new DatabaseService(app);
        db.open();
        try {
            return db.getHotdictInfo();
        } finally {
            db.close();
        }
    }

    @Test
    public void updatesByItselfWhenDueAndByHand() throws Exception {
        // Creating the IME service and starting its input view is what starts the update timer.
        PinyinIME ime = Robolectric.buildService(PinyinIME.class).create().get();
        ime.setInputView(ime.onCreateInputView());
        ime.onStartInputView(new EditorInfo(), false);
        // the update starts 10 s after the input view
        Thread.sleep(9000);
        assertNull(notified());
        UpdateHost.waitUntil(() -> notified() != null);
        assertTrue(notified().startsWith(app.getString(R.string.update_dict_done)));
        assertEquals(8, storedWords().size());
        // The first stored word and the last dictionary time both come from the served reply.
        assertEquals("元宇宙", storedWords().get(0));
        assertEquals("20261127", Settings.getLastDictTime());

        ActivityController<SHotDictActivity> controller = Robolectric.buildActivity(SHotDictActivity.class).setup();
        SHotDictActivity activity = controller.get();
        CheckBoxPreference auto = (CheckBoxPreference) activity.findPreference(
                activity.getString(R.string.auto_update_dict_key));
        assertTrue(auto.isChecked());
        String success = Settings.getLastUpdateDateSuccess();
        // The summary is the saved last-success milliseconds formatted as a date and time.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Long.valueOf(success)), activity.findPreference(
                activity.getString(R.string.last_update_date_key)).getSummary());

        // Clearing the first notification means the wait below can only end on the manual run's
        // notification.
        manager.cancelAll();
        activity.onPreferenceTreeClick(activity.getPreferenceScreen(), activity.findPreference(
                activity.getString(R.string.manual_update_dict_key)));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.update_dict_confirm_message),
                shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        UpdateHost.waitUntil(() -> notified() != null);
        // The manual run finds nothing new, so the word count stays at eight.
        assertEquals(activity.getString(R.string.update_dict_no_word), notified());
        assertEquals(8, storedWords().size());

        auto.setChecked(false);
        // Pausing the activity saves the unchecked box into the settings.
        controller.pause();
        assertFalse(Settings.getAutoUpdateEnable());
    }

    @Test
    public void aReplyInChunksUpdatesToo() throws Exception {
        // The server sends the reply in chunks; the updater must still store all eight words.
        UpdateServer.chunked(true);
        HotDictUpdate.getInstance(app).startUpdate();
        UpdateHost.waitUntil(() -> !HotDictUpdate.checkIsUpdating());
        assertEquals(8, storedWords().size());
    }

    @Test
    public void aFailedUpdateKeepsNothingAndWaitsAnHour() throws Exception {
        UpdateServer.stop();
        HotDictUpdate update = HotDictUpdate.getInstance(app);
        update.startUpdate();
        UpdateHost.waitUntil(() -> !HotDictUpdate.checkIsUpdating());
        assertNull(notified());
        // After the failure the database read returns null rather than an empty list, the success
        // date stays empty and only the attempt date is set.
        assertNull(storedWords());
        assertEquals("", Settings.getLastUpdateDateSuccess());
        assertFalse(Settings.getLastUpdateDate().isEmpty());
        update.checkAutoUpdate();
        // Calling checkAutoUpdate right after the failure leaves the timer field null, so no run
        // is scheduled at once.
        assertNull(ReflectionHelpers.getStaticField(HotDictUpdate.class, "mUpdateDicTimer"));
    }
}
