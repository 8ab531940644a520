package garnelio.osgi.jexlib.data.manager.proxy;

import garnelio.osgi.jexlib.data.manager.properties.ListableDataManager;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;

import java.util.Comparator;

/**
 * 
 * DataManager Tri automatique.
 * <p>
 * Ce DataManager n'implémente pas MutableListDM!!!
 * <p>
 * 
 * @param <K>
 * @param <V>
 */
public class DataManagerProxySorter<K, V extends GarnelioDataObject<K>> extends
		AbstractDataManagerProxy<K, V> implements Iterable<V>
{
	/**
	 * Every constructor ends in the two-argument one, which keeps neither argument, so all
	 * instances start with no source and no comparator.
	 */
	public DataManagerProxySorter()
	{
		this(null, null);
	}

	public DataManagerProxySorter(ListableDataManager<K, V> dataManagerSource)
	{
		this(dataManagerSource, null);
	}

	public DataManagerProxySorter(Comparator<V> comparator)
	{
		this(null, comparator);
	}

	/**
	 * dataManagerSource stays null here whatever is passed, so a sorter starts with no source.
	 */
	public DataManagerProxySorter(
			ListableDataManager<K, V> dataManagerSource,
			Comparator<V> comparator)
	{
		// Les paramètres ne sont pas conservés.
	}

}
