/*
 * A changeable float that is also a Number. Increment and decrement change it in place and return
 * nothing. Equality and hash use the float bit pattern, matching java.lang.Float, so they agree
 * with compareTo.
 */
package garnelio.osgi.jexlib.core.type.mutable;

public class MutableFloat extends Number implements Comparable<MutableFloat> {

	private static final long serialVersionUID = 6887685575118314425L;

	private float internalValue;
	
	public MutableFloat() {
		this.internalValue = 0.0f;
	}
	
	public MutableFloat(final float initialValue) {
		this.internalValue = initialValue;
	}

	public void set(final float newValue) {
		this.internalValue = newValue;
	}
	
	public float get() {
		return this.internalValue;
	}
	
	public void decrement() {
		this.internalValue -= 1.0f;
	}

	public void increment() {
		this.internalValue += 1.0f;
	}

	public void decrement(final float value) {
		this.internalValue -= value;
	}

	public void increment(final float value) {
		this.internalValue += value;
	}
	
	@Override
	public double doubleValue() {
		// Widening float to double is exact, so no precision is lost here.
		return this.internalValue;
	}

	@Override
	public float floatValue() {
		return this.internalValue;
	}

	@Override
	public int intValue() {
		// Truncates toward zero, so 1.7f gives 1. NaN gives 0, and out-of-range values clamp to
		// the int limits.
		return (int) this.internalValue;
	}

	@Override
	public long longValue() {
		return (long) this.internalValue;
	}

	@Override
	public int hashCode() {
		// The hash is the raw bit pattern. For example, 1.0f gives 0x3F800000, which is
		// 1065353216.
		return Float.floatToIntBits(this.internalValue);
	}

	@Override
	public boolean equals(final Object obj) {
		if(this == obj)
			return true;
		if(obj == null)
			return false;
		if(this.getClass() != obj.getClass())
			return false;
		final MutableFloat other = (MutableFloat) obj;
		// Comparing bits makes NaN equal to NaN and keeps -0.0f distinct from 0.0f, unlike ==.
		if(Float.floatToIntBits(this.internalValue) != Float.floatToIntBits(other.internalValue))
			return false;
		return true;
	}

	@Override
	public int compareTo(final MutableFloat paramT) {
		// Orders as Float.compare does, consistent with equals: NaN sorts above all values and
		// -0.0f below 0.0f.
		return Float.compare(this.internalValue, paramT.internalValue);
	}

	@Override
	public String toString() {
		return "MutableFloat[internalValue=" + this.internalValue + "]";
	}
	
}
