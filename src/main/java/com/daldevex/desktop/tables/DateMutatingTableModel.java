package com.daldevex.desktop.tables;

import com.daldevex.desktop.tables.context.TableDataAccessibleContext;

import java.util.Date;

/**
 * A table model whose rows depend on a date range.
 *
 * @param <T> type of the items shown in the table
 */
public interface DateMutatingTableModel<T> {

    void setDateProperties(Date startDate, Date endDate);

    /**
     * @return the model that shows the rows of the date range
     */
    TableDataAccessibleContext<T> getRelatedModel();
}
