/*
 * A serializable, changeable holder for one char. Equality, hashing and ordering all follow the
 * char code, so changing the value of an instance stored in a hashed collection moves it to a
 * different hash.
 */
package garnelio.osgi.jexlib.core.type.mutable;

import java.io.Serializable;

public class MutableCharacter implements Serializable, Comparable<MutableCharacter> {

	private static final long serialVersionUID = 3990659796412691949L;

	private char internalValue;
	
	public MutableCharacter() {
		// The default is char code 0, not a printable character.
		this.internalValue = 0;
	}
	
	public MutableCharacter(final char initialValue) {
		this.internalValue = initialValue;
	}

	public void set(final char newValue) {
		this.internalValue = newValue;
	}
	
	public char get() {
		return this.internalValue;
	}

	@Override
	public int hashCode() {
		// The hash is the char code itself. For example, 'A' gives 65.
		return this.internalValue; 
	}

	@Override
	public boolean equals(final Object obj) {
		if(this == obj)
			return true;
		if(obj == null)
			return false;
		if(this.getClass() != obj.getClass())
			return false;
		final MutableCharacter other = (MutableCharacter) obj;
		if(this.internalValue != other.internalValue)
			return false;
		return true;
	}

	@Override
	public int compareTo(final MutableCharacter paramT) {
		// Reduces the comparison to -1, 0 or 1. Char operands are promoted to int, so the
		// subtraction cannot overflow.
		return this.internalValue - paramT.internalValue == 0 ? 0 : this.internalValue < paramT.internalValue ? -1 : 1;
	}

	@Override
	public String toString() {
		// For 'A' this prints "MutableCharacter[internalValue='A' charCode=65]".
		return "MutableCharacter[internalValue=" + '\'' + Character.toString(this.internalValue) + '\'' + " charCode="  + (int) this.internalValue + "]";
	}
	
}
