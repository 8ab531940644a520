/*
 * Flattens a list data manager into a string map and back. save writes each object's pairs under
 * keys built as name, index separator, index, key separator and field key, for example
 * "items.2$color". restore picks the entries for this name, groups their fields by index and
 * rebuilds one object per index in ascending order, replacing the manager's contents. save and
 * restore must use the same separators.
 */
package garnelio.osgi.jexlib.data.manager.persistance;

import garnelio.osgi.jexlib.data.manager.properties.MutableListDataManager;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;
import garnelio.osgi.jexlib.data.object.persistance.DataObjectPersistance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

@Deprecated
public class PropertyPersistanceDataManager<V extends GarnelioDataObject<?>>
		extends AbstractPersistanceDataManager<Map<String, String>, V>
{
	private String managerIndexSeparator = ".";
	private String managerKeySeparator = "$";

	public PropertyPersistanceDataManager(
			MutableListDataManager<?, V> aDataManager,
			DataObjectPersistance<Map<String, String>, V> aDOFactory)
	{
		super(aDataManager, aDOFactory);
	}

	public String getManagerIndexSeparator()
	{
		return managerIndexSeparator;
	}

	public void setManagerIndexSeparator(String managerIndexSeparator)
	{
		// Null is ignored, so split, quote and matches always get a separator.
		if(managerIndexSeparator != null)
			this.managerIndexSeparator = managerIndexSeparator;
	}

	public String getManagerKeySeparator()
	{
		return managerKeySeparator;
	}

	public void setManagerKeySeparator(String managerKeySeparator)
	{
		if(managerKeySeparator != null)
			this.managerKeySeparator = managerKeySeparator;
	}

	@Override
	public void restore(Object managerName,
			Map<String, String> sourceMap)
	{
		// The TreeMap sorts indices numerically, so 10 follows 2 and the rebuilt order matches the
		// saved one.
		Map<Integer, List<String>> localMap = new TreeMap<Integer, List<String>>();

		for(Map.Entry<String, String> entry : sourceMap.entrySet())
		{
			String key = entry.getKey();
			String value = entry.getValue();
			// Limit 2 splits at the first key separator only, so "items.2$color" gives "items.2"
			// and "color".
			String[] keyStr = key.split(Pattern.quote(managerKeySeparator), 2);
			// Only keys made of this name, the index separator and a numeric index are claimed, so
			// keys of a manager "ab" or "a.b" are left alone for a name "a".
			if(keyStr[0].matches(Pattern.quote(managerName.toString())
					+ Pattern.quote(managerIndexSeparator) + "\\d+"))
			{
				// Strips the name and separator to leave the digits, so "items.2" becomes 2.
				Integer mapIndex = Integer.valueOf(keyStr[0].replaceFirst(
						managerName.toString() + 
						Pattern.quote(managerIndexSeparator), ""));

				// Field key and value are stored as one string joined by the key separator and
				// split apart again below.
				if(localMap.containsKey(mapIndex))
					localMap.get(mapIndex)
							.add(keyStr[1] + managerKeySeparator + value);
				else
					localMap.put(
							mapIndex,
							new ArrayList<String>(Collections
									.singleton(keyStr[1] + managerKeySeparator
											+ value)));
			}
		}
		// One map is reused for every object and cleared after each createObject call, so the
		// persistence object must not keep a reference to it.
		Map<String, String> objectMap = new HashMap<String, String>();
		// liste des ManagerList d'objets
		getDataManager().removeAllDataObject();
		for(Map.Entry<Integer, List<String>> entry : localMap.entrySet())
		{
			// Création de la map pour l'instancation
			// de l'objet

			for(String value : entry.getValue())
			{
				String[] strArray = value.split(Pattern
						.quote(managerKeySeparator), 2);
				// Only the first separator splits, so a value that contains the separator stays
				// whole.
				objectMap.put(strArray[0], strArray[1]);
			}
			getDataManager().addDataObject(getDataObjectFactory().createObject(objectMap));
			objectMap.clear();
		}
	}

	@Override
	public Map<String, String> save(Object managerName)
	{
		Map<String, String> recordMap = new HashMap<String, String>();
		// Indices are the list positions 0 to count-1, which restore reads back in the same order.
		for(int index = 0; index < getDataManager().getDataObjectCount(); index++)
		{
			V dataObject = getDataManager().getDataObjectAt(index);
			Map<String, String> strMap = getDataObjectFactory().saveObject(
					dataObject);
			for(Map.Entry<String, String> entry : strMap.entrySet())
			{
				recordMap.put(managerName.toString() + managerIndexSeparator
						+ index + managerKeySeparator + entry.getKey(),
						entry.getValue());
			}
		}
		return recordMap;
	}
}
