/*
 * Stand-in for the maker's data library class of this name, which is not to be had: a small
 * working replacement with only the members the tables library calls. The JDBC URL, user and
 * password come from the system properties daldevex.data.url, daldevex.data.user and
 * daldevex.data.password; the JDBC driver is the caller's.
 */
package com.daldevex.data.operations.data;

import com.daldevex.data.operations.Global;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads every row of the table named after the class, one new bean a row, each declared field
 * filled from the column of the same name, case aside.
 *
 * @param <T> the bean class
 */
public class DefaultListDataOperation<T> extends AbstractReadListOperation<T> {

    private final Class<T> type;

    public DefaultListDataOperation(Class<T> type) {
        this.type = type;
    }

    @Override
    public List<T> operate() {
        List<T> rows = new ArrayList<>();
        // The condition is the caller's SQL and is used as given.
        String sql = "SELECT * FROM " + type.getSimpleName()
                + (whereCondition == null || whereCondition.trim().isEmpty() ? "" : " WHERE " + whereCondition);
        try (Connection connection = DriverManager.getConnection(System.getProperty("daldevex.data.url"),
                System.getProperty("daldevex.data.user", ""), System.getProperty("daldevex.data.password", ""));
                Statement statement = connection.createStatement();
                ResultSet result = statement.executeQuery(sql)) {
            ResultSetMetaData meta = result.getMetaData();
            Field[] fields = type.getDeclaredFields();
            while (result.next()) {
                T row = type.getDeclaredConstructor().newInstance();
                for (int column = 1; column <= meta.getColumnCount(); column++) {
                    for (Field field : fields) {
                        if (field.getName().equalsIgnoreCase(meta.getColumnLabel(column))) {
                            field.setAccessible(true);
                            field.set(row, result.getObject(column, field.getType()));
                        }
                    }
                }
                rows.add(row);
            }
        } catch (Exception e) {
            Global.log(this, e);
            return new ArrayList<>();
        }
        return rows;
    }
}
