/*
 * Hashes a string with MD5 and returns the digest as text.
 */
package com.galvilor.core.download;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.http.HttpHelper;

public class ProxyCacheUtils {

    public static String computeMD5(String string) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // The string's UTF-8 bytes are digested, and the digest goes through
            // HttpHelper.toHexString to become text.
            return HttpHelper.toHexString(messageDigest.digest(string.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so a missing algorithm is surfaced as an
            // unchecked state error.
            throw new IllegalStateException(e);
        }
    }
}
