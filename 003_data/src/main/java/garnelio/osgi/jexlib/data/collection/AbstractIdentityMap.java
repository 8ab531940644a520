/*
 * Keeps values in a backing map, each under its own identifier, and tells registered listeners
 * about inserts, updates and deletes made through add, the remove methods, the iterator and clear.
 * An optional cyclic mode caps the size. In that mode cycleQueue lists keys from oldest to newest
 * touch, and adding a new key to a full map evicts the head entry and returns it. Most mutators
 * then call checkDataConsistency, which throws a RuntimeException when queue and map sizes
 * disagree.
 */
package garnelio.osgi.jexlib.data.collection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public abstract class AbstractIdentityMap<K, V extends Identity<K>> implements IdentityMap<K, V>, CircularCollection {
	
	/**
	 * Wraps the map's value iterator; remove deletes through that iterator and then hands the
	 * value to removeFromIterator to sync the queue and notify listeners.
	 */
	private class IdentityListIterator implements Iterator<V> {
		
		private final Iterator<V> iterator;
		/**
		 * Last value returned by next, reset after remove so a second remove without a new next
		 * throws.
		 */
		private V previousNext;
		
		public IdentityListIterator() {
			iterator = map.values().iterator();
		}

		@Override public boolean hasNext() {
			return iterator.hasNext();
		}

		@Override public V next() {
			return previousNext = iterator.next();
		}

		@Override public void remove() {
			if (previousNext != null) {
				iterator.remove();
				removeFromIterator(previousNext);
				previousNext = null;
			}
			else {
				throw new IllegalStateException("No previous <next> iteration done !");
			}
		}
		
	}

	/**
	 * Backing store chosen by the subclass; its iteration order decides which keys setCyclicLimit
	 * trims.
	 */
	protected Map<K, V> map;
	/**
	 * Copy-on-write set, so each notification loop walks a snapshot even if listeners register or
	 * unregister during a callback.
	 */
	protected Set<IdentityMapListener<V>> listeners;
	
	/**
	 * Null whenever cyclic mode is off, which is why each use sits behind an isCyclic check.
	 */
	protected Deque<K> cycleQueue;
	protected int cycleValue;
	
	public AbstractIdentityMap(Map<K, V> mapContainer) {
		
		this.map = mapContainer;
		listeners = new CopyOnWriteArraySet<IdentityMapListener<V>>();
		
		disableCyclic();
		
	}

	@Override public void addMapListener(IdentityMapListener<V> aListener) {
		this.listeners.add(aListener);
	}

	@Override public void removeMapListener(IdentityMapListener<V> aListener) {
		this.listeners.remove(aListener);
	}

	@Override public boolean isCyclic() {
		return isCyclic(cycleValue);
	}
	
	/**
	 * Any limit above DISABLED turns cyclic mode on; zero or a negative limit means off.
	 */
	protected boolean isCyclic(int cycleValue) {
		
		if (cycleValue > DISABLED)
			return true;
		
		return false;
		
	}

	@Override public int getCyclicLimit() {
		return cycleValue;
	}

	@Override public void setCyclicLimit(int cycleLimit) {
		
		if (isCyclic(cycleLimit)) {
			
			// Example: 10 entries and limit 4 give 6 removals; with fewer entries than the limit
			// the count is negative and the loop does nothing.
			int deletionCount = size() - cycleLimit;
			// Removes the first keys in the backing map's own iteration order, without listener
			// events; for a HashMap that is not insertion order.
			Iterator<K> keyIterator = map.keySet().iterator();
			for (int deletionIndex = 0; deletionIndex < deletionCount; deletionIndex++) {
				keyIterator.next();
				keyIterator.remove();
			}
			
			// The survivors enter the queue in that same iteration order, which then counts as
			// oldest to newest.
			cycleQueue = new LinkedList<K>(map.keySet());
			cycleValue = cycleLimit;
		}
		
		else {
			disableCyclic();
		}
		
	}

	@Override public void disableCyclic() {
		
		cycleValue = DISABLED;
		cycleQueue = null;
		
	}
	
	@Override public boolean isDeleteRemoveBatch() {
		
		return false;
		
	}

	@Override public V add(V value) {

		V discardedValue;
		K lastCycleKey;
		boolean found = map.containsKey(value.getIdentifier());
		
		// Taken for an existing key, or for a new key when the cyclic queue already holds
		// cycleValue keys.
		if (found || ((isCyclic()) && (cycleQueue.size() == cycleValue))) {
			
			// Outside cyclic mode this branch only means the key exists: a plain replacement
			// reported as onUpdate, returning null.
			if (!isCyclic()) {
				
				// Update
				V oldValue = map.put(value.getIdentifier(), value);
				checkDataConsistency();
				
				for (IdentityMapListener<V> listener : listeners)
					listener.onUpdate(oldValue, value);
				
				return null;
				
			}
			else {
				
				// A cyclic update moves the key to the queue tail and returns the replaced value
				// instead of null.
				if (found) {
					
					// Update in cycled Map
					cycleQueue.removeFirstOccurrence(lastCycleKey = value.getIdentifier());
					discardedValue = map.put(lastCycleKey, value);
					
					for (IdentityMapListener<V> listener : listeners)
						listener.onUpdate(discardedValue, value);
					
				}
				else {
					
					// Cycle: drop the oldest entry to make room for the new one
					lastCycleKey = cycleQueue.removeFirst();
					// Example: limit 3, queue [a,b,c]; adding d removes a, leaves [b,c,d] and
					// returns a's value, with onDelete(a) fired before onInsert(d).
					discardedValue = map.remove(lastCycleKey);
					lastCycleKey = value.getIdentifier();
					map.put(lastCycleKey, value);
					
					for (IdentityMapListener<V> listener : listeners)
						listener.onDelete(discardedValue);
					
					for (IdentityMapListener<V> listener : listeners)
						listener.onInsert(value);
					
				}
				
				cycleQueue.addLast(lastCycleKey);
				return discardedValue;
				
			}
			
		}
		else {
			
			// Insert
			if (isCyclic())
				cycleQueue.addLast(value.getIdentifier());
			
			// In cyclic mode the key was already appended to the queue, so queue and map grow
			// together before the size check.
			map.put(value.getIdentifier(), value);
			checkDataConsistency();
			
			for (IdentityMapListener<V> listener : listeners)
				listener.onInsert(value);
			
			return null;
			
		}
		
	}
	
	@Override public Collection<V> addAll(Collection<V> values) {
		
		Collection<V> discardedObjects;
		
		if (isCyclic()) {
			
			// Upper bound on evictions, e.g. size 3, limit 4 and 2 new values give 1; when this is
			// zero or less, or the map is not cyclic, null is returned.
			int discardSize = size() + values.size() - cycleValue;
			if (discardSize > 0)
				discardedObjects = new ArrayList<V>(discardSize);
			else
				discardedObjects = null;
			
		}
		else {
			
			discardedObjects = null;
			
		}
		
		for (V value : values) {
			
			if (discardedObjects != null) {
				
				V discardedObject;
				// Collects each non-null result of add, which in cyclic mode covers values
				// replaced by updates as well as evicted ones.
				if ((discardedObject = add(value)) != null)
					discardedObjects.add(discardedObject);
				
			}
			else {
				
				// No discarded values to collect
				add(value);
				
			}
		}
		
		return discardedObjects;
		
	}

	@Override public V removeKey(K key) {
		
		if (map.containsKey(key)) {
			
			V oldValue = map.remove(key);
			
			if (isCyclic())
				cycleQueue.remove(key);
			
			checkDataConsistency();
			
			for (IdentityMapListener<V> listener : listeners)
				listener.onDelete(oldValue);
			
			return oldValue;
			
		}
		else {
			
			return null;
			
		}
		
	}
	
	/**
	 * Runs after the iterator has already removed the map entry, so only the queue and the
	 * listeners are left to update.
	 */
	private void removeFromIterator(V value) {
		
		K key = value.getIdentifier();
		
		if (isCyclic())
			cycleQueue.remove(key);
		
		checkDataConsistency();
		
		for (IdentityMapListener<V> listener : listeners)
			listener.onDelete(value);
		
	}
	
	@Override public void removeAllKeys(Collection<K> keys) {
		
		for (K key : keys)
			removeKey(key);
		
	}

	@Override public void remove(V value) {
		
		removeKey(value.getIdentifier());
		
	}

	@Override public void removeAll(Collection<V> values) {
		
		for (V value : values)
			remove(value);
		
	}

	@Override public void clear() {
		
		// Both paths remove each entry through the values iterator and send one onDelete per
		// value; with one listener the inner loop over the set is skipped.
		if (listeners.size() == 1) {
			
			IdentityMapListener<V> listener = listeners.iterator().next();
			
			Iterator<V> valueIterator = map.values().iterator();
			V value;
			
			while(valueIterator.hasNext()) {
				value = valueIterator.next();
				valueIterator.remove();
				
				listener.onDelete(value);
			}
			
		}
		else {
			
			Iterator<V> valueIterator = map.values().iterator();
			V value;
			
			while(valueIterator.hasNext()) {
				value = valueIterator.next();
				valueIterator.remove();
				
				for (IdentityMapListener<V> listener : listeners)
					listener.onDelete(value);
		
			}
		}
		
		if (isCyclic())
			cycleQueue.clear();
		
		// The queue is cleared after the map, so the final check sees both empty and requires a
		// size of zero.
		checkDataConsistency(0);
		
	}

	@Override public boolean containsKey(K key) {
		
		return map.containsKey(key);
		
	}

	@Override public boolean containsValue(V value) {
		
		if (value != null)
			return containsKey(value.getIdentifier());
		
		return false;
		
	}
	
	@Override public V getValue(K key) {
		
		return map.get(key);
		
	}

	/**
	 * Returns the argument cast to K only when the map holds it as a key, otherwise null.
	 */
	public K getValidKey(Object key) {
		
		if (map.containsKey(key))
			return (K) key;
		
		return null;
		
	}
	
	@Override public boolean isEmpty() {
		
		return map.isEmpty();
		
	}

	@Override public int size() {
		
		return map.size();
		
	}
	
	private int checkDataConsistency() {
		
		int sizeCheck = map.size();
		
		if (isCyclic()) {
			
			// Throws only when the sizes differ and the queue has reached the limit: with limit 3,
			// queue 3 and map 2 throws, but queue 1 and map 2 passes.
			if ((cycleQueue.size() != sizeCheck) && (cycleValue <= cycleQueue.size()))
				throw new RuntimeException("Data corruption !!!)\n" +
						"Map size = " + sizeCheck + "; Cyclic Size = " + cycleQueue.size() + "; " +
						"Cyclic Value = " + cycleValue);
			
		}
		
		return sizeCheck;
		
	}
	
	private void checkDataConsistency(int checkValue) {
		
		int size;
		// Adds an exact-size check on top of the cyclic check.
		if ((size = checkDataConsistency()) != checkValue)
			throw new RuntimeException("Data corruption !!!)\n" +
					"Size expected = " + checkValue + "; Size found = " + size);
		
	}

	@Override public Iterator<V> iterator() {
		
		return new IdentityListIterator();
		
	}

	@Override public String toString() {
		
		return "Map Size = " + map.size();
		
	}
	
}
