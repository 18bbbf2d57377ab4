/*
 * Hashes text to MD5 as a lowercase hex string.
 */
package com.ixvivio.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

    /**
     * 文本UTF-8编码后的MD5，32位小写十六进制
     */
    public static String calculateTextMD5(String text) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
        StringBuilder builder = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // Masking yields 0..255 and %02x pads to two digits, so 0x0a becomes "0a" and the 16
            // digest bytes always give 32 characters.
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }
}
