/*
 * Checks AmtAlbum's calls end to end against the stub server, using SdkCase.ask, which blocks
 * until the one answer of a request arrives. The helpers list albums and pictures by casting
 * Answer.value, and write small files to upload. The tests cover an album's life with its cover
 * picture, requests in flight together, and failures that reach the callback.
 */
package com.quatetor.sdk.android.bll;

import static org.junit.Assert.assertEquals;

import com.quatetor.sdk.android.SdkCase;
import com.quatetor.sdk.android.bll.module.AmtAlbumItem;
import com.quatetor.sdk.android.bll.module.AmtPictureItem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class AmtAlbumTest extends SdkCase {

    /**
     * JUnit makes a new instance for each test, so each test works under its own user and starts
     * with no albums, though the server keeps data for the whole run.
     */
    private final String email = unique("album") + "@example.com";
    private final AmtAlbum album = new AmtAlbum();

    @SuppressWarnings("unchecked")
    private ArrayList<AmtAlbumItem> albums() throws Exception {
        return (ArrayList<AmtAlbumItem>) ask(a -> album.getAlbumsInfo(app, email, a)).value;
    }

    @SuppressWarnings("unchecked")
    private ArrayList<AmtPictureItem> pictures(int albumId) throws Exception {
        return (ArrayList<AmtPictureItem>) ask(a -> album.getPicsByAlbumID(app, email, albumId, a)).value;
    }

    private String picture(String name) throws Exception {
        File file = new File(app.getCacheDir(), name);
        // The file holds its own name as UTF-8 bytes; only its path is handed to the SDK.
        Files.write(file.toPath(), name.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    @Test
    public void albumsAreCreatedListedCoveredAndDeleted() throws Exception {
        assertEquals("success", ask(a -> album.createAlbum(app, email, "Trip", a)).value);
        assertEquals("success", ask(a -> album.createAlbum(app, email, "Home", a)).value);
        AmtAlbumItem trip = albums().get(0);
        // A new album has no cover and reports -1 until a picture is set as its cover.
        assertEquals("Trip " + email + " -1", trip.getAlbumname() + " " + trip.getAlbumuser() + " " + trip.getAlbumcover());
        assertEquals("Home", albums().get(1).getAlbumname());

        List<String> files = List.of(picture("lake.jpg"), picture("hill.jpg"));
        assertEquals("success", ask(a -> new AmtFile().uploadFiles(app, email, files, trip.getAlbumid(), a)).value);
        ArrayList<AmtPictureItem> pictures = pictures(trip.getAlbumid());
        assertEquals("lake.jpg hill.jpg", pictures.get(0).getPicname() + " " + pictures.get(1).getPicname());
        int hill = pictures.get(1).getPicid();
        assertEquals("success", ask(a -> album.setAsAlbumThumbnail(app, trip.getAlbumid(), hill, a)).value);
        assertEquals(hill, albums().get(0).getAlbumcover());

        assertEquals("success", ask(a -> album.deletePicture(app, hill, a)).value);
        assertEquals(1, pictures(trip.getAlbumid()).size());
        // Deleting the picture that was the cover sets the album's cover back to -1.
        assertEquals(-1, albums().get(0).getAlbumcover());
        assertEquals("success", ask(a -> album.deleteAlbum(app, trip.getAlbumid(), a)).value);
        assertEquals("Home", albums().get(0).getAlbumname());
        assertEquals(1, albums().size());
    }

    @Test
    public void requestsStartedTogetherKeepTheirOwnKindAndValues() throws Exception {
        // Both requests are started before either is awaited, so each Answer must get only its own
        // reply: "success" for the create and no error for the listing.
        Answer trip = new Answer();
        Answer listed = new Answer();
        album.createAlbum(app, email, "Trip", trip);
        album.getAlbumsInfo(app, email, listed);
        assertEquals("success", trip.await().value);
        assertEquals("ok", listed.await().outcome());
        ask(a -> album.createAlbum(app, email, "Home", a));
        ArrayList<AmtAlbumItem> albums = albums();
        Answer first = new Answer();
        Answer second = new Answer();
        // Two deletes in flight at once must both succeed and leave no albums.
        album.deleteAlbum(app, albums.get(0).getAlbumid(), first);
        album.deleteAlbum(app, albums.get(1).getAlbumid(), second);
        assertEquals("ok ok", first.await().outcome() + " " + second.await().outcome());
        assertEquals(0, albums().size());
    }

    @Test
    public void missingArgumentsAndServerFailuresReachTheCallback() throws Exception {
        // The first two messages are the SDK's own text for missing arguments, compared as they
        // stand; the last two come from the server, since no album or picture has id -5.
        assertEquals("邮箱账号, 相册名不能为空!", ask(a -> album.createAlbum(app, email, null, a)).outcome());
        assertEquals("邮箱账号不能为空!", ask(a -> album.getAlbumsInfo(app, null, a)).outcome());
        assertEquals("no album -5", ask(a -> album.deleteAlbum(app, -5, a)).outcome());
        assertEquals("no picture -5 in album -5", ask(a -> album.setAsAlbumThumbnail(app, -5, -5, a)).outcome());
    }
}
