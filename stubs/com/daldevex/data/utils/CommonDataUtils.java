/*
 * Stand-in for the maker's data library class of this name, which is not to be had: a small
 * working replacement with only the members the tables library calls.
 */
package com.daldevex.data.utils;

import java.util.List;

public final class CommonDataUtils {

    private CommonDataUtils() {
    }

    /**
     * "Unit Price" gives "UnitPrice".
     */
    public static String removeSpaces(String text) {
        return text.replaceAll("\\s", "");
    }

    public static String listToLineSeperatedString(List<String> lines) {
        return String.join("\n", lines);
    }
}
