/*
 * Drives a TableContextManager over a four-row JTable by sending synthetic mouse and key events on
 * the Swing event thread, then checks the order of tags recorded in the shared list told.
 * showTable builds the model, a manager subclass whose hooks append to told, and a visible frame
 * before each test. Each test may call listen to add listener callbacks, then sends events through
 * the mouse, click, key and enter helpers and asserts on told or on the manager's state.
 * sortDescending gives both the table and the manager one row sorter, so view rows and model rows
 * differ.
 */
package com.daldevex.desktop.tables.context;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daldevex.desktop.tables.ReportModelTest.Item;
import com.daldevex.desktop.tables.ReportModelTest.ItemModel;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableRowSorter;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class TableContextManagerTest {

    /**
     * These are model rows 0 to 3 in this order; a descending sort on column 0 reverses them,
     * putting Tape (model row 3) at view row 0.
     */
    final Item cap = new Item("Cap", 5L);
    final Item ink = new Item("Ink", 20L);
    final Item pen = new Item("Pen", 1500L);
    final Item tape = new Item("Tape", 300L);
    /**
     * Hooks, listener callbacks and model events all append to this list, so the assertions check
     * both what was reported and in what order.
     */
    final List<String> told = new ArrayList<>();
    ItemModel model;
    JTable table;
    JFrame frame;
    TableContextManager<Item> manager;

    @BeforeEach
    public void showTable() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            model = new ItemModel(cap, ink, pen, tape);
            // DELETE events report their first row; a last row of Integer.MAX_VALUE is how
            // TableModelEvent marks a change to all rows, so that case is tagged "refreshed".
            model.addTableModelListener(e -> told.add(e.getType() == TableModelEvent.DELETE ? "deleted row " + e.getFirstRow()
                    : e.getLastRow() == Integer.MAX_VALUE ? "refreshed" : "updated"));
            table = new JTable(model);
            // Every hook is overridden to record a tag starting with "hook", which keeps hook
            // calls apart from the listener tags added by listen.
            manager = new TableContextManager<>(table, new JPopupMenu(), new JMenuItem()) {
                @Override
                protected void onSelectionMade(Item obj) {
                    told.add("hook selected " + obj.name());
                }

                @Override
                protected void onDoubleClicked(Item obj, int row, int col) {
                    told.add("hook double " + obj.name());
                }

                @Override
                protected void onEnterPressed(Item obj, int row, int col) {
                    told.add("hook enter " + obj.name());
                }

                @Override
                public void onEnterKeyPressed(String typed) {
                    told.add("typed " + typed);
                }

                @Override
                public void deleteSelection(Item object, int row) {
                    told.add("delete " + object.name());
                }

                @Override
                public void onControlDownMouseOverItem(Item item) {
                    told.add("hover " + item.name());
                }
            };
            manager.clearMenu();
            manager.configure();
            frame = new JFrame();
            frame.add(table);
            // The frame must be on screen for the popup that rightClickShowsPopup expects to
            // become visible.
            frame.pack();
            frame.setVisible(true);
        });
    }

    @AfterEach
    public void close() throws Exception {
        // Runs on the event thread so each test's frame is gone before the next test builds its
        // own.
        SwingUtilities.invokeAndWait(frame::dispose);
    }

    /**
     * The event lands 3 pixels inside the top-left of the cell at column 0 of the given view row.
     * For a row past the end, such as 4 in clickSelects, getCellRect puts the point just below the
     * last row, so no row is found there. invokeAndWait returns only after the event has been
     * handled.
     */
    void mouse(int id, int row, int modifiers, int clicks, int button) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            Rectangle cell = table.getCellRect(row, 0, true);
            table.dispatchEvent(new MouseEvent(table, id, System.currentTimeMillis(), modifiers,
                    cell.x + 3, cell.y + 3, clicks, false, button));
        });
    }

    /**
     * A click here is a release followed by a clicked event, with no press.
     */
    void click(int row, int modifiers) throws Exception {
        mouse(MouseEvent.MOUSE_RELEASED, row, modifiers, 1, MouseEvent.BUTTON1);
        mouse(MouseEvent.MOUSE_CLICKED, row, modifiers, 1, MouseEvent.BUTTON1);
    }

    /**
     * The row is selected first, so the key event acts on that view row.
     */
    void key(int id, int row, int code, char typed, int modifiers) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            table.changeSelection(row, 0, false, false);
            table.dispatchEvent(new KeyEvent(table, id, System.currentTimeMillis(), modifiers, code, typed));
        });
    }

    void enter(int row) throws Exception {
        key(KeyEvent.KEY_PRESSED, row, KeyEvent.VK_ENTER, '\n', 0);
    }

    /**
     * Tests that send events before calling this, as doubleClickAndEnter does, see only hook tags.
     */
    void listen() {
        manager.setSelectionListener((item, row, col) -> told.add("selected " + item.name() + " at " + row));
        manager.setTriggerListener(new TableContextTriggerListener<Item>() {
            @Override
            public void onItemDoubleClicked(Item item, int row, int col) {
                told.add("double " + item.name());
            }

            @Override
            public void onEnterPressed(Item item, int row, int col) {
                told.add("enter " + item.name());
            }
        });
        manager.setBlockingListener(new TableDataBlockContextListener<Item>() {
            @Override
            public void onItemBlocked(Item item, List<Item> groupedItems, int row, int col) {
                told.add("blocked " + item.name() + " of " + groupedItems.size());
            }

            @Override
            public void onBlockedItemsCleared(Item item, int row, int col) {
                told.add("unblocked " + item.name());
            }
        });
    }

    /**
     * The manager is handed the same sorter separately from the table.
     */
    void sortDescending() throws Exception {
        TableRowSorter<ItemModel> sorter = new TableRowSorter<>(model);
        sorter.setSortKeys(List.of(new RowSorter.SortKey(0, SortOrder.DESCENDING)));
        SwingUtilities.invokeAndWait(() -> table.setRowSorter(sorter));
        manager.setRowSorter(sorter);
    }

    @Test
    public void clickSelects() throws Exception {
        listen();
        click(1, 0);
        // The listener tag comes before the hook tag.
        assertEquals(List.of("selected Ink at 1", "hook selected Ink"), told);
        told.clear();
        sortDescending();
        click(0, 0);
        // After sorting, view row 0 is reported by its model row, 3.
        assertEquals(List.of("selected Tape at 3", "hook selected Tape"), told);
        mouse(MouseEvent.MOUSE_RELEASED, 4, 0, 1, MouseEvent.BUTTON1);
        mouse(MouseEvent.MOUSE_CLICKED, 4, 0, 2, MouseEvent.BUTTON1);
        // A double-count click below the last row leaves no row selected.
        assertEquals(-1, manager.getRowSelected());
        mouse(MouseEvent.MOUSE_ENTERED, 0, InputEvent.CTRL_DOWN_MASK, 0, MouseEvent.NOBUTTON);
        // Entering a row with Ctrl held groups that row's item.
        assertEquals(List.of(tape), manager.getGroupedItems());
    }

    @Test
    public void sortedTableKeysAndHover() throws Exception {
        listen();
        sortDescending();
        enter(0);
        key(KeyEvent.KEY_RELEASED, 1, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED, 0);
        mouse(MouseEvent.MOUSE_ENTERED, 2, InputEvent.CTRL_DOWN_MASK, 0, MouseEvent.NOBUTTON);
        // Down released with view row 1 selected reports Pen at model row 2. Only the first four
        // tags are checked.
        assertEquals(List.of("enter Tape", "selected Pen at 2", "hook selected Pen", "hover Ink"), told.subList(0, 4));
    }

    @Test
    public void doubleClickAndEnter() throws Exception {
        mouse(MouseEvent.MOUSE_CLICKED, 2, 0, 2, MouseEvent.BUTTON1);
        enter(1);
        listen();
        mouse(MouseEvent.MOUSE_CLICKED, 2, 0, 2, MouseEvent.BUTTON1);
        enter(1);
        // Hooks fire only while no trigger listener is set; after listen, the listener tags take
        // their place.
        assertEquals(List.of("hook double Pen", "hook enter Ink", "double Pen", "enter Ink"), told);
        manager.setBasketMode(true);
        mouse(MouseEvent.MOUSE_CLICKED, 0, 0, 2, MouseEvent.BUTTON1);
        enter(3);
        // In basket mode, both a double-click and Enter add the row's item.
        assertTrue(manager.isInBasket(cap) && manager.isInBasket(tape));
        enter(3);
        // A second Enter on the same row takes the item back out.
        assertFalse(manager.isInBasket(tape));
    }

    @Test
    public void rightClickShowsPopup() throws Exception {
        listen();
        mouse(MouseEvent.MOUSE_RELEASED, 2, InputEvent.BUTTON3_DOWN_MASK, 1, MouseEvent.BUTTON3);
        assertTrue(manager.getNodeContext().isVisible());
        // The popup heading comes from the model for the right-clicked row.
        assertEquals(model.loadContextHeadingFor(2, 0), manager.getNodePointer().getText());
        click(0, InputEvent.CTRL_DOWN_MASK);
        mouse(MouseEvent.MOUSE_RELEASED, 3, InputEvent.BUTTON3_DOWN_MASK, 1, MouseEvent.BUTTON3);
        // With one row Ctrl-selected, right-clicking another row still gives a group heading
        // counting 1.
        assertEquals("Group of 1 Selected Items", manager.getNodePointer().getText());
    }

    @Test
    public void blockedGroupAndKeys() throws Exception {
        listen();
        // Enter is no longer treated as a double-click here, so it handles blocking instead.
        manager.setDisableUseEnterKeyAsDoubleClick(true);
        mouse(MouseEvent.MOUSE_RELEASED, 0, InputEvent.CTRL_DOWN_MASK, 1, MouseEvent.BUTTON1);
        key(KeyEvent.KEY_RELEASED, 1, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED, InputEvent.CTRL_DOWN_MASK);
        enter(2);
        // A Ctrl release on row 0, a Ctrl+Down release on row 1 and Enter on row 2 group rows 0 to
        // 2.
        assertEquals(List.of(cap, ink, pen), manager.getGroupedItems());
        assertTrue(told.contains("blocked Pen of 3"));
        enter(2);
        // A second Enter on the same row clears the block.
        assertTrue(told.contains("unblocked Pen"));
        mouse(MouseEvent.MOUSE_RELEASED, 0, InputEvent.SHIFT_DOWN_MASK, 1, MouseEvent.BUTTON1);
        // A Shift release on row 0 leaves only Ink in the group.
        assertEquals(List.of(ink), manager.getGroupedItems());
        key(KeyEvent.KEY_RELEASED, 1, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED, 0);
        assertFalse(manager.isItemsBlocked());
        told.clear();
        key(KeyEvent.KEY_RELEASED, 3, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED, 0);
        key(KeyEvent.KEY_RELEASED, 0, KeyEvent.VK_F5, KeyEvent.CHAR_UNDEFINED, 0);
        // Delete on view row 3 calls deleteSelection for Tape before the model reports row 3
        // removed; F5 produces a whole-table change.
        assertEquals(List.of("delete Tape", "deleted row 3", "refreshed"), told);
    }

    @Test
    public void typedCharactersReachEnter() throws Exception {
        manager.setDisableUseEnterKeyAsDoubleClick(true);
        key(KeyEvent.KEY_RELEASED, 0, KeyEvent.VK_I, 'i', 0);
        key(KeyEvent.KEY_RELEASED, 0, KeyEvent.VK_N, 'n', 0);
        enter(0);
        enter(0);
        // Typed letters build up until Enter passes them on; the second Enter gets nothing,
        // because the first one emptied the collected text.
        assertEquals(List.of("typed in", "typed "), told);
    }

    @Test
    public void basket() throws Exception {
        listen();
        click(0, InputEvent.CTRL_DOWN_MASK);
        click(2, InputEvent.CTRL_DOWN_MASK);
        manager.addSelectionToBasket(true);
        // The basket is checked both by item and by model row 2.
        assertTrue(manager.isInBasket(cap) && manager.isInBasket(pen) && manager.isInBasket(2));
        // Adding the selection to the basket does not block items.
        assertFalse(manager.isItemsBlocked());
        manager.clearBasket();
        assertFalse(manager.isInBasket(cap));
    }
}
