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

/** this object can store properties of primitive types (boolean, int, long, double, String)
 *  or object which, to be shared accross the OSGi platform must be serializable.
 *  @see PropertyData#isSupportedProperty(String)
 */
public class PropertyData implements Serializable{

	private static final long serialVersionUID = -3825184066918376336L;
	private static final Logger LOGGER = LoggerFactory.getLogger(PropertyData.class);
	
	/** class name prefixes of values kept when this object is serialized */
	private static final String[] PREFIXALLOWED = new String[] {
		"java.",
		"javax.",
		PropertyData.class.getName(),
		"garnelio.osgi.galahad.api.",//Data Serialization
		"garnelio.osgi.jexlib.core."
	};
	
	/**
	 * A TreeMap keeps keys sorted, which orders getAllKeys and toString. A null key throws on put
	 * and get unless the map's comparator accepts it.
	 */
	private final Map<String,Object> properties;
	/**
	 * Stays null until a key is first declared; isSupportedProperty treats that null as "all keys
	 * supported". Being transient, it is lost when the object is serialized.
	 */
	private transient Set<String> supportedProperties;
	/**
	 * Created lazily by getPropertyDataSupport. While it is null, setters and removals fire no
	 * events.
	 */
	private transient PropertyDataSupport dataSupport;
	
	/**create a new empty PropertyData Object*/
	public PropertyData(){
		properties = new TreeMap<String, Object>();
	}
	
	/**create a new PropertyData Object, with given Map, this map should only contains properties intended to be supported
	 * by this PropertyData object.
	 * @param sourceMap the Map to imports properties from
	 */
	public PropertyData(final Map<String, Object> sourceMap){
		// Copies the source map, so later changes to sourceMap do not show here. A null key in
		// sourceMap throws while the TreeMap is built.
		properties = new TreeMap<String, Object>(sourceMap);
	}
	
	/**
	 * Synchronized so two threads cannot create two supports on the same object and leave
	 * listeners registered on the one that gets dropped.
	 */
	public synchronized PropertyDataSupport getPropertyDataSupport(){
		
		if(dataSupport == null){
			// The support is built with a reference to this object; only setters that run after
			// this call fire events.
			dataSupport = new PropertyDataSupport(this);;
		}
		
		return dataSupport;
	}
	
	/**return the properties represented by this PropertyDataObject
	 * @return unmodifiable view of the properties
	 */
	public Map<String,Object> getProperties(){
		// Read-only wrapper over the live map, so later changes still show through it.
		return Collections.unmodifiableMap(properties);
	}
	
	/** retrieve all keys currently associated with a property (this can include unsupported Property
	 *if any Property was added using put* methods based on object type like setObject, setBoolean, etc.)
	 *@return collection of keys currently associated to a Property, backed by the properties
	 **/
	public Collection<String> getAllKeys(){
		// This is the live key set, not a copy: removing from it removes the property and fires no
		// change event.
		return properties.keySet();
	}
	
	/** remove a property associated with the given key
	 * @param key the key for which property must be removed
	 */
	public void removeProperty(String key){
		
		Object removedValue = properties.remove(key);
		
		if(dataSupport != null){
			dataSupport.firePropertyChange(key, removedValue, null);
		}
	}
	
	/** remove all effective properties from this PropertyData
	 */
	public void clearProperties(){
		
		if(dataSupport != null){
			// With a listener attached, entries are removed one at a time through the iterator so
			// that each removed key fires its own change event. Removing inside the loop through
			// the map itself would throw ConcurrentModificationException.
			Iterator<Entry<String, Object>> entryIterator = properties.entrySet().iterator();
			Entry<String, Object> entry;
			while(entryIterator.hasNext()){
				entry = entryIterator.next();
				// The entry is removed before the event fires, so a listener that reads the map
				// already sees the key as gone.
				entryIterator.remove();
				dataSupport.firePropertyChange(entry.getKey(), entry.getValue(), null);
			}
		}
		else{
			properties.clear();
		}
		
	}
	
	
	
