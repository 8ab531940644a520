package garnelio.osgi.jexlib.core.properties;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A Properties Object where it is easy to add or remove properties
 *
 */
public class PropertyData implements Serializable
{
	private static final long serialVersionUID = -3825184066918376336L;

	private static final Logger LOGGER = LoggerFactory.getLogger(PropertyData.class);
	/**
	 * writeReplace keeps a value only if its class name starts with one of these prefixes; arrays
	 * are checked by their component type.
	 */
	private static final String[] PREFIXALLOWED = new String[] { 
		"java.", 
		"javax.",
		PropertyData.class.getName(), 
		"garnelio.osgi.galahad.api.", 
		"garnelio.osgi.jexlib.core."
	};

	/** Properties */
	private final Map<String, Object>	properties;
	/** Supported property keys, null when all properties are supported */
	private transient Set<String> supportedProperties;
	/** Support PropertyChange for each key */
	private transient PropertyDataSupport dataSupport;

	public PropertyData()
	{
		this.properties = new TreeMap<>();
	}

	public PropertyData(final Map<String, Object> sourceMap)
	{
		// The map is copied into a TreeMap, so later changes to sourceMap are not seen here; a
		// null key in sourceMap makes this constructor throw.
		this.properties = new TreeMap<>(sourceMap);
	}

	/**
	 * Created lazily; until it exists the setters fire no events, and as a transient field it is
	 * lost on serialization.
	 */
	public synchronized PropertyDataSupport getPropertyDataSupport()
	{
		if (dataSupport == null)
		{
			dataSupport = new PropertyDataSupport(this);
		}
		return dataSupport;
	}

	/**
	 * Get Properties
	 * 
	 * @return Unmodifiable Properties
	 */
	public Map<String, Object> getProperties()
	{		
		// Read-only view, but it still reflects later changes to this object.
		return Collections.unmodifiableMap(properties);
	}
	
	/**
	 * Get the keys of all properties
	 * 
	 * @return List of all keys
	 */
	public Collection<String>	getAllKeys()
	{
		// Live key set of the map: removing a key here removes the property without firing any
		// event.
		return properties.keySet();
	}

	/**
	 * Remove Property
	 * 
	 * @param key
	 *            Key for Property
	 */
	public void removeProperty(final String key)
	{
		// An event is fired even when the key was absent, with null as the old value;
		// PropertyChangeSupport drops it because old and new are both null.
		final Object removedValue = this.properties.remove(key);
		if (dataSupport != null)
		{
			dataSupport.firePropertyChange(key, removedValue, null);
		}
	}

	/**
	 * Clear all properties
	 */
	public void clearProperties()
	{
		// With listeners, entries are removed one by one so each removal fires an event after the
		// entry has left the map.
		if (dataSupport != null)
		{
			Entry<String, Object> entry;
			Iterator<Entry<String, Object>> entryIterator = this.properties.entrySet().iterator();
			while(entryIterator.hasNext())
			{
				entry = entryIterator.next();
				// Removed through the iterator before firing, so a listener sees the map without
				// this key and never changes it mid-iteration.
				entryIterator.remove();							
				dataSupport.firePropertyChange(entry.getKey(), entry.getValue(), null);
			}
		}
		else
		{
			this.properties.clear();
		}
	}
	
	/**
	 * 
	 * @return Existing instance or {@link TreeSet}
	 */
	private	Set<String>	getOrInitSupportedProperties()
 	{
 		if (this.supportedProperties == null )
		{
 			this.supportedProperties = new TreeSet<>();
 		 			
		}
 		return this.supportedProperties;
 	}
	
	/**
	 * Get supported properties.
	 * An empty set is returned when no supported properties were declared; then all properties are supported.
	 * 
	 * @return
	 */
	public Collection<String> getSupportedProperties()
	{
		// An empty set here can mean either no declaration or a cleared declaration;
		// isSupportedProperty tells them apart.
		return supportedProperties != null ? supportedProperties : Collections.<String>emptySet();
	}	

