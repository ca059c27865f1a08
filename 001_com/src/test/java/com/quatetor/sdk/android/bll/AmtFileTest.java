/*
 * Tests the album file calls of AmtFile against the server that the SdkCase base reaches. Before
 * each test an album is created for a fresh email. A test writes random bytes into the cache
 * directory as pictures, uploads them and reads back their picture items, then downloads them into
 * a "downloads" directory under the files directory. Downloads report to a Download listener whose
 * status lines the tests wait on in order. "status 3" ends a finished download, "status 1" and
 * "status 2" follow a pause and a continue, "status 4" a failure and "status 5" a cancel.
 */
package com.quatetor.sdk.android.bll;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.quatetor.sdk.android.SdkCase;
import com.quatetor.sdk.android.bll.module.AmtAlbumItem;
import com.quatetor.sdk.android.bll.module.AmtDownloadItem;
import com.quatetor.sdk.android.bll.module.AmtPictureItem;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;

public class AmtFileTest extends SdkCase {

    /**
     * Every album and picture call is keyed by this email, so a test sees only the pictures of its
     * own account.
     */
    private final String email = unique("files") + "@example.com";
    private final AmtAlbum album = new AmtAlbum();
    private File dir;
    private int albumId;

    /**
     * Runs before each test so that albumId names the account's only album, which every upload,
     * modify and picture listing uses.
     */
    @Before
    public void createAlbum() throws Exception {
        ask(a -> album.createAlbum(app, email, "Photos", a));
        @SuppressWarnings("unchecked")
        ArrayList<AmtAlbumItem> albums = (ArrayList<AmtAlbumItem>) ask(a -> album.getAlbumsInfo(app, email, a)).value;
        albumId = albums.get(0).getAlbumid();
        dir = new File(app.getFilesDir(), "downloads");
        // The downloader is given this directory's path with a trailing "/", so the directory must
        // exist before any download starts.
        dir.mkdirs();
    }

    /**
     * The generator is seeded with the size, so two files of the same size get the same bytes; for
     * example, file("a.jpg", 10) called twice writes identical content.
     */
    private String file(String name, int size) throws Exception {
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        File file = new File(app.getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        return file.getPath();
    }

    /**
     * The tests index this list by upload order: after uploading lake then hill, entry 0 is lake
     * and entry 1 is hill.
     */
    @SuppressWarnings("unchecked")
    private ArrayList<AmtPictureItem> pictures() throws Exception {
        return (ArrayList<AmtPictureItem>) ask(a -> album.getPicsByAlbumID(app, email, albumId, a)).value;
    }

    /**
     * A null name is used for downloads of several pictures and a file name for a single resumed
     * one. Each picture id maps to the attribute "200*200"; a repeated id collapses into one map
     * entry, and with no pictures the map is empty.
     */
    private AmtDownloadItem item(String name, AmtPictureItem... pictures) {
        AmtDownloadItem item = new AmtDownloadItem(name, dir.getPath() + "/");
        item.setAppId(APP_ID);
        item.setUserName(email);
        HashMap<String, String> attributes = new HashMap<>();
        for (AmtPictureItem picture : pictures) {
            attributes.put(String.valueOf(picture.getPicid()), "200*200");
        }
        item.setFileAttrList(attributes);
        return item;
    }

    /** Waits until the process holds no downloaded file open (Linux lists what it holds in /proc/self/fd). */
    private void assertAllClosed() throws Exception {
        // Polls every 50 ms for up to 5000 ms. The assertion fails only once the deadline has
        // passed, and its message lists the paths still held.
        for (long end = System.currentTimeMillis() + 5000; ; Thread.sleep(50)) {
            List<String> open = new ArrayList<>();
            try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
                for (Path fd : fds) {
                    try {
                        open.add(Files.readSymbolicLink(fd).toString());
                    } catch (IOException closedMeanwhile) {
                    }
                }
            }
            // Uses the canonical path because the link targets are resolved paths, so a plain
            // prefix match on the downloads directory selects only the downloaded files.
            String downloads = dir.getCanonicalPath();
            open.removeIf(path -> !path.startsWith(downloads));
            if (open.isEmpty()) {
                return;
            }
            assertTrue("still open: " + open, System.currentTimeMillis() < end);
        }
    }

    /**
     * Compares the full bytes of an upload source with the file of the given name in the downloads
     * directory.
     */
    private void assertSame(String uploaded, String downloaded) throws Exception {
        assertArrayEquals(Files.readAllBytes(new File(uploaded).toPath()), Files.readAllBytes(new File(dir, downloaded).toPath()));
    }

    @Test
    public void uploadedPicturesAreModifiedAndDownloadedAgain() throws Exception {
        String lake = file("lake.jpg", 3000);
        String hill = file("hill.jpg", 700);
        assertEquals("success", ask(a -> new AmtFile().uploadFiles(app, email, List.of(lake, hill), albumId, a)).value);
        ArrayList<AmtPictureItem> pictures = pictures();
        String river = file("river.jpg", 1500);
        // Only picture 0 (lake) is modified, so after the call its id stays the same but its
        // content and name become river's.
        List<String> id = List.of(String.valueOf(pictures.get(0).getPicid()));
        assertEquals("success", ask(a -> new AmtFile().modifyFiles(app, email, List.of(river), id, albumId, a)).value);
        assertEquals("river.jpg", pictures().get(0).getPicname());

        Download download = new Download();
        // The picture items fetched before the modify still carry valid ids, so the download
        // yields river.jpg and hill.jpg, and the listener reports "files 2".
        AmtFileDownloader downloader = new AmtFile().downloadFile(item(null, pictures.get(0), pictures.get(1)), download, app);
        download.until("status 3");
        assertTrue(download.all().containsAll(List.of("status 0 null", "files 2", "file river.jpg", "file hill.jpg", "progress")));
        assertSame(river, "river.jpg");
        assertSame(hill, "hill.jpg");
        // After "status 3" no downloaded file may stay open.
        assertAllClosed();

        // Deleting hill and running the same downloader again with a new listener must bring that
        // file back with the same bytes.
        new File(dir, "hill.jpg").delete();
        Download again = new Download();
        downloader.download(again, app);
        again.until("status 3");
        assertSame(hill, "hill.jpg");
    }

