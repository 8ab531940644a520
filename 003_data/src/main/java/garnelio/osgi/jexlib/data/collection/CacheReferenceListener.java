/*
 * Callbacks for a reference's first insertion, count changes and final deletion.
 */
package garnelio.osgi.jexlib.data.collection;

public interface CacheReferenceListener<R> {

	public void onReferenceInserted(R reference);
	
	public void onReferenceUpdated(R reference, int referenceCount);
	
	public void onReferenceDeleted(R reference);
	
}
