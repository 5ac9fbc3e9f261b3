package com.daldevex.desktop.tables;

import com.daldevex.data.utils.CommonMathsUtil;

/**
 * Shows a Long amount in the finance standard, "1,250", and stores typed text such as "1,250" as
 * 1250L.
 */
public class MoneyBeanTypeConverter implements BeanTypeConverter {

    @Override
    public Object convertForDisplay(Object value) {
        return CommonMathsUtil.formatToFinanceStandard((Long) value);
    }

    @Override
    public Object convertForStorage(Object value) {
        try {
            return Long.valueOf(String.valueOf(value).replace(",", "").trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public String tipsForInput(Class<?> type) {
        return "0";
    }

    @Override
    public Class<?> getDisplayClass() {
        return String.class;
    }
}
