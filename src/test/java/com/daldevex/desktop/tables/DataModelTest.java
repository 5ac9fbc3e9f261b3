/*
 * Tests AbstractDataManagementTableModel through PartModel, loading rows from a supplied read
 * operation or, when built from Part.class alone, from the H2 table Part reached through a system
 * property. Loads made off the event thread are waited for with await, while loads in printing
 * mode are checked right after construction. Other tests cover reloading by a where condition, the
 * web table, row upkeep, the summary row and a failing operation.
 */
package com.daldevex.desktop.tables;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daldevex.data.operations.data.AbstractReadListOperation;
import com.daldevex.data.operations.data.DefaultListDataOperation;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class DataModelTest {

    /**
     * One row of the table Part.
     */
    public static class Part {

        private Integer id;
        private String name;
        private String note;

        public Part() {
        }

        Part(Integer id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /**
     * A model of parts, as a caller would write one.
     */
    static class PartModel extends AbstractDataManagementTableModel<Part> {

        PartModel() {
            super(Part.class);
        }

        /**
         * The printing flag decides how rows arrive: they are present at once when it is true and
         * only after await when it is false.
         */
        PartModel(AbstractReadListOperation<Part> listOps, boolean printing) {
            super(listOps, printing);
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public String getColumnName(int column) {
            return column == 0 ? "Name" : "Note";
        }

        @Override
        public Object getValueAt(int row, int column) {
            return column == 0 ? get(row).name : get(row).note;
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }

        List<Object> names() {
            return getDataList().stream().map(part -> (Object) part.name).toList();
        }
    }

    @BeforeAll
    public static void createTable() throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after the connection is closed, so
        // models created later can still read the Part rows.
        String url = "jdbc:h2:mem:parts;DB_CLOSE_DELAY=-1";
        System.setProperty("daldevex.data.url", url);
        try (Connection connection = DriverManager.getConnection(url)) {
            connection.createStatement().execute("CREATE TABLE Part (id INT PRIMARY KEY, name VARCHAR(40), note VARCHAR(40))");
            PreparedStatement insert = connection.prepareStatement("INSERT INTO Part VALUES (?, ?, ?)");
            Object[][] rows = {{1, "Bolt", "zinc"}, {2, "Nut", null}, {3, "Washer", "steel"}};
            for (Object[] row : rows) {
                for (int i = 0; i < row.length; i++) {
                    insert.setObject(i + 1, row[i]);
                }
                insert.executeUpdate();
            }
        }
    }

    static void await(BooleanSupplier condition) throws Exception {
        // At most 250 rounds of 20 ms, about five seconds; each invokeAndWait lets event-thread
        // work queued earlier, such as a loader's done step, run before the condition is checked
        // again.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            SwingUtilities.invokeAndWait(() -> { });
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    static AbstractReadListOperation<Part> operationOf(Part... parts) {
        return new AbstractReadListOperation<Part>() {
            @Override
            public List<Part> operate() {
                return List.of(parts);
            }
        };
    }

    @Test
    public void rowsFromReadOperation() throws Exception {
        PartModel loaded = new PartModel(operationOf(new Part(1, "Gear"), new Part(2, "Cog")), false);
        await(() -> loaded.getRowCount() == 2);
        assertEquals(List.of("Gear", "Cog"), loaded.names());
        // With printing true the row is asserted without await, so this load completes within the
        // constructor.
        PartModel printed = new PartModel(operationOf(new Part(3, "Axle")), true);
        assertEquals(List.of("Axle"), printed.names());
    }

    @Test
    public void rowsOfClassFromDatabase() throws Exception {
        PartModel model = new PartModel();
        await(() -> model.getRowCount() == 3);
        Part bolt = model.get(0);
        assertEquals(List.of(1, "Bolt", "zinc"), List.of(bolt.id, bolt.name, bolt.note));
        assertEquals(List.of("Bolt", "Nut", "Washer"), model.names());
    }

    @Test
    public void whereConditionReloads() throws Exception {
        PartModel model = new PartModel();
        await(() -> model.getRowCount() == 3);
        List<Boolean> onEventThread = new CopyOnWriteArrayList<>();
        // Records, for each model event, whether it was delivered on the event thread.
        model.addTableModelListener(e -> onEventThread.add(SwingUtilities.isEventDispatchThread()));
        model.setWhereCondition("note = 'steel'");
        await(() -> model.getRowCount() == 1 && !onEventThread.isEmpty());
        assertEquals(List.of("Washer"), model.names());
        assertTrue(onEventThread.get(0));
    }

    @Test
    public void webTableReloadsFirst() throws Exception {
        PartModel model = new PartModel(new DefaultListDataOperation<>(Part.class), true);
        // The added Part is missing from the expected data because the web table reads the rows
        // again from the operation; Nut's null note is shown as "N/A".
        model.addLastData(new Part(9, "Added"));
        assertEquals(List.of(List.of("Bolt", "zinc"), List.of("Nut", "N/A"), List.of("Washer", "steel")),
                model.getWebDataTable().get("data"));
    }

    @Test
    public void rowUpkeep() throws Exception {
        Part gear = new Part(1, "Gear");
        Part cog = new Part(2, "Cog");
        Part axle = new Part(3, "Axle");
        PartModel model = new PartModel(operationOf(cog), true);
        model.addFirstData(gear);
        model.addLastData(axle);
        assertEquals(List.of("Gear", "Cog", "Axle"), model.names());
        model.deleteEntry(cog);
        // Appending cog, cog, gear after cog was deleted adds one Cog and one Gear: the repeated
        // cog collapses, while gear, already present, is added again.
        model.appendDataList(List.of(cog, cog, gear));
        assertEquals(List.of("Gear", "Axle", "Cog", "Gear"), model.names());
        model.setContainSummaryRow(true);
        // The summary row adds one row to the four items, and loadValueAt gives null for it.
        assertEquals(5, model.getRowCount());
        assertEquals(null, model.loadValueAt(4, 0));
        List<Integer> rowsWhenTold = new CopyOnWriteArrayList<>();
        model.addTableModelListener(e -> rowsWhenTold.add(model.getActualRowCount()));
        model.replaceDataList(List.of(axle, axle));
        // The only notification seen by then reports one actual row, so the two axle entries count
        // as one.
        await(() -> rowsWhenTold.equals(List.of(1)));
        model.cleanUp();
        // cleanUp empties the items, so the actual row count drops to zero.
        assertEquals(0, model.getActualRowCount());
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void failingOperationLeavesModelEmpty() {
        // A raw DefaultListDataOperation over String.class is used; its read is expected to fail,
        // leaving the model with zero rows instead of the constructor throwing.
        PartModel model = new PartModel(new DefaultListDataOperation(String.class), true);
        assertEquals(0, model.getRowCount());
    }
}
