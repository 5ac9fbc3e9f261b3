/*
 * Starts an H2 in-memory database and fills its Book table with three rows, then opens a window on
 * the Swing event thread whose JTable is backed by BookTableModel and wrapped by a
 * TableContextManager. The model is built from Book.class alone and reads its rows through the
 * data URL set as a system property, so main must set that property and insert the rows before
 * show runs. The manager gets its popup entry and its selection, trigger and blocking listeners,
 * each printing what it is told, before configure is called.
 */
package com.daldevex.desktop.tables.example;

import com.daldevex.desktop.tables.AbstractDataManagementTableModel;
import com.daldevex.desktop.tables.context.TableContextManager;
import com.daldevex.desktop.tables.context.TableContextTriggerListener;
import com.daldevex.desktop.tables.context.TableDataBlockContextListener;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Example program: a window with a managed table of the rows of an H2 in-memory table. What the
 * table's listeners are told is printed to standard output.
 */
public class TableExample {

    /**
     * One row of the table Book.
     */
    public static class Book {

        private Integer id;
        private String title;
        private Long price;

        @Override
        public String toString() {
            return "Book " + id + ": " + title + ", " + price;
        }
    }

    /**
     * Reads every row of the table Book.
     */
    static class BookTableModel extends AbstractDataManagementTableModel<Book> {

        /**
         * Listeners print rows through this toString; a row with id 2 prints as "Book 2: Reports
         * by Hand, 1250000".
         */
        BookTableModel() {
            super(Book.class);
        }

        @Override
        public int getColumnCount() {
            return 3;
        }

        @Override
        public String getColumnName(int column) {
            // The index stays within 0..2 because getColumnCount returns 3; any larger index would
            // throw ArrayIndexOutOfBoundsException.
            return new String[]{"Id", "Title", "Price"}[column];
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            Book book = get(rowIndex);
            // Any column other than 0 and 1 shows the price through formatMoney.
            return columnIndex == 0 ? book.id : columnIndex == 1 ? book.title : formatMoney(book.price);
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }
    }

    public static void main(String[] args) throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after the connection below is
        // closed; without it the rows would be gone before the model reads them.
        String url = "jdbc:h2:mem:example;DB_CLOSE_DELAY=-1";
        System.setProperty("daldevex.data.url", url);
        try (Connection connection = DriverManager.getConnection(url)) {
            connection.createStatement().execute("CREATE TABLE Book (id INT PRIMARY KEY, title VARCHAR(80), price BIGINT)");
            PreparedStatement insert = connection.prepareStatement("INSERT INTO Book VALUES (?, ?, ?)");
            Object[][] books = {{1, "Swing Tables", 2500L}, {2, "Reports by Hand", 1250000L}, {3, "Data at Rest", 980L}};
            for (Object[] book : books) {
                for (int i = 0; i < book.length; i++) {
                    // JDBC parameters are numbered from 1, so element i goes to parameter i + 1.
                    insert.setObject(i + 1, book[i]);
                }
                insert.executeUpdate();
            }
        }
        SwingUtilities.invokeLater(TableExample::show);
    }

    private static void show() {
        JTable table = new JTable(new BookTableModel());
        TableContextManager<Book> manager = new TableContextManager<>(table, new JPopupMenu(), new JMenuItem());
        // clearMenu runs before the Open entry is added, so it cannot remove that entry.
        manager.clearMenu();
        manager.getNodeContext().add(new JMenuItem("Open"));
        manager.setSelectionListener((item, row, col) -> System.out.println("Selected " + item));
        manager.setTriggerListener(new TableContextTriggerListener<Book>() {
            @Override
            public void onItemDoubleClicked(Book item, int row, int col) {
                System.out.println("Double clicked " + item);
            }

            @Override
            public void onEnterPressed(Book item, int row, int col) {
                System.out.println("Enter on " + item);
            }
        });
        manager.setBlockingListener(new TableDataBlockContextListener<Book>() {
            @Override
            public void onItemBlocked(Book item, List<Book> groupedItems, int row, int col) {
                System.out.println("Blocked " + item + ", group of " + groupedItems.size());
            }

            @Override
            public void onBlockedItemsCleared(Book item, int row, int col) {
                System.out.println("Unblocked " + item);
            }
        });
        // configure is called only after the menu entry and all three listeners are in place.
        manager.configure();
        JFrame frame = new JFrame("Books");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.add(new JScrollPane(table));
        frame.setSize(480, 200);
        frame.setVisible(true);
    }
}