	/**modifiable (if necessary) supported properties set
	 * @return the modifiable supported properties set
	 */
	private Set<String> getOrInitSupportedProperties(){
		
		if(supportedProperties == null){
			supportedProperties = new TreeSet<String>();
		}
		
		return supportedProperties;
	}
	
	/**return the collection of property keys which are supported by this PropertyData object, order with natural order
	 * if a collection does not contains a property, this property still can exists within the Map instance
	 * @return collection of property which is supported by this PropertyData Object, empty if none was defined
	 */
	public Collection<String> getSupportedProperties(){
		
		Collection<String> collection;
		
		if(supportedProperties != null){
			collection = supportedProperties;
		}
		else{
			collection = Collections.emptySet();
		}
		
		return collection;
	}
	
	/** determine if a given property have been defined as being supported.
	 * (every property is supported while no supported property was ever defined)
	 * @param aKey the key to check for support 
	 * @return true if the given property is supported, false otherwise.
	 */
	public boolean isSupportedProperty(String aKey){
		
		// A null set means no supported keys were ever declared, and then every key counts as
		// supported. After clearSupportedProperties the set is empty but not null, so from then on
		// no key is supported.
		return supportedProperties == null ? true : supportedProperties.contains(aKey);
	}
	
	/**add supported properties
	 * @param keys the list of property keys to supports
	 */
	public void addSupportedProperties(String...keys){
		
		for(String key : keys){
			getOrInitSupportedProperties().add(key);
		}
		
	}
	
	/** erase old supported properties and set new supported properties
	 * @param keys the list of property keys to supports
	 */
	public void replaceSupportedProperties(String...keys){
		clearSupportedProperties();
		addSupportedProperties(keys);
	}
	
	/** erase old supported properties
	 * </br>
	 * Properties stored in the Map instance are not removed
	 */
	public void clearSupportedProperties(){
		
		if(supportedProperties != null){
			supportedProperties.clear();
		}
		
	}
	
	/** adds properties from source PropertyData object. set property value unless the PropertyData
	 * already contains such property key.
	 * Technically speaking, it's equivalent to 
	 * addPropertyData(aPropertyDataOfWhichPropertiesIntoMustBeAdded, true);
	 * @see PropertyData#addPropertyData(PropertyData, boolean)
	 * @param propertyData the source property data
	 */
	public void addPropertyData(PropertyData propertyData){
		addPropertyData(propertyData, true);
	}
	
	/** adds all properties from the source PropertyData object to this one.
	 * If onlyIfNotExists is set to true, then source property will be copied only if such property was not already in this property data.
	 * Otherwise properties of the source property data will override value present in the current one. 
	 * @param propertyData the source property data from which properties must be imported in this object.
	 */
	public void addPropertyData(PropertyData propertyData, boolean onlyIfNotExists){
		
		if(propertyData != null){
			
			// Iterates the source's live map, so passing this object as its own source while
			// onlyIfNotExists is false rewrites each entry with the value it already holds.
			for(Map.Entry<String,Object> propertyEntry : propertyData.getProperties().entrySet()){
			
				// Null source values are skipped, so they never delete a property here.
				if(propertyEntry.getValue() == null){
					continue;
				}
				
				// isObject checks that the key is present, whatever its type, so an existing key
				// of another type blocks the copy when onlyIfNotExists is true.
				if(!onlyIfNotExists || !isObject(propertyEntry.getKey())){
					setObject(propertyEntry.getKey(), propertyEntry.getValue());
				}
			}
			
		}
		
		
	}
	
