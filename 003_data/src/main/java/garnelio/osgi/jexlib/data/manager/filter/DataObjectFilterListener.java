/*
 * Callback a filter runs each time its inclusion rules or enabled state change.
 */
package garnelio.osgi.jexlib.data.manager.filter;

public interface DataObjectFilterListener {
	public void onDataObjectFilterUpdate();
}
