/*
 * Plays out a drag and drop on a component's DropTarget: a drag-enter event, then a drop event at
 * the same point. Both events are subclassed so their flavors and transferable come from the given
 * Transferable, not from a live drag. The target needs a non-null drop target, or the first call
 * throws a NullPointerException.
 */
package garnelio.osgi.jexlib.common.swing.table;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetContext;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;

import javax.swing.JComponent;

/** Drags a transferable over a component and drops it at a point, as a user's drop does. */
public final class Drop {
	private Drop() {
	}

	public static void drop(JComponent target, final Transferable t, Point p) {
		DropTarget dropTarget = target.getDropTarget();
		DropTargetContext context = dropTarget.getDropTargetContext();
		// The source offers copy or move, and each event reports move as the user's drop action.
		int action = DnDConstants.ACTION_COPY_OR_MOVE;
		// Drag-enter comes before the drop, so the target's listeners see the same order as in a
		// real gesture.
		dropTarget.dragEnter(new DropTargetDragEvent(context, p, DnDConstants.ACTION_MOVE, action) {
			// The overrides send flavor queries and the transfer data to t rather than to the drop
			// target context.
			public DataFlavor[] getCurrentDataFlavors() { return t.getTransferDataFlavors(); }
			public boolean isDataFlavorSupported(DataFlavor f) { return t.isDataFlavorSupported(f); }
			public Transferable getTransferable() { return t; }
		});
		// The drop event gets the same overrides, so the drop reads the same Transferable as the
		// drag-enter did.
		dropTarget.drop(new DropTargetDropEvent(context, p, DnDConstants.ACTION_MOVE, action) {
			public DataFlavor[] getCurrentDataFlavors() { return t.getTransferDataFlavors(); }
			public boolean isDataFlavorSupported(DataFlavor f) { return t.isDataFlavorSupported(f); }
			public Transferable getTransferable() { return t; }
		});
	}
}
