/*
 * Methods for collections that can cap their size; DISABLED turns the cap off.
 */
package garnelio.osgi.jexlib.data.collection;

public interface CircularCollection {
	
	public static final int DISABLED = 0;
	
	public boolean isCyclic();
	
	public int getCyclicLimit();
	
	public void setCyclicLimit(int cycleLimit);
	
	public void disableCyclic();
	
}
