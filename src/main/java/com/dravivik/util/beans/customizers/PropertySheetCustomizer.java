/*
 * Shows a bean as a two-column table of property names and values. setBean introspects the bean
 * into a sorted property array, and the table model reads that array. Every value cell calls the
 * getter again through readValue and toDisplayValue. An edit goes through setValueAt, then
 * writeValue, which converts the value, calls the setter, and refreshes the whole table. The
 * JTable subclass picks checkbox or combo editors per row from the property type.
 */
package com.dravivik.util.beans.customizers;

import java.awt.BorderLayout;
import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * A property sheet: a table of the bean's readable properties (name and value). Writable
 * properties of text, number, boolean, enum types, or of a type with a property editor, are
 * edited in place and written to the bean through its setter at once.
 */
public class PropertySheetCustomizer extends JPanel {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(PropertySheetCustomizer.class.getName());

	private Object bean;
	private PropertyDescriptor[] properties = new PropertyDescriptor[0];

	private final PropertyTableModel tableModel = new PropertyTableModel();
	private final JTable table;

	public PropertySheetCustomizer() {
		super(new BorderLayout());
		// A column normally shares one editor. Overriding per cell lets enum rows get a combo of
		// their constants and boolean rows get checkboxes. Primitive booleans count too, because
		// getPropertyType maps boolean to Boolean.
		table = new JTable(tableModel) {
			private static final long serialVersionUID = 1L;

			public TableCellEditor getCellEditor(int row, int column) {
				if (column == 1) {
					Class type = getPropertyType(row);
					if (type != null && type.isEnum()) {
						return new DefaultCellEditor(new JComboBox(type.getEnumConstants()));
					}
					if (type == Boolean.class) {
						return getDefaultEditor(Boolean.class);
					}
				}
				return super.getCellEditor(row, column);
			}

			public TableCellRenderer getCellRenderer(int row, int column) {
				if (column == 1 && getPropertyType(row) == Boolean.class) {
					return getDefaultRenderer(Boolean.class);
				}
				return super.getCellRenderer(row, column);
			}
		};
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Ends an edit when the table loses focus, so a typed value is not left pending in the
		// editor.
		table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		table.getTableHeader().setReorderingAllowed(false);
		add(new JScrollPane(table), BorderLayout.CENTER);
	}

	/**
	 * Shows the properties of the bean; null clears the sheet.
	 */
	public void setBean(Object bean) {
		// The pending edit must be cancelled before the swap. Otherwise it would be committed
		// through setValueAt against the new bean, whose row at that index may be a different
		// property.
		if (table.isEditing()) {
			table.getCellEditor().cancelCellEditing();
		}
		this.bean = bean;
		properties = introspect(bean);
		tableModel.fireTableDataChanged();
	}

	protected PropertyDescriptor[] introspect(Object bean) {
		if (bean == null) {
			return new PropertyDescriptor[0];
		}
		try {
			// Stopping at Object keeps the class property (getClass) out of the sheet.
			BeanInfo info = Introspector.getBeanInfo(bean.getClass(), Object.class);
			PropertyDescriptor[] pds = info.getPropertyDescriptors();
			List list = new ArrayList();
			for (int i = 0; i < pds.length; i++) {
				PropertyDescriptor pd = pds[i];
				// Write-only properties are dropped. So are indexed properties without a plain
				// type, whose type is null, and hidden ones. Every listed row therefore has a
				// getter and a non-null type.
				if (pd.getReadMethod() != null && pd.getPropertyType() != null && !pd.isHidden()) {
					list.add(pd);
				}
			}
			PropertyDescriptor[] result = (PropertyDescriptor[]) list.toArray(new PropertyDescriptor[list.size()]);
			// Sorts by display name, ignoring case, so "name" comes before "Size".
			Arrays.sort(result, new Comparator() {
				public int compare(Object o1, Object o2) {
					return ((PropertyDescriptor) o1).getDisplayName().compareToIgnoreCase(((PropertyDescriptor) o2).getDisplayName());
				}
			});
			return result;
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			return new PropertyDescriptor[0];
		}
	}

	/**
	 * @return the property type, primitives as their wrapper
	 */
	protected Class getPropertyType(int row) {
		// Out-of-range rows return null, so the cell editor and renderer fall back to the JTable
		// defaults.
		if (row < 0 || row >= properties.length) {
			return null;
		}
		Class type = properties[row].getPropertyType();
		// Only boolean is mapped. Other primitives stay primitive and count as text through
		// isPrimitive in isText.
		if (type == boolean.class) {
			return Boolean.class;
		}
		return type;
	}

	protected boolean isEditable(int row) {
		PropertyDescriptor pd = properties[row];
		if (pd.getWriteMethod() == null) {
			return false;
		}
		Class type = getPropertyType(row);
		// type cannot be null here, because introspect keeps only properties with a type. Any one
		// of the four tests is enough to make the cell editable.
		return type == Boolean.class || type.isEnum() || isText(type) || findEditor(type) != null;
	}

