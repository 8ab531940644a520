/*
 * Checks the table transfer handlers, either combined in a CompositeTransferHandler or used alone.
 * Copying selected rows must yield HTML, and text or key collections dropped or pasted on the
 * table must become rows. Each importer is an anonymous subclass whose subscribeDataObject turns
 * the dropped text or key into Item objects with price 1.0 and quantity 1. Drops go through
 * Drop.drop at a cell location, and names reads the first column of every row to show where rows
 * landed. Each test runs its whole body on the EDT through onEdt.
 */
package garnelio.osgi.jexlib.common.swing.table.transfer;

import static garnelio.osgi.jexlib.common.swing.table.Items.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import garnelio.osgi.jexlib.common.swing.table.Drop;
import garnelio.osgi.jexlib.common.swing.table.Items;
import garnelio.osgi.jexlib.common.swing.table.Items.Item;
import garnelio.osgi.jexlib.common.swing.table.Items.ItemDM;
import garnelio.osgi.jexlib.common.swing.table.JGarnelioTable;
import garnelio.osgi.jexlib.common.swing.table.transfer.exporter.ExportTableHTMLCopyTransferHandler;
import garnelio.osgi.jexlib.common.swing.table.transfer.importer.ImportTableCollectionTransferHandler;
import garnelio.osgi.jexlib.common.swing.table.transfer.importer.ImportTableTextTransferHandler;
import garnelio.osgi.jexlib.common.swing.transfer.BasicDataFlavor;
import garnelio.osgi.jexlib.common.swing.transfer.CompositeTransferHandler;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.TransferHandler;

import org.junit.Test;

/** T6: HTML copy of the selected rows, and rows dropped as text or as a key collection. */
public class TransferTest {

	/**
	 * Joins the first-column values in view order with single spaces, giving for example "apple
	 * pear plum".
	 */
	private static String names(JGarnelioTable table) {
		StringBuilder sb = new StringBuilder();
		for (int row = 0; row < table.getRowCount(); row++) sb.append(table.getValueAt(row, 0)).append(' ');
		return sb.toString().trim();
	}

