package com.sohu.inputmethod.shotdict;

/** Base64 text of bytes and back, by the JDK's codec. */
public class Base64 {
    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String text) {
        // The MIME decoder skips line breaks and other chars outside the alphabet.
        return java.util.Base64.getMimeDecoder().decode(text);
    }
}