	/**
	 * Return true if the property key is valid 
	 * @return True if all properties are supported or if the property is declared as supported.
	 */
	public boolean	isSupportedProperty(final String key)
	{
		// Once declared, the set stays non-null even after clear, and an empty set then rejects
		// every key.
		return this.supportedProperties == null ? true : this.supportedProperties.contains(key);
	}
	
	/**
	 * Add supported properties
	 * @param supportedProperties
	 */
	public void	addSupportedProperties(final String... supportedProperties )
	{
 		// Called with no arguments, this leaves the set null, so all keys stay supported.
 		for (final String supportedProperty : supportedProperties)
		{
			getOrInitSupportedProperties().add(supportedProperty);
		}
 	}
	
	/**
	 * Replace supported properties.
	 * <code>addSupportedProperties(supportedProperties)</code> is called after 
	 * <code>clearSupportedProperties()</code> invocation.
	 * 
	 * @param supportedProperties
	 */
	public void	replaceSupportedProperties(final String... supportedProperties)
	{
		// After a clear, an empty argument list leaves an empty but non-null set, which rejects
		// every key.
		clearSupportedProperties();
		addSupportedProperties(supportedProperties);
	}
	
	/**
	 * Invoke method <code>clear()</code> on the supported properties instance.
	 * The collection instance will be cleared but not destroyed.
	 * 
	 * @see Collection#clear()
	 */
	public void	clearSupportedProperties()
	{
		if (this.supportedProperties != null)
		{
			this.supportedProperties.clear();
		}
	}
	
	/**
	 * Add PropertyData to this object.
	 * Warning: Careful with loops.
	 * @param propertyData
	 */
	public void addPropertyData(final PropertyData propertyData)
	{
		if (propertyData != null)
		{
			// Goes through setObject, so values are shared rather than copied and an event fires
			// for each key. Adding an object to itself would modify the map while iterating over
			// it.
			for (String key: propertyData.getAllKeys())
			{				
				setObject(key, propertyData.getObject(key));
			}
		}		
	}

	/**
	 * Set boolean property, <code>firePropertyChange</code>
	 * 
	 * @param key
	 * @param value
	 */
	public void setBoolean(final String key, final boolean value)
	{
		// Autoboxed to Boolean; the other typed setters follow the same put-then-fire pattern.
		final Object oldObject = this.properties.put(key, value);
		if (dataSupport != null)
		{
			dataSupport.firePropertyChange(key, oldObject, Boolean.valueOf(value));
		}
	}

	/**
	 * Test if property type is a boolean.
	 * <code>properties.get(key) instanceof Boolean</code>
	 * 
	 * @param key
	 * @return true for boolean-type.
	 */
	public boolean isBoolean(final String key)
	{
		final Object result = this.properties.get(key);
		return result instanceof Boolean;
	}

	/**
	 * Get object as boolean.
	 * Cast the object. Not the safest method.
	 * Use <code>isBoolean</code> before to avoid exceptions.
	 * @param key
	 * @return the boolean value. null when not set.
	 * @see #isBoolean(String)
	 */
	public Boolean getBoolean(final String key)
	{
		// Throws ClassCastException when the stored value is of another type.
		return (Boolean) this.properties.get(key);
	}

	/**
	 * Get object as boolean
	 * 
	 * @param key
	 * @param defaultValue
	 * @return boolean
	 */
	public boolean getBoolean(final String key, final boolean defaultValue)
	{
		final Object result = this.properties.get(key);
		if (result instanceof Boolean)
		{
			return ((Boolean) result).booleanValue();
		}
		return defaultValue;
	}

	/**
	 * Set int property, <code>firePropertyChange</code>
	 * 
	 * @param key
	 * @param value
	 */
	public void setInt(final String key, final int value)
	{
		final Object oldObject = this.properties.put(key, value);
		if (dataSupport != null)
		{
			dataSupport.firePropertyChange(key, oldObject, Integer.valueOf(value));
		}
	}

	/**
	 * Test if property type is a integer.
	 * <code>properties.get(key) instanceof Integer</code>
	 * 
	 * @param key
	 * @return true for int-type.
	 */
	public boolean isInt(final String key)
	{
		final Object result = this.properties.get(key);
		return result instanceof Integer;
	}

