/*
 * Fixes MutableObject's type parameter to String; both constructors only pass their arguments on
 * to the matching constructors of MutableObject.
 */
package garnelio.osgi.jexlib.core.type.mutable;

public class MutableString extends MutableObject<String> {

	private static final long serialVersionUID = 3136529081099296239L;

	public MutableString() {
		super();
	}
	
	public MutableString(final String initialValue) {
		super(initialValue);
	}
}
