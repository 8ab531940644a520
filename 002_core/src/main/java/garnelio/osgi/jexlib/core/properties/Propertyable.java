/*
 * Contract for types exposing a readable and replaceable PropertyData bundle.
 */
package garnelio.osgi.jexlib.core.properties;

public interface Propertyable
{

	PropertyData getPropertyData();

	void setPropertyData(PropertyData serviceData);

}
