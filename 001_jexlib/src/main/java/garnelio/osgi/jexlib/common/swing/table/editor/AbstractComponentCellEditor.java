/*
 * Base for the table cell editors. Each constructor hands its component to DefaultCellEditor and
 * sets editing to start on a double click. Each time a cell is edited, the component takes the
 * table's background.
 */
package garnelio.osgi.jexlib.common.swing.table.editor;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;

public class AbstractComponentCellEditor extends DefaultCellEditor {

	public AbstractComponentCellEditor(JCheckBox checkBox) {
		super(checkBox);
		setClickCountToStart(2);
	}

	public AbstractComponentCellEditor(JComboBox comboBox) {
		super(comboBox);
		setClickCountToStart(2);
	}

	public AbstractComponentCellEditor(JTextField textField) {
		super(textField);
		setClickCountToStart(2);
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		Component editorComponent = super.getTableCellEditorComponent(table, value, isSelected, row, column);
		// This runs after the superclass has loaded the value, on every edit, so the component
		// follows the table's current background.
		editorComponent.setBackground(table.getBackground());
		return editorComponent;
	}

}
