/*
 * Caches a hash code that subclasses compute in generateHashCode: hashCode computes it on first
 * call, and mutating subclasses must call regenerateHashCode after each change so the cached value
 * stays current.
 */
package garnelio.osgi.jexlib.core.type;

public abstract class AbstractGarnelioKey {

	private boolean initialized = false;
	
	private int generatedHashCode;
	
	public abstract int generateHashCode();

    public final void regenerateHashCode() {
        this.generatedHashCode = this.generateHashCode();
        this.initialized = true;
    }
    
    @Override
    public final int hashCode() {
    	if(!this.initialized) {
    		this.generatedHashCode = this.generateHashCode();
    		this.initialized = true;
    	}
    	return this.generatedHashCode;
    }
}
