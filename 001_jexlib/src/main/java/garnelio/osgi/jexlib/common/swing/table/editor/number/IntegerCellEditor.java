/*
 * Edits int cells in a formatted text field bounded by a minimum and a maximum, using the default
 * locale's integer format without grouping. The same NumberFormat drives the formatter's
 * validation, the text shown when editing starts and the parse in getCellEditorValue, and
 * stopCellEditing commits only valid text.
 */
package garnelio.osgi.jexlib.common.swing.table.editor.number;

import garnelio.osgi.jexlib.common.swing.table.editor.AbstractFormattedTextFieldCellEditor;

import java.awt.Component;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

public class IntegerCellEditor extends AbstractFormattedTextFieldCellEditor {

	private final NumberFormat integerFormat = NumberFormat.getIntegerInstance();

	public IntegerCellEditor(int aMinValue, int aMaxValue) {

		NumberFormatter intFormatter = new NumberFormatter(integerFormat);

		intFormatter.setMinimum(aMinValue);
		intFormatter.setMaximum(aMaxValue);

		// These settings reach the formatter because it holds this same format object.
		integerFormat.setMaximumFractionDigits(0);
		integerFormat.setParseIntegerOnly(true);
		integerFormat.setGroupingUsed(false);

		getComponent().setFormatterFactory(new DefaultFormatterFactory(intFormatter));
		getComponent().setValue(0d);
		getComponent().setHorizontalAlignment(SwingConstants.TRAILING);
		getComponent().setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
	}

	public IntegerCellEditor() {
		this(Integer.MIN_VALUE, Integer.MAX_VALUE);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, final boolean isSelected, final int row, final int column) {
		Component component = super.getTableCellEditorComponent(table, value, isSelected, row, column);
		// The value is cut to int before display, so 7.9 shows as "7"; the text is then selected
		// so typing replaces it.
		if (value instanceof Number) {
			String displayValue = integerFormat.format(((Number) value).intValue());
			((JFormattedTextField) component).setText(displayValue);
			((JFormattedTextField) component).selectAll();
		}
		return component;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object getCellEditorValue() {
		int value;
		try {
			// Parsing stops at the decimal separator, so "12.7" yields 12.
			value = integerFormat.parse(getComponent().getText()).intValue();
		} catch (ParseException exc) {
			// Unlike the double and percent editors, unparseable text such as an empty field
			// raises an unchecked exception instead of returning a fallback.
			throw new RuntimeException(exc);
		}
		return value;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean stopCellEditing() {
		if (getComponent().isEditValid()) {
			try {
				getComponent().commitEdit();
			} catch (final ParseException exc) {
				return false;
			}
			return super.stopCellEditing();
		}
		return false;
	}
}
