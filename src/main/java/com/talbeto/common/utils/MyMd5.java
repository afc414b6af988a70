/*
 * MD5 digest of bytes as 32 lowercase hex digits.
 */
package com.talbeto.common.utils;

import java.security.MessageDigest;

public class MyMd5 {
    public static String encryptionMD5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data))
                sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            // Every Java platform provides MD5, so this is not reached in practice.
            throw new IllegalStateException(e);
        }
    }
}
