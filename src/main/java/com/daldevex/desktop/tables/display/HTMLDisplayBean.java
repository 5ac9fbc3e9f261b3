/*
 * Renders one bean as an HTML label by reading each field marked with TableColumnName through its
 * public getter and formatting the value with that field's converter. The constructor scans the
 * given class once, keeps the annotated fields in the order getDeclaredFields returns them, and
 * stores a converter for each field in a map shared by all instances. getViewString and
 * getListedString then walk those fields in the same order, call processItemDisplay for each one,
 * and append any extra label and value pairs after them.
 */
package com.daldevex.desktop.tables.display;

import com.daldevex.desktop.tables.BeanTypeConverter;
import com.daldevex.desktop.tables.DateBeanTypeConverter;
import com.daldevex.desktop.tables.MoneyBeanTypeConverter;
import com.daldevex.desktop.tables.SimpleDisplayableTypeConverter;
import com.daldevex.desktop.tables.TableColumnName;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * displays an object as a label.
 * can be used as 'toString()' method.
 * its simpe shows all values of an object in a label
 * @param <T> the type of the bean object.
 */
public class HTMLDisplayBean<T> implements Serializable {

    private T item;
    private Class<T> clazz;
    private java.lang.reflect.Field[] fields;

    private boolean ignoreNumbering;

    /**
     * Shared by every instance and every bean class and keyed by Field, so building another
     * display for the same class replaces each field's converter with a fresh instance; entries
     * are never removed.
     */
    private final static Map<java.lang.reflect.Field, BeanTypeConverter> INSTANCES
            = new HashMap<java.lang.reflect.Field, BeanTypeConverter>();

    public HTMLDisplayBean(T objectBean, Class<T> clazz ) {
        item = objectBean;
        this.clazz = clazz;
        ignoreNumbering= true;
        // A null class leaves no fields, so the view methods output only the extra pairs.
        if (clazz == null)
        {
            fields = new java.lang.reflect.Field[0];
            return;
        }
        try {
            SimpleDisplayableTypeConverter.get(new MoneyBeanTypeConverter());
            SimpleDisplayableTypeConverter.get(new DateBeanTypeConverter());
            java.lang.reflect.Field[] declaredFields = clazz.getDeclaredFields();
            List<Field> columnFields = new ArrayList<Field>();
            for (int i = 0; i < declaredFields.length; i++) {
                Field field = declaredFields[i];
                TableColumnName annotation = field.getAnnotation(TableColumnName.class);
                if (annotation != null)
                {
                    columnFields.add(field);
                    // The converter class needs a no-argument constructor; if creating any
                    // converter fails, the catch below drops every field collected so far, not
                    // just this one.
                    INSTANCES.put(field, annotation.converter().newInstance());
                }
            }
            fields = columnFields.toArray(new Field[0]);
        } catch (Exception exception) {
            fields = new java.lang.reflect.Field[0];
        }
    }
    public String getViewString(){
        return getViewString(null);
    }
    /**
     * Builds the same label and value pairs as getViewString, but as unstyled list items wrapped
     * in an html paragraph.
     */
    public String getListedString(Map<String, String> otherParams){
        StringBuilder buf = new StringBuilder();

        buf.append(" <ul style=\"list-style-type: none;margin: 0px; padding: 0px;\">");

        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];

            TableColumnName annotation = field.getAnnotation(TableColumnName.class);
            String labelName = "";
            if (annotation != null)
                labelName = annotation.value();

            Object value = processItemDisplay(i);
            buf.append("<li style=\"padding:3px;\">");
            buf.append("<strong>").append(labelName).append("</strong>").append(": ").append("<span>").append(value).append("</span>");
            buf.append("</li>");
        }
        // Extra pairs follow the bean fields in the map's iteration order, and keys and values are
        // inserted as they are, so markup inside them is rendered.
        if (otherParams != null)
        {
            Set<String> keySet = otherParams.keySet();
            for (String labelName : keySet) {
                String value = otherParams.get(labelName);
                buf.append("<li style=\"padding:3px;\">");
                buf.append("<strong>").append(labelName).append("</strong>").append(": ").append("<span>").append(value).append("</span>");
                buf.append("</li>");
            }
        }
        buf.append(" </ul>");
        System.out.println(buf.toString());
        return "<html><p>"+buf.toString()+"</p></html>";

    }
    /**
     * Pairs are separated by br tags; a null map adds nothing beyond the annotated fields.
     */
    public String getViewString(Map<String, String> otherParams){
        StringBuilder buf = new StringBuilder();

        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];

            TableColumnName annotation = field.getAnnotation(TableColumnName.class);
            String labelName = "";
            if (annotation != null)
                labelName = annotation.value();

            Object value = processItemDisplay(i);
            buf.append("<strong>").append(labelName).append("</strong>").append(": ").append("<span>").append(value).append("</span>").append("<br/>");
        }
        if (otherParams != null)
        {
            Set<String> keySet = otherParams.keySet();
            for (String labelName : keySet) {
                String value = otherParams.get(labelName);
                buf.append("<strong>").append(labelName).append("</strong>").append(": ").append("<span>").append(value).append("</span>").append("<br/>");
            }
        }
        System.out.println(buf.toString());
        return "<html><p>\n"+buf.toString()+"</p></html>";
    }

    private Object processItemDisplay(int fieldIndex) {
        Field field = fields[fieldIndex];
        BeanTypeConverter beanType = INSTANCES.get(field);
        try {
            // The getter name is derived from the field name, for example "amount" becomes
            // "getAmount". getMethod sees only public methods, including inherited ones, so a
            // missing or non-public getter throws and is handled by the catch below.
            Method method = item.getClass().getMethod(
                    "get" + field.getName().substring(0, 1).toUpperCase() + field.getName().substring(1));
            if (method == null) return null;
            method.setAccessible(true);
            Object value = method.invoke(item);
            // A null property shows the converter's input hint for the field's declared type
            // instead of a value.
            if (value == null)
                return beanType.tipsForInput(field.getType());
            return beanType.convertForDisplay(value);
        } catch (Exception exception) {
            // After any failure the method returns null, which StringBuilder appends as the text
            // "null".
            exception.printStackTrace();
        }
        return null;
    }
}
