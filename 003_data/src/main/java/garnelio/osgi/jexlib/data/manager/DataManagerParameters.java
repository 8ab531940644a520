/*
 * Holds three settings for a data manager, a cycle limit, a parent object and a factory that
 * supplies the container, which are set through setters that each return the same instance so
 * calls can be chained.
 */
package garnelio.osgi.jexlib.data.manager;

import garnelio.osgi.jexlib.core.action.Retrievable;
import garnelio.osgi.jexlib.data.collection.IdentityCollection;

public class DataManagerParameters<I extends IdentityCollection> {
    
    /**
     * Stays zero until setCycleLimit is called, and no range is checked here.
     */
    private int cycleLimit;
    
    //reference to the parent
    private Object parent;
    
    /**
     * Stays null until setContainerFactory is called.
     */
    private Retrievable<I> containerFactory;
    
    public DataManagerParameters setCycleLimit(int cycleLimit) {
        this.cycleLimit = cycleLimit;
        return this;
    }

    public DataManagerParameters setParent(Object parent) {
        this.parent = parent;
        return this;
    }
    
    public DataManagerParameters setContainerFactory(Retrievable<I> containerFactory){
        this.containerFactory = containerFactory;
        return this;
    }

    public int getCycleLimit() {
        return cycleLimit;
    }

    public Object getParent() {
        return parent;
    }
    
    public Retrievable<I> getContainerFactory(){
        return containerFactory;
    }
    
}
