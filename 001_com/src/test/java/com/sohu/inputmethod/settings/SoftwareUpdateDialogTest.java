/*
 * Checks the core-upgrade flow started from the settings preference screen: the version check, the
 * package download with its progress dialog, the install intent and the failure cases. setUp
 * builds the tab activity and then the settings activity, and upgrade() clicks the core-upgrade
 * preference as the tab does. result() waits for the first showing alert that is not the progress
 * dialog, while progress() finds the progress dialog among all shown dialogs.
 */
package com.sohu.inputmethod.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.android.inputmethod.seemore.R;
import com.sohu.inputmethod.UpdateHost;
import com.sohu.inputmethod.internet.BackgroundService;
import com.sohu.inputmethod.shotdict.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import stubs.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class SoftwareUpdateDialogTest {
    private SogouIMESettings settings;

    @Before
    public void setUp() throws Exception {
        UpdateHost.setUp();
        // The tab activity is only set up here; the settings activity is then built on its own.
        Robolectric.buildActivity(SogouIMESettingsTab.class).setup();
        settings = Robolectric.buildActivity(SogouIMESettings.class).setup().get();
    }

    /** Core upgrade, as its item in the settings tab starts it. */
    private void upgrade() {
        settings.onPreferenceTreeClick(settings.getPreferenceScreen(),
                settings.findPreference(settings.getString(R.string.pref_sogou_ime_core_upgrade)));
    }

    /** The message of the result dialog, once it shows. */
    private String result() throws Exception {
        // The progress dialog is itself an AlertDialog, so it is excluded or the wait would end as
        // soon as the download starts.
        UpdateHost.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof AlertProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static AlertProgressDialog progress() {
        // Scans every dialog shown during the test, including dismissed ones, and returns the
        // first progress dialog, or null when there is none.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertProgressDialog) {
                return (AlertProgressDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void downloadsTheNewerReleaseThenFindsItCurrent() throws Exception {
        upgrade();
        assertEquals(settings.getString(R.string.msg_newsw_available), result());
        File apk = new File(Environment.APK_FILE_PATH);
        // 49410 bytes on disk, and the same value as both max and progress, so the bar ended full.
        assertEquals(49410, apk.length());
        assertEquals(49410, progress().getMax());
        assertEquals(49410, progress().getProgress());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // With a condition that is already true, waitUntil just idles the main looper once so the
        // click's posted work runs.
        UpdateHost.waitUntil(() -> true);
        Intent install = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent points at the downloaded file with the package-archive MIME type, and
        // a last-upgrade time has been saved.
        assertEquals("file://" + apk.getPath(), install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertNotNull(PreferenceManager.getDefaultSharedPreferences(settings)
                .getString(settings.getString(R.string.info_last_upgrade_software_time), null));

        UpdateServer.withdraw("1.7.0");
        // With 1.7.0 withdrawn the server offers nothing newer than the installed 1.6.0.
        upgrade();
        assertEquals("您的输入法 1.6.0 已是最新版本。", result());
    }

    @Test
    public void warnsWithoutUnknownSourcesAndFailsWithoutTheServer() throws Exception {
        Settings.Secure.putInt(settings.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0);
        upgrade();
        assertEquals(settings.getString(R.string.msg_install_warning), result());
        // With unknown sources off only a warning shows, and -1 means no background request was
        // started.
        assertEquals(-1, BackgroundService.getInstance(settings).getRunningRequestType());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        UpdateHost.waitUntil(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());

        Settings.Secure.putInt(settings.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
        UpdateServer.stop();
        upgrade();
        assertEquals(settings.getString(R.string.msg_internet_fail), result());
    }

    @Test
    public void cancelStopsTheCheck() throws Exception {
        File apk = new File(Environment.APK_FILE_PATH);
        apk.delete();
        // The server holds its reply for 2000 ms, so the progress dialog is still up when cancel
        // is clicked.
        UpdateServer.delay(2000);
        upgrade();
        UpdateHost.waitUntil(() -> progress() != null && progress().isShowing());
        AlertProgressDialog dialog = progress();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // -1 means the request has ended; the apk was deleted first, so its absence shows nothing
        // was written, and the progress dialog still being the latest shows no result dialog
        // followed.
        UpdateHost.waitUntil(() -> BackgroundService.getInstance(settings).getRunningRequestType() == -1);
        UpdateHost.waitUntil(() -> true);
        assertFalse(dialog.isShowing());
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(apk.exists());
    }
}
