/*
 * Reads typed values from a resource bundle under one key prefix, returning null for a missing key
 * instead of throwing. Each getter that finds its key sets keyFound. When the bundle maps the
 * prefix plus "Help" to true, each getter also records the suffix it was asked for with its
 * expected type. checkKeyFound is meant to be called after the getters: it logs that list and
 * warns when none of the requested keys existed.
 */
package garnelio.osgi.jexlib.common.annotation.injector;

import garnelio.osgi.jexlib.common.util.JexLibCommonStatic;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * Useful methods for developers called by jexlib or final applications.
 *
 */
public class ResourceBundleAccessor {
	private final ResourceBundle resourceBundle;
	private final String resourcePrefix;
	/**
	 * Only ever goes from false to true after construction, so it answers whether at least one
	 * requested key existed.
	 */
	private boolean keyFound;
	private final boolean help;
	private final Map<String, String> helpMapWithTypePerName;

	/**
	 * constructor
	 * @param resourceBundle
	 * @param resourcePrefix which is a key prefix
	 */
	public ResourceBundleAccessor(ResourceBundle resourceBundle, String resourcePrefix) {
		super();
		if (resourceBundle == null) throw new NullPointerException("The property resourceBundle should not be null");
		this.resourceBundle = resourceBundle;
		if (resourcePrefix == null) throw new NullPointerException("The property resourcePrefix should not be null");
		// Adds the dot only when absent, so "menuFile.run" and "menuFile.run." both give keys such
		// as "menuFile.run.Name".
		this.resourcePrefix = resourcePrefix.endsWith(".") ? resourcePrefix : resourcePrefix + ".";
		// Runs before help is assigned, so help is still false here and getString does not touch
		// the map, which is still null.
		help = Boolean.parseBoolean(getString("Help"));
		helpMapWithTypePerName = !help ? null : new LinkedHashMap<String, String>();
		// Resets the flag the Help lookup may have set, so the Help key alone does not count as
		// found.
		keyFound = false;
	}

	public final String getString(String suffix) {
		if (help) helpMapWithTypePerName.put(suffix, "String");
		String res = null;
		try {
			res = resourceBundle.getString(resourcePrefix + suffix);
			keyFound = true;
		} catch (MissingResourceException e) {}
		return res;
	}

	public final Integer getInteger(String suffix) {
		if (help) helpMapWithTypePerName.put(suffix, "Integer");
		Integer res = null;
		try {
			// Text that is not an integer gives null and leaves keyFound unchanged.
			res = Integer.valueOf(resourceBundle.getString(resourcePrefix + suffix));
			keyFound = true;
		} catch (NumberFormatException e) {} catch (MissingResourceException e) {}
		return res;
	}

	public final Boolean getBoolean(String suffix) {
		if (help) helpMapWithTypePerName.put(suffix, "Boolean");
		Boolean res = null;
		try {
			// Any text other than "true", ignoring case, gives false but still counts as found.
			res = Boolean.valueOf(resourceBundle.getString(resourcePrefix + suffix));
			keyFound = true;
		} catch (MissingResourceException e) {}
		return res;
	}

	public final Icon getIcon(Object source, String suffix) {
		return getIcon(source, suffix, source.getClass().getClassLoader());
	}

	/*
	 * resolves a resource name relative to the package of the given class
	 */
	private String resolveName(Class<?> c, String name) {
		if (name == null) return name;
		Class<?> lc = c;
		String lname = name;
		// For class a.b.C, "img/x.png" becomes "a/b/img/x.png" and "/img/x.png" becomes
		// "img/x.png".
		if (!lname.startsWith("/")) {
			while (lc.isArray())
				lc = lc.getComponentType();
			String baseName = lc.getName();
			int index = baseName.lastIndexOf('.');
			if (index != -1) lname = baseName.substring(0, index).replace('.', '/') + "/" + lname; // adjust
																									// separator
		} else {
			/*
			 * This is a fully qualified name, remove leading slash.
			 */
			lname = lname.substring(1);
		}
		return lname;
	}

	public final Icon getIcon(Object source, String suffix, ClassLoader cl) {
		if (help) helpMapWithTypePerName.put(suffix, "URL");
		try {
			String key = resourcePrefix + suffix, link = resourceBundle.getString(key), name;
			keyFound = true;
			// The path is resolved against the source's package, but it is loaded through cl,
			// which may be a different loader.
			name = resolveName(source.getClass(), link);
			if (name == null) return null;
			URL resource = cl.getResource(name);
			if (resource == null) {
				String helpResource = null;
				// Drops one trailing segment at a time and keeps the first prefix that exists. For
				// example, "a/b/img/x.png" tries "a/b/img", then "a/b", then "a", naming the
				// deepest existing folder in the warning.
				strs : {
					String[] strs = name.split("/");
					int lengthToRemove = 0;
					for (int i = strs.length - 1; i > 0 && helpResource == null; i--) {
						String s = strs[i];
						lengthToRemove += (s.length() + 1);
						String helpName = name.substring(0, name.length() - lengthToRemove);
						if (cl.getResource(helpName) != null) {
							helpResource = helpName;
						}
					}
				}
				JexLibCommonStatic
						.getLogger()
						.warn("ResourceBundle {}={}=>{} could not be used to retrieve the icon{}",
								new Object[] {
								key,
								link,
								name,
								helpResource == null ? "" : (", for information this resource path exists:" + helpResource) });
				return null;
			}
			return new ImageIcon(resource);
		} catch (MissingResourceException e) {}
		return null;
	}

	public final KeyStroke getKeyStroke(String suffix) {
		if (help) helpMapWithTypePerName.put(suffix, "KeyStroke syntax");
		KeyStroke res = null;
		try {
			// Malformed keystroke text gives null, yet the key still counts as found.
			res = KeyStroke.getKeyStroke(resourceBundle.getString(resourcePrefix + suffix));
			keyFound = true;
		} catch (MissingResourceException e) {}
		return res;
	}

	/**
	 * @return the resourcePrefix
	 */
	public String getResourcePrefix() {
		return resourcePrefix;
	}

	/**
	 * @return the keyFound
	 */
	public boolean isKeyFound() {
		return keyFound;
	}

	public void checkKeyFound(String logPrefix, String sourcePath) {
		// The list holds every suffix requested so far with its type, in request order.
		if (help)
			JexLibCommonStatic.getLogger().info("{}ResourceBundle {} with prefix:{}, resource keys allowed:{}",
					new Object[] { logPrefix, sourcePath, getResourcePrefix(), helpMapWithTypePerName });
		if (!isKeyFound()) JexLibCommonStatic.getLogger().warn("{}ResourceBundle {} does not contain keys with prefix:{}",
				new Object[] { logPrefix, sourcePath, getResourcePrefix() });
	}

	/**
	 * Returns null when help is off or the suffix was never requested.
	 */
	protected String getHelpMapWithTypePerNameValue(String suffix) {
		return help ? helpMapWithTypePerName.get(suffix) : null;
	}
}