	private static boolean isText(Class type) {
		return type == String.class || type.isPrimitive() || type == Integer.class || type == Long.class || type == Double.class
				|| type == Float.class || type == Short.class || type == Byte.class || type == Character.class;
	}

	private static PropertyEditor findEditor(Class type) {
		try {
			// A lookup failure is treated the same as having no editor.
			return PropertyEditorManager.findEditor(type);
		} catch (Exception e) {
			return null;
		}
	}

	protected Object readValue(int row) {
		try {
			Method m = properties[row].getReadMethod();
			// A getter that throws is logged at FINE and shows as an empty cell.
			return m.invoke(bean);
		} catch (Exception e) {
			logger.log(Level.FINE, e.getMessage(), e);
			return null;
		}
	}

	/**
	 * @return the value as text for the sheet
	 */
	protected Object toDisplayValue(int row, Object value) {
		Class type = getPropertyType(row);
		// Values the table shows natively pass through unchanged. Other types are shown as their
		// property editor's text. When there is no editor or no text, the raw value is left to the
		// default renderer.
		if (value == null || type == Boolean.class || type.isEnum() || isText(type)) {
			return value;
		}
		PropertyEditor editor = findEditor(type);
		if (editor != null) {
			editor.setValue(value);
			String text = editor.getAsText();
			if (text != null) {
				return text;
			}
		}
		return value;
	}

	/**
	 * Converts an edited value to the property type.
	 */
	protected Object convert(Class type, Object value) throws Exception {
		// A Boolean from the checkbox or a constant from the enum combo is already the right type.
		// Primitive types never match isInstance, so text for an int goes on to parsing: "  42 "
		// becomes Integer 42.
		if (value == null || type.isInstance(value)) {
			return value;
		}
		String text = value.toString().trim();
		if (type == String.class) {
			return value.toString();
		}
		if (type == int.class || type == Integer.class) {
			return Integer.valueOf(text);
		}
		if (type == long.class || type == Long.class) {
			return Long.valueOf(text);
		}
		if (type == double.class || type == Double.class) {
			return Double.valueOf(text);
		}
		if (type == float.class || type == Float.class) {
			return Float.valueOf(text);
		}
		if (type == short.class || type == Short.class) {
			return Short.valueOf(text);
		}
		if (type == byte.class || type == Byte.class) {
			return Byte.valueOf(text);
		}
		if (type == char.class || type == Character.class) {
			// The text is trimmed first, so a lone space becomes empty and is rejected.
			if (text.length() != 1) {
				throw new IllegalArgumentException("One character expected: " + text);
			}
			return Character.valueOf(text.charAt(0));
		}
		if (type == Boolean.class) {
			// Any text other than "true" (in any case) gives false.
			return Boolean.valueOf(text);
		}
		PropertyEditor editor = findEditor(type);
		if (editor != null) {
			editor.setAsText(text);
			return editor.getValue();
		}
		// Thrown when nothing can convert the value; writeValue catches it.
		throw new IllegalArgumentException("No editor for " + type.getName());
	}

	protected void writeValue(int row, Object value) {
		PropertyDescriptor pd = properties[row];
		try {
			Object converted = convert(pd.getPropertyType(), value);
			// A setter with a primitive parameter cannot take null, for example an empty text that
			// a property editor turned into null. This is reported with the property name.
			if (converted == null && pd.getPropertyType().isPrimitive()) {
				throw new IllegalArgumentException("No value for " + pd.getName());
			}
			pd.getWriteMethod().invoke(bean, converted);
		} catch (Exception e) {
			logger.log(Level.WARNING, "Cannot set " + pd.getName() + ": " + e, e);
			UIManager.getLookAndFeel().provideErrorFeedback(table);
		}
		// a setter may change other properties too
		tableModel.fireTableDataChanged();
	}

	protected class PropertyTableModel extends AbstractTableModel {

		private static final long serialVersionUID = 1L;

		public int getRowCount() {
			return properties.length;
		}

		public int getColumnCount() {
			return 2;
		}

		public String getColumnName(int column) {
			return column == 0 ? "Property" : "Value";
		}

		public Object getValueAt(int row, int column) {
			if (column == 0) {
				return properties[row].getDisplayName();
			}
			// Reading on every call keeps the cells current with the bean, at the cost of one
			// getter call per painted value.
			return toDisplayValue(row, readValue(row));
		}

		public boolean isCellEditable(int row, int column) {
			return column == 1 && isEditable(row);
		}

		public void setValueAt(Object value, int row, int column) {
			// Guards against a row index left over from before properties was replaced.
			if (column == 1 && row < properties.length) {
				writeValue(row, value);
			}
		}

	}

}
