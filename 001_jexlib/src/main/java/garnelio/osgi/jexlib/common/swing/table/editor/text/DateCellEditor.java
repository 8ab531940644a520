/*
 * Edits Date cells with a JCalendar JTextFieldDateEditor that reads and writes dd/MM/yyyy through
 * the mask ##/##/####, showing unfilled digits as underscores. getComponent narrows the inherited
 * component to that editor type, and each edit loads the cell's date into it.
 */
package garnelio.osgi.jexlib.common.swing.table.editor.text;

import com.toedter.calendar.JTextFieldDateEditor;

import garnelio.osgi.jexlib.common.swing.table.editor.AbstractComponentCellEditor;

import java.awt.Component;
import java.util.Date;

import javax.swing.JTable;

public class DateCellEditor extends AbstractComponentCellEditor {

	public DateCellEditor() {
		super(new JTextFieldDateEditor("dd/MM/yyyy", "##/##/####", '_'));
	}

	@Override
	public JTextFieldDateEditor getComponent() {
		return (JTextFieldDateEditor) super.getComponent();
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, final boolean isSelected, final int row, final int column) {
		JTextFieldDateEditor dateEditor = (JTextFieldDateEditor) super.getTableCellEditorComponent(table, value, isSelected, row, column);
		// Always opens on the cell's own value; anything but a date clears the editor.
		dateEditor.setDate(value instanceof Date ? (Date) value : null);
		return dateEditor;
	};
}
