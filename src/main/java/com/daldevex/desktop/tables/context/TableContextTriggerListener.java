package com.daldevex.desktop.tables.context;

/**
 * Told of the item double clicked, or Enter pressed on, in a managed table.
 */
public interface TableContextTriggerListener<T> {

    void onItemDoubleClicked(T item, int row, int col);

    void onEnterPressed(T item, int row, int col);
}
