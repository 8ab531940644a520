/*
 * Merges several Transferables into one that offers the union of their flavors, each flavor served
 * by the first added Transferable that lists it. Every add or remove rebuilds the flavor-to-owner
 * map from the insertion-ordered set, and all reads go through that map. Public methods
 * synchronize on the instance, so no reader sees a rebuild half done.
 */
package garnelio.osgi.jexlib.common.swing.transfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * 
 * A transferable based on delegates transferable flavors.
 * <p>order specific : first inserted are first primer during a flavor request</p>
 * <p>it does not duplicate flavor</p>
 *
 */

public class CompositeTransferable implements Transferable {

	/**
	 * Insertion order sets precedence; adding an instance that is already present keeps its old
	 * position.
	 */
	private final Set<Transferable> transferables = new LinkedHashSet<Transferable>();
	/**
	 * Rebuilt whole on each change, never edited piece by piece. As a HashMap, its key order (and
	 * so getTransferDataFlavors order) is not precedence order.
	 */
	private final Map<DataFlavor, Transferable> transferFlavorsMap = new HashMap<DataFlavor, Transferable>();

	public synchronized void addTransferable(Transferable handler) {
		if (handler != null) {
			this.transferables.add(handler);
			constructTransferMap();
		}
	}

	public synchronized void removeTransferable(Transferable handler) {
		if (handler != null) {
			this.transferables.remove(handler);
			constructTransferMap();
		}
	}

	public synchronized Collection<Transferable> getTransferables() {
		return Collections.unmodifiableCollection(this.transferables);
	}

	/**
	 * Example: A offers [html, text] and B offers [text, jvm], giving html→A, text→A, jvm→B. After
	 * A is removed, the rebuild gives text→B and jvm→B. Null flavors are skipped.
	 */
	private void constructTransferMap() {
		this.transferFlavorsMap.clear();
		for (Transferable transfer : this.transferables) {
			for (DataFlavor dataFlavor : transfer.getTransferDataFlavors()) {
				if (dataFlavor != null
						&& !this.transferFlavorsMap.containsKey(dataFlavor)) {
					this.transferFlavorsMap.put(dataFlavor, transfer);
				}
			}
		}
	}

	/**
	 * An unmapped flavor raises UnsupportedFlavorException before any delegate is asked.
	 */
	public synchronized Object getTransferData(DataFlavor flavor)
			throws UnsupportedFlavorException, IOException {
		if (!this.transferFlavorsMap.containsKey(flavor)) {
			throw new UnsupportedFlavorException(flavor);
		}
		return this.transferFlavorsMap.get(flavor).getTransferData(flavor);
	}

	public synchronized DataFlavor[] getTransferDataFlavors() {
		return this.transferFlavorsMap.keySet().toArray(
				new DataFlavor[this.transferFlavorsMap.size()]);
	}

	public synchronized boolean isDataFlavorSupported(DataFlavor flavor) {
		return this.transferFlavorsMap.containsKey(flavor);
	}

}
