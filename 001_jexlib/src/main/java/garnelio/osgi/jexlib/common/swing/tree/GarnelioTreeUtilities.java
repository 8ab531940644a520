package garnelio.osgi.jexlib.common.swing.tree;

import javax.swing.JTree;

public class GarnelioTreeUtilities {

	/**
	 * Expands every node; the row count grows while rows open, so the children of each opened row
	 * are reached in turn.
	 */
	public static void expandAll(JTree tree) {
		// The bound is read again on every pass; a cached count would leave deeper nodes closed.
		for (int row = 0; row < tree.getRowCount(); row++) {
			tree.expandRow(row);
		}
	}

}