	/** Stores a boolean value, identified by a given key, into this PropertyData Object.
	* @param key the key identifying the value to be stored
	* @param value the boolean value to store
	**/
	public void setBoolean(final String key, final boolean value){
		
		Object oldObject = properties.put(key, value);
		
		if(dataSupport != null){
			dataSupport.firePropertyChange(key, oldObject, value);
		}
		
	}
	/** Verify if this PropertyData contains a boolean value, identified by a given key
	* @param key the key identifying the value to be tested
	* @return true if this PropertyData contains a boolean value associated with the given key, false otherwise
	**/
	public boolean isBoolean(final String key){
		Object result = properties.get(key);
		return result instanceof Boolean;
	}
	
	
	/** Retrieve a boolean value stored into this PropertyData Object, identified by a given key.
	* The returned value must be discarded if null is returned (this mean that there is no value associated to this key)
	* @param key the key identifying the value to to be retrieved
	* @return the boolean value associated with the given key or null if no value is associated to the given key
	**/
	public Boolean getBoolean(final String key){
		Object result = properties.get(key);
		// The cast throws ClassCastException when the key holds a value of another type. The same
		// applies to getInt, getLong, getDouble and getString without a default.
		return (Boolean)result;
	}
	
	/** Retrieve a boolean value stored into this PropertyData Object, identified by a given key.
	* @param key the key identifying the value to to be retrieved
	* @param defaultValue the value returned when no boolean value is associated to the given key
	* @return the boolean value associated with the given key or defaultValue if either no value or a non-boolean value is associated to the given key
	**/
	public boolean getBoolean(final String key, final boolean defaultValue){
		Object result = properties.get(key);
		
		if(result instanceof Boolean){
			return (Boolean)result;
		}
		
		return defaultValue;
	}
	
	
	/** Stores a int value, identified by a given key, into this PropertyData Object.
	* @param key the key identifying the value to be stored
	* @param value the int value to store
	**/
	public void setInt(final String key, final int value){
		Object oldObject = properties.put(key, value);
		
		if(dataSupport != null){
			dataSupport.firePropertyChange(key, oldObject, value);
		}
	}
	/** Verify if this PropertyData contains a int value, identified by a given key
	* @param key the key identifying the value to be tested
	* @return true if this PropertyData contains a int value associated with the given key, false otherwise
	**/
	public boolean isInt(final String key){
		Object result = properties.get(key);
		return result instanceof Integer;
	}
	
	
	/** Retrieve a int value stored into this PropertyData Object, identified by a given key.
	* The returned value must be discarded if null is returned (this mean that there is no value associated to this key)
	* @param key the key identifying the value to to be retrieved
	* @return the int value associated with the given key or null if no value is associated to the given key
	**/
	public Integer getInt(final String key){
		Object result = properties.get(key);
		return (Integer)result;
	}
	
	/** Retrieve a int value stored into this PropertyData Object, identified by a given key.
	* @param key the key identifying the value to to be retrieved
	* @param defaultValue the value returned when no int value is associated to the given key
	* @return the int value associated with the given key or defaultValue if either no value or a non-int value is associated to the given key
	**/
	public int getInt(final String key, final int defaultValue){
		Object result = properties.get(key);
		
		if(result instanceof Integer){
			return (Integer)result;
		}
		
		return defaultValue;
	}
	
	/** Stores a java.lang.Long value, identified by a given key, into this PropertyData Object.
	* @param key the key identifying the value to be stored
	* @param value the java.lang.Long value to store
	**/
	public void setLong(final String key, final long value){
		Object oldObject = properties.put(key, value);
		
		if(dataSupport != null){
			dataSupport.firePropertyChange(key, oldObject, value);
		}
		
	}
	/** Verify if this PropertyData contains a java.lang.Long value, identified by a given key
	* @param key the key identifying the value to be tested
	* @return true if this PropertyData contains a java.lang.Long value associated with the given key, false otherwise
	**/
	public boolean isLong(final String key){
		Object result = properties.get(key);
		return result instanceof Long;
	}
	
	
	/** Retrieve a java.lang.Long value stored into this PropertyData Object, identified by a given key.
	* The returned value must be discarded if null is returned (this mean that there is no value associated to this key)
	* @param key the key identifying the value to to be retrieved
	* @return the java.lang.Long value associated with the given key or null if no value is associated to the given key
	**/
	public Long getLong(final String key){
		Object result = properties.get(key);
		return (Long)result;
	}
	
