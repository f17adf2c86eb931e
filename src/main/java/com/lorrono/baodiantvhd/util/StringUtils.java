/*
 * Treats null and whitespace-only strings as empty; for example, "  " returns true.
 */
package com.lorrono.baodiantvhd.util;

public class StringUtils {
    public static boolean isEmpty(String input) {
        if (input == null || input.trim().length() <= 0)
            return true;
        return false;
    }
}
