/*
 * Formats numeric table cells as right-aligned text. Integer values are printed with
 * String.valueOf, other Numbers go through the current DecimalFormat, and anything else shows an
 * empty string. The format is chosen by setPrecision or disablePrecision: setPrecision reuses
 * formats from a static map keyed by precision, so renderers with equal precision share one
 * DecimalFormat instance. Each change of format is announced as a "decimalFormat" property change.
 */
package garnelio.osgi.jexlib.common.swing.table.renderer.basic;

import garnelio.osgi.jexlib.common.swing.table.renderer.AbstractLabelCellRenderer;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingConstants;

/**
 * Rendu d'une cellule avec un double Default.
 * 
 * 
 */
public class DefaultDoubleCellRenderer extends AbstractLabelCellRenderer {

	public static final String DECIMALFORMAT_PTY = "decimalFormat";

	/**
	 * Filled lazily by setPrecision and shared by all instances, one format per precision value.
	 */
	private static final Map<Integer, DecimalFormat> decimalFormats = new HashMap<Integer, DecimalFormat>();
	/**
	 * Used when precision is disabled: a plain DecimalFormat with the default locale pattern.
	 */
	private static final DecimalFormat defautDecimalFormat = new DecimalFormat();

	private DecimalFormat decimalFormat;

	/** par defaut on aligne les numerique a droite */
	public DefaultDoubleCellRenderer() {
		setHorizontalAlignment(SwingConstants.RIGHT);

		// A format must be set here, because getNumberValueAsText dereferences decimalFormat for
		// every non-Integer number.
		disablePrecision();
	}

	/**
	 * @param precision
	 *            le nombre de chiffre apres la virgule (si negatif, ces
	 *            chiffres sont facultatifs)
	 */
	public DefaultDoubleCellRenderer(final int precision) {
		setHorizontalAlignment(SwingConstants.RIGHT);

		setPrecision(precision);
	}

	@Deprecated
	public void setGroupingUsed(final boolean grouping) {
		decimalFormat.setGroupingUsed(grouping);
	}

	/**
	 * si la valeur est un Number on la formate, sinon on affiche le texte par defaut
	 * 
	 * @see garnelio.osgi.jexlib.common.swing.table.renderer.AbstractLabelCellRenderer#setValue(java.lang.Object)
	 */
	@Override
	protected void setValue(final Object value) {
		if (value instanceof Number) {
			setText(getNumberValueAsText((Number) value));
		} else {
			setDefaultText();
		}
	}

	protected String getNumberValueAsText(final Number value) {
		// Integers skip the formatter, so precision and grouping never apply to them; Long, Float
		// and the rest go through doubleValue.
		if (value instanceof Integer) {
			return String.valueOf(value);
		}
		return decimalFormat.format(value.doubleValue());
	}

	protected void setDefaultText() {
		setText("");
	}

	public void disablePrecision() {
		setDecimalFormat(defautDecimalFormat);
	}

	public void setPrecision(final int precision) {
		final Integer precisionI = precision;
		// Example: the first setPrecision(2) builds and caches "#,##0.00", and later calls with 2
		// reuse that same instance.
		DecimalFormat decimalFormat = decimalFormats.get(precisionI);
		if (decimalFormat == null) {
			decimalFormat = buildDecimalFormat(precision);
			decimalFormats.put(precisionI, decimalFormat);
		}

		setDecimalFormat(decimalFormat);
	}

	// #######################################################################
	// INTERNAL
	// #######################################################################

	protected DecimalFormat buildDecimalFormat(final int precision) {
		// Pattern examples: precision 2 gives "#,##0.00", -2 gives "#,##0.##" (optional digits),
		// and 0 gives "#,##0" with no decimal point.
		final StringBuilder patternSB = new StringBuilder();
		patternSB.append("#,##0");

		if (precision != 0) {
			patternSB.append('.');
		}

		for (int i = 0; i < Math.abs(precision); i++) {
			patternSB.append(precision < 0 ? '#' : '0');
		}

		return new DecimalFormat(patternSB.toString());
	}

	// #######################################################################
	// ACCESSORS
	// #######################################################################

	public DecimalFormat getDecimalFormat() {
		return decimalFormat;
	}

	private void setDecimalFormat(final DecimalFormat decimalFormat) {
		final DecimalFormat oldValue = this.decimalFormat;
		this.decimalFormat = decimalFormat;
		// The old value is passed so listeners see both sides of the change.
		firePropertyChange(DECIMALFORMAT_PTY, oldValue, decimalFormat);
	}

}
