package garnelio.osgi.jexlib.core.tools;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResourceBundleAccessor {

    // ##################################################
    // # STATIC
    // ##################################################
    private static final Logger rbaLogger = LoggerFactory.getLogger(ResourceBundleAccessor.class);

    // ##################################################
    // # ATTRIBUTES
    // ##################################################
    private final ResourceBundle resourceBundle;
    private final String resourcePrefix;
    private boolean keyFound;
    private final boolean help;
    private final Map<String, String> helpMapWithTypePerName;

    // ##################################################
    // # CONSTRUCTOR
    // ##################################################
    /**
     * 
     * @param resourceBundle
     *            not null
     * @param resourcePrefix
     *            not null
     */
    public ResourceBundleAccessor(final ResourceBundle resourceBundle, final String resourcePrefix) {

        // controls
        if (resourceBundle == null) {
            // Both arguments are checked at once because the constructor reads the "Help" key
            // straight away.
            throw new NullPointerException("The property resourceBundle should not be null");
        }
        this.resourceBundle = resourceBundle;

        if (resourcePrefix == null) {
            throw new NullPointerException("The property resourcePrefix should not be null");
        }
        // A dot is added only when it is missing, so "form" and "form." both give keys like
        // "form.Title".
        this.resourcePrefix = resourcePrefix.endsWith(".") ? resourcePrefix : resourcePrefix + ".";

        // set help ability
        this.help = Boolean.parseBoolean(getString("Help"));

        // set help properties
        this.helpMapWithTypePerName = !this.help ? null : new LinkedHashMap<>();

        // set key found
        this.keyFound = false;
    }

    // ##################################################
    // # GETTERS & SETTERS
    // ##################################################
    /**
     * 
     * @return a String instance or null if it does not exist
     */
    public final String getString(final String resourceName) {

        // put help
        if (this.help) {
            // Names are recorded even when the key is missing, so the help log lists every key
            // that was asked for.
            this.helpMapWithTypePerName.put(resourceName, "String");
        }

        // compute resource
        try {
            final String res = this.resourceBundle.getString(this.resourcePrefix + resourceName);

            // resource has been found
            this.keyFound = true;

            // return result
            return res;
        } catch (final MissingResourceException mre) {
            return null;
        }
    }

    /**
     * 
     * @return a Integer instance or null if it does not exist
     */
    public final Integer getInteger(final String resourceName) {

        // put help
        if (this.help) {
            this.helpMapWithTypePerName.put(resourceName, "Integer");
        }

        // compute resource
        try {
            final Integer res = Integer.valueOf(this.resourceBundle.getString(this.resourcePrefix + resourceName));

            // resource has been found
            this.keyFound = true;

            // return result
            return res;
        } catch (final NumberFormatException nfe) {
            // A value that cannot be parsed gives null, but keyFound stays true because the key
            // itself exists.
            return null;
        } catch (final MissingResourceException mre) {
            return null;
        }
    }

    /**
     * 
     * @return a Boolean instance or null if it does not exist
     */
    public final Boolean getBoolean(final String resourceName) {

        // put help
        if (this.help) {
            this.helpMapWithTypePerName.put(resourceName, "Boolean");
        }

        // compute resource
        try {
            // Any text other than "true" in any case gives FALSE, not null.
            final Boolean res = Boolean.valueOf(this.resourceBundle.getString(this.resourcePrefix + resourceName));

            // resource has been found
            this.keyFound = true;

            // return result
            return res;
        } catch (final MissingResourceException mre) {
            return null;
        }
    }

    /**
     * <p>
     * Gets the icon defined by the resource path stored under the given
     * resource name, loaded through the class loader of the source object.
     * </p>
     * <p>
     * If the resource path starts with a <code>/</code> it is treated as an
     * absolute resource name. Otherwise it is treated relative to the package
     * of the source object's class.
     * </p>
     * 
     * @param source
     *            object whose class locates the resource
     * @param resourceName
     *            resource name appended to the prefix
     * @return the icon or null if it cannot be loaded
     */
    public final Icon getIcon(final Object source, final String resourceName) {
        // source must not be null, since its class is used to resolve relative paths.
        return getIcon(source, resourceName, source.getClass().getClassLoader());
    }

    /**
     * Calculate final name.
     */
    private String resolveName(final Class<?> type, final String name) {
        if (name == null) {
            // Returns the null unchanged so the caller can give back no icon.
            return name;
        }
        Class<?> lc = type;
        String lname = name;
        if (lname.startsWith("/")) {
            // a path starting with / is treated as an absolute resource name
            lname = lname.substring(1);
        } else {
            // otherwise, a path is relative to the type
            while (lc.isArray()) {
                lc = lc.getComponentType();
            }
            final String baseName = lc.getName();
            final int index = baseName.lastIndexOf('.');
            if (index != -1) {
                // For a class a.b.C, "img/x.png" becomes "a/b/img/x.png". A class in the default
                // package keeps the path as given.
                lname = baseName.substring(0, index).replace('.', '/') + "/" + lname;
            }
        }
        return lname;
    }

    public final Icon getIcon(final Object source, final String resourceName, final ClassLoader classLoader) {

        // put help
        if (this.help) {
            this.helpMapWithTypePerName.put(resourceName, "URL");
        }

        try {
            final String key = this.resourcePrefix + resourceName;
            final String link = this.resourceBundle.getString(key);

            // resource has been found and may not be used
            this.keyFound = true;

            // Calculate final name
            final String name = resolveName(source.getClass(), link);
            if (name == null) {
                return null;
            }

            // Load icon
            final URL resource = classLoader.getResource(name);
            if (resource == null) {
                // Dig in path to find a valid prefix that can help
                final String[] pathParts = name.split("/");
                int lengthToRemove = 0;
                int i = pathParts.length - 1;
                String helpResource = null;
                // Drops one path segment from the end at each step and stops at the longest parent
                // path that exists, only to help the warning message.
                while (i > 0 && helpResource == null) {
                    lengthToRemove += pathParts[i].length() + 1;
                    final String helpName = name.substring(0, name.length() - lengthToRemove);
                    if (classLoader.getResource(helpName) != null) {
                        helpResource = helpName;
                    }
                    i--;
                }

                rbaLogger.warn("ResourceBundle {}={}=>{} " + "could not be used to retrieve the icon{}", key, link, name, helpResource == null ? "" : ", for information this resource path exists:" + helpResource);

                return null;
            }
            return new ImageIcon(resource);
        } catch (final MissingResourceException mre) {
            return null;
        }
    }

    /**
     * <p>
     * Gets the keystroke stored under the given resource name and parses it
     * into a KeyStroke.
     * </p>
     * <p>
     * KeyStroke syntax is described by
     * <code>javax.swing.KeyStroke.getKeyStroke(String)</code>.
     * </p>
     * 
     * @param resourceName
     */
    public final KeyStroke getKeyStroke(final String resourceName) {

        // put help
        if (this.help) {
            this.helpMapWithTypePerName.put(resourceName, "KeyStroke syntax");
        }

        try {
            // An unparsable stroke gives null from KeyStroke while keyFound is still set to true.
            final KeyStroke res = KeyStroke.getKeyStroke(this.resourceBundle.getString(this.resourcePrefix + resourceName));

            // resource has been found
            this.keyFound = true;

            // return result
            return res;
        } catch (final MissingResourceException mre) {
            return null;
        }
    }

    public String getResourcePrefix() {
        return this.resourcePrefix;
    }

    public boolean isKeyFound() {
        return this.keyFound;
    }

    /**
     * Logs the allowed resource keys when the property <i>Help</i> is
     * <code>true</code>, and warns when no key with the prefix was found.
     */
    public void checkKeyFound(final String logPrefix, final String sourcePath) {

        // help
        if (this.help) {
            rbaLogger.info("{}ResourceBundle {} with prefix:{}, resource keys allowed:{}", logPrefix, sourcePath, getResourcePrefix(), this.helpMapWithTypePerName);
        }

        // check found
        if (!isKeyFound()) {
            // This only shows that no key was ever found; it does not say that every requested key
            // was present.
            rbaLogger.warn("{}ResourceBundle {} does not contain keys with prefix:{}", logPrefix, sourcePath, getResourcePrefix());
        }
    }

    protected String getHelpMapWithTypePerNameValue(final String key) {
        return this.help ? this.helpMapWithTypePerName.get(key) : null;
    }
}
