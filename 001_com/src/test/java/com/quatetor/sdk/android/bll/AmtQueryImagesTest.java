/*
 * Tests objects stored with images: an object is saved with two image files, a third image is
 * added, the image column is read back as a JSON array of image references, one reference is
 * downloaded through AmtFile.dowloadDBImgFile, and the first reference is deleted. Each image file
 * holds the text "picture of the <name>", so every image has distinct bytes to compare.
 */
package com.quatetor.sdk.android.bll;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.quatetor.sdk.android.SdkCase;
import com.quatetor.sdk.android.bll.module.AmtObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;

public class AmtQueryImagesTest extends SdkCase {

    private final String table = unique("Shop");

    private String image(String name) throws Exception {
        File file = new File(app.getCacheDir(), name);
        Files.write(file.toPath(), ("picture of the " + name).getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    /**
     * Reads the name and image columns of the row whose objectID matches. Checking the name first
     * makes a query that returns the wrong row fail here. The image column is a string holding a
     * JSON array.
     */
    private JSONArray images(String id) throws Exception {
        Answer answer = ask(a -> new AmtQuery().queryDataWithImg(app, table, new String[] {"name", "image"},
                "objectID = ?", new String[] {id}, null, null, a));
        assertEquals("Tea house", answer.rows.get(0).get("name"));
        return new JSONArray((String) answer.rows.get(0).get("image"));
    }

    @Test
    public void objectWithImagesIsSavedExtendedQueriedAndItsImagesComeBack() throws Exception {
        AmtObject shop = new AmtObject();
        shop.put("name", "Tea house");
        ArrayList<String> photos = new ArrayList<>(List.of(image("front.jpg"), image("door.jpg")));
        String id = (String) ask(a -> new AmtQuery().saveDataWithImage(app, table, shop, photos, a)).value;
        ArrayList<String> menu = new ArrayList<>(List.of(image("menu.jpg")));
        assertEquals("success", ask(a -> new AmtQuery().addImages(app, table, id, menu, a)).value);
        JSONArray images = images(id);
        // Two images were saved and one added, giving 3 references; the added menu image is at
        // index 2.
        assertEquals(3, images.length());

        File dir = new File(app.getFilesDir(), "shop");
        dir.mkdirs();
        Download download = new Download();
        // The downloaded file takes the image's own name, menu.jpg, inside the given directory
        // (path with a trailing "/").
        new AmtFile().dowloadDBImgFile(images.getString(2), download, dir.getPath() + "/", app);
        assertEquals("status 3 Download Finished!", download.until("status 3"));
        assertTrue(download.all().contains("file menu.jpg"));
        assertArrayEquals(Files.readAllBytes(new File(menu.get(0)).toPath()),
                Files.readAllBytes(new File(dir, "menu.jpg").toPath()));

        ArrayList<String> front = new ArrayList<>(List.of(images.getString(0)));
        // Deleting reference 0 must leave references 1 and 2 in their original order.
        assertEquals("success", ask(a -> new AmtQuery().deleteImgByObjectId(app, table, id, front, a)).value);
        assertEquals(new JSONArray(List.of(images.get(1), images.get(2))).toString(), images(id).toString());
    }

    @Test
    public void missingArgumentsAreRefused() throws Exception {
        // An empty image list is reported through the callback. A null column list, an empty
        // delete list and an empty image reference throw AmtException at once.
        assertEquals("图片路径不能为空!", ask(a -> new AmtQuery().saveDataWithImage(app, table, new AmtObject(),
                new ArrayList<>(), a)).outcome());
        assertThrows(AmtException.class, () -> new AmtQuery().queryDataWithImg(app, table, null, null, null, null, null, null));
        assertThrows(AmtException.class, () -> new AmtQuery().deleteImgByObjectId(app, table, "1", new ArrayList<>(), new Answer()));
        assertThrows(AmtException.class, () -> new AmtFile().dowloadDBImgFile("", new Download(), null, app));
    }
}
