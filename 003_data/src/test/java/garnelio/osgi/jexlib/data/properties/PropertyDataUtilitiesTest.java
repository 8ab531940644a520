/*
 * Checks PropertyData's typed properties, its change events and its XML form. Plain values, a
 * nested PropertyData and arbitrary objects must come back equal after export and import.
 * Importing into a PropertyData that already holds values must keep its other properties.
 */
package garnelio.osgi.jexlib.data.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import garnelio.osgi.jexlib.core.properties.PropertyData;
import garnelio.osgi.jexlib.core.type.PairValue;
import garnelio.osgi.jexlib.core.type.tuple.DoubleTuple;
import garnelio.osgi.jexlib.core.type.tuple.TripleTuple;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class PropertyDataUtilitiesTest {

	/** D8: typed properties fire change events and come back equal from their XML. */
	@Test
	public void typedPropertiesEventsAndXmlRoundTrip() {
		final PropertyData pd = new PropertyData();
		final List<String> events = new ArrayList<String>();
		pd.getPropertyDataSupport().addPropertyChangeListener(e -> events.add(e.getPropertyName() + ":" + e.getOldValue() + ">" + e.getNewValue()));
		pd.setInt("count", 3);
		pd.setInt("count", 4);
		pd.setString("name", "x");
		pd.setString("name", null);
		pd.setBoolean("on", true);
		pd.setLong("big", 5L);
		pd.setDouble("ratio", 0.5);
		final PropertyData inner = new PropertyData();
		inner.setString("city", "Lyon");
		pd.setPropertyData("inner", inner);
		pd.setObject("pair", new DoubleTuple<Integer, String>(1, "one"));
		pd.setObject("triple", new TripleTuple<Integer, String, Boolean>(2, "two", false));
		pd.setObject("list", new ArrayList<String>(Arrays.asList("p", "q")));
		// Only the first four events are checked. A first set reports null as the old value, and
		// setting null fires x>null.
		assertEquals("[count:null>3, count:3>4, name:null>x, name:x>null]", events.subList(0, 4).toString());
		assertEquals(4, pd.getInt("count", 0));
		// A value set with setLong reports as long and not as int, even though 5 fits in an int.
		assertTrue(pd.isLong("big") && !pd.isInt("big"));
		assertEquals("Lyon", pd.getPropertyData("inner").getString("city"));

		final String xml = PropertyDataUtilities.exportToXML(pd);
		// The export writes this alias name, yet the tuple must still read back as a DoubleTuple,
		// as checked on the merged copy.
		assertTrue(xml.contains("garnelio.osgi.alias.PairValue"));
		// This compares two distinct PropertyData instances, so they must be equal by content for
		// the test to pass.
		assertEquals(pd, PropertyDataUtilities.importFromXML(xml));
		final PropertyData merged = new PropertyData();
		merged.setInt("other", 1);
		PropertyDataUtilities.importFromXML(merged, new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		assertEquals(new DoubleTuple<Integer, String>(1, "one"), merged.getObject("pair"));
		assertEquals(1, merged.getInt("other", 0));
	}

	/** D8: an object of any type, such as a colour or a deprecated PairValue, comes back from its XML. */
	@Test
	@SuppressWarnings("deprecation")
	public void anyObjectTypeComesBackFromXml() {
		final PropertyData pd = new PropertyData();
		pd.setObject("color", new Color(10, 20, 30));
		pd.setObject("pair", new PairValue<Integer, String>(1, "one"));
		final PropertyData read = PropertyDataUtilities.importFromXML(PropertyDataUtilities.exportToXML(pd));
		assertEquals(new Color(10, 20, 30), read.getObject("color"));
		// The exact class is required, so the deprecated type must not come back as some other
		// pair type.
		assertEquals(PairValue.class, read.getObject("pair").getClass());
	}
}
