/*
 * An ordered list of Comparable elements used as a composite key. Its hash comes from the cached
 * value in AbstractGarnelioKey, and insertKey and appendKey recompute it after each change.
 * Equality compares elements pairwise by position. Ordering is lexicographic: null elements sort
 * first, and when one key is a prefix of the other, the shorter key sorts first. The static join
 * method flattens a String key into one separated string.
 */
package garnelio.osgi.jexlib.core.type;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"hiding", "unchecked"})
public class ListKey<K extends Comparable<K>> extends AbstractGarnelioKey implements Comparable<ListKey<K>> {

	private final List<K> objectList;

	// A null varargs array gives an empty key. Null elements inside the array are kept and count
	// toward size, equality and ordering.
	public ListKey(final K... keys) {
		this.objectList = new ArrayList<K>();
		if(keys != null)
			for(final K key : keys)
				this.objectList.add(key);
	}

	public void insertKey(final K key, final int index) {
		this.objectList.add(index, key);
		// The cached hash would be stale after the list changes, so it is recomputed on every
		// mutation.
		this.regenerateHashCode();
	}

	public void appendKey(final K key) {
		this.objectList.add(key);
		this.regenerateHashCode();
	}

	public K getKeyAt(final int index) {
		return this.objectList.get(index);
	}

	public K[] toArray(final Class<K> classK) {
		// Array.newInstance creates an array of the runtime class so the cast holds. Every element
		// must be assignable to classK, or List.toArray throws ArrayStoreException.
		return this.objectList.toArray((K[]) Array.newInstance(classK, this.objectList.size()));
	}

	public boolean isEmpty() {
		return this.objectList.isEmpty();
	}

	public int size() {
		return this.objectList.size();
	}
	
	@Override
	public int generateHashCode() {
		final int prime = 31;
		int result = 1;
		for(final K object : this.objectList) {
			// This is the java.util.List hash formula, with nulls counting as 0. For example,
			// ["a"] gives 31*1 + 97 = 128.
			result = prime * result + ((object == null) ? 0 : object.hashCode());
		}
		return result;
	}
	
	public static String join(final ListKey<String> listKey, final String separator, final String separatorReplace) {
		final StringBuilder sb = new StringBuilder();
		final String stringArray[] = listKey.toArray(String.class);
		for(int i=0; i < stringArray.length; i++) {
			// A null element adds no text but still gets its separator, so [a, null, b] joined
			// with "," gives "a,,b".
			if(stringArray[i] != null) {
				// Replaces the separator inside each element so it cannot be confused with a real
				// boundary. For example, "x,y" with "," replaced by ";" becomes "x;y".
				if(separatorReplace != null)
					sb.append(stringArray[i].replace(separator, separatorReplace));
				else
					sb.append(stringArray[i]);
			}
			if(i < stringArray.length-1)
				sb.append(separator);
		}
		return sb.toString();
	}

	@Override
	public boolean equals(final Object obj) {
		if(this == obj)
			return true;
		if(obj == null)
			return false;
		if(this.getClass() != obj.getClass())
			return false;
		final ListKey<K> other = (ListKey<K>) obj;
		if(this.objectList.size() != other.objectList.size())
			return false;
		for(int index = 0; index < this.objectList.size(); index++) {
			final K valThis = this.objectList.get(index);
			final K valObject = other.objectList.get(index);
			if(valThis == null) {
				if(valObject != null)
					return false;
			}
			else if(valObject == null || !valThis.equals(valObject)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("{ ");
		final int size = this.objectList.size();
		for(int index = 0; index < size; index++) {
			final K key = this.objectList.get(index);
			// The conditional has type String, so a null element is appended as the text "null".
			// For example, [a, null] prints "{ a ; null }".
			sb.append(key != null ? key.toString() : null);
			if(index < size - 1)
				sb.append(" ; ");
		}
		sb.append(" }");
		return sb.toString();
	}

	@Override
	public int compareTo(final ListKey<K> o) {
		if(o == this)
			return 0;
		final int oSize = o.size();
		final int thisSize = this.objectList.size();
		
		// If either key is empty, the empty one sorts first. For example, an empty key against a
		// size-2 key gives -2.
		if(oSize == 0 || thisSize == 0)
			return thisSize - oSize;
		
		int compareResult = 0;
		
		for(int index = 0; index < Math.min(thisSize, oSize); index++) {
			final K valThis = this.objectList.get(index);
			final K valObject = o.getKeyAt(index);
			// Two nulls at the same position count as equal, and the loop moves on to the next
			// element.
			if(valThis == null) {
				if(valObject != null)
					return -1;
			}
			else {
				if(valObject == null)
					return 1;
				compareResult = valThis.compareTo(valObject);
				if(compareResult != 0)
					return compareResult;
			}
		}
		// When the common prefix matches, the size difference decides. For example, [a] against
		// [a, b] gives -1.
		return thisSize - oSize;
	}

}
