/*
 * Tests AbstractReportDataManagementTableModel through ItemModel, and the base ContextTableModel
 * through GridModel, which serves fixed cells under the same headings so the two can be compared.
 * The tests cover text, HTML, web and Madex exports, report content and footer parameters, column
 * widths and scaling, number formatting, and row upkeep with its table model events.
 */
package com.daldevex.desktop.tables;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daldevex.desktop.tables.context.TableDataAccessibleContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

import org.junit.jupiter.api.Test;

public class ReportModelTest {

    public record Item(String name, Long price) {
    }

    /**
     * A report model of items, as a caller would write one.
     */
    public static class ItemModel extends AbstractReportDataManagementTableModel<Item> {

        public ItemModel(Item... items) {
            super(Arrays.asList(items));
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public String getColumnName(int column) {
            return column == 0 ? "Name" : "Unit Price";
        }

        @Override
        public Object getValueAt(int row, int column) {
            Item item = loadValueAt(row, column);
            // loadValueAt gives null for a row with no item, such as the summary row, so every
            // column of that row is null.
            return item == null ? null : column == 0 ? item.name() : item.price();
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }

        @Override
        public TableDataAccessibleContext<Item> getRelatedModel() {
            return this;
        }
    }

    /**
     * The base model over fixed cells, with the same headings.
     */
    static class GridModel extends ContextTableModel<Object[]> {

        private final Object[][] cells;

        GridModel(Object[]... cells) {
            this.cells = cells;
        }

