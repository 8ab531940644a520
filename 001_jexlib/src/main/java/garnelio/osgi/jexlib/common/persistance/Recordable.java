/*
 * Deprecated contract for objects whose data is read and replaced as one value of type R.
 */
package garnelio.osgi.jexlib.common.persistance;

@Deprecated
public interface Recordable<R> {

	R getPropertyData();

	void setPropertyDataData(R propertyData);

}
