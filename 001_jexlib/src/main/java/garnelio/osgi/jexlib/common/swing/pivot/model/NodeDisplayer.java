/*
 * Turns a data object into the text shown for its tree node.
 */
package garnelio.osgi.jexlib.common.swing.pivot.model;

import garnelio.osgi.jexlib.data.object.GarnelioDataObject;

public interface NodeDisplayer {

    public String getNodeText(GarnelioDataObject object);
}
