/*
 * Converts between Date values and text in the dd/MM/yyyy pattern, and maps unparseable text to
 * null.
 */
package com.daldevex.desktop.tables;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Shows a Date as day/month/year, and stores typed text in that pattern as a Date.
 */
public class DateBeanTypeConverter implements BeanTypeConverter {

    private static final String PATTERN = "dd/MM/yyyy";

    @Override
    public Object convertForDisplay(Object value) {
        return new SimpleDateFormat(PATTERN).format(value);
    }

    @Override
    public Object convertForStorage(Object value) {
        SimpleDateFormat format = new SimpleDateFormat(PATTERN);
        // Strict parsing rejects a day of 32 or a month of 13 instead of rolling over into a later
        // date.
        format.setLenient(false);
        try {
            return format.parse(String.valueOf(value));
        } catch (ParseException e) {
            // Returning null leaves the bean's date unchanged.
            return null;
        }
    }

    @Override
    public String tipsForInput(Class<?> type) {
        return PATTERN;
    }

    @Override
    public Class<?> getDisplayClass() {
        return String.class;
    }
}
