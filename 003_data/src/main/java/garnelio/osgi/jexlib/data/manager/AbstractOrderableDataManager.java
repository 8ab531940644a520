/*
 * Declares a deprecated, empty abstract subclass that inherits every member from
 * AbstractMutableListMapDM unchanged.
 */
package garnelio.osgi.jexlib.data.manager;

import garnelio.osgi.jexlib.data.object.GarnelioDataObject;

@Deprecated
public abstract class AbstractOrderableDataManager<K,V extends GarnelioDataObject<K>> extends AbstractMutableListMapDM<K, V>{

}
