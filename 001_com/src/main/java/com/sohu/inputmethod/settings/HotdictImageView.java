package com.sohu.inputmethod.settings;

import android.content.Context;
import android.widget.ImageView;

/**
 * An image of the hot-word page: its tag holds the image's URL, and it keeps its size class
 * ("1" small, "2" big), the size it is decoded for and the border it shows while touched.
 */
public class HotdictImageView extends ImageView {
    private String mImgSize;
    /**
     * Both stay 0 until setRequireSize, and the image is then decoded full size.
     */
    private int mRequireWidth;
    private int mRequireHeight;
    /**
     * Shape values stay as the page wrote them; nothing here parses them.
     */
    private String mShapeStrokeWidth;
    private String mShapeStrokeColor;
    private String mShapeCornerRadius;

    public HotdictImageView(Context context) {
        super(context);
    }

    public String getImgSize() {
        return mImgSize;
    }

    public void setImgSize(String imgSize) {
        mImgSize = imgSize;
    }

    public void setRequireSize(int width, int height) {
        mRequireWidth = width;
        mRequireHeight = height;
    }

    /** The longer side it is decoded for, 0 for the full size. */
    public int getRequireSize() {
        // Example: 120 by 80 gives 120, so the longer side is at least 120 after sampling.
        return Math.max(mRequireWidth, mRequireHeight);
    }

    public String getShapeStrokeWidth() {
        return mShapeStrokeWidth;
    }

    public void setShapeStrokeWidth(String width) {
        mShapeStrokeWidth = width;
    }

    public String getShapeStrokeColor() {
        return mShapeStrokeColor;
    }

    public void setShapeStrokeColor(String color) {
        mShapeStrokeColor = color;
    }

    public String getShapeCornerRadius() {
        return mShapeCornerRadius;
    }

    public void setShapeCornerRadius(String radius) {
        mShapeCornerRadius = radius;
    }
}
