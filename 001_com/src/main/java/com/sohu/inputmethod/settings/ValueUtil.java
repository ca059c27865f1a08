package com.sohu.inputmethod.settings;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/** Values of the hot-word page's attributes, written as in Android layouts. */
public class ValueUtil {

    /** fill_parent or match_parent, wrap_content, else a size as convertFromDPorDIPorPXtoPX reads it. */
    public static int getLayout_Length(String value, float density) {
        if ("fill_parent".equals(value) || "match_parent".equals(value)) {
            // FILL_PARENT and MATCH_PARENT are the same value, -1.
            return ViewGroup.LayoutParams.FILL_PARENT;
        }
        if ("wrap_content".equals(value)) {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        return convertFromDPorDIPorPXtoPX(value, density);
    }

    /** An id, a number. */
    public static int convertStringToInt(String value) {
        // Throws NumberFormatException on text that is no integer.
        return Integer.parseInt(value.trim());
    }

    /** #RRGGBB or #AARRGGBB; transparent when there is none. */
    public static int getColor(String value) {
        // Color.parseColor throws IllegalArgumentException on a format it does not know.
        return value == null ? Color.TRANSPARENT : Color.parseColor(value);
    }

    public static int getLinearLayoutOrientation(String value) {
        return "vertical".equals(value) ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL;
    }

    /** The number of a text size such as 16sp. */
    public static float getTextSize(String value) {
        return convertFromStringToFloat(value);
    }

    /** normal, bold, italic or bold|italic. */
    public static int getTextStyle(String value) {
        int style = Typeface.NORMAL;
        // "bold|italic" sets both bits, giving Typeface.BOLD_ITALIC.
        if (value.contains("bold")) {
            style |= Typeface.BOLD;
        }
        if (value.contains("italic")) {
            style |= Typeface.ITALIC;
        }
        return style;
    }

    /** The number that the value begins with, its unit left out; 0 when there is none. */
    public static float convertFromStringToFloat(String value) {
        if (value == null) {
            return 0;
        }
        // Only a trailing lowercase unit is cut: "16sp" gives 16, while "16SP" makes parseFloat
        // throw.
        String number = value.trim().replaceFirst("[a-z]+$", "");
        return number.length() == 0 ? 0 : Float.parseFloat(number);
    }

    /**
     * Paddings [top, bottom, left, right] from one size for all sides or four sizes in that order,
     * separated by commas.
     */
    public static int[] getPadding(String value, float density) {
        String[] sides = value.split(",");
        int[] paddings = new int[4];
        for (int i = 0; i < 4; i++) {
            // Any count other than four uses the first size on all sides. Example: "8dp" at
            // density 1.5 gives 12 on each side.
            paddings[i] = convertFromDPorDIPorPXtoPX(sides[sides.length == 4 ? i : 0], density);
        }
        return paddings;
    }

    /** Pixels of a size in dp, dip or px (a bare number is pixels); 0 when there is none. */
    public static int convertFromDPorDIPorPXtoPX(String value, float density) {
        float number = convertFromStringToFloat(value);
        // Only dp and dip are scaled. Example: "10dip" at density 1.5 gives 15, while "10px" and
        // "10" give 10.
        if (value != null && (value.trim().endsWith("dp") || value.trim().endsWith("dip"))) {
            number *= density;
        }
        // Rounded to the nearest pixel, 7.5 giving 8.
        return Math.round(number);
    }

    /** RelativeLayout.TRUE for "true", else no rule. */
    public static int convertBoolForRelativeLayout(String value) {
        return "true".equals(value) ? RelativeLayout.TRUE : 0;
    }
}
