/*
 * Provides an abstract Swing table model whose subclasses supply the rows, columns and cell
 * values, and which turns those cells into several outputs: tab-separated text, HTML table markup,
 * a web data map, MadexSeq strings, and the header, body and footer maps of a paged report. Every
 * export loops over getColumnCount, getRowCount and getValueAt (printValueAt for report rows), so
 * overriding those few methods changes all outputs at once. Column widths come from the rendered
 * width of each header name; getColumnDimensions measures them, and both scaleDimensionsTo and the
 * inner column model use the result. The footer maps are shared state: initializeParams empties
 * them and putFooterParameters fills them before a report reads them.
 */
package com.daldevex.desktop.tables;

import com.daldevex.data.madex.MadexSeq;
import com.daldevex.data.operations.data.AbstractReadListOperation;
import com.daldevex.data.operations.search.basic.SimpleSearchOperation;
import com.daldevex.data.utils.CommonDataUtils;
import com.daldevex.data.utils.CommonMathsUtil;
import com.daldevex.desktop.tables.context.TableDataAccessibleContext;
import com.daldevex.desktop.tables.display.BasicReportViewContentProvider;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.io.File;
import java.io.Serializable;
import java.math.RoundingMode;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

/**
 *A class which implements the the table models with additional features
 * to display the data content of table in the appropriate display and excel table format
 * this class also includes methods which implements the Context feature of the table
 * and methods specific to implemeting Context feature.
 *Operations: chart ploting, formating and excel and html features and more
 * @param <T> type of the items shown in the table
 */
