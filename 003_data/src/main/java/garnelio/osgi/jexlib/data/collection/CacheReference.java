/*
 * Counts how many times each element has been added and exposes the distinct elements as a Set.
 * Listeners hear of the first insertion, of each count change and of the final removal. Each add
 * raises an element's count and each remove lowers it. Only the steps from zero to one and from
 * one to zero change membership and return true. Removing an absent element throws instead of
 * returning false.
 */
package garnelio.osgi.jexlib.data.collection;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class CacheReference<R> implements Set<R>, Iterable<R> {
	
	/**
	 * Counts are mutable holders changed in place, so no re-put is needed; a stored count below
	 * one throws as corruption.
	 */
	private final Map<R, AtomicInteger> cacheMap = new HashMap<R, AtomicInteger>();
	private final Set<CacheReferenceListener<R>> listeners = new HashSet<CacheReferenceListener<R>>();
	
	protected final Set<CacheReferenceListener<R>> getListeners() {
		
		return listeners;
		
	}
	
	public final void addCacheReferenceListener(CacheReferenceListener<R> aListener) {
		
		getListeners().add(aListener);
		
	}
	
	public final void removeCacheReferenceListener(CacheReferenceListener<R> aListener) {
		
		getListeners().remove(aListener);
		
	}
	
	protected final void fireReferenceInserted(R reference) {
		
		for (CacheReferenceListener<R> listener : getListeners())
			listener.onReferenceInserted(reference);
		
	}
	
	protected final void fireReferenceUpdated(R reference, int referenceCount) {
		
		for (CacheReferenceListener<R> listener : getListeners())
			listener.onReferenceUpdated(reference, referenceCount);
		
	}
	
	protected final void fireReferenceDeleted(R reference) {
		
		for (CacheReferenceListener<R> listener : getListeners())
			listener.onReferenceDeleted(reference);
		
	}

	/**
	 * Only the first reference returns true; later adds fire onReferenceUpdated with the new count
	 * and return false.
	 */
	@Override public boolean add(R e) {
		
		if (cacheMap.containsKey(e)) {
			
			AtomicInteger count = cacheMap.get(e);
			
			if (count.get() > 0) {
				
				count.incrementAndGet();
				
				fireReferenceUpdated(e, count.get());
				
			}
			else {
				
				throw new RuntimeException("add - Reference '" + e.toString() + "' count (" + count.get() + ") should never be lower than or equal to 0");
				
			}
			
		}
		else {
			
			cacheMap.put(e, new AtomicInteger(1));
			
			fireReferenceInserted(e);
			
			return true;
			
		}
		
		return false;
		
	}

	@Override public boolean addAll(Collection<? extends R> c) {
		
		boolean changed = false;
		
		for(R ref : c)
			if (add(ref))
				changed = true;
		
		return changed;
		
	}

	@Override public void clear() {
		
		AtomicInteger count;
		
		// Walks an array snapshot of the keys because remove deletes map entries during the loop.
		for (Object ref : cacheMap.keySet().toArray()) {
			
			count = cacheMap.get(ref);
			
			// Calls remove once per reference, e.g. count 3 fires updated(2), updated(1) and then
			// deleted.
			for (int allRef = count.get(), j = 0; j < allRef; j++)
				remove(ref);
		
		}
		
		if (!cacheMap.isEmpty())
			throw new RuntimeException("clear - All Reference should have been deleted");
		
	}

	/**
	 * Returns true only when the last reference goes; a count above one is decremented and returns
	 * false.
	 */
	@Override public boolean remove(Object o) {
		
		if (cacheMap.containsKey(o)) {
			
			AtomicInteger count = cacheMap.get(o);
			
			if (count.get() > 1) {
				
				count.decrementAndGet();
				
				fireReferenceUpdated((R)o, count.get());
				
			}
			else if (count.get() == 1) {
				
				cacheMap.remove(o);
				
				fireReferenceDeleted((R)o);
				
				return true;
				
			}
			else {
				
				throw new RuntimeException("remove - Reference count '" + count.get() + "' should never be lower than or equal to 0");
				
			}
			
		}
		else {
			
			// An element never added, or already fully removed, raises an error here rather than
			// returning false.
			throw new RuntimeException("remove - Reference '" + o.toString() + "' does not exist");
			
		}
		
		return false;
		
	}

	@Override public boolean removeAll(Collection<?> c) {
		
		boolean changed = false;
		
		for (Object ref : c)
			if (remove(ref))
				changed = true;
		
		return changed;
		
	}

	@Override public boolean retainAll(Collection<?> c) {
		
		boolean changed = false;
		
		// Removes through the key-set iterator, which drops the whole entry whatever its count and
		// fires no listener event.
		for (Iterator<R> e = iterator(); e.hasNext();) {
			if (!c.contains(e.next())) {
				e.remove();
				changed = true;
			}
		}
		
		return changed;
		
	}

	@Override public boolean contains(Object o) {
		
		return cacheMap.keySet().contains(o);
		
	}

	@Override public boolean containsAll(Collection<?> c) {
		
		return cacheMap.keySet().containsAll(c);
		
	}

	@Override public boolean isEmpty() {
		
		return cacheMap.isEmpty();
		
	}

	/**
	 * Removing through this iterator likewise skips counts and listeners.
	 */
	@Override public Iterator<R> iterator() {
		
		return cacheMap.keySet().iterator();
		
	}

	@Override public int size() {
		
		return cacheMap.size();
		
	}
	
	public int getOccurence(R object) {
		
		if (cacheMap.containsKey(object)) {
			
			return cacheMap.get(object).get();
			
		}
		else {
			
			return 0;
			
		}
		
	}
	
	/**
	 * Sums all counts, e.g. a added twice and b once give 3, while size gives 2.
	 */
	public int getTotalOccurences() {
		
		int count = 0;
		
		for (R obj : cacheMap.keySet()) {
			
			count += getOccurence(obj);
			
		}
		
		return count;
		
	}

	@Override public Object[] toArray() {
		
		return cacheMap.keySet().toArray();
		
	}

	@Override public <T> T[] toArray(T[] a) {
		
		return cacheMap.keySet().toArray(a);
		
	}
	
	@Override public String toString() {
		
		return getClass().getSimpleName() + "[cacheMap=" + cacheMap.toString() + "]";
		
	}

}
