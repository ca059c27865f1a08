/*
 * Integer key codes for the input method, grouped into ranges by key family, plus static tests
 * that sort a code into those ranges. Digit and lowercase-letter codes equal their ASCII character
 * values, phone-pad keys sit at 0xA000..0xA009, user-defined symbols count down from -10001, and
 * most control and editing keys use small negative numbers. isInputArea combines the range tests
 * with one extra code to tell input keys from control keys, and phoneCode2Number turns a phone-pad
 * code into its digit code. HKB_BIHUA_MAP_ARRAY holds six letter codes, one per stroke key,
 * starting with KEYCODE_U.
 */
package com.sohu.inputmethod.shotdict;

/**
 * Key code.
 *
 */
public class KeyCode {


    /* for phone digits */
    public static final int KEYCODE_BASE_NUM = 0x30;
    /**
     * Digit codes equal the ASCII characters '0' to '9', so KEYCODE_BASE_NUM + n is the code for
     * digit n.
     */
    public static final int KEYCODE_0 = 0x30;
    public static final int KEYCODE_1 = 0x31;
    public static final int KEYCODE_2 = 0x32;
    public static final int KEYCODE_3 = 0x33;
    public static final int KEYCODE_4 = 0x34;
    public static final int KEYCODE_5 = 0x35;
    public static final int KEYCODE_6 = 0x36;
    public static final int KEYCODE_7 = 0x37;
    public static final int KEYCODE_8 = 0x38;
    public static final int KEYCODE_9 = 0x39;

    /**
     * Phone-pad keys take ten consecutive codes from 0xA000, in key order 0 to 9. isPhoneCode and
     * phoneCode2Number rely on this and on KEYCODE_PHONE_MAX being the last one.
     */
    public static final int KEYCODE_BASE_PHONE = 0xA000;
    public static final int KEYCODE_PHONE_0 = 0xA000;
    public static final int KEYCODE_PUNCT=0xA001;
    public static final int KEYCODE_ABC=0xA002;
    public static final int KEYCODE_DEF=0xA003;
    public static final int KEYCODE_GHI=0xA004;
    public static final int KEYCODE_JKL=0xA005;
    public static final int KEYCODE_MNO=0xA006;
    public static final int KEYCODE_PQRS=0xA007;
    public static final int KEYCODE_TUV=0xA008;
    public static final int KEYCODE_WXYZ=0xA009;
    public static final int KEYCODE_PHONE_MAX=KEYCODE_WXYZ;

    /**
     * Compact QWERTY codes start at 0xA00A, one past KEYCODE_PHONE_MAX, so isPhoneCode returns
     * false for them.
     */
    public static final int KEYCODE_BASE_COMPACT_QWERTY = 0xa00A;
    public static final int KEYCODE_QW=KEYCODE_BASE_COMPACT_QWERTY;
    public static final int KEYCODE_ER=0xA00B;
    public static final int KEYCODE_TY=0xA00C;

    /**
     * User-defined symbol codes run downward from -10001 to -10005. isUDSymbolCode depends on
     * KEYCODE_UD_SYMBOL_5 being the lowest.
     */
    public static final int KEYCODE_BASE_UD_SYMBOL = -10001;
    public static final int KEYCODE_UD_SYMBOL_1 = -10001;
    public static final int KEYCODE_UD_SYMBOL_2 = -10002;
    public static final int KEYCODE_UD_SYMBOL_3 = -10003;
    public static final int KEYCODE_UD_SYMBOL_4 = -10004;
    public static final int KEYCODE_UD_SYMBOL_5 = -10005;


