/*
 * Reads an input stream to its end in 1024-byte chunks, closes it even when a read fails, and
 * decodes the collected bytes with the platform default charset.
 */
package com.example.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtil {
    public static String isToStr(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] bytes = new byte[1024];
        int len = -1;
        try {
            while ((len = is.read(bytes)) != -1) {
                baos.write(bytes, 0, len);
            }
            baos.close();
        } finally {
            is.close();
        }
        return new String(baos.toByteArray());
    }
}