public abstract class ContextTableModel<T> extends AbstractTableModel implements TableDataAccessibleContext<T>,
        MadexTableExportable, BasicReportViewContentProvider, Serializable {

    /**
     * Set only through setOperation; getListOps and getOperation both return this same reference.
     */
    private AbstractReadListOperation<T> listOps;

    @Override
    public abstract int getRowCount();
   

    @Override
    public abstract int getColumnCount();

    @Override
    public abstract Object getValueAt(int rowIndex, int columnIndex);

    /**
     * Spreadsheet export goes through this hook, so a subclass can give a cell a different value
     * there than on screen. By default it is the displayed value.
     */
    public Object getExcelValueAt(int row, int column) {
        return getValueAt(row, column);
    }

    public enum CellType {
        TEXT, NUMBER, MONEY, DATE, DECIMAL
    }

    /**
     * Every cell is TEXT unless a subclass overrides this to mark numbers, money or dates.
     */
    public CellType getCellType(int row, int col) {
        return ContextTableModel.CellType.TEXT;
    }

    @Override
    public Object loadValueAt(int rowIndex, int columnIndex) {
        return null;
    }

    public void updateModelByParameters(Date start, Date end, Object parameterObj) {
    }

    public List<String> searchColumnItems(String word, int column) {
        return new ArrayList<>();
    }

    @Override
    public URL getDocumentTemplate() {
        try {
            // The relative path is resolved against the process working directory. File.toURI does
            // not check that the file exists, so a URL is returned even when no template is there.
            File templateFile = new File("templates/basic_report_template.xhtml");
            URL url = templateFile.toURI().toURL();
            System.out.println("Loading...template at " + url.toExternalForm());
            return url;
        } catch (Exception e) {
            // A malformed URL is reported as null rather than thrown, so callers must check for
            // null.
            return null;
        }
    }

    @Override
    public String loadContextHeadingFor(int rowIndex, int columnIndex) {
        return "Selected:";
    }

    public AbstractReadListOperation<T> getListOps() {
        return listOps;
    }

    @Override
    public abstract Class<?> getColumnClass(int columnIndex);

    @Override
    public abstract String getColumnName(int column);

    public String getJSONColumnKey(int column) {
        // The header is lowercased before CommonDataUtils.removeSpaces, so "Unit Price" is passed
        // on as "unit price".
        return CommonDataUtils.removeSpaces(getColumnName(column).toLowerCase());
    }

    @Override
    public abstract boolean isCellEditable(int rowIndex, int columnIndex);
    private static DecimalFormat df2 = new DecimalFormat("0.###");
    private boolean ignoreIconRendering;

    public String formatByDoubleDigit(Double v) {
        // "0.###" keeps at most three decimals and always cuts toward zero, e.g. 2.34567 gives
        // "2.345", -1.9999 gives "-1.999" and 0.5 gives "0.5". The formatter is static, so every
        // instance shares it.
        df2.setRoundingMode(RoundingMode.DOWN);
        return df2.format(v);
    }

    public String formatDouble(Double v) {
        // A null value prints as "N/A" instead of reaching the modulo test, which would fail
        // unboxing a null Double.
        if (v == null) {
            return "N/A";
        }
        // Whole values print without a decimal point: 5.0 gives "5", 3.0E10 gives "30000000000"
        // and 5.25 gives "5.25".
        return v % 1 == 0 ? "" + v.longValue() : "" + formatByDoubleDigit(v);
    }

    public String formatMoney(Long v) {
        return CommonMathsUtil.formatToFinanceStandard(v);
    }

    public List<String> getEditorComboModel(Class clazz) {
        // The class argument is ignored; this always asks for the combo list of cell (0, 0).
        return getEditorComboModel(0, 0);
    }

    @Override
    public List<String> getEditorComboModel(int row, int column) {
        return null;
    }
    
    public void setDataList(List<T> dataList) {
        
    }

    public String getIconDecoration(int rowIndex, int columnIndex) {
        if (isCellEditable(rowIndex, columnIndex)) {

        }
        return null;
    }

    public String loadToolTipMessage(int rowIndex, int columnIndex) {
        return "";
    }

    public String getStyle(int row, int column) {
        return "";
    }

    /**
     * Only notifies listeners that all data changed, so views re-read every cell; nothing is
     * released here.
     */
    public void cleanUp() {
        fireTableDataChanged();
    }

    public String getImageUrl(int row, int column) {
        if (isCellEditable(row, column)) {

        }
        return "";
    }

    /**
     * Writes a header line, then one line per row, with " \t " after every cell including the
     * last, and ends with an extra blank line. A null cell prints as "null".
     */
    public String toTabularString() {
        StringBuilder buf = new StringBuilder();

        for (int j = 0; j < getColumnCount(); j++) {
            String title = getColumnName(j);
            buf.append(title);
            buf.append(" \t ");
        }
        buf.append("\n");
        for (int i = 0; i < getRowCount(); i++) {
            for (int j = 0; j < getColumnCount(); j++) {
                String value = "" + getValueAt(i, j);
                buf.append(value);
                buf.append(" \t ");
            }
            buf.append("\n");
        }
        buf.append("\n");
        return buf.toString();
    }

    /**
     * Keys are column indexes from 0, values the header names; as a HashMap it carries no
     * guaranteed iteration order.
     */
    public final Map<Integer, String> getWebDataHeading() {
        Map<Integer, String> headings = new HashMap<>();
        for (int j = 0; j < getColumnCount(); j++) {
            String title = getColumnName(j);
            headings.put(j, title);
        }
        return headings;
    }

    public Map<String, List<List>> getWebDataTable() {
        List<List> tableDataList = new ArrayList<>();
        // Reloads before reading so the rows reflect fresh data; the row count is read after the
        // reload.
        reloadModel();
        for (int i = 0; i < getRowCount(); i++) {
            List<String> row = new ArrayList<>();
            for (int j = 0; j < getColumnCount(); j++) {
                Object value = getValueAt(i, j);
                // Only the first column is checked for blanks. A null, empty or whitespace-only
                // value there becomes "#", while a null in any other column becomes "N/A".
                if (j == 0) {
                    if (value == null || value.toString().trim().isEmpty() || value.toString().isEmpty()) {
                        System.out.println("Blanks Found...");
                        row.add("#");
                        continue;
                    }
                }
                row.add(value == null ? "N/A" : value.toString());
            }
            tableDataList.add(row);
        }

        Map<String, List<List>> result = new HashMap<>();
        // Rows are returned under the single key "data", each row a list of strings in column
        // order.
        result.put("data", tableDataList);
        return result;
    }

    /**
     *
     * @return an HTML enabled string with image icons and responsive tables
     */
    public String toHTMLString() {
        StringBuilder buf = new StringBuilder();

        buf.append("<div class=\"table-responsive\"><table class=\"table table-striped table-bordered datatable\">");
        buf.append("<thead>");
        buf.append("<tr>");
        for (int j = 0; j < getColumnCount(); j++) {
            String title = getColumnName(j);
            buf.append("<th scope=\"col\">");
            buf.append(title);
            buf.append("</th>");
        }
        buf.append("</tr>");
        buf.append("</thead>");
        buf.append("<tbody>");
        buf.append("\n");
        for (int i = 0; i < getRowCount(); i++) {
            buf.append("<tr>");
            for (int j = 0; j < getColumnCount(); j++) {
                // Each cell may carry an image: a non-empty name from getImageUrl is appended to
                // the fixed icon prefix and placed before the cell text. An empty string or null
                // adds no img tag.
                String imageLink = getImageUrl(i, j);
                String value = "" + getValueAt(i, j);
                String style = getStyle(i, j);
                // getStyle defaults to "", giving an empty style attribute.
                buf.append("<td style=\"").append(style).append("\">");

                if (imageLink != null && !imageLink.isEmpty()) {
                    buf.append("<img src=\"https://icons.example/icons2/").append(imageLink).append("\"/>");
                }

                buf.append(value);
                buf.append("</td>");
            }
            buf.append("</tr>");
            buf.append("\n");
        }
        buf.append("</tbody>");
        buf.append("</table></div>");

        buf.append("\n");
        return buf.toString();
    }

    public boolean isIgnoreIconRendering() {
        return ignoreIconRendering;
    }

    public void setIgnoreIconRendering(boolean ignoreIconRendering) {
        this.ignoreIconRendering = ignoreIconRendering;
    }

    public Color getBackgroundColor(int row, int column) {
        return null;
    }

    public List<AbstractAction> loadRelevantAction(Object object, int row, int column) {
        return null;
    }

    /**
     * Writes data into column col from the given row down to the last row. AbstractTableModel's
     * own setValueAt does nothing, so this has effect only when a subclass overrides setValueAt.
     */
    public void copyToAll(String data, int col, int row) {
        for (int j = row; j < getRowCount(); j++) {
            setValueAt(data, j, col);
        }
    }

    /**
     * @return all rows, cells tab separated, one row per line
     */
    public String getDataString() {
        // Each cell is followed by a tab, including the last in a row; a null cell appends "null".
        List<String> lines = new ArrayList<>();
        for (int row = 0; row < getRowCount(); row++) {
            StringBuilder buf = new StringBuilder();
            for (int col = 0; col < getColumnCount(); col++) {
                buf.append(getValueAt(row, col)).append("\t");
            }
            lines.add(buf.toString());
        }

        return CommonDataUtils.listToLineSeperatedString(lines);
    }

    public SimpleSearchOperation getSearchAutoComplete(int row, int column) {
        return null;
    }

    public void refreshObject(T t) {
    }

    public boolean hasMoreData() {
        return false;
    }

    @Override
    public void fireTableDataChanged() {
        if (listOps != null) {
        }
        super.fireTableDataChanged();
    }

    /**
     * listOps must not be null, since its class name is read for the log line. Listeners are
     * notified so views reload from the new operation.
     */
    public void setOperation(AbstractReadListOperation<T> listOps) {
        this.listOps = listOps;
        System.out.println("Updating model..." + listOps.getClass().getName());
        fireTableDataChanged();
    }

    public AbstractReadListOperation<T> getOperation() {
        return listOps;
    }

    @Override
    public void setBlockedItems(List<T> items) {

    }

    @Override
    public void fireTableRowsDeleted(int firstRow, int lastRow) {
        super.fireTableRowsDeleted(firstRow, lastRow);
    }
    private String tableReportSummary;

    @Override
    public String getTableReportSummary() {
        // A null or empty summary falls back to the default text, so callers always get a
        // non-empty string.
        if (tableReportSummary != null && !tableReportSummary.equalsIgnoreCase("")) {
            return tableReportSummary;
        }
        return "Table Showing Data Of Records";
    }

    public void setTableReportSummary(String tableReportSummary) {
        this.tableReportSummary = tableReportSummary;
    }
    
    /**
     * Defaults to a new empty list each call; subclasses that hold items override it.
     */
    public List<T> getCurrentItemList() {
        return new ArrayList<>();
    }
    
    /**
     * Convert the returned column dimension to average min,pref and max column
     * Dimension
     *
     * @return "min, pref, max"
     */
    protected String getColumnDimensions(int column) {

        // Width is the header text measured in bold 13-point Segoe UI with an identity transform,
        // antialiasing and fractional metrics on, cast down to int.
        String text = getColumnName(column);
        AffineTransform affinetransform = new AffineTransform();
        FontRenderContext frc = new FontRenderContext(affinetransform, true, true);
        Font font = new Font("Segoe UI", Font.BOLD, 13);

        int textwidth = (int) (font.getStringBounds(text, frc).getWidth());

        // Gives min = 2w, pref = 2w and max = 3w for measured width w; for example w = 40 yields
        // "80,80,120".
        return "" + (textwidth + (textwidth)) + "," + (textwidth + (textwidth)) + "," + (textwidth + (textwidth * 2)) + "";
    }
    private boolean printingState;

    public boolean isPrintingState() {
        return printingState;
    }

    public void setPrintingState(boolean printingState) {
        this.printingState = printingState;
    }

    /**
     * Spreads totalWidth over the columns in proportion to their preferred widths. For preferred
     * widths 80 and 120 and totalWidth 400, scale is 2 and the result is "160,240". Casting to int
     * drops fractions, so the parts can sum to less than totalWidth.
     */
    public String scaleDimensionsTo(double totalWidth) {
        StringBuilder buf = new StringBuilder();
        List<Double> colDoubles = new ArrayList<>();
        for (int i = 0; i < getColumnCount(); i++) {
            String colDims = getColumnDimensions(i);
            String[] dims = colDims.split(",");
            // Only entries with exactly three parts are counted, so a column whose dimensions
            // string has another shape is left out of both the total and the output.
            if (dims.length == 3) {
                colDoubles.add(Double.parseDouble(dims[1]));
            }
        }
        double totalDim = 0;
        for (Double width : colDoubles) {
            totalDim += width;
        }
        double scale = totalWidth / totalDim;

        for (Double width : colDoubles) {
            buf.append((int) (width * scale)).append(",");
        }
        // Removes the trailing comma; at least one column is needed, since with none the buffer is
        // empty and deleteCharAt(-1) throws.
        buf.deleteCharAt(buf.length() - 1);
        return buf.toString();
    }

    @Override
    public List<String> getRowItemsAsMadexString() {
        // Each row becomes one MadexSeq built from the string form of its cells, with null cells
        // added as "null".
        int rowCount = getRowCount();
        List<String> tableRows = new LinkedList<String>();
        for (int i = 0; i < rowCount; i++) {
            int cols = getColumnCount();
            MadexSeq seq = new MadexSeq(cols);
            for (int j = 0; j < cols; j++) {
                String value = "" + getValueAt(i, j);
                seq.add(value);
            }
            tableRows.add(seq.toString());
        }
        return tableRows;
    }

    @Override
    public String getTableHeaderMadexString() {
        int cols = getColumnCount();
        MadexSeq seq = new MadexSeq(cols);
        for (int i = 0; i < cols; i++) {
            String colName = getColumnName(i);
            seq.add(colName);
        }
        return seq.toString();
    }

    @Override
    public String getTableHeadingTitle() {
        return "Document";
    }

    /**
     * Column model whose getColumn applies width limits taken from getColumnDimensions every time
     * a column is fetched.
     */
    private final class ControlColumnModel extends DefaultTableColumnModel {

        private JTable table;
        private boolean autoResizeMode;
        private Map<Integer, Integer> colMappings;

        /**
         * Used by getColumnModel; the result starts with no columns.
         */
        private ControlColumnModel() {
        }

        private ControlColumnModel(JTable table) {
            super();
            this.table = table;
            int totalCols = table.getColumnCount();
            autoResizeMode = true;
            colMappings = new HashMap<>();

            for (int i = 0; i < totalCols; i++) {
                // Copies each column from the table's current model into this one. The following
                // getColumn call applies the width limits to it at once.
                addColumn(table.getColumnModel().getColumn(i));
                getColumn(i);
                String columnWidth = getColumnDimensions(i);
                String[] widths = columnWidth.split(",");
                int minWidth, preferredWidth, maxWidth;
                // Defaults used when the dimensions string does not split into three parts or a
                // part is not an integer.
                minWidth = 25;
                preferredWidth = 50;
                maxWidth = 75;
                if (widths.length == 3) {
                    try {
                        minWidth = Integer.parseInt(widths[0]);
                    } catch (Exception e) {
                    }
                    try {
                        preferredWidth = Integer.parseInt(widths[1]);
                    } catch (Exception e) {
                    }
                    try {
                        maxWidth = Integer.parseInt(widths[2]);
                    } catch (Exception e) {
                    }
                }
                // Records each column's preferred width by index.
                colMappings.put(i, preferredWidth);
            }
        }

        @Override
        public TableColumn getColumn(int columnIndex) {
            TableColumn tc = super.getColumn(columnIndex);
            tc.setResizable(true);

            String columnWidth = getColumnDimensions(columnIndex);

            if (columnWidth == null) {
                return tc;
            }

            String[] widths = columnWidth.split(",");
            int minWidth, preferredWidth, maxWidth;
            minWidth = 25;
            preferredWidth = 50;
            maxWidth = 75;
            if (widths.length == 3) {
                try {
                    minWidth = Integer.parseInt(widths[0]);
                } catch (Exception e) {
                }
                try {
                    preferredWidth = Integer.parseInt(widths[1]);
                } catch (Exception e) {
                }
                try {
                    maxWidth = Integer.parseInt(widths[2]);
                } catch (Exception e) {
                }
            }

            // The minimum is set to the preferred width and the maximum to max plus min. For
            // "80,80,120" that gives a minimum of 80 and a maximum of 200.
            tc.setMinWidth(preferredWidth);
            tc.setMaxWidth(maxWidth + minWidth);

            return tc;
        }
    }

    public DefaultTableColumnModel getColumnModel() {
        return new ControlColumnModel();
    }

    public DefaultTableColumnModel getAutoColumnModel(JTable table) {
        return new ControlColumnModel(table);
    }

    public void reloadModel() {
    }

    @Override
    public String getEmbedImageCloudURL() {
        return "";
    }

    /**
     * Return a string containing general context of the document heading.
     *
     * <br/> If no summary is set then a default table summary is returned
     *
     * @return Document title as report subject specified or default
     */
    @Override
    public String getReportAbout() {
        return getTableReportSummary();
    }

    @Override
    public void initializeParams(Map<String, Object> params) {
        // Both footer maps are emptied, so footer entries from an earlier report do not carry
        // over.
        hFooterHeaderMap.clear();
        hFooterMap.clear();
    }

    @Override
    public Integer getReportBodyRowCount() {
        return getRowCount();
    }
    private Map<String, String> hFooterHeaderMap = new LinkedHashMap<>();
    private Map<String, List<String>> hFooterMap = new LinkedHashMap<>();

    @Override
    public Map<String, List<String>> getReportFooterBodyMap() {
        return hFooterMap;
    }

    /**
     * Both maps are keyed by subject. Putting the same subject again replaces its list with a
     * single new item, and LinkedHashMap keeps the subject at its first insertion position.
     */
    public void putFooterParameters(String subject, String information) {
        hFooterHeaderMap.put(subject, subject);
        List<String> items = new ArrayList<>();
        items.add(information);
        hFooterMap.put(subject, items);
    }

    public void createCloudImageURL() {

    }

    public Map<String, Long> getPlotPoints() {
        return new HashMap<>();
    }

    public boolean isChartSupported() {
        // True only when a subclass supplies plot points; the default empty map disables charts.
        if (getPlotPoints().isEmpty()) {
            return false;
        }
        return true;
    }

    public void plotTableOn(TablePlotingPanel plotPanel) {

    }

    @Override
    public Map<String, String> getReportFooterHeaderMap() {
        return hFooterHeaderMap;
    }

    @Override
    public Map<Integer, String> getReportBodyHeaderMap() {
        Map<Integer, String> hMap = new HashMap<>();
        int col = getColumnCount();
        for (int i = 0; i < col; i++) {
            hMap.put(i, getColumnName(i));
        }
        return hMap;
    }

    public Object printValueAt(int row, int column) {
        return getValueAt(row, column);
    }

    @Override
    public Map<Integer, String> getReportBodyRowMap(int currentRow) {
        Map<Integer, String> hMap = new HashMap<>();
        int col = getColumnCount();
        for (int i = 0; i < col; i++) {
            // Uses printValueAt, not getValueAt, so printed reports can differ from the table
            // view. Null values become the string "null".
            hMap.put(i, "" + printValueAt(currentRow, i));
        }
        return hMap;
    }
    private String reportMajorHeading = "";

    @Override
    public String getReportMajorHeading() {
        return reportMajorHeading;
    }

    public void setReportMajorHeading(String reportMajorHeading) {
        this.reportMajorHeading = reportMajorHeading;
    }
    private String reportPageSubheading = "";

    @Override
    public String getReportSubHeading() {
        return reportPageSubheading;
    }

    public void setReportPageSubheading(String reportPageSubheading) {
        this.reportPageSubheading = reportPageSubheading;
    }

    @Override
    public String getReportTitle() {
        return getTableHeadingTitle();
    }

    @Override
    public int getTotalRowsPerPage() {
        // Fixed page size for report bodies, independent of the data.
        return 42;
    }

    @Override
    public File getModelChartFile() {
        return null;
    }

    @Override
    public int getPagingPlotAdjust(int currentPage) {
        // Worked values: page 0 gives 57 + 0 + 0 - 1 = 56. Page 4 gives 57 + 4 + 6 - 1 = 66, plus
        // 9, so 75. Page 20 gives 57 + 20 + 12 - 3 = 86, minus 15, so 71.
        int plot = 57 + currentPage + (int) (Math.log(currentPage + 1) * 4) - (int) (Math.log(currentPage + 3));
        if (currentPage == 4) {
            plot += 9;
        }
        
        if (currentPage == 7) {
            plot += 4;
        }
        if (currentPage > 14) {
            // Past page 14 the value is reduced by currentPage - 5, so it falls as pages grow.
            plot -= currentPage - 5;
        }
        return plot;
    }

    @Override
    public int getFirstPageDisplaceShift() {
        return 8;
    }

    public File getReportTemplate() {
        // Relative path, resolved against the working directory when the file is opened.
        return new File("reports/general_template.hpr");
    }

}
