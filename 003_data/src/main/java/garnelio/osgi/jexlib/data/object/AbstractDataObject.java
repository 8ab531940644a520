package garnelio.osgi.jexlib.data.object;

import garnelio.osgi.jexlib.data.collection.CacheReference;
import garnelio.osgi.jexlib.data.object.listener.DataObjectListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The abstract data objects contains some common methods.
 * 
 * @param <K> the key
 */
public abstract class AbstractDataObject<K> implements GarnelioDataObject<K> { 	// NO_UCD (unused code) it's an abstract

	/**
	 * Counts the created instances per concrete class.
	 */
	private static CacheReference<Class<? extends AbstractDataObject>> objectCreationReference = new CacheReference<Class<? extends AbstractDataObject>>();

	/**
	 * Identifier.
	 */
	protected K identifier;
	/**
	 * A copy-on-write set lets a listener add or remove listeners while it is being notified,
	 * without a ConcurrentModificationException.
	 */
	protected Set<DataObjectListener> dataObjectListeners = new CopyOnWriteArraySet<>();
	/**
	 * Plain HashMap with no locking, so the per-type registration methods must not run
	 * concurrently with each other or with notification.
	 */
	protected Map<GarnelioDataType, Set<DataObjectListener>> dataSpecificObjectListeners = new HashMap<>();

	protected Object parentObject;

	/**
	 * timestamp of off data object creation.
	 */
	protected long creationTimestamp;

	/**
	 * Create a new instance with the given key.
	 * 
	 * @param key the unique key
	 */
	public AbstractDataObject(K key) {
		this(key, null);
	}

	/**
	 * Create a new instance with the given key.
	 * 
	 * @param key the unique key
	 * @param creationParent the object that created the data object
	 */
	public AbstractDataObject(K key, Object creationParent) {
		this.identifier = key;
		this.parentObject = creationParent;
	    this.creationTimestamp = System.currentTimeMillis();
		// The creation counter is shared static state across all subclasses, so every access locks
		// on it.
		synchronized (objectCreationReference) {
			objectCreationReference.add(this.getClass());
		}
	}

	@Override
	/**
	 * You can add global listener to the object so that you can catch up any data type update. For update specified to a data type, use the appropriate data type.
	 * <p/>
	 * If the DataObjectListener is an instance of the DataObjectContainer, try to lower the notification frequency in order to avoid cycle where the container owning this object is also added as a listener. This can cause cycle.
	 * 
	 * @param dataObjectListener new DataObjectListener
	 * @param dataTypes you must use DataType defined in the {@link GarnelioDataType}.
	 */
	public void addDataObjectListener(DataObjectListener dataObjectListener, GarnelioDataType... dataTypes) {
	    if (dataObjectListener != null) {
	        // With no data types the listener becomes global and its per-type registrations are
	        // dropped, so it is notified once per update, not twice.
	        if (dataTypes.length == 0) {
	            for (Set<DataObjectListener> listeners : dataSpecificObjectListeners.values()) {
	                listeners.remove(dataObjectListener);
	            }
	            dataObjectListeners.add(dataObjectListener);
	        } else if (!dataObjectListeners.contains(dataObjectListener)) {
	            for (GarnelioDataType dataType : dataTypes) {
	                Set<DataObjectListener> set = dataSpecificObjectListeners.get(dataType);
                    if (set == null) {
	                    set = new CopyOnWriteArraySet<DataObjectListener>();
	                }
	                // Putting the set again is harmless when it already exists and stores the
	                // newly created set when it does not.
	                dataSpecificObjectListeners.put(dataType, set);
	                set.add(dataObjectListener);
	            }
	        }
	    }
	}

	@Override
	public void removeDataObjectListener(DataObjectListener dataObjectListener, GarnelioDataType... dataTypes) {
	    if (dataObjectListener != null) {
	        // With no data types the listener is removed both globally and from every per-type
	        // set.
	        if (dataTypes.length == 0) {
	            dataObjectListeners.remove(dataObjectListener);
	            List<GarnelioDataType> removeListeners = null;
	            // Emptied keys are collected first and removed after the loop, since removing from
	            // the HashMap during iteration would throw.
	            for (Map.Entry<GarnelioDataType, Set<DataObjectListener>> entry : dataSpecificObjectListeners.entrySet()) {
	                if (entry.getValue().remove(dataObjectListener)) {
	                    if (entry.getValue().isEmpty()) {
	                        if (removeListeners == null) {
	                            removeListeners = new ArrayList<GarnelioDataType>();
	                        }
	                        removeListeners.add(entry.getKey());
	                    }
	                }
	            }
	            if (removeListeners != null) {
	                for (GarnelioDataType type : removeListeners) {
	                    dataSpecificObjectListeners.remove(type);
	                }
	            }
	        } else {
	            List<GarnelioDataType> removeListeners = null;
	            for (GarnelioDataType dataType : dataTypes) {
	                Set<DataObjectListener> listeners = dataSpecificObjectListeners.get(dataType);
                    if (listeners != null) {
	                    if (listeners.remove(dataObjectListener)) {
	                        if (listeners.isEmpty()) {
	                            if (removeListeners == null) {
	                                removeListeners = new ArrayList<GarnelioDataType>();
	                            }
	                            removeListeners.add(dataType);
	                        }
	                    }
	                }
	            }
	            if (removeListeners != null) {
	                for (GarnelioDataType type : removeListeners) {
	                    dataSpecificObjectListeners.remove(type);
	                }
	            }
	        }
	    }
	}

