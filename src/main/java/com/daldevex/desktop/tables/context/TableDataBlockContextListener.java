package com.daldevex.desktop.tables.context;

import java.util.List;

/**
 * Told of the items blocked into a group on a managed table, and of those taken out of it.
 */
public interface TableDataBlockContextListener<T> {

    void onItemBlocked(T item, List<T> groupedItems, int row, int col);

    void onBlockedItemsCleared(T item, int row, int col);
}
