/*
 * Copies one stream into another in 512000-byte chunks until read returns -1, reporting an I/O
 * failure as false instead of throwing; neither stream is flushed or closed here.
 */
package com.base.app.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

    public static boolean copyStream(InputStream in, OutputStream out) {
        try {
            int len;
            byte[] buffer = new byte[500 * 1024];
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException exc) {
            return false;
        }
    }
}
