/*
 * Gives read access to a loaded configuration: its sections by name, their names, and their count.
 */
package garnelio.osgi.jexlib.core.config;

import java.util.Collection;
import java.util.Map;

public interface IConfiguration {

	public ICategory getCategory(String simpleName);

	public Collection<String> getCategories();

	public int getCategoryCount();

	public Map<String, ICategory> getCategoryMap();

}