	/**
	 * Get object as Integer.
	 * Cast the object. Not the safest method.
	 * Use <code>isInt</code> before to avoid exceptions.
	 * @param key
	 * @return the int value. null when not set
	 * @see #isInt(String)
	 */
	public Integer getInt(final String key)
	{
		// Unboxing this result into an int throws NullPointerException when the key is absent.
		return (Integer) this.properties.get(key);
	}

	/**
	 * Get object as int
	 * 
	 * @param key
	 * @param defaultValue
	 * @return the int value.
	 */
	public int getInt(final String key, final int defaultValue)
	{
		// An Integer is required here: a stored Long or a String "5" yields defaultValue.
		final Object result = this.properties.get(key);
		if (result instanceof Integer)
		{
			return ((Integer) result).intValue();
		}
		return defaultValue;
	}

	/**
	 * Set long property, <code>firePropertyChange</code>
	 * 
	 * @param key
	 * @param value
	 */
	public void setLong(final String key, final long value)
	{
		final Object oldObject = this.properties.put(key, value);
		if (dataSupport != null)
		{
			dataSupport.firePropertyChange(key, oldObject, Long.valueOf(value));
		}
	}

	/**
	 * Test if property type is a long.
	 * <code>properties.get(key) instanceof Long</code>
	 * 
	 * @param key
	 * @return true for long-type.
	 */
	public boolean isLong(final String key)
	{
		final Object result = this.properties.get(key);
		return result instanceof Long;
	}

	/**
	 * Get object as Long
	 * Cast the object. Not the safest method.
	 * Use <code>isLong</code> before to avoid exceptions.
	 * @param key
	 * @return the long value.
	 * @see #isLong(String)
	 */
	public Long getLong(final String key)
	{
		return (Long) this.properties.get(key);
	}

	/**
	 * Get object as long
	 * 
	 * @param key
	 * @param defaultValue
	 * @return the long value.
	 */
	public long getLong(final String key, final long defaultValue)
	{
		final Object result = this.properties.get(key);
		if (result instanceof Long)
		{
			return ((Long) result).longValue();
		}
		return defaultValue;
	}

	/**
	 * Set double property, <code>firePropertyChange</code>
	 * 
	 * @param key
	 * @param value
	 */
	public void setDouble(final String key, final double value)
	{
		final Object oldObject = this.properties.put(key, value);
		if (dataSupport != null)
		{
			dataSupport.firePropertyChange(key, oldObject, Double.valueOf(value));
		}
	}

	/**
	 * Test if property type is a double.
	 * <code>properties.get(key) instanceof Double</code>
	 * 
	 * @param key
	 * @return true for double-type.
	 */
	public boolean isDouble(final String key)
	{
		final Object result = this.properties.get(key);
		return result instanceof Double;
	}

	/**
	 * Get object as Double
	 * Cast the object. Not the safest method.
	 * Use <code>isDouble</code> before to avoid exceptions.
	 * @param key
	 * @return the double value.
	 * @see #isDouble(String)
	 */
	public Double getDouble(final String key)
	{
		return (Double) this.properties.get(key);
	}

	/**
	 * Get object as double
	 * 
	 * @param key
	 * @param defaultValue
	 * @return the double value.
	 */
	public double getDouble(final String key, final double defaultValue)
	{
		final Object result = this.properties.get(key);
		if (result instanceof Double)
		{
			return ((Double) result).doubleValue();
		}
		return defaultValue;
	}

	/**
	 * Set String property, <code>firePropertyChange</code>
	 * 
	 * If the value <code>null</code> than the property is removed.
	 * 
	 * Listener is only called when the stored <code>Object</code> is not 
	 * <code>equal</code> to the old.
	 * 
	 * @param key
	 * @param value
	 */
	public void setString(final String key, final String value)
	{
		// A null value removes the key rather than storing null, so the map never holds null
		// values.
		if (value == null)
		{
			removeProperty(key);
		}
		else
		{
			final Object oldObject = this.properties.put(key, value);
			if (dataSupport != null)
			{
				dataSupport.firePropertyChange(key, oldObject, value);
			}
		}
	}

