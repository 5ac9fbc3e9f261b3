package com.daldevex.desktop.tables;

import java.util.HashMap;
import java.util.Map;

/**
 * The default converter: shows and stores values as they are.
 */
public class SimpleDisplayableTypeConverter implements BeanTypeConverter {

    private static final Map<Class<?>, BeanTypeConverter> CONVERTERS = new HashMap<>();

    /**
     * @return the shared converter of the given converter's class, the given one when its class
     * had none
     */
    public static synchronized BeanTypeConverter get(BeanTypeConverter converter) {
        return CONVERTERS.computeIfAbsent(converter.getClass(), type -> converter);
    }

    @Override
    public Object convertForDisplay(Object value) {
        return value;
    }

    @Override
    public Object convertForStorage(Object value) {
        return value;
    }

    @Override
    public String tipsForInput(Class<?> type) {
        return "";
    }

    @Override
    public Class<?> getDisplayClass() {
        return Object.class;
    }
}
