/*
 * A changeable int that is also a Number. Equality and hash follow the current value. The
 * no-argument increment and decrement return the value as it was before the change, while the
 * versions that take an amount return the value after it.
 */
package garnelio.osgi.jexlib.core.type.mutable;

public class MutableInteger extends Number implements Comparable<MutableInteger> {

	private static final long serialVersionUID = 3438380983012335991L;

	private int internalValue;
	
	public MutableInteger() {
		this.internalValue = 0;
	}
	
	public MutableInteger(final int initialValue) {
		this.internalValue = initialValue;
	}
	
	public void set(final int newValue) {
		this.internalValue = newValue;
	}
	
	public int get() {
		return this.internalValue;
	}
	
	public int decrement() {
		// Post-decrement returns the old value. For example, holding 5, this returns 5 and leaves
		// 4.
		return this.internalValue--;
	}

	public int increment() {
		return this.internalValue++;
	}

	public int decrement(final int value) {
		// Compound assignment returns the new value. For example, holding 5, decrement(2) returns
		// 3. Overflow wraps around as int arithmetic does.
		return this.internalValue -= value;
	}

	public int increment(final int value) {
		return this.internalValue += value;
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
		final MutableInteger other = (MutableInteger) obj;
		if(this.internalValue != other.internalValue)
			return false;
		return true;
	}

	@Override
	public int compareTo(final MutableInteger paramT) {
		// The difference is used only for the zero test, and a wrapped int difference is zero only
		// when the values are equal. The sign comes from <, so overflow cannot flip the result.
		return this.internalValue - paramT.internalValue == 0 ? 0 : this.internalValue < paramT.internalValue ? -1 : 1;
	}

	@Override
	public String toString() {
		return "MutableInteger[internalValue=" + this.internalValue + "]";
	}
	
}
