package garnelio.osgi.jexlib.data.manager.listener;

/**
 * A start call is paired with a stop call, and updates may come between the two.
 */
public interface DataManagerBatchListener {

	/**
	 * Called when a DataManager batch mode starts.
	 * A batch mode is linked 1 to many and a implementing objects may submit multiple
	 * updates in between onBatchStart() and onBatchStop()
	 * 
	 */
	public void onBatchStart();

	/**
	 * Called when a DataManager batch mode stops.
	 * A batch mode is linked 1 to many and a implementing objects may submit multiple
	 * updates in between onBatchStart() and onBatchStop()
	 * 
	 */
	public void onBatchStop();	
	
}
