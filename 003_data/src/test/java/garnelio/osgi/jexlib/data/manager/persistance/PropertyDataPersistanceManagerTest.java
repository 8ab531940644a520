/*
 * Saves a manager's items to a PropertyData through a persistence manager and passes the result
 * through XML. It then restores that into a second manager, which must hold exactly the saved keys
 * and values.
 */
package garnelio.osgi.jexlib.data.manager.persistance;

import static org.junit.Assert.assertEquals;

import garnelio.osgi.jexlib.core.properties.PropertyData;
import garnelio.osgi.jexlib.data.manager.Item;
import garnelio.osgi.jexlib.data.manager.ItemManager;
import garnelio.osgi.jexlib.data.object.persistance.DataObjectPersistance;
import garnelio.osgi.jexlib.data.properties.PropertyDataUtilities;

import org.junit.Test;

public class PropertyDataPersistanceManagerTest {

	/**
	 * saveObject and createObject must agree on the property names key and value, since each Item
	 * is rebuilt only from what was written.
	 */
	private static final DataObjectPersistance<PropertyData, Item> PERSISTANCE = new DataObjectPersistance<PropertyData, Item>() {
		@Override
		public PropertyData saveObject(final Item item) {
			final PropertyData pd = new PropertyData();
			pd.setString("key", item.getIdentifier());
			pd.setInt("value", item.getValue());
			return pd;
		}

		@Override
		public Item createObject(final PropertyData pd) {
			return new Item(pd.getString("key"), pd.getInt("value"));
		}
	};

	/** D7: objects saved to a PropertyData (and through its XML) are restored into another manager. */
	@Test
	public void restoreGivesBackWhatWasSaved() {
		final ItemManager saved = ItemManager.of("a", 1, "b", 2);
		final String xml = PropertyDataUtilities.exportToXML(new PropertyDataPersistanceManager<Item>(saved, PERSISTANCE).save());
		// The target starts with z, and the expected keys a,b show that restore replaces its
		// contents instead of merging into them.
		final ItemManager restored = ItemManager.of("z", 9);
		new PropertyDataPersistanceManager<Item>(restored, PERSISTANCE).restore(PropertyDataUtilities.importFromXML(xml));
		assertEquals("a,b", ItemManager.keys(restored));
		assertEquals(2, restored.getDataObject("b").getValue());
	}
}
