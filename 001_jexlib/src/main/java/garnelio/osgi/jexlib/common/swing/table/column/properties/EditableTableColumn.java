/*
 * Defines what an editable table column must offer: a per-row check that editing is allowed, a
 * conversion from a raw entered value to the column's key type, and a setter that writes that
 * value into the data object. The nested helper gives static conversions to Boolean, Integer, Date
 * and Double. Each returns a value already of the target type unchanged, otherwise works from the
 * value's string form, and reports any failure as IllegalArgumentException.
 */
package garnelio.osgi.jexlib.common.swing.table.column.properties;

import garnelio.osgi.jexlib.data.object.GarnelioDataObject;

import java.text.DateFormat;
import java.util.Date;

public interface EditableTableColumn<K, V extends GarnelioDataObject<?>> {

    public boolean isEditable(V dataObject);

    /**
     * converts and check that given value can be converted to column data class
     * type. e.g. if user manually typed a string value e.g. "100" for an
     * Integer, this method MUST convert "100" to the proper int value and throw
     * an IllegalArgumentException if convertion is impossible e.g. "a100"
     */
    public K convertValue(Object value) throws IllegalArgumentException;

    public void setValue(K value, V dataObject);

    public static class ConvertHelper {

        /**
         * Boolean.valueOf on a string does not throw, so any text other than "true" in any letter
         * case gives false, and so does a null value, whose string form is "null".
         */
        public static Boolean convertToBoolean(Object value){
            if (value instanceof Boolean) {
                return (Boolean)value;
            }
            try {
                return Boolean.valueOf(String.valueOf(value));
            }
            catch (Exception e) {
                throw new IllegalArgumentException("Unable to convert " + value + " to boolean value !");
            }
        }

        /**
         * The comparison is done in double so that Long or Double values beyond int limits are
         * rejected before intValue would wrap or clamp them.
         */
        private static boolean checkIntRange(Number value)
        {
            return value.doubleValue() >= Integer.MIN_VALUE && value.doubleValue() <= Integer.MAX_VALUE;
        }

        /**
         * In strict mode only exact integer text passes, so "100" gives 100 and "100.0" fails.
         * Otherwise an in-range Number is truncated, so 3.9 gives 3, and other values are parsed
         * as double first, so "1e3" gives 1000.
         */
        public static Integer convertToInteger(Object value, boolean mustBeString){
            if (value instanceof Integer) {
                return (Integer)value;
            }
            if (mustBeString) {
                try {
                    return Integer.valueOf(String.valueOf(value));
                }
                catch (Exception e) {
                    throw new IllegalArgumentException("Unable to convert " + value + " to integer value (strict mode) !");
                }
            }
            if (value instanceof Number && checkIntRange((Number)value)) {
                return ((Number)value).intValue();
            }
            try {
                final Double v = Double.valueOf(String.valueOf(value));
                if (!checkIntRange(v)) {
                    throw new IllegalArgumentException("Value out of Integer range (" + v + ")!");
                }
                return v.intValue();
            }
            catch (Exception e) {
                throw new IllegalArgumentException("Unable to convert " + value + " to integer value !");
            }
        }

        /**
         * Non-Date values are parsed from their string form with the given format, so unparseable
         * text, a null value or a null format all end in IllegalArgumentException.
         */
        public static Date convertToDate(Object value, DateFormat dateFormat){
            if (value instanceof Date) {
                return (Date)value;
            }
            try {
                return dateFormat.parse(String.valueOf(value));
            }
            catch (Exception e) {
                throw new IllegalArgumentException("Unable to convert " + value + " to date !");
            }
        }

        /**
         * Any Number is widened with doubleValue, so Integer 5 gives 5.0; anything else must parse
         * through Double.valueOf.
         */
        public static Double convertToDouble(Object value){
            if (value instanceof Double) {
                return (Double)value;
            }
            if (value instanceof Number) {
                return ((Number)value).doubleValue();
            }
            try {
                return Double.valueOf(String.valueOf(value));
            }
            catch (Exception e) {
                throw new IllegalArgumentException("Unable to convert " + value + " to double value !");
            }
        }
    }
}
