/*
 * Abstract Swing table model that gives default behaviour to a grid of cells and turns that grid
 * into several output forms: padded tab-separated text, an HTML table, web heading and row maps,
 * Madex sequence strings, and the header, row and footer maps of a paged report. Subclasses supply
 * the row and column counts, cell values, column names, column classes and editability, and every
 * export reads the grid only through those methods. Most other hooks return null, empty or fixed
 * values until a subclass overrides them. Column widths come from measuring header text in a bold
 * 13-point font, and both the inner column model and scaleDimensionsTo use them. The footer maps
 * are instance state: putFooterParameters fills them and initializeParams empties them.
 */
package com.daldevex.desktop.tables;

import com.daldevex.data.madex.MadexSeq;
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
 * The five abstract methods must agree with each other, because the loops below call getValueAt
 * for every row below getRowCount and every column below getColumnCount.
 */
public abstract class NonOperationContextTableModel<T> extends AbstractTableModel implements TableDataAccessibleContext<T>,
        MadexTableExportable, BasicReportViewContentProvider, Serializable {

    @Override
    public abstract int getRowCount();

    @Override
    public Object loadValueAt(int rowIndex, int columnIndex) {
        return null;
    }

    public void updateModelByParameters(Date start, Date end, Object parameterObj) {

    }

    public List<String> searchColumnItems(String word, int column) {
        return new ArrayList();
    }

    @Override
    public URL getDocumentTemplate() {
        try {
            // The path is relative, so it resolves against the process working directory. File
            // does not check that the file exists, so a URL is returned whether or not the
            // template is there. Null is returned only if building the URL throws.
            File templateFile = new File("templates/basic_report_template.xhtml");
            URL url = templateFile.toURI().toURL();
            System.out.println("Loading...template at " + url.toExternalForm());
            return url;
        } catch (Exception ex) {
        }
        return null;
    }

    @Override
    public String loadContextHeadingFor(int rowIndex, int columnIndex) {
        return "Selected:";
    }

    private static DecimalFormat df2 = new DecimalFormat("0.###");

    public String formatByDoubleDigit(Double v) {
        // DOWN truncates toward zero instead of rounding, and "0.###" keeps at most three fraction
        // digits and the leading zero. 2.71828 becomes "2.718" and -1.2349 becomes "-1.234". The
        // format is a single shared static instance.
        df2.setRoundingMode(RoundingMode.DOWN);
        return df2.format(v);
    }

    public String formatDouble(Double v) {
        // A whole value such as 3.0 has remainder 0.0 and prints as "3" through longValue. A value
        // like 2.5 goes to the truncating formatter and prints "2.5". v must not be null, because
        // the remainder unboxes it.
        if (v % 1.0 == 0.0) {
            return "" + v.longValue();
        } else {
            return "" + formatByDoubleDigit(v);
        }
    }

    public String formatMoney(Long v) {
        return CommonMathsUtil.formatToFinanceStandard(v);
    }

    public List<String> getEditorComboModel(Class clazz) {
        // The class argument is ignored, and the call asks for the list of cell (0,0).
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

    public void cleanUp() {
        // Nothing is cleared here. Firing data-changed makes every listening JTable re-read all
        // rows and columns from the model.
        fireTableDataChanged();
    }

    public String getImageUrl(int row, int column) {
        if (isCellEditable(row, column)) {

        }
        return "";
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        // Every header and cell is followed by " \t ", the last one included. Rows end with a
        // newline and one more newline closes the text. Null cells print as "null" through string
        // concatenation.
        for (int j = 0; j < getColumnCount(); j++) {
            String title = this.getColumnName(j);
            buf.append(title);
            buf.append(" \t ");
        }
        buf.append("\n");
        for (int i = 0; i < this.getRowCount(); i++) {
            for (int j = 0; j < getColumnCount(); j++) {
                String value = "" + this.getValueAt(i, j);
                buf.append(value);
                buf.append(" \t ");
            }
            buf.append("\n");
        }
        buf.append("\n");
        return buf.toString();
    }

    public final Map<Integer, String> getWebDataHeading() {
        // Keys are column indexes, so a caller can get the titles in column order by iterating 0
        // to getColumnCount()-1.
        Map<Integer, String> headings = new HashMap<Integer, String>();
        for (int j = 0; j < getColumnCount(); j++) {
            String title = this.getColumnName(j);
            headings.put(j, title);
        }
        return headings;
    }

    public Map<String, List<List>> getWebDataTable() {
        List<List> tableDataList = new ArrayList<List>();
        // reloadModel runs before the counts are read, so an override can refresh the data that
        // this snapshot captures. The base version does nothing.
        reloadModel();
        for (int i = 0; i < this.getRowCount(); i++) {
            List<String> row = new ArrayList<String>();
            for (int j = 0; j < getColumnCount(); j++) {
                Object value = this.getValueAt(i, j);
                // Only the first column has the blank rule: null, empty or whitespace-only, such
                // as "  ", becomes "#". In other columns null becomes "N/A" and blanks stay as
                // they are. Every cell is stored as a String.
                if (j == 0) {
                    if (value == null || value.toString().trim().isEmpty() || value.toString().isEmpty()) {
                        System.out.println("Blanks Found...");
                        row.add("#");
                    } else {
                        row.add(value == null ? "N/A" : value.toString());
                    }
                } else {
                    row.add(value == null ? "N/A" : value.toString());
                }
            }
            tableDataList.add(row);
        }
        Map<String, List<List>> result = new HashMap<String, List<List>>();
        // The whole table sits under the single key "data" as a list of rows, each row a list of
        // cell strings.
        result.put("data", tableDataList);

        return result;
    }

    public String toHTMLString() {
        StringBuilder buf = new StringBuilder();
        buf.append("<div class=\"table-responsive\"><table class=\"table table-striped table-bordered datatable\">");
        buf.append("<thead>");
        buf.append("<tr>");
        // Header cells are column names in index order. The body below has one tr per row, each
        // followed by a newline.
        for (int j = 0; j < getColumnCount(); j++) {
            String title = this.getColumnName(j);
            buf.append("<th scope=\"col\">");
            buf.append(title);
            buf.append("</th>");
        }
        buf.append("</tr>");
        buf.append("</thead>");
        buf.append("<tbody>");
        buf.append("\n");
        for (int i = 0; i < this.getRowCount(); i++) {
            buf.append("<tr>");
            for (int j = 0; j < getColumnCount(); j++) {
                // For each cell, the image and style hooks are asked first. The base versions
                // return "" for both, giving an empty style attribute and no img tag. A subclass
                // that returns a non-empty image name gets an img element placed before the cell
                // text.
                String imageLink = getImageUrl(i, j);
                // Null cell values appear in the HTML as "null".
                String value = "" + this.getValueAt(i, j);
                String style = getStyle(i, j);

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

    public void copyToAll(String data, int col, int row) {
        // The arguments are (column, row) while setValueAt takes (value, row, column). The same
        // data is written to column col from row row through the last row. The default setValueAt
        // of AbstractTableModel does nothing, so a subclass must override it for this to change
        // anything.
        for (int j = row; j < getRowCount(); j++) {
            setValueAt(data, j, col);
        }
    }

    public String getDataString() {
        List<String> lines = new ArrayList<String>();
        for (int row = 0; row < getRowCount(); row++) {
            StringBuilder buf = new StringBuilder();
            for (int col = 0; col < getColumnCount(); col++) {
                // Each cell is followed by a tab, the last one included. The per-row strings are
                // then joined by CommonDataUtils.
                buf.append(getValueAt(row, col)).append("\t");
            }
            lines.add(buf.toString());
        }
        return CommonDataUtils.listToLineSeperatedString(lines);
    }

    public SimpleSearchOperation getSearchAutoComplete(int row, int column) {
        return null;
    }

    private boolean ignoreIconRendering;

    public void refreshObject(T t) {

    }

    public boolean hasMoreData() {
        return false;
    }

    @Override
    public void setBlockedItems(List<T> items) {

    }

    private String tableReportSummary;

    @Override
    public String getTableReportSummary() {
        // Both null and "" fall back to the fixed sentence. Any other text, even whitespace, is
        // returned unchanged.
        if (tableReportSummary == null || tableReportSummary.equalsIgnoreCase("")) {
            return "Table Showing Data Of Records";
        } else {
            return tableReportSummary;
        }
    }

    public void setTableReportSummary(String tableReportSummary) {
        this.tableReportSummary = tableReportSummary;
    }

    public List<T> getCurrentItemList() {
        return new ArrayList();
    }

    // Three comma-separated widths derived from the rendered width of the column header text.
    protected String getColumnDimensions(int column) {
        String text = getColumnName(column);
        AffineTransform affinetransform = new AffineTransform();
        FontRenderContext frc
                = new FontRenderContext(affinetransform, true, true);
        Font font = new Font("Segoe UI", Font.BOLD, 13);

        // The cast drops the fraction of the measured width. A header measuring 40.7 gives 40 and
        // the result "80,80,120": twice, twice and three times the width.
        int textwidth = (int) (font.getStringBounds(text, frc).getWidth());
        return "" + (textwidth + textwidth) + "," + (textwidth + textwidth) + "," + (textwidth + 2 * textwidth) + "";

    }

    /**
     * A column model that resets each column's minimum and maximum width from the header
     * measurement whenever getColumn is called, so the limits are applied again on every lookup
     * rather than once.
     */
    private final class ControlColumnModel extends DefaultTableColumnModel {

        private JTable table;
        private boolean autoResizeMode;
        /**
         * Maps each column index to its preferred width, the second of the three measured values.
         */
        private Map<Integer, Integer> colMappings;

        /**
         * Starts with no columns. getColumnModel returns this form, so the caller must add the
         * columns.
         */
        private ControlColumnModel() {
        }

        private ControlColumnModel(JTable table) {
            this.table = table;
            int totalCols = table.getColumnCount();
            autoResizeMode = true;
            colMappings = new HashMap();
            for (int i = 0; i < totalCols; i++) {
                // The TableColumn objects are taken from the table's current column model, so the
                // table must already have its columns. The getColumn call that follows is kept
                // only for its side effect of setting that column's width limits.
                addColumn(table.getColumnModel().getColumn(i));
                getColumn(i);
                String columnWidth = getColumnDimensions(i);
                String[] widths = columnWidth.split(",");
                int minWidth = 25;
                int preferredWidth = 50;
                int maxWidth = 75;
                if (widths.length == 3) {
                    try {
                        minWidth = Integer.parseInt(widths[0]);
                    } catch (Exception ex) {
                    }
                    try {
                        preferredWidth = Integer.parseInt(widths[1]);
                    } catch (Exception ex) {
                    }
                    try {
                        maxWidth = Integer.parseInt(widths[2]);
                    } catch (Exception ex) {
                    }
                }
                // For a header measuring 40 this stores 80 under index i.
                colMappings.put(i, preferredWidth);

            }

        }

        @Override
        public TableColumn getColumn(int columnIndex) {
            TableColumn tc = super.getColumn(columnIndex);
            tc.setResizable(true);
            String columnWidth = getColumnDimensions(columnIndex);
            // getColumnDimensions always builds a three-part string here, so the parsed values,
            // not the 25/50/75 defaults, normally apply.
            if (columnWidth == null) {
                return tc;
            }
            String[] widths = columnWidth.split(",");
            int minWidth = 25;
            int preferredWidth = 50;
            int maxWidth = 75;
            if (widths.length == 3) {
                try {
                    minWidth = Integer.parseInt(widths[0]);
                } catch (Exception ex) {
                }
                try {
                    preferredWidth = Integer.parseInt(widths[1]);
                } catch (Exception ex) {
                }
                try {
                    maxWidth = Integer.parseInt(widths[2]);
                } catch (Exception ex) {
                }
            }
            // The minimum is set to the preferred value and the maximum to the third value plus
            // the first. For a 40-wide header, with "80,80,120", the column gets minimum 80 and
            // maximum 200.
            tc.setMinWidth(preferredWidth);
            tc.setMaxWidth(maxWidth + minWidth);
            return tc;
        }

    }

    private boolean printingState;

    public boolean isPrintingState() {
        return printingState;
    }

    public void setPrintingState(boolean printingState) {
        this.printingState = printingState;
    }

    /**
     * Returns preferred widths scaled so they share totalWidth in proportion. Preferred widths 80
     * and 120 with totalWidth 500 give a scale of 2.5 and the result "200,300". Each width is
     * truncated to int, so the sum can fall short of totalWidth.
     */
    public String scaleDimensionsTo(double totalWidth) {
        StringBuilder buf = new StringBuilder();
        List<Double> colDoubles = new ArrayList();
        for (int i = 0; i < this.getColumnCount(); i++) {
          String colDims = getColumnDimensions(i);
          String[] dims = colDims.split(",");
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
        // With no columns the buffer is empty and deleteCharAt(-1) throws
        // StringIndexOutOfBoundsException, so at least one column is required.
        buf.deleteCharAt(buf.length() - 1);
        return buf.toString();
    }

    @Override
    public List<String> getRowItemsAsMadexString() {
        int rowCount = getRowCount();
        List tableRows = new LinkedList();
        for (int i = 0; i < rowCount; i++) {
            int cols = getColumnCount();
            // Each row becomes one MadexSeq sized to the column count. Cells are added in column
            // order, with null written as "null".
            MadexSeq seq = new MadexSeq(cols);
            for (int j = 0; j < cols; j++) {
                String value = ("" + getValueAt(i, j));
                seq.add(value);
            }
            tableRows.add(seq.toString());
        }
        return tableRows;
    }

    @Override
    public String getTableHeaderMadexString() {
        int cols = getColumnCount();
        // The header uses the same sequence encoding as the rows, so header and row strings line
        // up column by column.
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

    @Override
    public void fireTableRowsDeleted(int firstRow, int lastRow) {
        super.fireTableRowsDeleted(firstRow, lastRow);
    }

    @Override
    public abstract int getColumnCount();

    @Override
    public abstract Object getValueAt(int rowIndex, int columnIndex);

    public Object getExcelValueAt(int row, int column) {
        return getValueAt(row, column);
    }

    public enum CellType {

        TEXT, NUMBER, MONEY, DATE, DECIMAL;
    }

    public CellType getCellType(int row, int col) {
        return CellType.TEXT;
    }

    @Override
    public abstract Class<?> getColumnClass(int columnIndex);

    @Override
    public abstract String getColumnName(int columnIndex);

    public String getJSONColumnKey(int column) {
        return CommonDataUtils.removeSpaces(getColumnName(column).toLowerCase());
    }

    @Override
    public abstract boolean isCellEditable(int rowIndex, int columnIndex);

    public DefaultTableColumnModel getColumnModel() {
        // Each call returns a new, empty column model.
        return new ControlColumnModel();
    }

    public DefaultTableColumnModel getAutoColumnModel(JTable table) {
        // Builds a model from the columns the given table already has and applies the measured
        // width limits to each.
        return new ControlColumnModel(table);
    }

    public void reloadModel() {
    }

    @Override
    public String getEmbedImageCloudURL() {
        return "";
    }

    @Override
    public String getReportAbout() {
        return getTableReportSummary();
    }

    @Override
    public void initializeParams(Map<String, Object> params) {
        // The params map is not read. Only the footer state is reset, so putFooterParameters calls
        // must come after initializeParams for a report to show them.
        hFooterHeaderMap.clear();
        hFooterMap.clear();
    }

    @Override
    public Integer getReportBodyRowCount() {
        return getRowCount();
    }
    /**
     * LinkedHashMap keeps footers in the order their subjects were first added.
     */
    private Map<String, String> hFooterHeaderMap = new LinkedHashMap();
    private Map<String, List<String>> hFooterMap = new LinkedHashMap();

    @Override
    public Map<String, List<String>> getReportFooterBodyMap() {
        return hFooterMap;
    }

    public void putFooterParameters(String subject, String information) {
        // The subject is both key and value. Repeating a subject replaces its list with one new
        // item and keeps its original position.
        hFooterHeaderMap.put(subject, subject);
        List<String> items = new ArrayList();
        items.add(information);
        hFooterMap.put(subject, items);
    }

    public void createCloudImageURL() {

    }

    public Map<String, Long> getPlotPoints() {
        return new HashMap();
    }

    public boolean isChartSupported() {
        // The base getPlotPoints returns a new empty map, so this is false unless a subclass
        // supplies points.
        return !getPlotPoints().isEmpty();
    }

    public void plotTableOn(TablePlotingPanel plotPanel) {

    }

    @Override
    public Map<String, String> getReportFooterHeaderMap() {
        return hFooterHeaderMap;
    }

    @Override
    public Map<Integer, String> getReportBodyHeaderMap() {
        Map<Integer, String> hMap = new HashMap();
        int col = getColumnCount();
        for (int i = 0; i < col; i++) {
            hMap.put(i, this.getColumnName(i));
        }
        return hMap;
    }

    public Object printValueAt(int row, int column) {
        return this.getValueAt(row, column);
    }

    @Override
    public Map<Integer, String> getReportBodyRowMap(int currentRow) {
        Map<Integer, String> hMap = new HashMap();
        int col = getColumnCount();
        for (int i = 0; i < col; i++) {
            // Report cells go through printValueAt, which defaults to getValueAt, so a subclass
            // can give print-only text. Null prints as "null".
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
        // Fixed page size for paged reports. Subclasses override it to change how many body rows
        // each page holds.
        return 42;
    }

    @Override
    public File getModelChartFile() {
        return null;
    }

    // Per-page plot offset with fixed corrections for specific pages.
    @Override
    public int getPagingPlotAdjust(int currentPage) {
        // Each logarithm is truncated on its own. Page 0 gives 57+0+0-1=56. Page 4 gives
        // 57+4+6-1=66, then 75 after +9. Page 15 gives 57+15+11-2=81, then 71 after subtracting
        // 10. The three checks are separate ifs, but no page meets more than one.
        int plot=57+currentPage+(int)(Math.log(currentPage+1)*4)-(int)Math.log(currentPage+3);
        if(currentPage==4){
            plot+=9;
        }if(currentPage==7){
            plot+=4;
        }if(currentPage>14){
            plot-=(currentPage-5);
        }
        return plot;
    }

    @Override
    public int getFirstPageDisplaceShift() {
        return 8;
    }

    public File getReportTemplate() {
        // The relative path resolves against the working directory, and the file is not checked
        // for existence.
        return new File("reports/general_template.hpr");
    }
}
