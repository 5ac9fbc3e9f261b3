/*
 * Stand-in for the maker's data library class of this name, which is not to be had: a small
 * working replacement with only the members the tables library calls.
 */
package com.daldevex.data.utils;

import java.util.Locale;

public final class CommonMathsUtil {

    private CommonMathsUtil() {
    }

    /**
     * 1234567 gives "1,234,567".
     */
    public static String formatToFinanceStandard(Long amount) {
        return String.format(Locale.ROOT, "%,d", amount);
    }
}
