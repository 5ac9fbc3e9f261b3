package com.daldevex.desktop.tables.context;

import javax.swing.JTable;

/**
 * A component that holds the table a TableContextManager manages.
 */
public interface TableComponentProducer {

    JTable getDataTable();
}
