/*
 * A serializable, changeable holder for one boolean, starting as false unless given a value.
 * Equality and hash follow the current value, so an instance changed while it sits in a hash set,
 * or serves as a map key, is no longer found under its new hash.
 */
package garnelio.osgi.jexlib.core.type.mutable;

import java.io.Serializable;

public class MutableBoolean implements Serializable, Comparable<MutableBoolean> {

	private static final long serialVersionUID = -5587118591936980988L;

	private boolean internalValue;
	
	public MutableBoolean() {
		this.internalValue = false;
	}
	
	public MutableBoolean(final boolean initialValue) {
		this.internalValue = initialValue;
	}

	public void set(final boolean newValue) {
		this.internalValue = newValue;
	}
	
	public boolean get() {
		return this.internalValue;
	}
	
	public void invert() {
		this.internalValue = !this.internalValue;
	}
	
	public boolean booleanValue() {
		return this.internalValue;
	}

	@Override
	public int hashCode() {
		// Only two hash values are possible: 1 for true and 0 for false.
		return this.internalValue ? 1 : 0;
	}

	@Override
	public boolean equals(final Object obj) {
		if(this == obj)
			return true;
		if(obj == null)
			return false;
		if(this.getClass() != obj.getClass())
			return false;
		final MutableBoolean other = (MutableBoolean) obj;
		if(this.internalValue != other.internalValue)
			return false;
		return true;
	}

	@Override
	public int compareTo(final MutableBoolean paramT) {
		// False sorts before true. For example, true compared with false gives 1, and equal values
		// give 0.
		return this.internalValue == paramT.internalValue ? 0 : this.internalValue == true ? 1 : -1; 
	}

	@Override
	public String toString() {
		return "MutableBoolean[internalValue=" + this.internalValue + "]";
	}
	
}