    /**
     * Inclusive range test over the ten phone-pad codes 0xA000..0xA009.
     */
    public static boolean isPhoneCode(int code) {
        return code >= KEYCODE_BASE_PHONE &&  code <= KEYCODE_PHONE_MAX;
    }
    /**
     * Matches the 26 lowercase codes 0x61..0x7A; uppercase ASCII letters fall outside.
     */
    public static boolean isLatinCode(int code) {
        return code >= KEYCODE_BASE_LATIN &&  code <= KEYCODE_BASE_LATIN+25;
    }
    /**
     * Maps a phone-pad code to the digit code at the same offset. For example, KEYCODE_DEF gives
     * 0xA003 - 0xA000 + 0x30 = 0x33, which is KEYCODE_3. There is no range check, so a code
     * outside 0xA000..0xA009 yields a value outside '0'..'9'.
     */
    public static  int phoneCode2Number(int code) {
        return code - KEYCODE_BASE_PHONE + KEYCODE_BASE_NUM ;
    }
    /**
     * True for 0x30..0x39. The stroke codes 0x31..0x36 share these values, so they pass this test
     * too.
     */
    public static boolean isNumberCode(int code) {
        return code >= KEYCODE_BASE_NUM &&  code <= KEYCODE_BASE_NUM+9;
    }
    /**
     * The bounds look reversed because the codes are negative: -10001 is the top and -10005 the
     * bottom, both inclusive.
     */
    public static boolean isUDSymbolCode(int code) {
        return code <= KEYCODE_BASE_UD_SYMBOL &&  code >= KEYCODE_UD_SYMBOL_5;
    }
    /**
     * A code counts as input if it is a phone-pad, lowercase Latin, digit or user-defined symbol
     * code, or exactly KEYCODE_PUNCT_MULTI (64). KEYCODE_SPACE (0x20), KEYCODE_ENTER (0x0a) and
     * the negative control codes all return false.
     */
    public static boolean isInputArea(int key_code) {
        return isPhoneCode(key_code) || isLatinCode(key_code) || isNumberCode(key_code) || isUDSymbolCode(key_code) || key_code == KEYCODE_PUNCT_MULTI;
    }

    /* for latin char */
    public static final int KEYCODE_BASE_LATIN = 0x0061;
    public static final int KEYCODE_A = 0x0061;
    public static final int KEYCODE_B = 0x0062;
    public static final int KEYCODE_C = 0x0063;
    public static final int KEYCODE_D = 0x0064;
    public static final int KEYCODE_E = 0x0065;
    public static final int KEYCODE_F = 0x0066;
    public static final int KEYCODE_G = 0x0067;
    public static final int KEYCODE_H = 0x0068;
    public static final int KEYCODE_I = 0x0069;
    public static final int KEYCODE_J = 0x006A;
    public static final int KEYCODE_K = 0x006B;
    public static final int KEYCODE_L = 0x006C;
    public static final int KEYCODE_M = 0x006D;
    public static final int KEYCODE_N = 0x006E;
    public static final int KEYCODE_O = 0x006F;
    public static final int KEYCODE_P = 0x0070;
    public static final int KEYCODE_Q = 0x0071;
    public static final int KEYCODE_R = 0x0072;
    public static final int KEYCODE_S = 0x0073;
    public static final int KEYCODE_T = 0x0074;
    public static final int KEYCODE_U = 0x0075;
    public static final int KEYCODE_V = 0x0076;
    public static final int KEYCODE_W = 0x0077;
    public static final int KEYCODE_X = 0x0078;
    public static final int KEYCODE_Y = 0x0079;
    public static final int KEYCODE_Z = 0x007A;

    /* for Bihua char */
    public static final int KEYCODE_BIHUA_START = 0x0031;
    /**
     * The six stroke keys reuse 0x31..0x36, the values of KEYCODE_1..KEYCODE_6, and
     * KEYCODE_BIHUA_END marks the last one. The code alone cannot tell a stroke from a digit.
     */
    public static final int KEYCODE_HENG = 0x0031;
    public static final int KEYCODE_SHU = 0x0032;
    public static final int KEYCODE_PIE = 0x0033;
    public static final int KEYCODE_NA = 0x0034;
    public static final int KEYCODE_ZHE = 0x0035;
    public static final int KEYCODE_TONGPEI = 0x0036;
    public static final int KEYCODE_BIHUA_END =KEYCODE_TONGPEI;