	/**
	 * Test if property type is a String.
	 * <code>properties.get(key) instanceof String</code>
	 * 
	 * @param key
	 * @return true for String-type.
	 */
	public boolean isString(final String key)
	{
		final Object result = this.properties.get(key);
		return result instanceof String;
	}

	/**
	 * Get object as String
	 * Cast the object. Not the safest method.
	 * Use <code>isString</code> before to avoid exceptions.
	 * @param key
	 * @return the string value.
	 * @see #isString(String)
	 */
	public String getString(final String key)
	{
		return (String) this.properties.get(key);
	}

	/**
	 * Get object as String
	 * 
	 * @param key
	 * @param defaultValue
	 * @return the string value.
	 */
	public String getString(final String key, final String defaultValue)
	{
		final Object result = this.properties.get(key);
		if (result instanceof String)
		{
			return (String) result;
		}
		return defaultValue;
	}

	/**
	 * Set object property, <code>firePropertyChange</code>
	 * 
	 * If the value <code>null</code> than the property is removed.
	 * 
	 * Listener is only called when the stored <code>Object</code> is not 
	 * <code>equal</code> to the old.
	 * 
	 * @param key
	 * @param value
	 */
	public void setObject(final String key, final Object value)
	{
		if (value == null)
		{
			removeProperty(key);
		}
		else
		{
			final Object oldObject = this.properties.put(key, value);
			if (dataSupport != null)
			{
				dataSupport.firePropertyChange(key, oldObject, value);
			}
		}
	}

	/**
	 * Test if property type is a object.
	 * <code>properties.containsKey(key)</code>
	 * 
	 * @param key
	 * @return True when there is a value.
	 */
	public boolean isObject(final String key)
	{
		return (this.properties.containsKey(key));
	}

	/**
	 * Do not cast the value, same as <code>(Object) properties.get(key)</code>
	 * Use <code>getObjectCasted</code> for casted object.
	 * @param key
	 * @return the object
	 */
	public Object getObject(final String key)
	{
		return this.properties.get(key);
	}
	
	/**
	 * Cast the object when it is an instance of the expected class.
	 * @param key
	 * @param expectedClass
	 * @return null when no value or cast
	 */
	public <V> V getObjectCasted(final String key, final Class<V> expectedClass)
	{
		final Object value = this.properties.get(key);
		if (expectedClass.isInstance(value))
		{
			return expectedClass.cast(value);
		}
		return null;
	}

	/**
	 * Get object
	 * 
	 * @param key
	 * @param defaultObject
	 * @return the value, or defaultObject when there is no value of its class.
	 */
	public <V> V getObject(final String key, final V defaultObject)
	{
		// The runtime class of defaultObject is the target type, so a stored subclass instance
		// matches but a superclass instance does not.
		if (defaultObject != null)
		{
			// Use defaultValue as cast parameter
			final V value = getObjectCasted(key, (Class<V>) defaultObject.getClass());
			return value == null ? defaultObject : value; 
		}
		else
		{
			// With a null default nothing is checked, so a wrong V shows up only as a
			// ClassCastException at the caller.
			return (V) getObject(key);
		}		
	}
	
	/**
	 * Set PropertyData property, <code>firePropertyChange</code>
	 * @param key
	 * @param value
	 */
	public void setPropertyData(final String key, final PropertyData value)
	{
		// Unlike setObject, null is stored here as a value rather than removing the key.
		final Object oldObject = this.properties.put(key, value);
		if (dataSupport != null)
		{
			dataSupport.firePropertyChange(key, oldObject, value);
		}
	}

	/**
	 * Test if property type is a PropertyData.
	 * 
	 * @param key
	 * @return true for PropertyData-type.
	 */
	public boolean isPropertyData(final String key)
	{
		final Object result = this.properties.get(key);
		return result instanceof PropertyData;
	}

