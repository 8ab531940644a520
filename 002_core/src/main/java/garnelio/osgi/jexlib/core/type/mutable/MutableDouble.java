/*
 * A changeable double that is also a Number, so it can be passed wherever a Number is read. The
 * increment and decrement methods change the value in place and return nothing. Equality and hash
 * work on the exact bit pattern, the same way java.lang.Double does, so they stay consistent with
 * compareTo.
 */
package garnelio.osgi.jexlib.core.type.mutable;

public class MutableDouble extends Number implements Comparable<MutableDouble> {

	private static final long serialVersionUID = -2105557654221295082L;

	private double internalValue;
	
	public MutableDouble() {
		this.internalValue = 0.0;
	}
	
	public MutableDouble(final double initialValue) {
		this.internalValue = initialValue;
	}

	public void set(final double newValue) {
		this.internalValue = newValue;
	}
	
	public double get() {
		return this.internalValue;
	}
	
	public void decrement() {
		this.internalValue -= 1.0;
	}

	public void increment() {
		this.internalValue += 1.0;
	}

	public void decrement(final double value) {
		this.internalValue -= value;
	}

	public void increment(final double value) {
		this.internalValue += value;
	}
	
	@Override
	public double doubleValue() {
		return this.internalValue;
	}

	@Override
	public float floatValue() {
		return (float) this.internalValue;
	}

	@Override
	public int intValue() {
		// The cast truncates toward zero, so 2.9 gives 2 and -2.9 gives -2. NaN becomes 0, and
		// values out of range clamp to Integer.MIN_VALUE or Integer.MAX_VALUE.
		return (int) this.internalValue;
	}

	@Override
	public long longValue() {
		return (long) this.internalValue;
	}

	@Override
	public int hashCode() {
		final long temp = Double.doubleToLongBits(this.internalValue);
		// Folds the high and low 32 bits of the bit pattern together, which is the same result
		// Double.hashCode gives. For example, 0.0 gives 0.
		return (int) (temp ^ (temp >>> 32));
	}

	@Override
	public boolean equals(final Object obj) {
		if(this == obj)
			return true;
		if(obj == null)
			return false;
		if(this.getClass() != obj.getClass())
			return false;
		final MutableDouble other = (MutableDouble) obj;
		// Bit patterns are compared instead of using ==, so NaN equals NaN here while 0.0 and -0.0
		// differ.
		if(Double.doubleToLongBits(this.internalValue) != Double.doubleToLongBits(other.internalValue))
			return false;
		return true;
	}

	@Override
	public int compareTo(final MutableDouble paramT) {
		// Orders as Double.compare does, so NaN equals NaN and sorts above all other values, and
		// -0.0 sorts below 0.0, consistent with equals.
		return Double.compare(this.internalValue, paramT.internalValue);
	}

	@Override
	public String toString() {
		return "MutableDouble[internalValue=" + this.internalValue + "]";
	}
	
}