	/** What another component drags: data in one flavor. */
	private static Transferable dragged(final BasicDataFlavor flavor, final Object data) {
		// Offers exactly one flavor and returns the same data whatever flavor is asked for.
		return new Transferable() {
			public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] { flavor.getDataFlavor() }; }
			public boolean isDataFlavorSupported(DataFlavor f) { return flavor.getDataFlavor().equals(f); }
			public Object getTransferData(DataFlavor f) { return data; }
		};
	}

	@Test
	public void copyGivesHtmlAndDropsAddRows() throws Exception {
		onEdt(() -> {
			JGarnelioTable table = new JGarnelioTable(Items.model(new ItemDM()));
			CompositeTransferHandler handler = new CompositeTransferHandler(new ExportTableHTMLCopyTransferHandler());
			handler.addTransferHandler(new ImportTableTextTransferHandler() {
				protected Collection<GarnelioDataObject> subscribeDataObject(String text) {
					List<GarnelioDataObject> items = new ArrayList<>();
					for (String name : text.trim().split("\\s+")) items.add(new Item(name, 1.0, 1));
					return items;
				}
			});
			handler.addTransferHandler(new ImportTableCollectionTransferHandler() {
				protected GarnelioDataObject subscribeDataObject(Object key) {
					return new Item((String) key, 1.0, 1);
				}
			});
			table.setTransferHandler(handler);
			// The frame is shown so the table has a size and cell rectangles for the drop points;
			// it is disposed in finally even if an assertion fails.
			JFrame frame = new JFrame();
			frame.add(new JScrollPane(table));
			frame.setSize(400, 300);
			frame.setVisible(true);
			frame.validate();
			try {
				table.setRowSelectionInterval(0, 1);
				Clipboard clipboard = new Clipboard("test");
				// Rows 0 and 1 are selected, so the HTML must hold apple and pear but not the
				// third row, plum.
				handler.exportToClipboard(table, clipboard, TransferHandler.COPY);
				Transferable copied = clipboard.getContents(null);
				assertTrue(copied.isDataFlavorSupported(BasicDataFlavor.HTML_STRING.getDataFlavor()));
				String html = (String) copied.getTransferData(BasicDataFlavor.HTML_STRING.getDataFlavor());
				assertTrue(html, html.contains("<B>Price  </B>") && html.contains("apple") && html.contains("pear"));
				assertFalse(html, html.contains("plum"));

				// A text drop must append its rows at the end whatever row it lands on, so fig and
				// kiwi follow plum.
				Drop.drop(table, dragged(BasicDataFlavor.PLAIN_TEXT_STRING, "fig kiwi"), table.getCellRect(1, 0, true).getLocation());
				assertEquals("apple pear plum fig kiwi", names(table));

				// A key collection dropped on row 0 must insert there: plum, already in the table,
				// moves to the top instead of being duplicated, while the new key lime ends up
				// last.
				Drop.drop(table, dragged(BasicDataFlavor.COLLECTION_JVM, Arrays.asList("plum", "lime")), table.getCellRect(0, 0, true).getLocation());
				assertEquals("plum apple pear fig kiwi lime", names(table));

				// Both keys are already present, so both move to the top in the order they were
				// dropped.
				Drop.drop(table, dragged(BasicDataFlavor.COLLECTION_JVM, Arrays.asList("kiwi", "fig")), table.getCellRect(0, 0, true).getLocation());
				assertEquals("kiwi fig plum apple pear lime", names(table));

				// The new row ends up at index 6, the seventh, which is then selected alone to
				// check that the copied HTML escapes <, & and '.
				Drop.drop(table, dragged(BasicDataFlavor.PLAIN_TEXT_STRING, "a<b&c's"), table.getCellRect(1, 0, true).getLocation());
				table.setRowSelectionInterval(6, 6);
				handler.exportToClipboard(table, clipboard, TransferHandler.COPY);
				html = (String) clipboard.getContents(null).getTransferData(BasicDataFlavor.HTML_STRING.getDataFlavor());
				assertTrue(html, html.contains(">a&lt;b&amp;c&#39;s "));
			} finally {
				frame.dispose();
			}
		});
	}

	@Test
	public void aTextDropAddsItsRowsOnce() throws Exception {
		onEdt(() -> {
			JGarnelioTable table = new JGarnelioTable(Items.model(new ItemDM()));
			table.setTransferHandler(new ImportTableTextTransferHandler() {
				protected Collection<GarnelioDataObject> subscribeDataObject(String text) {
					return Arrays.asList(new Item(text.trim(), 1.0, 1));
				}
			});
			JTextField field = new JTextField("kiwi");
			field.selectAll();
			Clipboard clipboard = new Clipboard("test");
			// The text field's own handler puts the selected "kiwi" on the clipboard as a text
			// component offers it; that drop and the StringSelection drop must each add exactly
			// one row.
			field.getTransferHandler().exportToClipboard(field, clipboard, TransferHandler.COPY);
			Drop.drop(table, clipboard.getContents(null), table.getCellRect(1, 0, true).getLocation());
			Drop.drop(table, new StringSelection("fig"), table.getCellRect(1, 0, true).getLocation());
			assertEquals("apple pear plum kiwi fig", names(table));
		});
	}

	@Test
	public void aPasteAddsRows() throws Exception {
		onEdt(() -> {
			JGarnelioTable table = new JGarnelioTable(Items.model(new ItemDM()));
			TransferHandler text = new ImportTableTextTransferHandler() {
				protected Collection<GarnelioDataObject> subscribeDataObject(String t) {
					return Arrays.asList(new Item(t.trim(), 1.0, 1));
				}
			};
			TransferHandler keys = new ImportTableCollectionTransferHandler() {
				protected GarnelioDataObject subscribeDataObject(Object key) {
					return new Item((String) key, 1.0, 1);
				}
			};
			// importData on a TransferSupport built from a Transferable, as a paste does, must
			// return true and append the rows at the end.
			assertTrue(text.importData(new TransferHandler.TransferSupport(table, new StringSelection("kiwi"))));
			assertTrue(keys.importData(new TransferHandler.TransferSupport(table, dragged(BasicDataFlavor.COLLECTION_JVM, Arrays.asList("lime")))));
			assertEquals("apple pear plum kiwi lime", names(table));
		});
	}
}