	/** Retrieve a java.lang.Long value stored into this PropertyData Object, identified by a given key.
	* @param key the key identifying the value to to be retrieved
	* @param defaultValue the value returned when no java.lang.Long value is associated to the given key
	* @return the java.lang.Long value associated with the given key or defaultValue if either no value or a non-java.lang.Long value is associated to the given key
	**/
	public long getLong(final String key, final long defaultValue){
		Object result = properties.get(key);
		
		if(result instanceof Long){
			return (Long)result;
		}
		
		return defaultValue;
	}
	
	/** Stores a double value, identified by a given key, into this PropertyData Object.
	* @param key the key identifying the value to be stored
	* @param value the double value to store
	**/
	public void setDouble(final String key, final double value){
		Object oldObject = properties.put(key, value);
		
		if(dataSupport != null){
			dataSupport.firePropertyChange(key, oldObject, value);
		}
		
	}
	/** Verify if this PropertyData contains a double value, identified by a given key
	* @param key the key identifying the value to be tested
	* @return true if this PropertyData contains a double value associated with the given key, false otherwise
	**/
	public boolean isDouble(final String key){
		Object result = properties.get(key);
		return result instanceof Double;
	}
	
	
	/** Retrieve a double value stored into this PropertyData Object, identified by a given key.
	* The returned value must be discarded if null is returned (this mean that there is no value associated to this key)
	* @param key the key identifying the value to to be retrieved
	* @return the double value associated with the given key or null if no value is associated to the given key
	**/
	public Double getDouble(final String key){
		Object result = properties.get(key);
		return (Double)result;
	}
	
	/** Retrieve a double value stored into this PropertyData Object, identified by a given key.
	* @param key the key identifying the value to to be retrieved
	* @param defaultValue the value returned when no double value is associated to the given key
	* @return the double value associated with the given key or defaultValue if either no value or a non-double value is associated to the given key
	**/
	public double getDouble(final String key, final double defaultValue){
		Object result = properties.get(key);
		
		if(result instanceof Double){
			return (Double)result;
		}
		
		return defaultValue;
	}
	
	
	/** Stores a java.lang.String value, identified by a given key, into this PropertyData Object.
	* A null value removes the property.
	* @param key the key identifying the value to be stored
	* @param value the java.lang.String value to store
	**/
	public void setString(final String key, final String value){
		
		if(value == null){
			removeProperty(key);
		}
		else{
			Object oldObject = properties.put(key, value);
			
			if(dataSupport != null){
				dataSupport.firePropertyChange(key, oldObject, value);
			}
		}
	}
	
	/** Verify if this PropertyData contains a java.lang.String value, identified by a given key
	* @param key the key identifying the value to be tested
	* @return true if this PropertyData contains a java.lang.String value associated with the given key, false otherwise
	**/
	public boolean isString(final String key){
		Object result = properties.get(key);
		return result instanceof String;
	}
	
	/** Retrieve a java.lang.String value stored into this PropertyData Object, identified by a given key.
	* The returned value must be discarded if null is returned (this mean that there is no value associated to this key)
	* @param key the key identifying the value to to be retrieved
	* @return the java.lang.String value associated with the given key or null if no value is associated to the given key
	**/
	public String getString(final String key){
		Object result = properties.get(key);
		return (String)result;
	}
	
	/** Retrieve a java.lang.String value stored into this PropertyData Object, identified by a given key.
	* @param key the key identifying the value to to be retrieved
	* @param defaultValue the value returned when no java.lang.String value is associated to the given key
	* @return the java.lang.String value associated with the given key or defaultValue if either no value or a non-java.lang.String value is associated to the given key
	**/
	public String getString(final String key, final String defaultValue){
		Object result = properties.get(key);
		
		if(result instanceof String){
			return (String)result;
		}
		
		return defaultValue;
	}
	
	/** Stores a Object value, identified by a given key, into this PropertyData Object.
	* A null value removes the property.
	* @param key the key identifying the value to be stored
	* @param value the Object value to store
	**/
	public void setObject(final String key, final Object value){
		
		if(value == null){
			removeProperty(key);
		}
		else{
			Object oldObject = properties.put(key, value);
			
			if(dataSupport != null){
				dataSupport.firePropertyChange(key, oldObject, value);
			}
		}

	}
	
