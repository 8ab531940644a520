/*
 * Builds default-locale NumberFormat instances that print exactly the given number of fraction
 * digits, either as plain decimals or as percentages; each call creates a new format.
 */
package garnelio.osgi.jexlib.common.utilities;

import java.text.NumberFormat;

public class NumericUtilities {
	
	public static NumberFormat getDecimalFormatForPrecision(int precision){
		NumberFormat digitalFormat = NumberFormat.getNumberInstance();
		digitalFormat.setMinimumFractionDigits(precision);
		digitalFormat.setMaximumFractionDigits(precision);
		// With grouping off, 1234.5 at precision 2 prints as 1234.50 rather than 1,234.50 in an
		// English locale.
		digitalFormat.setGroupingUsed(false);
		return digitalFormat; 
	}

	public static NumberFormat getPercentageFormatForPrecision(int precision){
		NumberFormat percentFormat = NumberFormat.getPercentInstance();
		percentFormat.setMinimumFractionDigits(precision);
		percentFormat.setMaximumFractionDigits(precision);
		return percentFormat;
	}

}
