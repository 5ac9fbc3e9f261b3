package com.daldevex.desktop.tables.context;

/**
 * Told of the item selected on a managed table.
 */
public interface TableItemSelectionListener<T> {

    void onItemSelected(T item, int row, int col);
}
