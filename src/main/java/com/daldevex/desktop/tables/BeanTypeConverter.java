package com.daldevex.desktop.tables;

/**
 * Converts a bean property to what a cell shows, and typed cell values back to the property.
 */
public interface BeanTypeConverter {

    Object convertForDisplay(Object value);

    /**
     * @return the value to store, or null to leave the bean unchanged
     */
    Object convertForStorage(Object value);

    /**
     * @return what a cell shows for a null property of the given type
     */
    String tipsForInput(Class<?> type);

    /**
     * @return the class of the column
     */
    Class<?> getDisplayClass();
}
