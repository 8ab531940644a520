/*
 * Base for managers that forward to another listable manager. Parent and data type come from
 * dataManagerSource when it is set; otherwise they fall back to null and the unknown data type.
 * The no-argument constructor leaves the source null, so these fallbacks apply until a subclass
 * assigns the protected field.
 */
package garnelio.osgi.jexlib.data.manager.proxy;

import garnelio.osgi.jexlib.data.manager.AbstractListMapDM;
import garnelio.osgi.jexlib.data.manager.properties.ListableDataManager;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;
import garnelio.osgi.jexlib.data.object.GarnelioDataType;
import garnelio.osgi.jexlib.data.object.UnknownDataType;

/**
 * <p>
 * DataManager Proxy.
 * <p>
 * 
 * @param <K>
 * @param <V>
 */
public abstract class AbstractDataManagerProxy<K, V extends GarnelioDataObject<K>>
		extends AbstractListMapDM<K, V>
{

	/** Source */
	protected ListableDataManager<K, V> dataManagerSource;

	/** Constructeur. */
	public AbstractDataManagerProxy()
	{
		dataManagerSource = null;
	}

	/** Constructeur pour autres usages. */
	public AbstractDataManagerProxy(ListableDataManager<K, V> dataManagerSource)
	{
		this.dataManagerSource = dataManagerSource;
	}

	@Override
	public Object getParent()
	{
		if(dataManagerSource != null)
			return dataManagerSource.getParent();
		return null;
	}

	@Override
	public GarnelioDataType getDataType()
	{
		if(dataManagerSource != null) return dataManagerSource.getDataType();
		return UnknownDataType.getInstance();
	}
}
