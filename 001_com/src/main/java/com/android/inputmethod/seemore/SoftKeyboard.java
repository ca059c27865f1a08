package com.android.inputmethod.seemore;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A soft keyboard read from one of the R.xml.skb_* files:
 *
 * <pre>
 * &lt;keyboard template="@xml/skb_template1" height="0.4" sticky="true"&gt;
 *   &lt;row height="0.25" left="0.05"&gt;
 *     &lt;key code="45" label="q" width="0.1" type="0" description="..." icon="@drawable/.."&gt;
 *       &lt;toggle state="@string/toggle_cn_cand" code=".." label=".." description=".." icon=".."/&gt;
 *     &lt;/key&gt;
 * </pre>
 *
 * A keyboard with keys="@xml/.." has the rows, keys, height and stickiness of that keyboard, in
 * its own template's look (the skins' keyboards).
 *
 * The keyboard's height is a part of the screen's height, a row's height a part of the
 * keyboard's, a key's width (0.1 unless given) a part of the keyboard's width. The template
 * gives the background and, for each key type in order, the key's backgrounds and label colour.
 */
public class SoftKeyboard {
    static class KeyType {
        Drawable background;
        Drawable pressedBackground;
        int labelColor;
    }

    final int mXmlId;
    /** False for a keyboard that one key press sends back to the previous one. */
    boolean mSticky = true;
    Drawable mBackground;
    final List<KeyType> mKeyTypes = new ArrayList<KeyType>();
    final List<SoftKey> mKeys = new ArrayList<SoftKey>();
    private float mHeight = 0.4f;
    private final List<float[]> mRows = new ArrayList<float[]>();
    private final List<Integer> mRowEnds = new ArrayList<Integer>();

    private SoftKeyboard(int xmlId) {
        mXmlId = xmlId;
    }

