/*
 * Holds the properties of one configuration section, keyed by lowercased key, with a name and an
 * enabled flag that are fixed at construction. ConfigLoader fills it through addProperty while it
 * reads. Callers look properties up by name, and the mandatory flag decides whether a missing key
 * throws or yields an empty placeholder.
 */
package garnelio.osgi.jexlib.core.config;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Category implements ICategory {
	private final Map<String, IProperty> propertyMap = new HashMap<>();
	private final boolean enabled;
	private final String categoryName;

	public Category(final String categoryName, final boolean enabled) {
		this.enabled = enabled;
		this.categoryName = categoryName.trim().toLowerCase();
	}

	public String getCategoryName() {
		return this.categoryName;
	}

	public void addProperty(final Property property) {
		this.propertyMap.put(property.getKey(), property);
	}

	@Override
	public boolean isEnabled() {
		return this.enabled;
	}

	@Override
	public IProperty getProperty(final String propertyName, final boolean isMandatory) {
		// The lookup trims and lowercases the name the same way keys are stored, so " Port " finds
		// the key "port".
		final IProperty property = this.propertyMap.get(propertyName.trim().toLowerCase());
		if (property == null) {
			if (isMandatory) {
				throw new NullPointerException("Property " + propertyName + " in Category " + this.categoryName + " is mandatory !");
			}
			// A missing optional key becomes a Property with a null value, so the callers'
			// defaulting getters fall back to their defaults instead of receiving null.
			return new Property(propertyName, null);
		}
		return property;
	}

	@Override
	public Collection<String> getProperties() {
		return Collections.unmodifiableCollection(this.propertyMap.keySet());
	}

	@Override
	public Map<String, IProperty> getPropertyMap() {
		return Collections.unmodifiableMap(this.propertyMap);
	}

	@Override
	public int getPropertyCount() {
		return this.propertyMap.size();
	}

}
