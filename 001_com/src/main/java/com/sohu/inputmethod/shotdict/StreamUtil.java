package com.sohu.inputmethod.shotdict;

import java.io.Closeable;
import java.io.IOException;

public class StreamUtil {
    /** Closes the stream, if any, and ignores a failure to close. */
    public static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                // A failure to close is dropped, so this suits finally blocks after the work is
                // done.
                stream.close();
            } catch (IOException e) {
            }
        }
    }
}
