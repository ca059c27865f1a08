/*
 * Streams the input into dir/fileName through an 8 KB buffer, creating missing folders first.
 */
package com.sohu.inputmethod.shotdict;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ZipUtil {
    /** Writes the stream to dir + fileName, making the folder when it is missing. */
    public static void outputFile(InputStream in, String dir, String fileName) throws IOException {
        new File(dir).mkdirs();
        OutputStream out = new FileOutputStream(new File(dir, fileName));
        try {
            byte[] buf = new byte[8192];
            int len;
            // The copy ends when read returns 0 or -1; in is left open for the caller.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } finally {
            // out is closed even when a read or write throws.
            StreamUtil.closeStream(out);
        }
    }
}
