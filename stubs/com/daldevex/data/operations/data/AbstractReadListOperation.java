/*
 * Stand-in for the maker's data library class of this name, which is not to be had: a small
 * working replacement with only the members the tables library calls.
 */
package com.daldevex.data.operations.data;

import java.util.List;

/**
 * An operation that reads a list of rows.
 *
 * @param <T> type of the rows read
 */
public abstract class AbstractReadListOperation<T> {

    /**
     * The caller's SQL condition, kept for operate() to use; null when none is set.
     */
    protected String whereCondition;

    /**
     * @return the rows read
     */
    public abstract List<T> operate();

    public void setWhereCondition(String whereCondition) {
        this.whereCondition = whereCondition;
    }
}
