/*
 * Edits double cells in a formatted text field that accepts only numbers between a minimum and a
 * maximum. Numbers use the given locale's symbols and no grouping. One DecimalFormat drives the
 * NumberFormatter's validation, the text shown when editing starts and the parse in
 * getCellEditorValue, so changes made through getNumberFormat affect all three. stopCellEditing
 * commits valid text, and invalid text keeps the editor open.
 */
package garnelio.osgi.jexlib.common.swing.table.editor.number;

import garnelio.osgi.jexlib.common.swing.table.editor.AbstractFormattedTextFieldCellEditor;

import java.awt.Component;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.JFormattedTextField;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

public class DoubleCellEditor extends AbstractFormattedTextFieldCellEditor {
	/**
	 * The NumberFormatter created below keeps this same object, so fraction-digit and rounding
	 * settings made after it exists still apply.
	 */
	private final DecimalFormat numberFormat = new DecimalFormat();

	private final double minValue;

	public DoubleCellEditor(double aMinValue, double aMaxValue, int aPrecision, Locale locale) {

		numberFormat.setGroupingUsed(false);
		numberFormat.setDecimalFormatSymbols(new DecimalFormatSymbols(locale));

		NumberFormatter numberFormatter = new NumberFormatter(numberFormat);
		// A negative precision shows as many fraction digits as the value needs; otherwise
		// exactly that many digits are shown, so 2 displays 1.5 as "1.50".
		if (aPrecision >= 0) {
			numberFormat.setMaximumFractionDigits(aPrecision);
			numberFormat.setMinimumFractionDigits(aPrecision);
		} else {
			numberFormat.setMaximumFractionDigits(Integer.MAX_VALUE);
		}

		numberFormatter.setMinimum(aMinValue);
		numberFormatter.setMaximum(aMaxValue);
		minValue = aMinValue;
		// Extra digits are cut toward zero rather than rounded: with precision 2, 1.239 shows as
		// "1.23" and -1.239 as "-1.23".
		numberFormat.setRoundingMode(RoundingMode.DOWN);
		getComponent().setFormatterFactory(new DefaultFormatterFactory(numberFormatter));
		getComponent().setValue(0.00d);
		getComponent().setHorizontalAlignment(SwingConstants.TRAILING);
		getComponent().setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
	}

	public DoubleCellEditor(double aMinValue, double aMaxValue, int aPrecision) {
		this(aMinValue, aMaxValue, aPrecision, Locale.US);
	}

	public DoubleCellEditor(double aMinValue, double aMaxValue) {
		this(aMinValue, aMaxValue, -1);
	}

	public DoubleCellEditor() {
		this(-Double.MAX_VALUE, Double.MAX_VALUE, -1);
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, final boolean isSelected, final int row, final int column) {
		Component component = super.getTableCellEditorComponent(table, value, isSelected, row, column);
		// The text is set directly and then selected, so the first keystroke replaces it; a
		// non-Number value leaves the field as the superclass prepared it.
		if (value != null && value instanceof Number) {
			String displayValue = numberFormat.format(((Number) value).doubleValue());
			((JFormattedTextField) component).setText(displayValue);
			((JFormattedTextField) component).selectAll();
		}
		return component;
	}

	@Override
	public Object getCellEditorValue() {

		Number nValue;

		try {
			// parse yields a Long for whole-number text such as "5" and a Double for "5.5", hence
			// the conversion.
			nValue = numberFormat.parse(getComponent().getText());

			if (!(nValue instanceof Double)) {
				nValue = nValue.doubleValue();
			}
		} catch (final Exception exc) {
			// Empty or unparseable text gives minValue, e.g. -Double.MAX_VALUE with the default
			// range.
			nValue = minValue;
		}

		return nValue.doubleValue();
	}

	@Override
	public boolean stopCellEditing() {
		// A ParseException from commitEdit also keeps the cell in edit mode.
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

	public DecimalFormat getNumberFormat() {
		return numberFormat;
	}
}
