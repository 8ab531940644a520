/*
 * Column header that places an editable text field above one table column. The field is a plain
 * JTextField, or a JFormattedTextField using the given Format when one is passed.
 */
package garnelio.osgi.jexlib.common.swing.table.header.calculation;

import garnelio.osgi.jexlib.common.swing.table.column.GarnelioTableColumn;
import garnelio.osgi.jexlib.common.swing.table.header.generic.ColumnHeader;

import java.text.Format;

import javax.swing.JFormattedTextField;
import javax.swing.JTextField;
import javax.swing.table.TableColumn;

public class EditableTextFieldColumnHeader implements ColumnHeader
{
	private int currentQuantity;

	private final JTextField 			textField;
	private final GarnelioTableColumn	tableColumn;

	public EditableTextFieldColumnHeader(GarnelioTableColumn aTableColumn){
		this.textField 			= new JTextField();
		this.tableColumn			= aTableColumn;
	}
	public EditableTextFieldColumnHeader(GarnelioTableColumn aTableColumn, Format format){
		this.textField 			= new JFormattedTextField(format);
		this.tableColumn			= aTableColumn;
	}
	public EditableTextFieldColumnHeader(GarnelioTableColumn aTableColumn, Format format, Object value){
		// The cast holds because the delegated constructor creates a JFormattedTextField; the
		// value becomes the field's initial content, displayed through the Format.
		this(aTableColumn, format);
		((JFormattedTextField)this.textField).setValue(value);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public JTextField getHeaderComponent() {
		return this.textField;
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public TableColumn getTableColumn() {
		return (TableColumn) this.tableColumn;
	}
}
