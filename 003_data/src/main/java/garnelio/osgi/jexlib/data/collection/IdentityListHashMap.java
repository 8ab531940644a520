/*
 * Keeps values in positional order while also indexing them by their identifier, so they can be
 * looked up by key or by position. The list holds the order, map resolves a key to its value, and
 * mapIndex resolves a key to its position; mutations keep the three in step and then check that
 * their sizes agree. With a positive cyclic limit, a queue of keys in age order caps the size, so
 * adding past the limit evicts or overwrites the oldest entry. Listeners receive each insert,
 * delete and update with its position. replace marks a slot as pending while its delete listeners
 * run, and most later calls that change data or start iteration commit that removal first.
 */
package garnelio.osgi.jexlib.data.collection;

import garnelio.osgi.jexlib.core.type.mutable.MutableInteger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class IdentityListHashMap<K, V extends Identity<K>> implements IdentityListMap<K, V>, CircularCollection {
	/**
	 * Wraps the list's own ListIterator so removal goes through the list iterator, which stays
	 * valid, and then fixes the key maps and positions.
	 */
	private class IdentityListIterator implements Iterator<V> {
		private final ListIterator<V> iterator;
		/**
		 * Last value returned by next(); cleared after remove so a second remove without a new
		 * next() throws.
		 */
		private V previousNext;
		
		public IdentityListIterator() {
			this.iterator = IdentityListHashMap.this.list.listIterator();
		}
		
		@Override
		public boolean hasNext() {
			return this.iterator.hasNext();
		}
		
		@Override
		public V next() {
			return this.previousNext = this.iterator.next();
		}
		
		@Override
		public void remove() {
			if(this.previousNext != null) {
				// The list entry is removed here first, so removeKeyFromIterator only updates the
				// maps, the queue and the positions and does not remove from the list again.
				this.iterator.remove();
				IdentityListHashMap.this.removeKeyFromIterator(this.previousNext.getIdentifier());
				this.previousNext = null;
			} else {
				throw new IllegalStateException("No previous <next> iteration done !");
			}
		}
	}
	
	protected List<V> list;
	protected Map<K, V> map;
	/**
	 * Position of each key's value in list; held as MutableInteger so inserts and removals can
	 * shift later entries in place.
	 */
	protected Map<K, MutableInteger> mapIndex;
	protected Set<IdentityListMapListener<V>> listeners;
	/**
	 * Keys ordered oldest first, used to choose what to evict; null whenever cyclic mode is off.
	 */
	protected Deque<K> cycleQueue;
	/**
	 * Cyclic size limit; zero or any negative value means cyclic mode is off.
	 */
	protected int cycleValue;
	/**
	 * List position of a slot being replaced but not yet removed, or -1 when none is pending.
	 */
	protected int cycleClearIndex = -1;
	
	public IdentityListHashMap() {
		this(16);
	}
	
	/**
	 * The capacity sizes only the two hash maps; the list starts with the default ArrayList
	 * capacity.
	 */
	public IdentityListHashMap(final int initialCapacity) {
		this.list = new ArrayList<V>();
		this.map = new HashMap<K, V>(initialCapacity);
		this.mapIndex = new HashMap<K, MutableInteger>(initialCapacity);
		// A copy-on-write set lets a listener add or remove listeners while it is being notified,
		// and ignores duplicate registrations.
		this.listeners = new CopyOnWriteArraySet<IdentityListMapListener<V>>();
		this.disableCyclic();
	}
	
	@Override
	public void addListMapListener(final IdentityListMapListener<V> aListener) {
		this.listeners.add(aListener);
	}
	
	@Override
	public void removeListMapListener (final IdentityListMapListener<V> aListener) {
		this.listeners.remove(aListener);
	}
	
	@Override
	public boolean isCyclic() {
		return this.isCyclic(this.cycleValue);
	}
	
	protected boolean isCyclic(final int cycleValue) {
		if(cycleValue > 0) {
			return true;
		}
		return false;
	}
	
	@Override
	public int getCyclicLimit() {
		return this.cycleValue;
	}
	
	@Override
	public void setCyclicLimit(final int cycleLimit) {
		if(this.isCyclic(cycleLimit)) {
			/**
			 * Adjust the list data to match the new cyclic limit
			 */
			while(this.size() > cycleLimit) {
				// Trims from the tail, so the newest positions are dropped. When not yet cyclic, the
				// queue is built afterwards in list order; otherwise its age order is kept.
				this.removeAt(this.size() - 1);
			}
			// Checked before cycleValue changes, so a map that is already cyclic keeps its queue
			// in age order, and a newly enabled one is seeded in list order with position 0 as the
			// first to be evicted. Example: 5 entries and limit 3 leave positions 0 to 2 after two
			// onDelete events.
			if(! this.isCyclic()) {
				this.cycleQueue = new LinkedList<K>();
				for(final V value : this.list) {
					this.cycleQueue.addLast(value.getIdentifier());
				}
			}
			this.cycleValue = cycleLimit;
		} else {
			this.disableCyclic();
		}
	}
	
	@Override
	public void disableCyclic() {
		this.cycleValue = 0;
		this.cycleQueue = null;
	}
	
	@Override
	public boolean isDeleteRemoveBatch() {
		if(this.cycleClearIndex != -1) {
			return true;
		}
		return false;
	}
	
	/**
	 * Drops the slot left pending by replace; its map entries are already gone and its delete was
	 * already announced, so no listener is called here.
	 */
	private void checkCommitCyclicClearing() {
		if(this.cycleClearIndex != -1) {
			this.list.remove(this.cycleClearIndex);
			this.cycleClearIndex = -1;
		}
	}
	
	@Override
	public V add(final V value) {
		this.checkCommitCyclicClearing();
		final boolean found = this.map.containsKey(value.getIdentifier());
		
		V discardedValue;
		
		// A plain append happens only when the key is new and the cyclic queue, if any, is below
		// its limit. Example: with limit 3 and 3 keys queued, a new key goes to the else branch
		// and evicts an entry.
		if(! found && (! this.isCyclic() || this.cycleQueue.size() != this.cycleValue)) {
			final int index = this.list.size();
			
			if(this.isCyclic()) {
				this.cycleQueue.addLast(value.getIdentifier());
			}
			
			this.list.add(value);
			
			this.map.put(value.getIdentifier(), value);
			// The new value takes the old list size as its position, so no other position shifts.
			this.mapIndex.put(value.getIdentifier(), new MutableInteger(index));
			
			this.checkDataConsistency();
			
			/**
			 * Call listeners
			 */
			for(final IdentityListMapListener<V> listener : this.listeners) {
				listener.onInsert(index, value);
			}
			
			/**
			 * No previous value is discarded
			 */
			discardedValue = null;
			
		} else {
			/**
			 * The key already exists or the cyclic queue is full: update in place, or cycle out an entry
			 */
			if(! this.isCyclic()) {
				// An existing key keeps its position, so its mapIndex entry stays valid and only
				// the list slot and the map value change.
				final V oldValue = this.map.get(value.getIdentifier());
				final int index = this.mapIndex.get(oldValue.getIdentifier()).get();
				
				this.list.set(index, value);
				this.map.put(value.getIdentifier(), value);
				
				this.checkDataConsistency();
				
				/**
				 * Call listeners
				 */
				for(final IdentityListMapListener<V> listener : this.listeners) {
					listener.onUpdate(index, oldValue, value);
				}
				
				/**
				 * No previous value is discarded
				 */
				discardedValue = null;
			} else {
				K lastCycleKey;
				
				// In cyclic mode, an existing key reuses its own slot; a new key takes the slot of
				// the oldest key. The key has already left the queue, so replace is told to skip
				// that removal, and it re-queues the new key as newest. Example: queue [a,b,c]
				// with limit 3, adding d puts d in a's position, leaves [b,c,d] and returns a.
				if(found) {
					this.cycleQueue.removeFirstOccurrence((lastCycleKey = value.getIdentifier())); //Remove at the position of the key
				} else {
					lastCycleKey = this.cycleQueue.removeFirst(); //Remove oldest data
				}
				final int updateIndex = this.mapIndex.get(lastCycleKey).get();
				
				/**
				 * Replace the value
				 */
				discardedValue = this.replace(value, updateIndex, true);
			}
		}
		// Null for a plain append or a non-cyclic update; in cyclic mode it is the overwritten or
		// evicted value.
		return discardedValue;
	}
	
	@Override
	public V add(final V value, int startIndex) {
		this.checkCommitCyclicClearing();
		
		/**
		 * Check if our value is already there, so we remove it for sure
		 */
		int index = startIndex;
		// An existing key is moved: it is removed first, and if it sat before the target, the
		// target moves left by one. Example: [a,X,b,c,d] with X moved to 4 becomes [a,b,c,X,d].
		if(this.map.containsKey(value.getIdentifier())) {
			final int oldIndex = this.mapIndex.get(value.getIdentifier()).get();
			if(oldIndex < startIndex) {
				index = index - 1;
			}
			this.removeKey(value.getIdentifier());
		}
		
		// Out-of-range targets are clamped to 0 or to the end, measured after any earlier removal.
		if(startIndex < 0) {
			index = 0;
		}
		
		if(startIndex > this.size()) {
			index = this.size();
		}
		
		V discardedValue = null;
		
		if(this.isCyclic()) {
			/**
			 * If the cyclic queue is full, we remove the oldest element.
			 */
			if(this.cycleQueue.size() == this.cycleValue) {
				// The eviction happens before the insert, so its delete event counts rows in the
				// list the listeners knew. An evicted row before the insert position moves that
				// position left by one.
				final K oldestKey = this.cycleQueue.removeFirst();
				if(this.mapIndex.get(oldestKey).get() < index) {
					index = index - 1;
				}
				discardedValue = this.removeKey(oldestKey);
			}
			this.cycleQueue.addLast(value.getIdentifier());
		}
		
		// Size is taken before the insert, so the loop shifts every entry from the target position
		// to the end by one.
		final int size = this.list.size();
		
		this.map.put(value.getIdentifier(), value);
		
		for(int i = index; i < size; i++) { 
			this.mapIndex.get(this.list.get(i).getIdentifier()).increment();
		}
		
		this.list.add(index, value);
		this.mapIndex.put(value.getIdentifier(), new MutableInteger(index));
		
		this.checkDataConsistency();
		
		
		/**
		 * Call listeners
		 */
		for(final IdentityListMapListener<V> listener : this.listeners) {
			listener.onInsert(index, value);
		}
		
		return discardedValue;
	}
	
	/**
	 * skipCycleRemoval is true when the caller has already taken the old key out of the cyclic
	 * queue.
	 */
	protected V replace(final V value, final int replaceIndex, final boolean skipCycleRemoval) {
		this.checkCommitCyclicClearing();
		/**
		 * Set the value at an index. The value must be unique.
		 */
		if(replaceIndex >= 0 && replaceIndex < this.size()) {
			final V oldValue = this.getValueAt(replaceIndex);
			
			// Replacing with the same key is allowed; a key that belongs to another entry makes
			// the call fail.
			if(this.map.containsKey(value.getIdentifier()) && !oldValue.getIdentifier().equals(value.getIdentifier())) {
				throw new RuntimeException("You can not set a value at a specified index if the data is already in the list. Remove it first.");
			}
			
			this.map.remove(oldValue.getIdentifier());
			this.mapIndex.remove(oldValue.getIdentifier());
			
			if(this.isCyclic() && ! skipCycleRemoval) {
				this.cycleQueue.removeLastOccurrence(oldValue.getIdentifier());
			}
			
			/**
			 * Starting here use the clearing queue to temporally firstly set the clear index at the right position.
			 * That way, data retrieval and insertion methods won't corrupt
			 */
			this.cycleClearIndex = replaceIndex;
			
			/**
			 * Call listeners
			 */
			for(final IdentityListMapListener<V> listener : this.listeners) {
				listener.onDelete(replaceIndex, oldValue);
			}
			
			if(this.isCyclic()) {
				// The new key goes to the queue tail and so counts as the newest entry.
				this.cycleQueue.addLast(value.getIdentifier());
			}
			
			V discardedObject = null;
			/**
			 * Check if the clearing is still pending; if so, the slot can be reused directly.
			 */
			if(this.cycleClearIndex != -1) {
				this.list.set(replaceIndex, value);
				this.map.put(value.getIdentifier(), value);
				this.mapIndex.put(value.getIdentifier(), new MutableInteger(replaceIndex));
				this.cycleClearIndex = -1;
				
				/**
				 * Call listeners
				 */
				for(final IdentityListMapListener<V> listener : this.listeners) {
					listener.onInsert(replaceIndex, value);
				}
				
				discardedObject = oldValue;
			} else {
				/**
				 * The clearing was committed meanwhile and the slot is gone: insert the value at the index again.
				 */
				discardedObject = this.add(value, replaceIndex);
			}
			
			this.checkDataConsistency();
			return discardedObject;
			
		} else {
			// An index outside the list falls back to an append, which may evict in cyclic mode.
			return this.add(value);
		}
	}
	
	@Override
	public V replace(final V value, final int replaceIndex) {
		return this.replace(value, replaceIndex, false);
	}
	
	@Override
	public Collection<V> addAll(final Collection<V> values) {
		Collection<V> discardedObjects;
		// A result collection exists only in cyclic mode when the combined size exceeds the limit.
		// Example: limit 5, size 4, adding 3 gives discardSize 2; otherwise null is returned.
		if(this.isCyclic()) {
			int discardSize;
			discardSize = (this.size() + values.size()) - this.cycleValue;
			if(discardSize > 0) {
				discardedObjects = new ArrayList<V>(discardSize);
			} else {
				discardedObjects = null;
			}
		} else {
			discardedObjects = null;
		}
		for(V value : values) {
			if(discardedObjects != null) {
				V discardedObject = this.add(value);
				if(discardedObject != null) {
					discardedObjects.add(discardedObject);
				}
			} else {
				this.add(value);
			}
		}
		return discardedObjects;
	}
	
	@Override
	public Collection<V> addAll(final Collection<V> values, int startIndex) {
		int index = startIndex;
		Collection<V> discardedObjects;
		if(this.isCyclic()) {
			int discardSize;
			discardSize = (this.size() + values.size()) - this.cycleValue;
			if(discardSize > 0) {
				discardedObjects = new ArrayList<V>(discardSize);
			} else {
				discardedObjects = null;
			}
		} else {
			discardedObjects = null;
		}
		for(V value : values) {
			if(discardedObjects != null) {
				// The target advances after each add, so the values keep their order starting at
				// startIndex.
				V discardedObject = this.add(value, index++);
				if(discardedObject != null) {
					discardedObjects.add(discardedObject);
				}
			} else {
				this.add(value, index++);
			}
		}
		return discardedObjects;
	}
	
	/**
	 * Removes the key's value and shifts every later position left by one; returns null and
	 * notifies no one when the key is absent.
	 */
	@Override
	public V removeKey(final K key) {
		this.checkCommitCyclicClearing();
		if(this.map.containsKey(key)) {
			final V oldValue = this.map.remove(key);
			final int index = this.mapIndex.get(oldValue.getIdentifier()).get();
			
			this.list.remove(index);
			
			this.mapIndex.remove(oldValue.getIdentifier());
			
			final int size = this.list.size();
			
			if(this.isCyclic()) {
				this.cycleQueue.remove(key);
			}
			
			for(int i = index; i < size; i++) { 
				this.mapIndex.get(this.list.get(i).getIdentifier()).decrement();
			}
			
			this.checkDataConsistency();
			
			/**
			 * Call listeners
			 */
			for(final IdentityListMapListener<V> listener : this.listeners) {
				listener.onDelete(index, oldValue);
			}
			
			return oldValue;
		} else {
			return null;
		}
		
	}
	
	/**
	 * The iterator has already removed the list entry, so size here is the reduced size and the
	 * loop shifts every entry that followed the removed one.
	 */
	private void removeKeyFromIterator(final K key) {
		this.checkCommitCyclicClearing();
		if(this.map.containsKey(key)) {
			final V oldValue = this.map.remove(key);
			final int index = this.mapIndex.get(oldValue.getIdentifier()).get();
			
			this.mapIndex.remove(oldValue.getIdentifier());
			
			final int size = this.list.size();
			
			if(this.isCyclic()) {
				this.cycleQueue.remove(key);
			}
			
			for(int i = index; i < size; i++) { 
				this.mapIndex.get(this.list.get(i).getIdentifier()).decrement();
			}
			
			this.checkDataConsistency();
			
			/**
			 * Call listeners
			 */
			for(final IdentityListMapListener<V> listener : this.listeners) {
				listener.onDelete(index, oldValue);
			}
		}
	}

	@Override
	public void removeAllKeys(final Collection<K> keys) {
		for(final K key : keys) {
			this.removeKey(key);
		}
	}

	@Override
	public void remove(final V value) {
		this.removeKey(value.getIdentifier());
	}

	@Override
	public void removeAll(final Collection<V> values) {
		for(final V value : values) {
			this.remove(value);
		}
	}

	/**
	 * Removes by position; an index outside the list makes list.remove throw before any map
	 * changes.
	 */
	@Override
	public V removeAt(final int index) {
		this.checkCommitCyclicClearing();
		final V objectRemoved = this.list.remove(index);
		
		this.map.remove(objectRemoved.getIdentifier());
		this.mapIndex.remove(objectRemoved.getIdentifier());
		
		if(this.isCyclic()) {
			this.cycleQueue.remove(objectRemoved.getIdentifier());
		}
		
		final int size = this.list.size();
		for(int i = index; i < size; i++) { 
			this.mapIndex.get(this.list.get(i).getIdentifier()).decrement();
		}
		
		this.checkDataConsistency();
		
		/**
		 * Call listeners
		 */
		for(final IdentityListMapListener<V> listener : this.listeners) {
			listener.onDelete(index, objectRemoved);
		}
		
		return objectRemoved;
	}

	@Override
	public void clear() {
		this.checkCommitCyclicClearing();
		
		V objectRemoved;
		IdentityListMapListener<V> listener;
		K identifier;		
		
		// Entries are removed from the end, so no positions need shifting and each delete event
		// carries the current last position. A single listener is called directly, without
		// iterating the set for each entry.
		if(this.listeners.size() == 1) {
			listener = this.listeners.iterator().next();
			for(int index = this.list.size() - 1; index >= 0; index--) {
				objectRemoved = this.list.remove(index);
				identifier = objectRemoved.getIdentifier();
				
				this.map.remove(identifier);
				this.mapIndex.remove(identifier);
				
				/**
				 * Call listener
				 */
				listener.onDelete(index, objectRemoved);
			}
		} else {
			for(int index = this.list.size() - 1; index >= 0; index--) {
				objectRemoved = this.list.remove(index);
				identifier = objectRemoved.getIdentifier();
				
				this.map.remove(identifier);
				this.mapIndex.remove(identifier);
				
				/**
				 * Call listeners
				 */
				for(final IdentityListMapListener<V> listener2 : this.listeners) {
					listener2.onDelete(index, objectRemoved);
				}
			}
		}
		
		if(this.isCyclic()) {
			this.cycleQueue.clear();
		}
		
		// Afterwards the list and both maps must be empty, or the call throws.
		this.checkDataConsistency(0);
	}

	@Override
	public boolean containsKey(final K key) {
		return this.map.containsKey(key);
	}

	@Override
	public boolean containsValue(final V value) {
		if(value != null) {
			return this.containsKey(value.getIdentifier());
		}
		return false;
	}

	@Override
	public V getValue(final K key) {
		return this.map.get(key);
	}

	@Override
	public K getKeyAt(int index) {
		// Skips the pending slot. Example: with slot 2 pending, index 2 reads list entry 3.
		if(this.cycleClearIndex != -1 && index >= this.cycleClearIndex) {
			index++;
		}
		return this.list.get(index).getIdentifier();
	}

	@Override
	public V getValueAt(int index) {
		if(this.cycleClearIndex != -1 && index >= this.cycleClearIndex) {
			index++;
		}
		return this.list.get(index);
	}

	/**
	 * Returns -1 for a null or unknown key.
	 */
	@Override
	public int getKeyIndex(final K key) {
		if(key != null) {
			final MutableInteger index = this.mapIndex.get(key);
			if(index == null) {
				return -1;
			}
			return index.get();
		}
		return -1;
	}
	
	@Override
	public int getValueIndex(final V value) {
		if(value != null) {
			return this.getKeyIndex(value.getIdentifier());
		}
		return -1;
	}

	/**
	 * Returns the argument as a key only when the map holds it, and null otherwise.
	 */
	public K getValidKey(final Object key) {
		if(this.map.containsKey(key)) {
			@SuppressWarnings("unchecked")
			final K key2 = (K) key;
			return key2;
		}
		return null;
	}

	@Override
	public boolean isEmpty() {
		return this.list.isEmpty();
	}

	@Override
	public int size() {
		// Excludes the pending slot, which is still physically in the list.
		if(this.cycleClearIndex != -1) {
			return this.list.size() - 1;
		}
		return this.list.size();
	}
	
	/**
	 * Throws if the list and the two maps differ in size. In cyclic mode a queue size mismatch is
	 * reported only once the queue holds at least the limit. Returns the map size.
	 */
	private int checkDataConsistency() {
		final int sizeCheck = this.map.size();
		if(this.list.size() != sizeCheck || this.mapIndex.size() != sizeCheck) {
			throw new RuntimeException("Data corruption !!!)"
					+ "\nList size = " + this.list.size()
					+ "; Map Size = " + sizeCheck
					+ "; MapIndex Size = " + this.mapIndex.size());
		} else if(
				this.isCyclic() 
				&& this.cycleQueue.size() != sizeCheck 
				&& this.cycleValue <= this.cycleQueue.size()) {
			throw new RuntimeException("Data corruption !!!)"
					+ "\nMap size = " + sizeCheck
					+ "; Cyclic Size = " + this.cycleQueue.size()
					+ "; Cyclic Value = " + this.cycleValue);
		}
		return sizeCheck;
	}
	
	/**
	 * Also requires the map size to equal checkValue.
	 */
	private void checkDataConsistency(final int checkValue) {
		final int size;
		if((size = this.checkDataConsistency()) != checkValue) {
			throw new RuntimeException("Data corruption !!!)"
					+ "\nSize expected = " + checkValue
					+ "; Size found = " + size);
		}
	}
	
	@Override
	public Iterator<V> iterator() {
		// Commits any pending slot first, because the iterator walks the raw list.
		this.checkCommitCyclicClearing();
		return new IdentityListIterator();
	}
	
	@Override
	public String toString() {
		// Reports the raw list size, including any pending slot.
		return "List size = " + this.list.size()
				+ "; Map Size = " + this.map.size()
				+ "; MapIndex Size = " + this.mapIndex.size();
	}
}
