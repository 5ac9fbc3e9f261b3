/*
 * Shows a list of beans as a Swing table whose columns are the bean class's fields marked with
 * TableColumnName. The constructor collects those fields and stores one converter per field in a
 * static map shared by every instance. Cell reads and writes call the bean's getX or setX accessor
 * by reflection and pass the value through that field's converter. When ignoreNumbering is false,
 * column 0 holds a serial number and each field column moves one place right. The row methods
 * change the backing list and then fire the matching insert or data-changed event.
 */
package com.daldevex.desktop.tables;

import com.daldevex.desktop.tables.context.TableDataAccessibleContext;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

public class DisplayableBeanTableModel<T> extends ContextTableModel<T> implements TableDataAccessibleContext<T> {
	/**
	 * Backing rows in display order; getAllItems hands out this same list, so changes made through
	 * it fire no table events.
	 */
	private LinkedList<T> identities = new LinkedList<T>();
	private boolean reportingMode;
	/**
	 * True by default, so field i is column i; when false, field i is column i+1. The column count
	 * and index mapping read this flag on every call.
	 */
	private boolean ignoreNumbering=true;
	/**
	 * Annotated fields in getDeclaredFields order; empty when the class is null or construction
	 * throws.
	 */
	private Field[] fields;

	public DisplayableBeanTableModel(List<T> initItem) {
		// The class of the first item decides the columns, so an empty list gives a table with no
		// columns.
		this((Class<T>) (initItem.isEmpty() ? null : initItem.get(0).getClass()));
		identities.addAll(initItem);
	}

	public boolean isIgnoreNumbering() {
		return ignoreNumbering;
	}

	public void setIgnoreNumbering(boolean ignoreNumbering) {
		this.ignoreNumbering = ignoreNumbering;
	}

	public boolean isReportingMode() {
		return reportingMode;
	}

	public void setReportingMode(boolean reportingMode) {
		this.reportingMode = reportingMode;
	}

	public void addBeanTypeConverter(BeanTypeConverter converter) {
		SimpleDisplayableTypeConverter.get(converter);
	}

	public DisplayableBeanTableModel(T initItem) {
		this((Class<T>) initItem.getClass());
		identities.add(initItem);
	}

	public DisplayableBeanTableModel(Class<T> clazz) {
		if (clazz == null) {
			fields = new Field[0];
			return;// it's allowed
		}
		try {
			SimpleDisplayableTypeConverter.get(new MoneyBeanTypeConverter());
			SimpleDisplayableTypeConverter.get(new DateBeanTypeConverter());
			Field[] declaredFields = clazz.getDeclaredFields();
			List<Field> columnFields = new ArrayList<Field>();
			for (int index = 0; index < declaredFields.length; index++) {
				Field field = declaredFields[index];
				TableColumnName annotation = field
						.getAnnotation(TableColumnName.class);
				if (annotation != null) {
					columnFields.add(field);

					// Each annotation names a converter class, built with its no-argument
					// constructor; if building any of them throws, the catch below leaves the
					// model with no columns.
					BeanTypeConverter converter = annotation.converter().newInstance();
					INSTANCES.put(field, converter);
				}

			}
			fields = columnFields.toArray(new Field[0]);
		} catch (Exception exception) {
			fields = new Field[0];// it's allowed
		}
	}

	public void addLineItem(T nItem) {
		identities.add(nItem);
		// After the add, the new row's index is size minus one.
		fireTableRowsInserted(identities.size() - 1, identities.size() - 1);
	}

	public void addItemFromTop(T nItem) {
		identities.addFirst(nItem);
		fireTableRowsInserted(0, 0);
	}

	public void allAllItems(List<T> nItem) {
		identities.addAll(nItem);
		// Example: with 3 rows, adding 2 fires an insert for rows 3 through 4.
		fireTableRowsInserted(identities.size() - nItem.size(),
				identities.size() - 1);
	}

	public void refreshItems(List<T> nItem) {
		identities.clear();
		identities.addAll(nItem);
		fireTableDataChanged();
	}

	@Override
	public int getRowCount() {
		return identities.size();
	}


	public List<T> getAllItems() {
		return identities;
	}


