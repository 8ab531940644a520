/*
 * Stand-in for the Java Web Start host API (javax.jnlp), gone from the JDK since 11: the exception
 * thrown when a service is asked for that the host does not offer.
 */
package javax.jnlp;

public class UnavailableServiceException extends Exception {
	private static final long serialVersionUID = 1L;

	public UnavailableServiceException(final String message) {
		super(message);
	}
}
