/*
 * Checks AmtAppVersion's version check, feedback submission and install-file downloads: by
 * version, from a current version with or without MD5, paused and continued, resumed from a
 * partial file, and cancelled. Listener records each callback as a text line. until waits for the
 * line with a given prefix and then drains the callback pool, so the callbacks queued before that
 * line have run. Before each test the expected 1.1 install file is read from the server's
 * resources, and every download is compared byte for byte with the file written under the app's
 * files dir.
 */
package com.quatetor.sdk.android.bll;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.quatetor.sdk.android.SdkCase;
import com.quatetor.sdk.android.bll.callback.AmtAppVersionListener;
import com.quatetor.sdk.android.bll.module.AmtFeedBackItem;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import stubs.SdkServer;

public class AmtAppVersionTest extends SdkCase {

    private final AmtAppVersion versions = new AmtAppVersion();
    /**
     * The app's files directory, into which every download is written.
     */
    private String dir;
    private byte[] newest;

    static class Listener extends Events implements AmtAppVersionListener {
        @Override
        public void onSubmitFeedBackSuccess(String object) {
            add("feedback " + object);
        }

        @Override
        public void onCheckAPPVersionIsNew(boolean result, String versionInfo, String url) {
            add("newest " + result + " " + versionInfo + " " + url);
        }

        @Override
        public void onDownloadFail(String errCode) {
            add("download failed " + errCode);
        }

        @Override
        public void onGetFileNameAndSize(String fileName, int size) {
            add("file " + fileName + " " + size);
        }

        @Override
        public void onProgressChanged(int bytesRead, boolean done) {
            add("progress " + bytesRead + " " + done);
        }

        @Override
        public void onFileDownloadFinish(int code, String fileName, String path) {
            add("finished " + code + " " + fileName);
        }

        @Override
        public void onFail(String object) {
            add("fail " + object);
        }

        @Override
        public void onDownloadStatusChange(int status) {
            add("status " + status);
        }
    }

    @Before
    public void readNewestInstallFile() throws Exception {
        dir = app.getFilesDir().getPath();
        // Read from the classpath next to SdkServer, giving the exact bytes each successful
        // download must match.
        try (InputStream in = SdkServer.class.getResourceAsStream("/sdk/seemore-1.1.apk")) {
            newest = in.readAllBytes();
        }
    }

    private byte[] downloaded(String name) throws Exception {
        return Files.readAllBytes(new File(dir, name).toPath());
    }

    @Test
    public void checkTellsWhetherAVersionIsTheNewest() throws Exception {
        Listener listener = new Listener();
        versions.checkAPPVersionIsNew(app, "1.1", listener);
        // For the newest version, info and url are null and print as "null".
        assertEquals("newest true null null", listener.next());
        versions.checkAPPVersionIsNew(app, "1.0", listener);
        assertEquals("newest false 1.1 Faster pinyin matching and new hot words", listener.next());
        // A blank or null version is refused with an exception, before any listener call.
        assertThrows(AmtException.class, () -> versions.checkAPPVersionIsNew(app, " ", listener));
        assertThrows(AmtException.class, () -> versions.checkAPPVersionIsNew(app, null, listener));
    }

    @Test
    public void feedbackIsSubmitted() throws Exception {
        AmtFeedBackItem item = new AmtFeedBackItem();
        item.setAppVersion("1.0");
        item.setEmail("reader@example.com");
        Listener listener = new Listener();
        // Without content the call throws; the message is checked as it stands.
        assertEquals("Content can not be null",
                assertThrows(AmtException.class, () -> versions.submitFeedback(app, item, listener)).getMessage());
        item.setContent("The candidate bar hides the last word.");
        // Logging is on only around this call, and the finally block turns it off again even if
        // the call throws.
        AmtLogSwitch.setLogTag(true);
        try {
            versions.submitFeedback(app, item, listener);
        } finally {
            AmtLogSwitch.setLogTag(false);
        }
        assertEquals("feedback success", listener.next());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AmtAppVersion");
        assertFalse(logs.isEmpty());
        // Every line logged under the AmtAppVersion tag must contain neither the app key nor the
        // user's email.
        logs.forEach(log -> assertFalse(log.msg, log.msg.contains(APP_KEY) || log.msg.contains("reader@example.com")));
    }