	private static final class DisplayableBeanColumnModel extends
			DefaultTableColumnModel {
		private Field[] fields;
		private boolean ignoreNumbering;
		public DisplayableBeanColumnModel(Field[] fields, boolean ignoreNumbering) {
			this.fields = fields;
			this.ignoreNumbering=ignoreNumbering;
		}

		@Override
		public TableColumn getColumn(int columnIndex) {
			TableColumn tc = super.getColumn(columnIndex);
			if(!ignoreNumbering&&columnIndex==0)
			{
				// The serial-number column gets a narrow, bounded width of its own.
				tc.setMinWidth(32);
				tc.setMaxWidth(50);
				tc.setPreferredWidth(46);
				return tc;//width of the column number.
			}
			Field field = fields[ignoreNumbering?columnIndex:columnIndex-1];
			TableColumnName annotation = field
					.getAnnotation(TableColumnName.class);
			if (annotation != null) {
				// Wide columns may flex: wordLength 150 gives min 130, max 200 and preferred 150;
				// at 100 or less the width is fixed exactly.
				if (annotation.wordLength() > 100) {
					tc.setMinWidth(annotation.wordLength() - 20);
					tc.setMaxWidth(annotation.wordLength() + 50);
					tc.setPreferredWidth(annotation.wordLength());
				} else {
					tc.setMinWidth(annotation.wordLength());
					tc.setMaxWidth(annotation.wordLength());
					tc.setPreferredWidth(annotation.wordLength());
				}
			}
			return tc;
		}

	}
	
	private static final Map<Field, BeanTypeConverter> INSTANCES = new HashMap<Field, BeanTypeConverter>();
	
	@Override
	public String loadContextHeadingFor(int rowIndex, int columnIndex) {
		if(!ignoreNumbering&&columnIndex==0)
			return "";
		Field field = fields[ignoreNumbering?columnIndex:columnIndex-1];
		TableColumnName annotation = field
				.getAnnotation(TableColumnName.class);
		if (annotation != null) {
			return annotation.value();
		}
		return "";
		
	
	}
	@Override
	public T loadValueAt(int rowIndex, int columnIndex) {
		// The whole bean is returned whatever the column.
		return identities.get(rowIndex);
	}

	@Override
	public int getColumnCount() {
		return ignoreNumbering?fields.length:fields.length + 1;
	}

	@Override
	public DefaultTableColumnModel getColumnModel() {

		// A new column model is built on each call, using the fields and flag as they are at that
		// moment.
		return new DisplayableBeanColumnModel(fields,ignoreNumbering);
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		if(!ignoreNumbering&&columnIndex==0)
			return;
		Object item = identities.get(rowIndex);
		final Field field = fields[ignoreNumbering?columnIndex:columnIndex-1];
		try {

			BeanTypeConverter beanType = INSTANCES.get(field);
			// A null from the converter leaves the bean unchanged.
			Object converted = beanType.convertForStorage(aValue);
			if (converted != null) {
				// Field "amount" of type T resolves to a public setAmount(T); if no such method
				// exists, getMethod throws and the exception is printed below.
				Method method = item
						.getClass()
						.getMethod(
								"set"
										+ field.getName().substring(0, 1)
												.toUpperCase()
										+ field.getName().substring(1),
								field.getType());

				if (method != null) {
					method.setAccessible(true);
					method.invoke(item, converted);
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();

		}

	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		if(!ignoreNumbering&&columnIndex==0)
			return String.valueOf(rowIndex+1);
		Object item = identities.get(rowIndex);
		Field field = fields[ignoreNumbering?columnIndex:columnIndex-1];
		BeanTypeConverter beanType = INSTANCES.get(field);

		try {
			Method method = item
					.getClass()
					.getMethod(
							"get"
									+ field.getName().substring(0, 1)
											.toUpperCase()
									+ field.getName().substring(1));
			if (method == null)
				return null;
			method.setAccessible(true);
			Object value = method.invoke(item);
			// A null property shows the converter's input hint for the field type instead of a
			// value.
			if (value == null)
				return beanType.tipsForInput(field.getType());
			return beanType.convertForDisplay(value);

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		if(!ignoreNumbering&&columnIndex==0)
			return String.class;
		BeanTypeConverter beanType = INSTANCES
				.get(fields[ignoreNumbering?columnIndex:columnIndex-1]);
		// Field columns take their class from the field's converter, not from the field's declared
		// type.
		return beanType.getDisplayClass();
	}

	@Override
	public String getColumnName(int columnIndex) {
		if(!ignoreNumbering&&columnIndex==0)
			return "S/N";
		Field field = fields[ignoreNumbering?columnIndex:columnIndex-1];
		TableColumnName annotation = field
				.getAnnotation(TableColumnName.class);
		if (annotation != null) {
			return annotation.value();
		}
		return "";
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Reporting mode makes every cell read-only, before the annotation is checked.
		if (isReportingMode()) {
			return false;
		}
		if(!ignoreNumbering&&columnIndex==0)
			return false;
		Field field = fields[ignoreNumbering?columnIndex:columnIndex-1];
		TableColumnName annotation = field
				.getAnnotation(TableColumnName.class);
		if (annotation != null) {
			return annotation.editable();
		}
		return false;
	}

}
