package com.daldevex.desktop.tables;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a bean field shown as a table column.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface TableColumnName {

    /**
     * @return the column heading
     */
    String value();

    Class<? extends BeanTypeConverter> converter() default SimpleDisplayableTypeConverter.class;

    /**
     * @return the column width
     */
    int wordLength() default 100;

    boolean editable() default false;
}
