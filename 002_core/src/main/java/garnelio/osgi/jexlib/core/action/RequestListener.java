/*
 * Receives a request's final response and its progress messages tagged with a status.
 */
package garnelio.osgi.jexlib.core.action;

public interface RequestListener<V> {

	public static enum ERequestStatus {
		RUNNING, INTERMEDIATE, SUCCESS, ERROR
	};

	public void onRequestResponse(V aResponse);

	public void onRequestUpdate(String message, ERequestStatus status);

}
