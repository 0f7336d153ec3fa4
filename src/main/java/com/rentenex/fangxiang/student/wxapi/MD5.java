/*
 * Hashes bytes with the platform MD5 MessageDigest and writes the 16-byte result as 32 lower-case
 * hex characters.
 */
package com.rentenex.fangxiang.student.wxapi;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /**
     * @return lower-case hex MD5 of the data
     */
    public static String getMessageDigest(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The & 0xff turns a signed byte into 0–255, so -1 prints as ff. %02x pads to two
                // digits, so 10 prints as 0a.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
