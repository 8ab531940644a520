/*
 * Row fold used by ComputedColumnHeader: initialize seeds a result, calculateRow updates it per
 * row with its selection flag, and finish gives the shown value.
 */
package garnelio.osgi.jexlib.common.swing.table.header.calculation;

import garnelio.osgi.jexlib.data.object.GarnelioDataObject;

public interface ComputedFormula<V extends GarnelioDataObject<?>> {
	public Object initialize();

	public Object calculateRow(V rowValue, Object previousResult, boolean selected);

	public Object finish(Object previousResult);

	public String getDescription(Object previousResult);
}
