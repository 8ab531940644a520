/*
 * Lists five kinds of value that match the typed getters offered for properties.
 */
package garnelio.osgi.jexlib.core.config;

public enum EPropertyType {
	STRING, INTEGER, DECIMAL, BOOLEAN, DATE;
}
