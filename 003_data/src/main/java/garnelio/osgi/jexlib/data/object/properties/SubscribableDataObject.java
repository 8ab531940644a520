package garnelio.osgi.jexlib.data.object.properties;

/**
 * Some data objects may have a subscription (typical MWS data objects from
 * {@code B} namespace), all data object which implement this {@code
 * SubscribableDataObject} have the ability to make a subscription on dynamic
 * data object. Note that for static data objects ({@code
 * MWSStaticDoubleDataObject} or {@code MWSStaticStringDataObject}) no
 * subscription (and thus no notifications etc) are needed.
 * <p>
 * This interface allows to perform a subscription and to unsubscribe from the
 * current data object.
 * <p>
 * Note therefore that this interface is only important if you register a
 * {@code DataObjectListener} to the data object. The general
 * {@link MWSDataHandler} will handle the overall subscription and
 * unsubscription from the specified data.
 */
public interface SubscribableDataObject
{

	/**
	 * All data objects which are subscribable can make a subscription, means
	 * they request real-time updates from a specific data source / mdbus. This
	 * is often used by clients which need real-time updates from the server
	 * side. To not overflow the system, make sure you register the data objects
	 * in a correct way (only registers if you actually need the updates).
	 */
	public void subscribe();

	/**
	 * All data objects which are subscribable can make an unsubscription, which
	 * means a real-time updates from the server / mdbus are blocked (stopped).
	 * This is often used by clients which need real-time updates from the server
	 * side. That's why the client can unsubscribe from the server-side updates
	 * as soon as the {@code DataObjectListener} is removed (detached). Although
	 * it is desirable that the {@code DataObjectListener}s are never detached
	 * (as this could stop real-time updates and you would miss some updates), to
	 * keep the overall system in a good shape this unsubscription should always
	 * be implemented for data objects that are subscribable.
	 */
	public void unsubscribe();
	
}