    @Test
    public void installFileIsDownloadedByVersionAndFromTheCurrentOneWithMd5() throws Exception {
        Listener listener = new Listener();
        versions.getAppInstallFile(app, "1.1", dir, null, listener);
        // With a null file name the file keeps the served name seemore-1.1.apk, and the finish
        // code equals the file's length.
        assertEquals("finished " + newest.length + " seemore-1.1.apk", listener.until("finished"));
        // The name-and-size callback must have come before the finish.
        assertTrue(listener.all().contains("file seemore-1.1.apk " + newest.length));
        assertArrayEquals(newest, downloaded("seemore-1.1.apk"));

        versions.getAppFileByCurVerMD5(app, "1.0", "1.1", dir, "update.apk", listener);
        assertEquals("finished " + newest.length + " update.apk", listener.until("finished"));
        assertArrayEquals(newest, downloaded("update.apk"));
        versions.getAppFileByCurVersion(app, "1.1", "1.1", dir, "same.apk", listener);
        // A from-version equal to the to-version gets the server's failure text.
        assertEquals("download failed no update from 1.1 to 1.1", listener.until("download failed"));
        versions.getAppInstallFile(app, "9.9", dir, null, listener);
        assertEquals("download failed no version 9.9", listener.until("download failed"));
        versions.getAppInstallFile(app, "1.1", new File(dir, "no/such").getPath(), "x.apk", listener);
        // A target directory that does not exist ends in onFail with "IOException", not in
        // onDownloadFail.
        assertEquals("fail IOException", listener.until("fail"));
    }

    @Test
    public void downloadPausesContinuesAndResumesFromThePartOnDisk() throws Exception {
        Listener listener = new Listener();
        versions.getAppInstallFile(app, "1.1", dir, "paused.apk", listener);
        // Paused right after starting; the pause status line confirms it, and continuing by file
        // name completes the same file.
        versions.getAppInstallFilePause();
        listener.until("status " + AmtAppVersionListener.DOWNLOAD_STATUS_PAUSE);
        versions.getAppInstallFileContinue(app, "paused.apk");
        listener.until("finished");
        assertArrayEquals(newest, downloaded("paused.apk"));

        // A file holding the first 1000 correct bytes is already on disk, and the finished file
        // must still equal the whole install file.
        Files.write(new File(dir, "part.apk").toPath(), Arrays.copyOf(newest, 1000));
        versions.getAppInstallFile(app, "1.1", dir, "part.apk", listener);
        listener.until("finished");
        assertArrayEquals(newest, downloaded("part.apk"));
    }

    @Test
    public void cancelledDownloadLeavesNoFile() throws Exception {
        Listener listener = new Listener();
        versions.getAppInstallFile(app, "1.1", dir, "cancelled.apk", listener);
        versions.getAppInstallFileCancel();
        // The constant is used as it stands; after the cancel status, no file is left.
        listener.until("status " + AmtAppVersionListener.DOWNLOAD_STATUS_CANCLE);
        assertFalse(new File(dir, "cancelled.apk").exists());

        versions.getAppInstallFile(app, "1.1", dir, "halted.apk", listener);
        versions.getAppInstallFilePause();
        listener.until("status " + AmtAppVersionListener.DOWNLOAD_STATUS_PAUSE);
        // A paused download leaves its partial file, and cancelling then removes it; this is
        // checked as soon as the cancel call returns, with no event awaited.
        assertTrue(new File(dir, "halted.apk").exists());
        versions.getAppInstallFileCancel();
        assertFalse(new File(dir, "halted.apk").exists());
    }

    @Test
    public void fileThatDoesNotMatchTheMd5IsDeleted() throws Exception {
        // A zero-filled file of 1000 bytes doesn't match the MD5, so it is deleted and reported as
        // inconsistent.
        Files.write(new File(dir, "stale.apk").toPath(), new byte[1000]);
        Listener listener = new Listener();
        versions.getAppFileByCurVerMD5(app, "1.0", "1.1", dir, "stale.apk", listener);
        assertEquals("download failed the downloaded file inconsistent with the original one.",
                listener.until("download failed"));
        assertFalse(new File(dir, "stale.apk").exists());

        Files.write(new File(dir, "stale.apk").toPath(), new byte[1000]);
        // The same check holds when the download is paused and continued.
        versions.getAppFileByCurVerMD5(app, "1.0", "1.1", dir, "stale.apk", listener);
        versions.getAppInstallFilePause();
        listener.until("status " + AmtAppVersionListener.DOWNLOAD_STATUS_PAUSE);
        versions.getAppInstallFileContinue(app, "stale.apk");
        assertEquals("download failed the downloaded file inconsistent with the original one.",
                listener.until("download failed"));
    }
}
