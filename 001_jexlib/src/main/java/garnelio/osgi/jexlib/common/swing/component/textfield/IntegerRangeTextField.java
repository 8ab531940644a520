/*
 * Builds a right-aligned formatted text field that accepts whole numbers between a minimum and a
 * maximum, with a space as the grouping separator. Each constructor makes its own DecimalFormat
 * and NumberFormatter, bounds the formatter and installs it through a formatter factory. On focus
 * loss a valid edit is committed and an invalid one is reverted.
 */
package garnelio.osgi.jexlib.common.swing.component.textfield;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.JFormattedTextField;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

public class  IntegerRangeTextField extends JFormattedTextField  {
    final NumberFormatter intFormatter;

    /**
     * By default, invalid text may be typed while editing, and edits are not committed on each
     * valid keystroke.
     */
    public IntegerRangeTextField(int aMinValue, int aMaxValue) {
        this(aMinValue, aMaxValue, true);
    }
    
    public IntegerRangeTextField(int aMinValue, int aMaxValue, boolean allowsInvalid) {
        this(aMinValue, aMaxValue, allowsInvalid, false);
    }

    public IntegerRangeTextField(int aMinValue, int aMaxValue, boolean allowsInvalid, boolean commit) {
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(Locale.US);
        // With the pattern below and grouping on, 1234567 shows as "1 234 567".
        decimalFormatSymbols.setGroupingSeparator(' ');

        DecimalFormat integerFormat = new DecimalFormat("#,##0", decimalFormatSymbols);
        intFormatter = new NumberFormatter(integerFormat);
        intFormatter.setMinimum(aMinValue);
        intFormatter.setMaximum(aMaxValue);
        integerFormat.setMaximumFractionDigits(0);
        integerFormat.setDecimalSeparatorAlwaysShown(false);
        integerFormat.setParseIntegerOnly(true);
        integerFormat.setGroupingUsed(true);

        // allowsInvalid lets the text leave the format or range while typing; commit pushes each
        // valid edit into the value instead of waiting.
        intFormatter.setAllowsInvalid(allowsInvalid);
        intFormatter.setCommitsOnValidEdit(commit);
        setFormatterFactory(new DefaultFormatterFactory(intFormatter));
        setHorizontalAlignment(TRAILING);
        setFocusLostBehavior(COMMIT_OR_REVERT);
    }

    public IntegerRangeTextField(int aMinValue, int aMaxValue, boolean allowsInvalid, boolean commit, boolean groupingUsed) {
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(Locale.US);
        decimalFormatSymbols.setGroupingSeparator(' ');

        DecimalFormat integerFormat = new DecimalFormat("#,##0", decimalFormatSymbols);
        intFormatter = new NumberFormatter(integerFormat);
        intFormatter.setMinimum(aMinValue);
        intFormatter.setMaximum(aMaxValue);
        
        // With groupingUsed false, 1234567 shows as "1234567" and the pattern's grouping is not
        // applied.
        integerFormat.setGroupingUsed(groupingUsed);
        integerFormat.setMaximumFractionDigits(0);
        integerFormat.setDecimalSeparatorAlwaysShown(false);
        integerFormat.setParseIntegerOnly(true);
        integerFormat.setGroupingUsed(groupingUsed);

        intFormatter.setAllowsInvalid(allowsInvalid);
        intFormatter.setCommitsOnValidEdit(commit);
        setFormatterFactory(new DefaultFormatterFactory(intFormatter));
        setHorizontalAlignment(TRAILING);
        setFocusLostBehavior(COMMIT_OR_REVERT);
    }
}
