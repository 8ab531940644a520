/*
 * Pairs two values, either of which may be null. Pairs are compared by exact class and by both
 * values through Objects.equals, and the hash is built from both values, so equal pairs hash
 * alike.
 */
package garnelio.osgi.jexlib.core.type.tuple;

import java.io.Serializable;
import java.util.Objects;

/**
 * Tuple of two values of different types, equal when both values are equal.
 */
public class DoubleTuple<U, V> implements Serializable {

	private static final long serialVersionUID = 4319713930425213474L;

	private final U firstValue;
	private final V secondValue;

	public DoubleTuple(final U aFirstValue, final V aSecondValue) {
		this.firstValue = aFirstValue;
		this.secondValue = aSecondValue;
	}

	public U getFirstValue() {
		return this.firstValue;
	}

	public V getSecondValue() {
		return this.secondValue;
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.firstValue, this.secondValue);
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		// Comparing getClass rather than using instanceof keeps a pair from equaling a TripleTuple
		// with the same first two values, and lets the subclass cast safely once this check has
		// passed.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		final DoubleTuple<?, ?> other = (DoubleTuple<?, ?>) obj;
		return Objects.equals(this.firstValue, other.firstValue) && Objects.equals(this.secondValue, other.secondValue);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [firstValue=" + this.firstValue + ", secondValue=" + this.secondValue + "]";
	}
}
