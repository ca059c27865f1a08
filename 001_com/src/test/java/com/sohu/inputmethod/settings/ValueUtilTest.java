/*
 * Unit checks for ValueUtil, which turns the attribute strings of the hot-word page markup into
 * sizes, colours, text styles and layout values. Sizes in dp or dip scale by the density passed
 * in, while px and bare numbers pass through unchanged.
 */
package com.sohu.inputmethod.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ValueUtilTest {

    @Test
    public void readsSizesInTheirUnits() {
        assertEquals(ViewGroup.LayoutParams.FILL_PARENT, ValueUtil.getLayout_Length("fill_parent", 1.5f));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, ValueUtil.getLayout_Length("match_parent", 1.5f));
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, ValueUtil.getLayout_Length("wrap_content", 1.5f));
        // dp and dip are multiplied by the density: 10 × 1.5 = 15, while px and unitless 10 stay
        // 10, and null gives 0.
        assertEquals(15, ValueUtil.getLayout_Length("10dp", 1.5f));
        assertEquals(15, ValueUtil.convertFromDPorDIPorPXtoPX("10dip", 1.5f));
        assertEquals(10, ValueUtil.convertFromDPorDIPorPXtoPX("10px", 1.5f));
        assertEquals(10, ValueUtil.convertFromDPorDIPorPXtoPX("10", 1.5f));
        assertEquals(0, ValueUtil.convertFromDPorDIPorPXtoPX(null, 1.5f));
        // An sp text size comes back as the raw 16, with no scaling.
        assertEquals(16f, ValueUtil.getTextSize("16sp"), 0);
        assertEquals(2.5f, ValueUtil.convertFromStringToFloat("2.5"), 0);
        assertEquals(0f, ValueUtil.convertFromStringToFloat(null), 0);
        // top, bottom, left, right
        assertArrayEquals(new int[] { 3, 6, 9, 12 }, ValueUtil.getPadding("1dp,2dp,3dp,4dp", 3f));
        // A single value fills all four sides: 2 × 3 = 6 for each.
        assertArrayEquals(new int[] { 6, 6, 6, 6 }, ValueUtil.getPadding("2dp", 3f));
    }

    @Test
    public void readsColoursStylesAndRules() {
        assertEquals(0xFF1565C0, ValueUtil.getColor("#FF1565C0"));
        // A six-digit hex colour gets full alpha, giving the same value as the eight-digit form;
        // null gives transparent.
        assertEquals(0xFF1565C0, ValueUtil.getColor("#1565C0"));
        assertEquals(Color.TRANSPARENT, ValueUtil.getColor(null));
        assertEquals(Typeface.BOLD, ValueUtil.getTextStyle("bold"));
        // "bold|italic" combines into BOLD_ITALIC.
        assertEquals(Typeface.BOLD_ITALIC, ValueUtil.getTextStyle("bold|italic"));
        assertEquals(Typeface.NORMAL, ValueUtil.getTextStyle("normal"));
        assertEquals(LinearLayout.VERTICAL, ValueUtil.getLinearLayoutOrientation("vertical"));
        assertEquals(LinearLayout.HORIZONTAL, ValueUtil.getLinearLayoutOrientation("horizontal"));
        assertEquals(RelativeLayout.TRUE, ValueUtil.convertBoolForRelativeLayout("true"));
        // "true" gives RelativeLayout.TRUE and "false" gives 0, the value for no rule.
        assertEquals(0, ValueUtil.convertBoolForRelativeLayout("false"));
        // The leading space is dropped before the number is parsed.
        assertEquals(105, ValueUtil.convertStringToInt(" 105"));
    }
}