    public static SoftKeyboard load(Resources res, int xmlId) {
        SoftKeyboard skb = new SoftKeyboard(xmlId);
        XmlResourceParser p = res.getXml(xmlId);
        try {
            SoftKey key = null;
            // Rows are closed at their end tag: the key count then marks where the row's keys end.
            for (int ev = p.next(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
                if (ev == XmlPullParser.END_TAG && "row".equals(p.getName())) {
                    skb.mRowEnds.add(skb.mKeys.size());
                }
                if (ev != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = p.getName();
                if ("keyboard".equals(tag)) {
                    // The included keyboard is read in full first; this tag's own height and
                    // sticky then override it, and sticky can only be turned off.
                    int keys = p.getAttributeResourceValue(null, "keys", 0);
                    if (keys != 0) {
                        SoftKeyboard other = load(res, keys);
                        // Appended while this keyboard is still empty, so the included row ends
                        // index the right keys.
                        skb.mKeys.addAll(other.mKeys);
                        skb.mRows.addAll(other.mRows);
                        skb.mRowEnds.addAll(other.mRowEnds);
                        skb.mHeight = other.mHeight;
                        skb.mSticky = other.mSticky;
                    }
                    skb.mHeight = getFloat(p, "height", skb.mHeight);
                    skb.mSticky &= !"false".equals(p.getAttributeValue(null, "sticky"));
                    skb.loadTemplate(res, p.getAttributeResourceValue(null, "template", 0));
                } else if ("row".equals(tag)) {
                    skb.mRows.add(new float[] { getFloat(p, "height", 0.25f),
                            getFloat(p, "left", 0f) });
                } else if ("key".equals(tag)) {
                    // A type must index the template's key types, in their document order, or
                    // drawing the key throws.
                    key = new SoftKey(getInt(p, "code", 0), getString(res, p, "label"),
                            getString(res, p, "description"), getIcon(res, p),
                            getInt(p, "type", 0),
                            getFloat(p, "width", 0.1f));
                    skb.mKeys.add(key);
                } else if ("toggle".equals(tag) && key != null) {
                    String code = p.getAttributeValue(null, "code");
                    // A missing state reads as 0; code must be a plain integer, not a reference.
                    key.addToggle(p.getAttributeResourceValue(null, "state", 0),
                            code == null ? null : Integer.valueOf(code),
                            getString(res, p, "label"), getString(res, p, "description"),
                            getIcon(res, p));
                }
            }
        } catch (XmlPullParserException | IOException e) {
            // Only parse and read errors are wrapped; a malformed number throws
            // NumberFormatException as is.
            throw new IllegalStateException("Bad keyboard " + res.getResourceName(xmlId), e);
        } finally {
            p.close();
        }
        return skb;
    }

    private void loadTemplate(Resources res, int xmlId) throws XmlPullParserException,
            IOException {
        XmlResourceParser p = res.getXml(xmlId);
        try {
            for (int ev = p.next(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
                if (ev != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("template".equals(p.getName())) {
                    mBackground = res.getDrawable(p.getAttributeResourceValue(null, "background", 0), null);
                } else if ("key_type".equals(p.getName())) {
                    KeyType t = new KeyType();
                    t.background = res.getDrawable(p.getAttributeResourceValue(null, "background", 0), null);
                    t.pressedBackground = res.getDrawable(
                            p.getAttributeResourceValue(null, "pressed", 0), null);
                    t.labelColor = res.getColor(p.getAttributeResourceValue(null, "color", 0), null);
                    mKeyTypes.add(t);
                }
            }
        } finally {
            p.close();
        }
    }

    private static String getString(Resources res, XmlResourceParser p, String name) {
        int id = p.getAttributeResourceValue(null, name, 0);
        // A resource reference is resolved; otherwise the literal text, or null when absent.
        return id != 0 ? res.getString(id) : p.getAttributeValue(null, name);
    }

    private static Drawable getIcon(Resources res, XmlResourceParser p) {
        int id = p.getAttributeResourceValue(null, "icon", 0);
        return id != 0 ? res.getDrawable(id, null) : null;
    }

    private static float getFloat(XmlResourceParser p, String name, float def) {
        String v = p.getAttributeValue(null, name);
        return v == null ? def : Float.parseFloat(v);
    }

    private static int getInt(XmlResourceParser p, String name, int def) {
        String v = p.getAttributeValue(null, name);
        return v == null ? def : Integer.parseInt(v);
    }

    /** The keyboard's height on a screen of the given height. */
    int getHeight(int screenHeight) {
        // E.g. 0.4 of a 1920 px screen gives 768, cut down to an int.
        return (int) (screenHeight * mHeight);
    }

    /** Places the keys on a keyboard of the given size. */
    void layout(int width, int height) {
        // Positions are kept as floats and cut per edge, so neighbours share an edge: keys of
        // width 0.1 on 1080 px are 108 wide from a left of 54 when the row's left is 0.05.
        float top = 0;
        int first = 0;
        for (int r = 0; r < mRows.size(); r++) {
            float rowHeight = mRows.get(r)[0] * height;
            float left = mRows.get(r)[1] * width;
            int end = mRowEnds.get(r);
            // Keys after the last row end are never placed and keep empty bounds.
            for (int i = first; i < end; i++) {
                SoftKey key = mKeys.get(i);
                float right = left + key.mWidth * width;
                key.mBounds.set((int) left, (int) top, (int) right, (int) (top + rowHeight));
                left = right;
            }
            top += rowHeight;
            first = end;
        }
    }

    void setToggleStates(List<Integer> states) {
        for (SoftKey key : mKeys) {
            key.setToggleStates(states);
        }
    }

    /** The key at (x, y), or null. */
    public SoftKey getKey(int x, int y) {
        // Rect.contains leaves out the right and bottom edges, so a shared edge belongs to the key
        // right of or below it.
        for (SoftKey key : mKeys) {
            if (key.mBounds.contains(x, y)) {
                return key;
            }
        }
        return null;
    }
}
