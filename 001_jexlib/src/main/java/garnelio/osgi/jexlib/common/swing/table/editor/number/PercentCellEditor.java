/*
 * Edits cells holding a fraction by showing it scaled by a multiplier and scaling typed numbers
 * back. With the default 100 and precision 1, a stored 0.125 appears as "12.5" and typing "30"
 * yields 0.3. The minimum and maximum bound the typed, scaled number, because the NumberFormatter
 * checks the text as entered. One US-locale format drives validation, display and parsing, and
 * stopCellEditing commits only valid text.
 */
package garnelio.osgi.jexlib.common.swing.table.editor.number;

import garnelio.osgi.jexlib.common.swing.table.editor.AbstractFormattedTextFieldCellEditor;

import java.awt.Component;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.JFormattedTextField;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

public class PercentCellEditor extends AbstractFormattedTextFieldCellEditor {
	public static final int	DEFAULT_MULTIPLIER	= 100;

	/**
	 * US symbols fix the decimal separator to a point whatever the user's locale.
	 */
	private final NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);

	/**
	 * Kept in displayed units, so the fallback is divided by the multiplier too: a minimum of 0
	 * gives 0.0, and 10 gives 0.1.
	 */
	private final double minValue;

	private final double multiplier;

	public PercentCellEditor(double aMinValue, double aMaxValue, int aPrecision, int multiplier) {

		NumberFormatter numberFormatter = new NumberFormatter(numberFormat);

		numberFormat.setMaximumFractionDigits(aPrecision);
		numberFormat.setMinimumFractionDigits(aPrecision);
		numberFormat.setGroupingUsed(false);

		numberFormatter.setFormat(numberFormat);
		numberFormatter.setMinimum(aMinValue);
		numberFormatter.setMaximum(aMaxValue);
		minValue = aMinValue;
		// Extra digits are cut toward zero: with precision 1, a stored 0.1256 shows as "12.5".
		numberFormat.setRoundingMode(RoundingMode.DOWN);
		this.multiplier = multiplier;
		getComponent().setFormatterFactory(new DefaultFormatterFactory(numberFormatter));
		getComponent().setValue(0.00d);
		getComponent().setHorizontalAlignment(SwingConstants.TRAILING);
		getComponent().setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
	}

	public PercentCellEditor(int aMinValue, int aMaxValue, int aPrecision) {
		this(aMinValue, aMaxValue, aPrecision, DEFAULT_MULTIPLIER);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, final boolean isSelected, final int row, final int column) {
		Component component = super.getTableCellEditorComponent(table, value, isSelected, row, column);

		String displayValue = numberFormat.format(((Number) value).doubleValue() * multiplier);
		((JFormattedTextField) component).setText(displayValue);
		((JFormattedTextField) component).selectAll();
		return component;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object getCellEditorValue() {

		Number nValue;

		try {
			nValue = numberFormat.parse(getComponent().getText());

			if (!(nValue instanceof Double)) {
				nValue = nValue.doubleValue();
			}
		} catch (final Exception exc) {
			// Empty or unparseable text falls back to the minimum.
			nValue = minValue;
		}

		return nValue.doubleValue() / multiplier;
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