	/**
	 * Notifies all GarnelioDataObjectListener that the object was updated with {#code newObject}.
	 * 
	 */
	@Override
	public void fireObjectUpdated() {
		fireObjectUpdated(this.getDataType(), this, this);
	}

	public void fireObjectUpdated(GarnelioDataType dataType) {
		fireObjectUpdated(dataType, this, this);
	}

	/**
	 * Notifies all GarnelioDataObjectListener that the object was updated with {#code newObject}.
	 * 
	 * @param dataType the updated data type
	 * @param oldObject the old object
	 * @param newObject the object to set
	 */
	@Override
	public void fireObjectUpdated(GarnelioDataType dataType, Object oldObject, Object newObject) {
	    // Global listeners are notified first, then type-specific ones; a listener present in both
	    // is called only once.
	    for (DataObjectListener dataObjectListener : dataObjectListeners) {
	        dataObjectListener.onDataObjectUpdate(this, dataType, oldObject, newObject);
	    }
	    Set<DataObjectListener> listeners = dataSpecificObjectListeners.get(dataType);
	    if (listeners != null) {
	        for (DataObjectListener listener : listeners) {
	            if (!dataObjectListeners.contains(listener)) {
	                listener.onDataObjectUpdate(this, dataType, oldObject, newObject);
	            }
	        }
	    }
	}

	/**
	 * Get the parent object.
	 * 
	 * @return the parent object, can be null
	 */
	public Object getParent() {
		return parentObject;
	}

	/**
	 * Gets the identifier.
	 * 
	 * @return the identifier
	 */
	@Override
	public K getIdentifier() {
		return identifier;
	}

	/**Get the time of off creation of this object.
	 * @return the timestamp of the object construction.
	 */
	public long getObjectCreationTime() {
        return creationTimestamp;
    }

	/**Get the amount of object created with the current class.
	 * @return the total creation count of this object.
	 */
	public int getTotalCreationCount() {
	    synchronized (objectCreationReference) {
	        return objectCreationReference.getOccurence(this.getClass());
	    }
	}

	/**
	 * {@inheritDoc}
	 * <p/>
	 * Compute the hashcode of this object using the identifier hashcode.
	 */
	@Override
	public int hashCode() {
		// Hash follows the identifier, so changing the identifier while the object is in a hash
		// collection loses it; all null-identifier objects hash to -1.
		if (identifier!=null) {
			return identifier.hashCode();
		}
		return -1;
	}

	@Override
	public int realHashCode() {
		return super.hashCode();
	}

	/**
	 * {@inheritDoc}
	 * <p/>
	 * Compare {@code obj} with this data object. Two data objects are equal when they have the same class and the same non-null identifier.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof GarnelioDataObject) {
			return equals((GarnelioDataObject) obj);
		} else {
			return false;
		}
	}

	public boolean equals(final GarnelioDataObject obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Exact class comparison: a subclass instance is never equal to a parent-class instance
		// with the same identifier.
		if (getClass() != obj.getClass()) {
			return false;
		}
		// Objects with a null identifier equal only themselves, caught by the identity check
		// above.
		if (this.getIdentifier() != null) {
			return this.getIdentifier().equals(obj.getIdentifier());
		}
		return false;
	}

	@Override
	public String toString() {
		// Returns null, not a string, when the identifier is null.
		if (getIdentifier() != null) {
			return getIdentifier().toString();
		}
		return null;
	}

	public String toDetailedString() {
		StringBuilder builder = new StringBuilder(200);
		builder.append("Class = <").append(this.getClass()).append(">\n");
		builder.append("Identifier = <").append(this.getIdentifier()).append(">\n");
		// Lists only fields declared by the concrete class, not inherited ones such as the
		// identifier; inaccessible fields are skipped silently.
		for (Field field : this.getClass().getDeclaredFields()) {
			try {
				boolean oldRestriction = field.isAccessible();
				field.setAccessible(true);
				builder.append("  ").append(field.getName()).append(" ( ").append(field.get(this)).append(" ) ").append(System.getProperty("line.separator"));
				field.setAccessible(oldRestriction);
			} catch (IllegalArgumentException | IllegalAccessException ignored) {
			}
		}
		return builder.toString();
	}

	/**
	 * A simple implementation of the clone method. Note that the DataObjectListener are not passed to the newly cloned instance.
	 */
	@Override
	@SuppressWarnings("unchecked")
	protected Object clone() throws CloneNotSupportedException {
		// Shallow copy: other fields are shared with the original, but listeners, parent and
		// timestamp are reset so the clone receives no notifications from the source.
		AbstractDataObject<K> dataObject = (AbstractDataObject<K>) super.clone();
		dataObject.dataObjectListeners = new CopyOnWriteArraySet<>();
		dataObject.dataSpecificObjectListeners = new HashMap<>();
		dataObject.parentObject = null;
        dataObject.creationTimestamp = System.currentTimeMillis();
		return dataObject;
	}
}
