/*
 * Builds random codes from 62 letters and digits with one shared SecureRandom.
 */
package com.galdaria.xinhuo.utils;

import java.security.SecureRandom;

public final class RandomUtils {
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** n random letters and digits. */
    public static String generate(int n) {
        StringBuilder sb = new StringBuilder(n);
        for (int i = 0; i < n; i++) {
            // Each position is drawn uniformly by nextInt(62). n = 0 gives "", and a negative n
            // makes the StringBuilder constructor throw.
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