	/**
	 * Get object as PropertyData
	 * Cast the object. Not the safest method.
	 * Use <code>isPropertyData</code> before to avoid exceptions.
	 * @param key
	 * @return the PropertyData value. null when not set
	 * @see #isPropertyData(String)
	 */
	public PropertyData getPropertyData(final String key)
	{
		final Object value = this.properties.get(key);
		if (value instanceof PropertyData)
		{
			return (PropertyData)value;
		}
		else
		{
			return null;
		}		
	}

	/**
	 * Get object as PropertyData
	 * 
	 * @param key
	 * @param defaultValue
	 * @return the PropertyData value.
	 */
	public PropertyData getPropertyData(final String key, final PropertyData defaultValue)
	{
		final Object result = this.properties.get(key);
		if (result instanceof PropertyData)
		{
			return (PropertyData) result;
		}
		return defaultValue;
	}
	
	/**
	 * List of strings are keys for recursve get.
	 * @return Null  when there is no inner PropertyData
	 */
	public PropertyData getPropertyData(final String... keys)
	{
		// With no keys this returns this object; a missing or non-PropertyData level returns null.
		PropertyData propertyData = this;
		for (final String key: keys)
		{
			propertyData = propertyData.getPropertyData(key);
			if (propertyData == null)
			{
				break;
			}
		}
		return propertyData;
	}

	/**
	 * Only primitive or slim classes or collections of them are serialized. 
	 * @return Only serializable Properties remain
	 */
	private Object writeReplace()
	{
		// Serialization writes this filtered copy instead of this object; listeners and supported
		// keys are not copied.
		final PropertyData pd = new PropertyData();
		for (final String key: getAllKeys())
		{
			Object value = getObject(key);
			if (value == null)
			{
				continue;
			}
			else if (!(value instanceof Serializable))
			{
				LOGGER.warn("Discard key {} due to unserializable value type:{}", key, value.getClass());
			}
			else if (!isClassAllowed(value.getClass()))
			{
				LOGGER.warn("Discard key {} due to not allowed value type:{}", key, value.getClass());
			}
			else
			{
				// Values nested inside collections or inner PropertyData are not filtered here;
				// inner PropertyData are filtered by their own writeReplace.
				pd.setObject(key, value);
			}
		}
		return pd;
	}

	/**
	 * Check if the className is allowed. When it is an Array than the component class is checked, too.
	 * @param clazz
	 * @return True when serializable
	 */
	private boolean isClassAllowed(final Class<?> clazz)
	{
		// The prefix "java." also admits any class whose name merely starts with it.
		String className = clazz.getName();
		boolean classNameAllowed = false;
		for (final String prefix: PREFIXALLOWED)
		{
			if (className.startsWith(prefix))
			{
				classNameAllowed = true;
				break;
			}
		}
		if (clazz.isArray())
		{
			Class<?> componentType = clazz.getComponentType();
			// For arrays, the component type overrides the prefix result: int[] is allowed, and
			// String[][] is checked down to String.
			classNameAllowed = componentType.isPrimitive() ? true : isClassAllowed(componentType);
		}
		return classNameAllowed;
	}
	

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final PropertyData other = (PropertyData) obj;
		// Only the map is compared; listeners and supported keys are ignored.
		if (this.properties == null)
		{
			if (other.properties != null)
				return false;
		}
		else if (!this.properties.equals(other.properties))
			return false;
		return true;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.properties == null) ? 0 : this.properties.hashCode());
		return result;
	}

	@Override
	public String toString()
	{
		final StringBuilder sb = new StringBuilder();
		sb.append(getClass().getSimpleName()).append('{');
		String sep = "";
		for (Entry<String, Object> property: this.properties.entrySet())
		{
			// A TreeMap with natural ordering cannot hold a null key, so this branch only guards.
			if (property.getKey() == null)
			{
				sb.append(sep).append("<null>");
			}
			else
			{
				sb.append(sep).append(property.getKey());
				if (property.getValue() == null)
				{
					sb.append('=').append("<null>");
				}
				else
				{
					sb.append('=').append(property.getValue().getClass().getSimpleName());
					sb.append(':').append(property.getValue());
				}
			}
			sep = ",";
		}
		sb.append('}');
		return sb.toString();
	}


}
