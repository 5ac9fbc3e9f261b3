/*
 * Tests DisplayableBeanTableModel and HTMLDisplayBean over Order, whose three annotated fields
 * become columns while the unannotated internal field does not. The tests check headings, cell
 * text through the money and date converters, column widths from wordLength, edits written back
 * into the bean, row insertion order, and HTML labels built from the same annotations.
 */
package com.daldevex.desktop.tables;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daldevex.desktop.tables.context.TableContextManager;
import com.daldevex.desktop.tables.display.HTMLDisplayBean;

import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

import org.junit.jupiter.api.Test;

public class BeanTableTest {

    public static class Order {

        @TableColumnName(value = "Customer", wordLength = 150, editable = true)
        private String customer;
        @TableColumnName(value = "Amount", converter = MoneyBeanTypeConverter.class, wordLength = 80, editable = true)
        private Long amount;
        /**
         * Due keeps the default editable = false, and Order gives it no setter.
         */
        @TableColumnName(value = "Due", converter = DateBeanTypeConverter.class)
        private Date due;
        private String internal = "hidden";

        public Order(String customer, Long amount, Date due) {
            this.customer = customer;
            this.amount = amount;
            this.due = due;
        }

        public String getCustomer() {
            return customer;
        }

        public void setCustomer(String customer) {
            this.customer = customer;
        }

        public Long getAmount() {
            return amount;
        }

        public void setAmount(Long amount) {
            this.amount = amount;
        }

        public Date getDue() {
            return due;
        }
    }

    /**
     * The Calendar month argument is zero-based, which is why the expected display text has 03 in
     * the month field.
     */
    static final Date DUE = new GregorianCalendar(2026, 2, 5).getTime();

    @Test
    public void showsOneBeanARow() {
        Order ann = new Order("Ann", 1250L, DUE);
        DisplayableBeanTableModel<Order> model = new DisplayableBeanTableModel<>(List.of(ann, new Order("Bob", null, null)));
        assertEquals(3, model.getColumnCount());
        assertEquals(List.of("Customer", "Amount", "Due"), List.of(model.getColumnName(0), model.getColumnName(1), model.getColumnName(2)));
        assertEquals(List.of("Ann", "1,250", "05/03/2026"), List.of(model.getValueAt(0, 0), model.getValueAt(0, 1), model.getValueAt(0, 2)));
        // Bob's null amount and null due show each converter's tipsForInput text, "0" and the date
        // pattern, instead of a converted value.
        assertEquals(List.of("0", "dd/MM/yyyy"), List.of(model.getValueAt(1, 1), model.getValueAt(1, 2)));
        assertEquals("Due", model.loadContextHeadingFor(0, 2));

        JTable table = new JTable(model, model.getColumnModel());
        table.createDefaultColumnsFromModel();
        TableColumn customer = table.getColumnModel().getColumn(0);
        TableColumn amount = table.getColumnModel().getColumn(1);
        // For Customer, with wordLength 150, the expected minimum, preferred and maximum widths
        // are 130, 150 and 200, while Amount's 80 is used for all three.
        assertEquals(List.of(130, 150, 200), List.of(customer.getMinWidth(), customer.getPreferredWidth(), customer.getMaxWidth()));
        assertEquals(List.of(80, 80, 80), List.of(amount.getMinWidth(), amount.getPreferredWidth(), amount.getMaxWidth()));
        // Customer uses the default converter, whose display class is Object, and Amount uses the
        // money converter, whose display class is String.
        assertEquals(List.of(Object.class, String.class), List.of(model.getColumnClass(0), model.getColumnClass(1)));
        TableContextManager<Order> manager = new TableContextManager<>(table, new JPopupMenu(), new JMenuItem());
        manager.configure();
        // A left-button release at y = 2 * rowHeight + 3 falls in row index 2, below the two rows,
        // so no row is hit and the manager holds no present object.
        table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, 0, 0, 5, table.getRowHeight() * 2 + 3, 1, false, MouseEvent.BUTTON1));
        assertNull(manager.getPresentObject());

        // Turning numbering on puts an S/N column first and shifts the bean columns right by one,
        // so Due moves from index 2 to 3.
        model.setIgnoreNumbering(false);
        assertEquals(4, model.getColumnCount());
        assertEquals(List.of("S/N", "Customer"), List.of(model.getColumnName(0), model.getColumnName(1)));
        assertEquals(List.of("1", "2", "Ann"), List.of(model.getValueAt(0, 0), model.getValueAt(1, 0), model.getValueAt(0, 1)));
        assertEquals("Due", model.getColumnName(3));
    }

    @Test
    public void editsThroughSetters() {
        Order ann = new Order("Ann", 1250L, DUE);
        DisplayableBeanTableModel<Order> model = new DisplayableBeanTableModel<>(ann);
        // "1,500" passes through MoneyBeanTypeConverter, which strips the comma and stores 1500L
        // in the bean.
        model.setValueAt("1,500", 0, 1);
        model.setValueAt("Annie", 0, 0);
        assertEquals(List.of("Annie", 1500L), List.of(ann.getCustomer(), ann.getAmount()));
        // "lots" fails Long parsing, so the converter returns null and the amount keeps 1500L.
        model.setValueAt("lots", 0, 1);
        assertEquals(1500L, ann.getAmount());
        assertTrue(model.isCellEditable(0, 1));
        assertFalse(model.isCellEditable(0, 2));
        // Reporting mode turns off editing even for a column annotated editable.
        model.setReportingMode(true);
        assertFalse(model.isCellEditable(0, 0));
    }

    @Test
    public void rowsChange() {
        Order ann = new Order("Ann", 1L, DUE);
        Order bob = new Order("Bob", 2L, DUE);
        Order cid = new Order("Cid", 3L, DUE);
        DisplayableBeanTableModel<Order> model = new DisplayableBeanTableModel<>(Order.class);
        model.addLineItem(bob);
        // addLineItem appends and addItemFromTop prepends; allAllItems appends its whole list,
        // keeping both cid entries.
        model.addItemFromTop(ann);
        model.allAllItems(List.of(cid, cid));
        assertEquals(List.of(ann, bob, cid, cid), model.getAllItems());
        assertEquals(4, model.getRowCount());
        // refreshItems replaces all rows, so Bob becomes row 0 of a single-row model.
        model.refreshItems(List.of(bob));
        assertEquals("Bob", model.getValueAt(0, 0));
        assertEquals(1, model.getRowCount());
    }

    @Test
    public void htmlLabel() {
        HTMLDisplayBean<Order> bean = new HTMLDisplayBean<>(new Order("Ann", 1250L, DUE), Order.class);
        // A LinkedHashMap keeps insertion order, which the expected strings depend on; its entries
        // follow the three bean fields.
        Map<String, String> extra = new LinkedHashMap<>();
        extra.put("Status", "Paid");
        assertEquals("<html><p>\n<strong>Customer</strong>: <span>Ann</span><br/><strong>Amount</strong>: <span>1,250</span><br/>"
                + "<strong>Due</strong>: <span>05/03/2026</span><br/><strong>Status</strong>: <span>Paid</span><br/></p></html>",
                bean.getViewString(extra));
        String listed = bean.getListedString(extra);
        assertTrue(listed.contains("<li style=\"padding:3px;\"><strong>Amount</strong>: <span>1,250</span></li>"));
        assertTrue(listed.endsWith("<strong>Status</strong>: <span>Paid</span></li> </ul></p></html>"));
    }
}
