package com.android.inputmethod.seemore;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * A key of a soft keyboard. Its code says what it is: a positive code is an Android key code, a
 * negative one a key of this input method (it switches keyboards), and code 0 commits its label.
 * A key may have other faces for toggle states; the face of the first state on (states turned on
 * later come first) is shown. A face with an icon shows it instead of its label.
 */
public class SoftKey {
    static class Face {
        int state;
        int code;
        String label;
        String description;
        Drawable icon;
    }

    /** Index into the template's key types, which give the key's colours. */
    final int mType;
    /** Width as a part of the keyboard's width. */
    final float mWidth;
    /**
     * Set by SoftKeyboard.layout in pixels; empty until then, so getKey finds nothing.
     */
    final Rect mBounds = new Rect();
    private final Face mBase;
    private final List<Face> mToggles = new ArrayList<Face>();
    private Face mFace;

    SoftKey(int code, String label, String description, Drawable icon, int type, float width) {
        mBase = new Face();
        mBase.code = code;
        mBase.label = label;
        mBase.description = description;
        mBase.icon = icon;
        mFace = mBase;
        mType = type;
        mWidth = width;
    }

    /** Adds the face shown while state is on; what it leaves null is the key's own. */
    void addToggle(int state, Integer code, String label, String description, Drawable icon) {
        Face f = new Face();
        f.state = state;
        f.code = code != null ? code : mBase.code;
        f.label = label != null ? label : mBase.label;
        f.description = description != null ? description : mBase.description;
        f.icon = icon != null ? icon : mBase.icon;
        // Faces keep the order they were added in; of two for one state only the first is
        // reachable.
        mToggles.add(f);
    }

    /**
     * The first state in the list that this key has a face for wins, even if later states match
     * too; with no match the key's own face shows.
     */
    void setToggleStates(List<Integer> states) {
        mFace = mBase;
        for (int state : states) {
            for (Face f : mToggles) {
                if (f.state == state) {
                    mFace = f;
                    return;
                }
            }
        }
    }

    public int getKeyCode() {
        return mFace.code;
    }

    public String getKeyLabel() {
        return mFace.label;
    }

    public String getKeyDescription() {
        return mFace.description;
    }

    public Drawable getKeyIcon() {
        return mFace.icon;
    }

    public boolean isKeyCodeKey() {
        return mFace.code > 0;
    }

    public boolean isUserDefKey() {
        return mFace.code < 0;
    }

    public boolean isUniStrKey() {
        // Code 0 without a label is none of the three kinds.
        return mFace.code == 0 && mFace.label != null;
    }
}