    @Test
    public void cancelledUploadStoresNothing() throws Exception {
        // 8 << 20 is 8,388,608 bytes, large enough that the upload is still running when the
        // cancel arrives.
        String big = file("big.jpg", 8 << 20);
        Answer answer = new Answer();
        AmtFile files = new AmtFile();
        AmtDataProcesser upload = files.uploadFiles(app, email, List.of(big), albumId, answer);
        // cancleUpload throws AmtException until sending has begun, so the loop retries it every
        // millisecond until it goes through.
        for (boolean cancelled = false; !cancelled; ) {
            try {
                files.cancleUpload(upload);
                cancelled = true;
            } catch (AmtException notYetSending) {
                Thread.sleep(1);
            }
        }
        // The cancelled upload must end with an error and leave the album empty.
        assertTrue(answer.await().error != null);
        assertEquals(0, pictures().size());
    }

    @Test
    public void singleFileDownloadPausesContinuesAndResumesFromThePartOnDisk() throws Exception {
        String lake = file("lake.jpg", 5000);
        ask(a -> new AmtFile().uploadFiles(app, email, List.of(lake), albumId, a));
        AmtPictureItem picture = pictures().get(0);

        Download download = new Download();
        AmtFileDownloader downloader = new AmtFile().downloadFile(item(null, picture), download, app);
        // Pausing right after the download starts must produce "status 1". Continuing must produce
        // "status 2" and then "status 3".
        downloader.pauseDownload();
        download.until("status 1");
        downloader.continueDownload(app);
        download.until("status 2");
        download.until("status 3");
        assertSame(lake, "lake.jpg");

        byte[] bytes = Files.readAllBytes(new File(lake).toPath());
        // Cuts the local copy to its first 2000 of 5000 bytes. A new download named "lake.jpg"
        // must then complete it to the full uploaded bytes.
        Files.write(new File(dir, "lake.jpg").toPath(), Arrays.copyOf(bytes, 2000));
        Download resumed = new Download();
        new AmtFile().downloadFile(item("lake.jpg", picture), resumed, app);
        resumed.until("status 3");
        assertSame(lake, "lake.jpg");
    }

    @Test
    public void cancelledDownloadLeavesNoFile() throws Exception {
        ask(a -> new AmtFile().uploadFiles(app, email, List.of(file("lake.jpg", 5000)), albumId, a));
        Download download = new Download();
        AmtFileDownloader downloader = new AmtFile().downloadFile(item(null, pictures().get(0)), download, app);
        // After a cancel, the test expects "status 5", no file on disk, and a refusal of any later
        // continueDownload.
        downloader.cancleDownload();
        download.until("status 5");
        assertFalse(new File(dir, "lake.jpg").exists());
        assertThrows(AmtException.class, () -> downloader.continueDownload(app));
    }

    @Test
    public void missingArgumentsAndOtherUsersPicturesAreRefused() throws Exception {
        // The SDK refuses an empty path list, an empty id list, and two paths with one id, and
        // reports each through the callback.
        assertEquals("上传的文件路径不能为空!", ask(a -> new AmtFile().uploadFiles(app, email, List.of(), albumId, a)).outcome());
        List<String> ab = List.of(file("a.jpg", 10), file("b.jpg", 10));
        assertEquals("上传的文件ID不能为空!", ask(a -> new AmtFile().modifyFiles(app, email, ab, List.of(), albumId, a)).outcome());
        assertEquals("上传的文件路径和文件ID个数不一致!",
                ask(a -> new AmtFile().modifyFiles(app, email, ab, List.of("1"), albumId, a)).outcome());
        // Album -5 does not belong to the account, so the server refuses the upload with this
        // message.
        assertEquals("no album -5 of " + email,
                ask(a -> new AmtFile().uploadFiles(app, email, List.of(file("a.jpg", 10)), -5, a)).outcome());
        AmtDownloadItem noUser = item(null);
        noUser.setUserName(null);
        // A download item with no user name throws at once instead of reporting through the
        // listener.
        assertEquals("UserName is null",
                assertThrows(AmtException.class, () -> new AmtFile().downloadFile(noUser, new Download(), app)).getMessage());

        ask(a -> new AmtFile().uploadFiles(app, email, ab, albumId, a));
        // Pictures requested under another user's name fail with "status 4 no file", and the
        // finished downloader then refuses a pause.
        AmtDownloadItem others = item(null, pictures().toArray(new AmtPictureItem[0]));
        others.setUserName("someone.else@example.com");
        Download download = new Download();
        AmtFileDownloader downloader = new AmtFile().downloadFile(others, download, app);
        assertTrue(download.until("status 4").startsWith("status 4 no file"));
        assertThrows(AmtException.class, downloader::pauseDownload);
    }
}
