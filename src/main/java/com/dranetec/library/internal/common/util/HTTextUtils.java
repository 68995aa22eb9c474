/*
 * Null-tolerant CharSequence helpers for emptiness, content equality and trimmed length.
 */
package com.dranetec.library.internal.common.util;

import android.support.annotation.Nullable;

public class HTTextUtils {
    public static boolean isEmpty(@Nullable CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * Two nulls are equal through the identity check, while one null or unequal lengths give
     * false. Pairs that are not both Strings are compared char by char, so a StringBuilder holding
     * "ab" equals the String "ab".
     */
    public static boolean equals(CharSequence a, CharSequence b) {
        if (a == b) return true;
        int length;
        if (a != null && b != null && (length = a.length()) == b.length()) {
            if (a instanceof String && b instanceof String) {
                return a.equals(b);
            } else {
                for (int i = 0; i < length; i++) {
                    if (a.charAt(i) != b.charAt(i)) return false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Treats every char at or below a space as trimmable; input that is all whitespace gives 0,
     * and null input throws.
     */
    public static int getTrimmedLength(CharSequence s) {
        int len = s.length();

        int start = 0;
        while (start < len && s.charAt(start) <= ' ') {
            start++;
        }

        int end = len;
        while (end > start && s.charAt(end - 1) <= ' ') {
            end--;
        }

        return end - start;
    }
}
