/*
 * A changeable long that is also a Number. Increment and decrement change it in place and return
 * nothing. Equality and hash follow the current value, using the same hash formula as
 * java.lang.Long.
 */
package garnelio.osgi.jexlib.core.type.mutable;

public class MutableLong extends Number implements Comparable<MutableLong> {

	private static final long serialVersionUID = -3608734277641504310L;

	private long internalValue;
	
	public MutableLong() {
		this.internalValue = 0;
	}
	
	public MutableLong(final long initialValue) {
		this.internalValue = initialValue;
	}

	public void set(final long newValue) {
		this.internalValue = newValue;
	}
	
	public long get() {
		return this.internalValue;
	}
	
	public void decrement() {
		this.internalValue -= 1L;
	}

	public void increment() {
		this.internalValue += 1L;
	}

	public void decrement(final long value) {
		this.internalValue -= value;
	}

	public void increment(final long value) {
		this.internalValue += value;
	}
	
	@Override
	public double doubleValue() {
		return this.internalValue;
	}

	@Override
	public float floatValue() {
		// A long converted to float keeps only about 24 bits of precision, so large values are
		// rounded.
		return this.internalValue;
	}

	@Override
	public int intValue() {
		// The narrowing cast keeps only the low 32 bits. For example, 2^32 + 5 gives 5.
		return (int) this.internalValue;
	}

	@Override
	public long longValue() {
		return this.internalValue;
	}

	@Override
	public int hashCode() {
		// XORs the upper 32 bits into the lower 32 bits, as Long.hashCode does. For example, 5
		// gives 5 and -1 gives 0.
		return (int) (this.internalValue ^ (this.internalValue >>> 32));
	}

	@Override
	public boolean equals(final Object obj) {
		if(this == obj)
			return true;
		if(obj == null)
			return false;
		if(this.getClass() != obj.getClass())
			return false;
		final MutableLong other = (MutableLong) obj;
		if(this.internalValue != other.internalValue)
			return false;
		return true;
	}

	@Override
	public int compareTo(final MutableLong paramT) {
		// Even if the subtraction wraps, it is zero only for equal values. The sign is taken from
		// <, so the result is correct across the whole long range.
		return this.internalValue - paramT.internalValue == 0 ? 0 : this.internalValue < paramT.internalValue ? -1 : 1;
	}

	@Override
	public String toString() {
		return "MutableLong[internalValue=" + this.internalValue + "]";
	}
	
}