	/** Verify if this PropertyData contains a Object value, identified by a given key
	* @param key the key identifying the value to be tested
	* @return true if this PropertyData contains a Object value associated with the given key, false otherwise
	**/
	public boolean isObject(final String key){
		
		
		return properties.containsKey(key);
	}
	
	/** Retrieve a Object value stored into this PropertyData Object, identified by a given key.
	* @param key the key identifying the value to to be retrieved
	* @return the Object value associated with the given key or null if no value is associated to the given key
	**/
	public Object getObject(final String key){
		Object value = properties.get(key);
		return value;
	}
	
	/** Retrieve a Object value stored into this PropertyData Object, if the effective class type matches the expected class type; identified by a given key.
	* @param key the key identifying the value to to be retrieved
	* @param expectedClass the class the value must be an instance of
	* @return the Object value associated with the given key or null if either no value or a value which is not an instance of expectedClass is associated to the given key
	**/
	public <V> V getObjectCasted(String key, Class<V> expectedClass){
		
		Object value = properties.get(key);
		
		if(expectedClass.isInstance(value)){
			return (V) value;
		}
		
		return null;
	}
	
	/** Retrieve a Object value stored into this PropertyData Object, identified by a given key.
	* When defaultValue is not null, the stored value must be an instance of its class, otherwise defaultValue is returned.
	* @param key the key identifying the value to to be retrieved
	* @param defaultValue the value returned when no matching value is associated to the given key
	* @return the Object value associated with the given key or defaultValue if no matching value is associated to the given key
	**/
	public <V> V getObject(String key, V defaultValue){
		V value;
		
		if(defaultValue != null){
			
			// The lookup uses the default's runtime class, so with a default of type Integer a
			// stored Long is ignored and the default comes back.
			value = (V) getObjectCasted(key, defaultValue.getClass());
			
			if(value == null){
				value = defaultValue;
			}
		}
		else{
			// Without a default the value is cast unchecked; a wrong type only fails later, where
			// the caller uses the result.
			value = (V) getObject(key);
		}
		
		return value;
	}
	
	
	/** Stores a PropertyData value, identified by a given key, into this PropertyData Object.
	* @param key the key identifying the value to be stored
	* @param value the PropertyData value to store
	**/
	public void setPropertyData(final String key, final PropertyData value){
		
		// Unlike setObject, a null value here is stored as a null entry instead of removing the
		// key, and the event still fires.
		Object oldObject = properties.put(key, value);
		
		if(dataSupport != null){
			dataSupport.firePropertyChange(key, oldObject, value);
		}
	}
	/**Verify if this PropertyData contains a PropertyData value, identified by a given key
	* @param key the key identifying the value to be tested
	* @return true if this PropertyData contains a PropertyData value associated with the given key, false otherwise
	**/
	public boolean isPropertyData(final String key){
		Object result = properties.get(key);
		return result instanceof PropertyData;
	}
	
	
	/** Retrieve a PropertyData value stored into this PropertyData Object, identified by a given key.
	* The returned value must be discarded if null is returned (this mean that there is no value associated to this key, or that the value associated is not a PropertyData type)
	* @param key the key identifying the value to to be retrieved
	* @return the PropertyData value associated with the given key or null is either no value or a non-PropertyData value is associated to the given key
	**/
	public PropertyData getPropertyData(final String key){
		Object value = properties.get(key);
		
		if(value instanceof PropertyData){
			return (PropertyData) value;
		}
		
		return null;
	}
	
	
	/** Retrieve a PropertyData value stored into this PropertyData Object, identified by a given key.
	* @param key the key identifying the value to to be retrieved
	* @param defaultValue the value returned when no PropertyData value is associated to the given key
	* @return the PropertyData value associated with the given key or defaultValue if either no value or a non-PropertyData value is associated to the given key
	**/
	public PropertyData getPropertyData(final String key, final PropertyData defaultValue){
		Object result = properties.get(key);
		
		if(result instanceof PropertyData){
			return (PropertyData)result;
		}
		
		return defaultValue;
	}
	
	
	/** traverse a hierarchy of valid PropertyData
	 * @param keyChain traverse the hierarchy of valid PropertyData for each of these keys
	 * @return the property after traversing the hierarchy or <code>null</code>
	 * if anything went wrong on the way.
	 */
	public PropertyData getPropertyData(String...keyChain){
		
		PropertyData propertyData = this;
		
		for(String key : keyChain){
			
			// Goes one level down per key; if a key is missing or holds something other than a
			// PropertyData, the walk stops and null is returned. An empty chain returns this.
			propertyData = propertyData.getPropertyData(key);
			
			if(propertyData == null){
				
				break;
			}
			
		}
		
		return propertyData;
	}
	
	
	//---------------------------
	// Serialization strategy
	//---------------------------
	
