/*
 * Passes both values unchanged to the DoubleTuple constructor and adds nothing else; it is marked
 * deprecated.
 */
package garnelio.osgi.jexlib.core.type;

import garnelio.osgi.jexlib.core.type.tuple.DoubleTuple;

@Deprecated
public class PairValue<U, V> extends DoubleTuple<U, V> {

	public PairValue(final U aFirstValue, final V aSecondValue) {
		super(aFirstValue, aSecondValue);
	}
}
