/*
 * Lets a data manager produce a copy of itself, typed as V.
 */
package garnelio.osgi.jexlib.data.manager.properties;

/**
 * Clonage de DataManager
 */
public interface CloneableDataManager<V extends ListableDataManager> extends Cloneable
{
	public V doClone() throws CloneNotSupportedException;
}
