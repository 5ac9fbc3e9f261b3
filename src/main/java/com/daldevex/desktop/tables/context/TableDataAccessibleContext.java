package com.daldevex.desktop.tables.context;

import java.util.List;

/**
 * Interface that
 * a table data as cell viewer and handler will answer on detached implementations
 * from swing table.
 */
public interface TableDataAccessibleContext<T> {
    /**
     * returns the value for a bean field
     *
     * @param rowIndex    the row to which the field is visible.
     * @param columnIndex the column to which the field is visible.
     * @return the value evaluated and specified for. must not be the raw value.
     */
    Object loadValueAt(int rowIndex, int columnIndex);

    /**
     * Notifies that the single cell at row and col changed, so listeners can redraw just that cell
     * rather than the whole table.
     */
    void fireTableCellUpdated( int row, int col);
    /**
     * Notifies that rows were removed; both arguments are passed to the implementation as given.
     */
    void  fireTableRowsDeleted( int firstRow, int lastRow);
    /**
     * Value editor can be drawn as a combo-box. this is the options to which
     * will be answered.
     *
     * @param row
     * @param column
     * @return an empty list if this cell is not editable using a combo list.
     * else a string rep of the list options.
     */
    List<String> getEditorComboModel(int row, int column);

    /**
     * Used as data for a tool-tip on top of a cell.
     */
    String loadContextHeadingFor(int rowIndex, int columnIndex);

    /**
     * request table repainting
     */
    void  fireTableDataChanged();

    /**
     * set a list of blocked items for model. no editing is allowed for them.
     */
    void setBlockedItems(List<T> items);
}
