/*
 * Extends the pair with a third value that takes part in both equality and hashing.
 */
package garnelio.osgi.jexlib.core.type.tuple;

import java.util.Objects;

/**
 * Tuple of three values of different types, equal when all three values are equal.
 */
public class TripleTuple<U, V, W> extends DoubleTuple<U, V> {

	private static final long serialVersionUID = -6032389017315338462L;

	private final W thirdValue;

	public TripleTuple(final U aFirstValue, final V aSecondValue, final W aThirdValue) {
		super(aFirstValue, aSecondValue);
		this.thirdValue = aThirdValue;
	}

	public W getThirdValue() {
		return this.thirdValue;
	}

	@Override
	public int hashCode() {
		// The pair's hash is scaled by 31 before the third value's hash is added, so the third
		// value shifts the result instead of merely adding to the first two.
		return 31 * super.hashCode() + Objects.hashCode(this.thirdValue);
	}

	@Override
	public boolean equals(final Object obj) {
		// The cast is reached only when super.equals returned true, which requires obj to be of
		// this exact class.
		return super.equals(obj) && Objects.equals(this.thirdValue, ((TripleTuple<?, ?, ?>) obj).thirdValue);
	}
}
