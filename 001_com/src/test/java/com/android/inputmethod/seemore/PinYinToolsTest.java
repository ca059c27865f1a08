package com.android.inputmethod.seemore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that turn two-digit codes into pinyin. */
@RunWith(RobolectricTestRunner.class)
public class PinYinToolsTest {
    private final PinYinTools tools = new PinYinTools();

    @After
    public void clear() {
        tools.clearNumber();
    }

    private String convert(String digits) {
        // getInput() is called on the class, not on this instance, so the digits can outlast one
        // conversion; clearing here and after each test keeps the cases apart.
        tools.clearNumber();
        for (char c : digits.toCharArray()) {
            // Turns the character into its digit value, e.g. '5' becomes 5.
            tools.insertNumber(c - '0');
        }
        return tools.getResult();
    }

    /** A final alone is a whole syllable; after an initial it is the final; h, g, k before i or ü are x, j, q; ong and o by their initial. */
    @Test
    public void codesBecomeInitialsAndFinalsByTheirNeighbours() {
        String[][] cases = { { "5421", "ni" }, { "4262", "hao" }, { "21", "yi" }, { "4421", "ji" },
                { "4235", "xv" }, { "5845", "qia" }, { "1426", "dong" }, { "26", "weng" },
                { "4852", "bo" }, { "1452", "duo" }, { "52", "wo" }, { "3153", "zhu" },
                { "214", "yib" }, { "542", "n" } };
        for (String[] c : cases) {
            assertEquals(c[0], c[1], convert(c[0]));
        }
    }

    @Test
    public void anUnknownCodeIsRefusedAndDeleteTakesTheLastDigit() {
        convert("54");
        tools.insertNumber(1);
        // 9 after "541" is refused, and the input stays "541".
        assertFalse(tools.insertNumber(9));
        assertEquals("541", PinYinTools.getInput().toString());
        // deleteNumber returns the digit it removed, leaving "54", which reads as n.
        assertEquals("1", tools.deleteNumber());
        assertEquals("n", tools.getResult());
    }
}