    /*** for keycodes for the base KeyBoards*/
    public static final int KEYCODE_SHIFT = -1;
    public static final int KEYCODE_KEYBOARD_CHANGE = -2;
    public static final int KEYCODE_SYSTEM_IME_CHANGE = -3;
    public static final int KEYCODE_ALT=-6;// alt
    public static final int KEYCODE_CTRL = -7;
    public static final int KEYCODE_FN = -8;
    public static final int KEYCODE_APOSTROPHE = -29;
    /**
     * Space and enter use the ASCII space (0x20) and line-feed (0x0a) values, unlike the negative
     * codes around them.
     */
    public static final int KEYCODE_SPACE = 0x20;
    public static final int KEYCODE_BACKSPACE = -5;
    public static final int KEYCODE_ENTER = 0x0a;

    /**
     * Key code for function box.
     */
    public static final int KEYCODE_BASE_FUNCTION = 0xf200;
    /**
     * The arrow keys sit at 0xf170..0xf173, below KEYCODE_BASE_FUNCTION, while the soft-key
     * through mail codes follow it at 0xf201..0xf205.
     */
    public static final int KEYCODE_UP = 0xf172;
    public static final int KEYCODE_DOWN = 0xf173;
    public static final int KEYCODE_LEFT = 0xf170;
    public static final int KEYCODE_RIGHT = 0xf171;
    public static final int KEYCODE_LSK = 0xf201;
    public static final int KEYCODE_RSK = 0xf202;
    public static final int KEYCODE_SEARCH = 0xf203;
    public static final int KEYCODE_MENU = 0xf204;
    public static final int KEYCODE_MAIL = 0xf205;
    public static final int KEYCODE_SELECT = -255;
    public static final int KEYCODE_JUMP = -207;
    public static final int KEYCODE_FIRSTPAGE = -221;
    public static final int KEYCODE_PAGEDOWN = -222;
    public static final int KEYCODE_PAGEUP = -223;
    public static final int KEYCODE_REFRESH = -254;


    /**
     * Key code for HKB
     */
    public static final int KEYCODE_CLEAR = -34;
    public static final int KEYCODE_RETURN = -36;
    /**
     * KEYCODE_TAB shares -38 with KEYCODE_EDIT_BASE, and KEYCODE_COPY shares -30 with
     * KEYCODE_EDIT_END. A switch statement therefore cannot list both names of a pair as separate
     * cases.
     */
    public static final int KEYCODE_TAB = -38;
    public static final int KEYCODE_MORE_CAND = -26;
    public static final int KEYCODE_PICK_CAND = -40;
    public static final int KEYCODE_TEXTSELECT = -37;
    public static final int KEYCODE_COPY = -30;
    public static final int KEYCODE_PASTE = -31;

    /**
     * Key code for GestureKeyboard
     */
    public static final int KEYCODE_HW = -27;
    public static final int KEYCODE_IME_RAW = -60;
    public static final int KEYCODE_IME_PINYIN = -62;
    public static final int KEYCODE_IME_ENGLISH = -61;
    public static final int KEYCODE_SHOW_DIGIT_CAND = -28;
    public static final int KEYCODE_IME_BIHUA= -63;
    public static final int KEYCODE_CAPSLOCK=-101;
    public static final int KEYCODE_IME_HW_FULL_SCREEN =-64;
    public static final int KEYCODE_IME_CHANGE = -20;
    public static final int KEYCODE_IME_CHINESE_CHANGE = -21;
    public static final int KEYCODE_IME_ENGLISH_CHANGE = -22;
    public static final int KEYCODE_IME_DIGITS = -23;
    public static final int KEYCODE_IME_PREDICTION = -24;
    public static final int KEYCODE_SYMBOLTABLE = -25;
    public static final int KEYCODE_JIANLOCK = -103;
    //////////////////keycode for stylus area///////////////////////
    public static final int KEYCODE_SHOW_FUNCTION_WINDOW = -65;
    /**
     * KEYCODE_EDIT_BASE and KEYCODE_EDIT_END bound -38..-30. That range holds the cut, copy, paste
     * and text-select codes, but also KEYCODE_TAB, KEYCODE_CLEAR and KEYCODE_RETURN.
     * KEYCODE_TEXTSELECT_ALL (-43) and the codes -41 and -42 lie outside it.
     */
    public static final int KEYCODE_EDIT_BASE = -38;
    public static final int KEYCODE_COPYALL = -33;
    public static final int KEYCODE_CUT = -32;
    public static final int KEYCODE_CUTALL = -35;
    public static final int KEYCODE_TEXTSELECT_ALL=-43;
    public static final int KEYCODE_EDIT_END = -30;
    public static final int KEYCODE_LENOVO_COPY=-41;
    public static final int KEYCODE_LENOVO_CUT=-42;

