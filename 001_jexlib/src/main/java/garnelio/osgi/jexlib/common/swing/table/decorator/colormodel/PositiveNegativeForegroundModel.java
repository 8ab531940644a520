/*
 * Foreground rule that colors numbers by sign. Positive values get one color and negative values
 * another. Zero, NaN and anything that is not a Number get the shared default foreground.
 * Constructors choose darkened green and red, swapped when invert is set, or two colors the caller
 * supplies. An optional rounding step runs before the sign test.
 */
package garnelio.osgi.jexlib.common.swing.table.decorator.colormodel;

import java.awt.Color;

import javax.swing.JTable;

public class PositiveNegativeForegroundModel implements ColorRuleModel {

	public static final Color NEGATIVE_COLOR = Color.RED.darker();
	public static final Color POSITIVE_COLOR = Color.GREEN.darker().darker();

	public final Color _NEGATIVE_COLOR;
	public final Color _POSITIVE_COLOR;

	/**
	 * This field is static, so the two-argument constructor changes rounding for every instance;
	 * null means no rounding.
	 */
	public static Integer ROUND_PRECISION = null;

	public PositiveNegativeForegroundModel( boolean invert, int roundPrecision ) {
		this( invert );
		// The sign is dropped, so -2 rounds to two decimals just as 2 does.
		ROUND_PRECISION = Math.abs( roundPrecision );
	}

	public PositiveNegativeForegroundModel( boolean invert ) {
		if( invert ) {
			// Swapped so that positive values show red and negative values show green.
			_NEGATIVE_COLOR = POSITIVE_COLOR;
			_POSITIVE_COLOR = NEGATIVE_COLOR;
		} else {
			_NEGATIVE_COLOR = NEGATIVE_COLOR;
			_POSITIVE_COLOR = POSITIVE_COLOR;
		}
	}

	public PositiveNegativeForegroundModel(Color positive, Color negative) {
		_NEGATIVE_COLOR = negative;
		_POSITIVE_COLOR = positive;
	}

	@Override
	public Color getColor(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		if( value instanceof Number ) {
			// Round the value if a precision has been set
			Double newValue;
			if( ROUND_PRECISION != null ) {
				Double augmentation = Math.pow(10, ROUND_PRECISION);
				// For example, with precision 2, the value 0.004 times 100 rounds to 0, so it
				// counts as zero and takes the default color.
				newValue = Math.round( ((Number) value).doubleValue() * augmentation )/augmentation;
			} else {
				newValue = ((Number) value).doubleValue();
			}
			if( newValue > 0) {
				return _POSITIVE_COLOR;
			} else if( newValue < 0) {
				return _NEGATIVE_COLOR;
			} else if( newValue == 0 ) {
				return DEFAULT_FOREGROUND_COLOR;
			} else {
				return DEFAULT_FOREGROUND_COLOR;
			}
		} else {
			return DEFAULT_FOREGROUND_COLOR;
		}
	}


}