        @Override
        public int getRowCount() {
            return cells.length;
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public Object getValueAt(int row, int column) {
            return cells[row][column];
        }

        @Override
        public Class<?> getColumnClass(int column) {
            return Object.class;
        }

        @Override
        public String getColumnName(int column) {
            return column == 0 ? "Name" : "Unit Price";
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    }

    @Test
    public void textExports() {
        ItemModel model = new ItemModel(new Item("Pen", 1500L), new Item("Ink", null));
        // Each cell, heading cells included, is followed by " \t ", each row ends with a newline,
        // one more newline ends the text, and a null price is written as "null".
        String text = "Name \t Unit Price \t \nPen \t 1500 \t \nInk \t null \t \n\n";
        assertEquals(text, model.toString());
        assertEquals(text, new GridModel(new Object[]{"Pen", 1500L}, new Object[]{"Ink", null}).toTabularString());
        // getDataString drops the heading, separates cells by a bare tab and has no newline after
        // the last row.
        assertEquals("Pen\t1500\t\nInk\tnull\t", model.getDataString());
        String html = model.toHTMLString();
        assertTrue(html.contains("<tr><th scope=\"col\">Name</th><th scope=\"col\">Unit Price</th></tr>"));
        assertTrue(html.contains("<tr><td style=\"\">Pen</td><td style=\"\">1500</td></tr>"));
    }

    @Test
    public void webTable() {
        ItemModel model = new ItemModel(new Item("", null));
        assertEquals(Map.of(0, "Name", 1, "Unit Price"), model.getWebDataHeading());
        assertEquals(List.of(List.of("", "N/A")), model.getWebDataTable().get("data"));
        GridModel grid = new GridModel(new Object[]{" ", 5L}, new Object[]{"Ink", null});
        // In GridModel's web table a blank name " " becomes "#", 5L becomes "5" and a null becomes
        // "N/A".
        assertEquals(List.of(List.of("#", "5"), List.of("Ink", "N/A")), grid.getWebDataTable().get("data"));
    }

    @Test
    public void madexExport() {
        ItemModel model = new ItemModel(new Item("Pen|Red", 1500L), new Item("Ink", 20L));
        assertEquals("Name|Unit Price", model.getTableHeaderMadexString());
        // Cells are joined by "|", and a "|" inside a value is escaped with a backslash.
        assertEquals(List.of("Pen\\|Red|1500", "Ink|20"), model.getRowItemsAsMadexString());
    }

    @Test
    public void reportContent() {
        // printValueAt is overridden to wrap values in angle brackets, which shows that report
        // body rows come from printValueAt rather than getValueAt.
        ItemModel model = new ItemModel(new Item("Pen", 1500L)) {
            @Override
            public Object printValueAt(int row, int column) {
                return "<" + getValueAt(row, column) + ">";
            }
        };
        assertEquals("Document", model.getReportTitle());
        // Until a summary is set, getReportAbout returns this default; afterwards it returns the
        // summary.
        assertEquals("Table Showing Data Of Records", model.getReportAbout());
        model.setTableReportSummary("Stock");
        assertEquals("Stock", model.getReportAbout());
        assertEquals(1, model.getReportBodyRowCount());
        assertEquals(Map.of(0, "Name", 1, "Unit Price"), model.getReportBodyHeaderMap());
        assertEquals(Map.of(0, "<Pen>", 1, "<1500>"), model.getReportBodyRowMap(0));
        model.putFooterParameters("Total", "1500");
        model.putFooterParameters("Clerk", "Ann");
        // Putting Total again keeps its first position and replaces its values, so the footer body
        // holds only 1700.
        model.putFooterParameters("Total", "1700");
        assertEquals(List.of("Total", "Clerk"), new ArrayList<>(model.getReportFooterHeaderMap().keySet()));
        assertEquals(List.of("1700"), model.getReportFooterBodyMap().get("Total"));
        model.initializeParams(Map.of());
        assertTrue(model.getReportFooterHeaderMap().isEmpty() && model.getReportFooterBodyMap().isEmpty());
        // The expected offsets are 56, 75 and 71 for pages 0, 4 and 15, with 42 rows per page.
        assertEquals(List.of(56, 75, 71), List.of(model.getPagingPlotAdjust(0), model.getPagingPlotAdjust(4), model.getPagingPlotAdjust(15)));
        assertEquals(42, model.getTotalRowsPerPage());
    }

    @Test
    public void columnSizing() {
        ItemModel model = new ItemModel(new Item("Pen", 1500L));
        JTable table = new JTable(model);
        DefaultTableColumnModel columns = model.getAutoColumnModel(table);
        assertEquals(2, columns.getColumnCount());
        TableColumn name = columns.getColumn(0);
        TableColumn price = columns.getColumn(1);
        // Name gets a smaller minimum width than Unit Price, and Unit Price's maximum is 2.5 times
        // its minimum, since min * 5 equals max * 2.
        assertTrue(name.getMinWidth() < price.getMinWidth());
        assertEquals(price.getMinWidth() * 5, price.getMaxWidth() * 2);
        // An empty GridModel with the same headings gives Unit Price the same minimum, so this
        // width does not depend on the rows here.
        assertEquals(price.getMinWidth(), new GridModel().getAutoColumnModel(table).getColumn(1).getMinWidth());
        table.setColumnModel(columns);
        assertEquals("Unit Price", table.getColumnName(1));

        JTable empty = new JTable(model, model.getColumnModel());
        empty.createDefaultColumnsFromModel();
        assertEquals(price.getMinWidth(), empty.getColumnModel().getColumn(1).getMinWidth());

        String[] scaled = model.scaleDimensionsTo(1000).split(",");
        int first = Integer.parseInt(scaled[0]);
        int second = Integer.parseInt(scaled[1]);
        // scaleDimensionsTo(1000) returns comma-separated widths that sum to 998 to 1000 and keep
        // the ratio of the minimum widths to within 0.02.
        assertTrue(first + second > 997 && first + second <= 1000);
        assertEquals((double) name.getMinWidth() / price.getMinWidth(), (double) first / second, 0.02);
    }

    @Test
    public void formatting() {
        ItemModel model = new ItemModel(new Item("Pen", 1500L));
        assertEquals("5", model.formatDouble(5.0));
        // Extra digits are cut, not rounded: 2.34567 gives "2.345", where rounding would give
        // "2.346"; a whole number loses its decimals.
        assertEquals("2.345", model.formatDouble(2.34567));
        assertEquals("-1.999", model.formatByDoubleDigit(-1.9999));
        assertEquals("N/A", new GridModel().formatDouble(null));
        assertEquals("1,234,567", model.formatMoney(1234567L));
        assertEquals("3", model.formatValue(3.0));
        assertEquals("2.345", model.formatValue(2.34567));
        // 0.1 + 0.2 is 0.30000000000000004 as a double; makeMorePrecise brings it back to 0.3, and
        // null becomes 0.
        assertEquals(0.3, model.makeMorePrecise(0.1 + 0.2));
        assertEquals(0d, model.makeMorePrecise(null));
        // The JSON key is the heading lower-cased with its space removed.
        assertEquals("unitprice", model.getJSONColumnKey(1));
    }

    @Test
    public void rowUpkeep() {
        Item pen = new Item("Pen", 1500L);
        Item ink = new Item("Ink", 20L);
        Item cap = new Item("Cap", 5L);
        ItemModel model = new ItemModel(ink);
        List<TableModelEvent> events = new ArrayList<>();
        model.addTableModelListener(events::add);
        model.addFirstData(pen);
        model.addLastData(cap);
        // A null item is not added and fires no event, which is why the third event is the
        // deletion.
        model.addLastData(null);
        assertEquals(List.of(pen, ink, cap), model.getDataList());
        model.deleteEntry(ink);
        TableModelEvent deleted = events.get(2);
        assertEquals(List.of(TableModelEvent.DELETE, 1), List.of(deleted.getType(), deleted.getFirstRow()));
        model.appendDataList(List.of(ink, ink, pen));
        // Of ink, ink and pen, one ink is kept, and pen is added again after its earlier copy.
        assertEquals(List.of(pen, cap, ink, pen), model.getDataList());
        model.sort(Comparator.comparing(Item::name));
        assertEquals(List.of(cap, ink, pen, pen), model.getDataList());
        model.setContainSummaryRow(true);
        assertEquals(5, model.getRowCount());
        assertNull(model.getValueAt(4, 0));
        model.setDataList(List.of(ink));
        assertEquals(List.of(ink), model.getDataList());
        model.cleanUp();
        // cleanUp leaves no items, but getRowCount still counts the summary row, giving 1.
        assertEquals(1, model.getRowCount());
    }
}
