/*
 * Builds a pivot tree table over the shared item model and reads each visible row as
 * "label:quantity". The tests expect the rows to start flat in manager order and to regroup under
 * one node per distinct price once the Price column id is added as a pivot key. A group's items
 * show only when its path is expanded. Manager adds, removes and quantity updates are expected to
 * show at once, and expanded groups stay open across updates.
 */
package garnelio.osgi.jexlib.common.swing.pivot;

import static garnelio.osgi.jexlib.common.swing.table.Items.onEdt;
import static org.junit.Assert.assertEquals;

import garnelio.osgi.jexlib.common.swing.pivot.model.WrapperGarnelioPivotModel;
import garnelio.osgi.jexlib.common.swing.table.Items;
import garnelio.osgi.jexlib.common.swing.table.Items.Item;
import garnelio.osgi.jexlib.common.swing.table.Items.ItemDM;

import javax.swing.tree.TreePath;

import org.junit.Test;

/** T14: a pivot table over a table model. */
public class JGarnelioPivotTest {

	/** Tree column and quantity of each shown row. */
	private static String rows(final JGarnelioPivot pivot) {
		// Column 0 is the tree label and column 3 the quantity, so group rows read like "2.0:null"
		// and items like "pear:5".
		final StringBuilder sb = new StringBuilder();
		for (int row = 0; row < pivot.getRowCount(); row++) {
			sb.append(pivot.getValueAt(row, 0)).append(':').append(pivot.getValueAt(row, 3)).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void rowsGroupByPivotKeyAndFollowTheManager() throws Exception {
		onEdt(() -> {
			final ItemDM dm = new ItemDM();
			final WrapperGarnelioPivotModel<Item> pivotModel = new WrapperGarnelioPivotModel<Item>(Items.model(dm));
			// Fig is added after the model's three items, so it is listed last.
			dm.addDataObject(new Item("fig", 2.0, 1));
			final JGarnelioPivot pivot = new JGarnelioPivot(pivotModel);
			// With the root hidden, the price groups are the top visible rows.
			pivot.setRootVisible(false);
			assertEquals("apple:10 pear:5 plum:20 fig:1", rows(pivot));

			// Groups appear in first-seen price order (1.5 apple, 2.0 pear, 0.5 plum), and group
			// rows have no quantity.
			pivotModel.appendPivotKey("ReflectedTableColumn.Price");
			assertEquals("1.5:null 2.0:null 0.5:null", rows(pivot));
			final Object root = pivotModel.getRoot();
			// Child 1 of the root is the 2.0 group, which holds pear and then fig.
			pivot.expandPath(new TreePath(new Object[] { root, pivotModel.getChild(root, 1) }));
			assertEquals("1.5:null 2.0:null pear:5 fig:1 0.5:null", rows(pivot));

			// Removing pear and adding kiwi at 0.5 is expected to leave fig alone under 2.0 and to
			// add kiwi after plum in the 0.5 group, child 2.
			dm.removeDataObjectKey("pear");
			dm.addDataObject(new Item("kiwi", 0.5, 7));
			pivot.expandPath(new TreePath(new Object[] { root, pivotModel.getChild(root, 2) }));
			assertEquals("1.5:null 2.0:null fig:1 0.5:null plum:20 kiwi:7", rows(pivot));
		});
	}

	@Test
	public void anUpdateKeepsTheGroupsExpanded() throws Exception {
		onEdt(() -> {
			final ItemDM dm = new ItemDM();
			final WrapperGarnelioPivotModel<Item> pivotModel = new WrapperGarnelioPivotModel<Item>(Items.model(dm));
			dm.addDataObject(new Item("fig", 2.0, 1));
			final JGarnelioPivot pivot = new JGarnelioPivot(pivotModel);
			pivot.setRootVisible(false);
			pivotModel.appendPivotKey("ReflectedTableColumn.Price");
			final Object root = pivotModel.getRoot();
			pivot.expandPath(new TreePath(new Object[] { root, pivotModel.getChild(root, 0) }));
			pivot.expandPath(new TreePath(new Object[] { root, pivotModel.getChild(root, 1) }));
			// Quantity changes on items inside expanded groups are expected to update their rows
			// without collapsing the groups.
			dm.getDataObject("apple").setQty(30);
			dm.getDataObject("pear").setQty(8);
			assertEquals("1.5:null apple:30 2.0:null pear:8 fig:1 0.5:null", rows(pivot));
		});
	}
}
