/*
 * Holds one value of any type that set replaces and get reads. It starts as null unless given a
 * value, and toString prints the value or "null".
 */
package garnelio.osgi.jexlib.core.type.mutable;

import java.io.Serializable;

/**
 * Holder of one value that can be changed in place.
 */
public class MutableObject<T> implements Serializable {

	private static final long serialVersionUID = -2791646314707496405L;

	private T internalValue;

	public MutableObject() {
		this(null);
	}

	public MutableObject(final T initialValue) {
		this.internalValue = initialValue;
	}

	public void set(final T newValue) {
		this.internalValue = newValue;
	}

	public T get() {
		return this.internalValue;
	}

	@Override
	public String toString() {
		return String.valueOf(this.internalValue);
	}
}