	private Object writeReplace() {
		
		// The copy holds only non-null values that are Serializable and whose class passes
		// isClassAllowed; other entries are dropped with a warning instead of making the whole
		// write fail. Supported keys and dataSupport are transient and are not carried over, so a
		// deserialized object starts with every key supported and no listeners.
		PropertyData pd = new PropertyData();
		
		Object value;
		for(String key : getAllKeys()){
			
			value = getObject(key);
			
			if(value == null){
				continue;
			}
			
			if(!(value instanceof Serializable)){
				LOGGER.warn("Discard key {} due to unserializable value type:{}",key,value.getClass());
				continue;
			}
			
			if(!isClassAllowed(value.getClass())){
				LOGGER.warn("Discard key {} due to not allowed value type:{}",key,value.getClass());
				continue;
			}
			
			pd.setObject(key, value);
		}
		
		return pd;
	}
	
	
	/**
	 * A class is allowed when its name starts with one of PREFIXALLOWED, so any class under
	 * "java." or "garnelio.osgi.jexlib.core." passes. For an array the prefix result is replaced by
	 * the component check: a primitive component is always allowed, an object component is checked
	 * recursively, so String[][] passes through String.
	 */
	private boolean isClassAllowed(final Class<?> clazz){
		
		String className = clazz.getName();
		
		boolean classNameAllowed = false;
		
		for(String prefix: PREFIXALLOWED){
			
			if(className.startsWith(prefix)){
				
				classNameAllowed = true;
				
				break;
			}
		}
		
		if(clazz.isArray()){
			
			Class<?> componentType = clazz.getComponentType();
			
			// Array class names look like "[I" or "[Ljava.lang.String;" and never match a prefix,
			// so the component type decides instead.
			classNameAllowed = componentType.isPrimitive() ? true : isClassAllowed(componentType);
		}
		
		return classNameAllowed;
	}
	
	
	//---------------------------
	// Canonical methods from Object
	//---------------------------
	
	@Override
	public boolean equals(Object obj) {
		
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		
		PropertyData other = (PropertyData) obj;
		
		// properties is final and set in every constructor, so both null branches here are never
		// taken.
		if (properties == null) {
			if (other.properties != null)
				return false;
		} else if (!properties.equals(other.properties))
			return false;
		
		return true;
	}

	/** @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		
		final int prime = 31;
		
		int result = 1;
		
		result = prime * result + (properties == null ? 0 : properties.hashCode());
	
		return result;
	}
	
	/**
	 * @return Detailed PropertyData content
	 */
	public String toString(){
		
		StringBuilder sb = new StringBuilder();
		
		sb.append(getClass().getSimpleName()).append('{');
		
		String sep = "";
		
		for(Entry<String, Object> property : properties.entrySet()){
			
			// Never true for the map this class creates with natural ordering, because a TreeMap
			// rejects null keys.
			if(property.getKey() == null){
				sb.append(sep).append("<null>");
			}
			else{
				
				sb.append(sep).append(property.getKey());
				
				if(property.getValue() == null){
					sb.append('=').append("<null>");
				}
				else{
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
