/*
 * Gives read access to one configuration section: its properties by name, its keys, and its
 * enabled flag.
 */
package garnelio.osgi.jexlib.core.config;

import java.util.Collection;
import java.util.Map;

public interface ICategory {

	public IProperty getProperty(String propertyName, boolean isMandatory);

	public Collection<String> getProperties();

	public int getPropertyCount();

	public boolean isEnabled();

	public Map<String, IProperty> getPropertyMap();

}
