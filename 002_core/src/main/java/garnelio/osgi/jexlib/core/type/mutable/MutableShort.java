/*
 * A changeable short that is also a Number. Increment and decrement change it in place and return
 * nothing. Equality, hash and ordering follow the current value.
 */
package garnelio.osgi.jexlib.core.type.mutable;

public class MutableShort extends Number implements Comparable<MutableShort> {

	private static final long serialVersionUID = 6959234024926671671L;

	private short internalValue;
	
	public MutableShort() {
		this.internalValue = 0;
	}
	
	public MutableShort(final short initialValue) {
		this.internalValue = initialValue;
	}

	public void set(final short newValue) {
		this.internalValue = newValue;
	}
	
	public short get() {
		return this.internalValue;
	}
	
	public void decrement() {
		// The value wraps at the short limits. For example, incrementing 32767 gives -32768.
		this.internalValue--;
	}

	public void increment() {
		this.internalValue++;
	}

	public void decrement(final short value) {
		// Compound assignment narrows the int result back to short with no check. For example,
		// -32768 minus 1 gives 32767.
		this.internalValue -= value;
	}

	public void increment(final short value) {
		this.internalValue += value;
	}
	
	@Override
	public double doubleValue() {
		return this.internalValue;
	}

	@Override
	public float floatValue() {
		return this.internalValue;
	}

	@Override
	public int intValue() {
		return this.internalValue;
	}

	@Override
	public long longValue() {
		return this.internalValue;
	}
	
	@Override
	public int hashCode() {
		// Widening keeps the sign, so negative values give negative hashes.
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
		final MutableShort other = (MutableShort) obj;
		if(this.internalValue != other.internalValue)
			return false;
		return true;
	}

	@Override
	public int compareTo(final MutableShort paramT) {
		// Both operands are promoted to int, so this subtraction cannot overflow.
		return this.internalValue - paramT.internalValue == 0 ? 0 : this.internalValue < paramT.internalValue ? -1 : 1;
	}

	@Override
	public String toString() {
		return "MutableShort[internalValue=" + this.internalValue + "]";
	}
	
}
