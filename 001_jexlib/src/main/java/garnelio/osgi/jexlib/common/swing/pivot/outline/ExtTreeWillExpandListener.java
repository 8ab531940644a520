/*
 * Extends Swing's tree will-expand listener with a callback that takes the expansion event and the
 * ExpandVetoException raised for it.
 */
package garnelio.osgi.jexlib.common.swing.pivot.outline;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.ExpandVetoException;

public interface ExtTreeWillExpandListener extends TreeWillExpandListener {
    void treeExpansionVetoed(TreeExpansionEvent event, ExpandVetoException exception);
}
