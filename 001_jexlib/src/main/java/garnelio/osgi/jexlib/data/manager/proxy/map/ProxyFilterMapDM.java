/*
 * Declares a generic class over keys K and data objects V, with no members.
 */
package garnelio.osgi.jexlib.data.manager.proxy.map;

import garnelio.osgi.jexlib.data.object.GarnelioDataObject;

public class ProxyFilterMapDM <K, V extends GarnelioDataObject<K>> {

}
