package garnelio.osgi.jexlib.data.properties;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.AnyTypePermission;

import garnelio.osgi.jexlib.core.properties.PropertyData;
import garnelio.osgi.jexlib.core.type.tuple.DoubleTuple;
import garnelio.osgi.jexlib.core.type.tuple.TripleTuple;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class PropertyDataUtilities
{
	/** XStream representation (with the DomDriver which supports Dom structure) */
	private static final XStream xStream = new XStream(new DomDriver());
	/** Contains all registered mapping (alias) for the XStream transformation */
	private static final Map<String, Class<?>> aliasMap = new HashMap<String, Class<?>>();
	
	/**
	 * These aliases exist before any public method runs, so a later addPropertyAlias with one of
	 * these names and another class always throws.
	 */
	static
	{
		xStream.addPermission(AnyTypePermission.ANY);
		addPropertyAlias("garnelio.osgi.alias.PropertyData", PropertyData.class);
		addPropertyAlias("garnelio.osgi.alias.PairValue", DoubleTuple.class);
		addPropertyAlias("garnelio.osgi.alias.TripleValue", TripleTuple.class);
	}
	
	/**
	 * Returns the {@code ClassLoader} of the class which called the public method of this utility (frame 2: this
	 * method, the public method, its caller).
	 */
	private static ClassLoader getCallerClassLoader()
	{
		// skip(2) drops this method's frame and the public method's frame, so this only works when
		// called directly from a public method of this class; an extra helper in between would
		// pick the wrong class. RETAIN_CLASS_REFERENCE is required, or getDeclaringClass() throws
		// UnsupportedOperationException.
		return StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
				.walk(frames -> frames.skip(2).findFirst()).get().getDeclaringClass().getClassLoader();
	}
	
	/**
	 * Creates an XStream {@code ObjectInputStream} using the caller's {@code ClassLoader}.
	 * 
	 * @param is
	 *            The input stream.
	 * 
	 * @throws IOException
	 */
	public static ObjectInputStream createObjectInputStream(final InputStream is) throws IOException
	{
		// The loader is set on the shared instance before each use, so classes named in the stream
		// are resolved through the calling class's loader rather than this class's.
		xStream.setClassLoader(getCallerClassLoader());
		return xStream.createObjectInputStream(is);
	}
	
	/**
	 * Creates an XStream {@code ObjectOutputStream} using the caller's {@code ClassLoader}.
	 * 
	 * @param os
	 *            The output stream.
	 * 
	 * @throws IOException
	 */
	public static ObjectOutputStream createObjectOutputStream(final OutputStream os) throws IOException
	{
		xStream.setClassLoader(getCallerClassLoader());
		return xStream.createObjectOutputStream(os);
	}
	
	/**
	 * Registers an XStream alias for the given class.
	 * 
	 * @param aPropertyData
	 *            The alias name.
	 * @param aPropertyClass
	 *            The class to be aliased.
	 * 
	 * @throws IllegalArgumentException
	 *             Will be thrown if the alias was set but NOT for the same class.
	 */
	public static void addPropertyAlias(final String aPropertyData, final Class aPropertyClass)
	{
		// Registering the same alias again for the same class does nothing; only a different class
		// is rejected, and in both cases the map and XStream stay unchanged.
		if(aliasMap.containsKey(aPropertyData))
		{
			if(!aliasMap.get(aPropertyData).equals(aPropertyClass))
			{
				throw new IllegalArgumentException("Unable to alias " + aPropertyData + " for " + aPropertyClass.getName()
						+ ". Alias is already used for " + aliasMap.get(aPropertyData).getName());
			}
			return;
		}
		// The map is updated only together with xStream, so it mirrors exactly the aliases this
		// class has registered.
		aliasMap.put(aPropertyData, aPropertyClass);
		xStream.alias(aPropertyData, aPropertyClass);
	}
	
	/**
	 * Exports the property data object to an XML text, using the caller's {@code ClassLoader}.
	 * 
	 * @param propertyData
	 *            The property data to export.
	 * @return The XML text which represents the property data.
	 */
	public static String exportToXML(final PropertyData propertyData)
	{
		xStream.setClassLoader(getCallerClassLoader());
		return xStream.toXML(propertyData);
	}
	
	/**
	 * Exports the property data object as XML to the given output stream, using the caller's {@code ClassLoader}.
	 */
	public static void exportToXML(final PropertyData propertyData, final OutputStream out)
	{
		xStream.setClassLoader(getCallerClassLoader());
		xStream.toXML(propertyData, out);
	}
	
	/**
	 * Converts the XML text to a {@link PropertyData} object.
	 * 
	 * @param propertyXML
	 *            The XML property data as described in
	 *            {@link #exportToXML(PropertyData)}.
	 * @return The {@link PropertyData}, or an empty one if the XML yields {@code null}.
	 */
	public static PropertyData importFromXML(final String propertyXML)
	{
		xStream.setClassLoader(getCallerClassLoader());
		// The cast throws ClassCastException if the XML holds a root object of another type.
		PropertyData propertyData = (PropertyData) xStream.fromXML(propertyXML);
		// Callers never receive null; XML that yields null becomes an empty PropertyData.
		if(propertyData == null)
		{
			propertyData = new PropertyData();
		}
		return propertyData;
	}
	
	/**
	 * Reads the XML from the input stream and converts it to a {@link PropertyData} object.
	 * 
	 * @param inputStream
	 *            The stream with the XML property data.
	 * @return The {@link PropertyData}, or an empty one if the XML yields {@code null}.
	 */
	public static PropertyData importFromXML(final InputStream inputStream)
	{
		xStream.setClassLoader(getCallerClassLoader());
		PropertyData propertyData = (PropertyData) xStream.fromXML(inputStream);
		if(propertyData == null)
		{
			propertyData = new PropertyData();
		}
		return propertyData;
	}
	
	/**
	 * Reads the XML from the input stream and adds the contained properties to {@code propertyData}.
	 * 
	 * @param propertyData
	 *            The property data which receives the imported properties.
	 * @param inputStream
	 *            The stream with the XML property data.
	 */
	public static void importFromXML(final PropertyData propertyData, final InputStream inputStream)
	{
		xStream.setClassLoader(getCallerClassLoader());
		final PropertyData propertyDataInput = (PropertyData) xStream.fromXML(inputStream);
		propertyData.addPropertyData(propertyDataInput);
	}
	
	/**
	 * Converts the XML text and adds the contained properties to {@code propertyData}.
	 * 
	 * @param propertyData
	 *            The property data which receives the imported properties.
	 * @param propertyXML
	 *            The XML property data as described in
	 *            {@link #exportToXML(PropertyData)}.
	 */
	public static void importFromXML(final PropertyData propertyData, final String propertyXML)
	{
		xStream.setClassLoader(getCallerClassLoader());
		final PropertyData propertyDataInput = (PropertyData) xStream.fromXML(propertyXML);
		propertyData.addPropertyData(propertyDataInput);
	}

}