    public static final int KEYCODE_KEYBOARD_EDIT=-202;
    /**
     * 手势轨迹界面键码
     */
    public static final int KEYCODE_GESTURE = -50;
    public static final int KEYCODE_GESTURE_HELP = -51;

    public static final int KEYCODE_KEYBOARD_SEARCH = -203;
    public static final int KEYCODE_IME_EXTENTION_TO_PRE_CHANGE=-16;
    public static final int KEYCODE_IME_LIST_ALL_IMETYPE = -15;//列出所有注册的输入法

    public static final int KEYCODE_IME_EXTENTION_TO_CN_CHANGE=-17;//切换到中文输入
    public static final int KEYCODE_IME_EXTENTION_TO_RAW_CHANGE=-18;//切换到乱序输入
    public static final int KEYCODE_IME_EXTENTION_TO_EN_CHANGE=-19;//切换到英文输入
    /**
     * An alias with the same value as KEYCODE_IME_CHANGE (-20), so the two compare equal.
     */
    public static final int KEYCODE_IME_LANGUAGE_CHANGE = KEYCODE_IME_CHANGE;//切换输入法


    /**
     * 64 lies outside the digit, letter and phone ranges, so isInputArea tests it explicitly to
     * still count it as an input key.
     */
    public static final int KEYCODE_PUNCT_MULTI = 64;

    public static final int KEYCODE_AltLock_ME722=93;// alt lock

    /**
     * Gesture codes form their own numbering from 1 to 16 and overlap key codes; for example,
     * GESTURE_CODE_PAGEUP (10) equals KEYCODE_ENTER (0x0a). The two sets must not be mixed in one
     * comparison.
     */
    public static final int GESTURE_CODE_SPACE = 1;
    public static final int GESTURE_CODE_ENTER = 2;
    public static final int GESTURE_CODE_SPLITTER = 3;
    public static final int GESTURE_CODE_DELETE = 4;
    public static final int GESTURE_CODE_CLEAR = 5;
    public static final int GESTURE_CODE_EDIT = 6;
    public static final int GESTURE_CODE_PERIOD = 7;
    public static final int GESTURE_CODE_COMMA = 8;
    public static final int GESTURE_CODE_SYMBOL = 9;
    public static final int GESTURE_CODE_PAGEUP = 10;
    public static final int GESTURE_CODE_PAGEDOWN = 11;
    public static final int GESTURE_CODE_MORE = 12;
    public static final int GESTURE_CODE_RETURN = 13;
    public static final int GESTURE_CODE_SETTINGS = 14;
    public static final int GESTURE_CODE_SWITCH = 15;
    public static final int GESTURE_CODE_OPTION = 16;

    public static final int KEYCODE_CLEARINPUT=-105;
    public static final int KEYCODE_LENOVO_CAP_LEFT=159;
    public static final int KEYCODE_LENOVO_CAP_RIGHT=160;
    public static final int KEYCODE_COMMITDIGITS =-104;

    public static final int KEYCODE_OPTIONS = -100;

    //笔画键映射到的字母按键
    public static final int[] HKB_BIHUA_MAP_ARRAY = {
            KeyCode.KEYCODE_U,
            KeyCode.KEYCODE_I,
            KeyCode.KEYCODE_O,
            KeyCode.KEYCODE_J,
            KeyCode.KEYCODE_K,
            KeyCode.KEYCODE_L,
    };


}
