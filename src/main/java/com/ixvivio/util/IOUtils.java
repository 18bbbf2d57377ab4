/*
 * Stream helpers: a close that accepts null and prints instead of throwing, and a copy loop.
 */
package com.ixvivio.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtils {

    /**
     * 关闭流，忽略null和关闭时的异常
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 把输入流全部读出写入输出流
     */
    public static void read(InputStream inputStream, OutputStream outputStream) throws IOException {
        // Copies in 8 KB chunks until read returns -1; neither stream is flushed or closed here,
        // because the caller owns both.
        byte[] buffer = new byte[8192];
        int length;
        while ((length = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, length);
        }
    }
}
