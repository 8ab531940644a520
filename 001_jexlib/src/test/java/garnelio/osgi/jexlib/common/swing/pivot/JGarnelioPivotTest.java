package garnelio.osgi.jexlib.common.swing.pivot;

import static org.junit.Assert.assertEquals;

import garnelio.osgi.jexlib.common.swing.pivot.model.WrapperGarnelioPivotModel;
import garnelio.osgi.jexlib.common.swing.table.column.ReflectedTableColumn;
import garnelio.osgi.jexlib.common.swing.table.model.GarnelioDataManagerTableModel;
import garnelio.osgi.jexlib.data.manager.AbstractMutableListMapDM;
import garnelio.osgi.jexlib.data.object.AbstractDataObject;
import garnelio.osgi.jexlib.data.object.GarnelioDataType;
import garnelio.osgi.jexlib.data.object.UnknownDataType;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.Test;

public class JGarnelioPivotTest {

	public static class Trade extends AbstractDataObject<String> {
		private final String desk;
		private final Integer quantity;

		public Trade(final String id, final String desk, final int quantity) {
			super(id);
			this.desk = desk;
			this.quantity = quantity;
		}

		public String getDesk() {
			return desk;
		}

		public Integer getQuantity() {
			return quantity;
		}

		@Override
		public GarnelioDataType getDataType() {
			return UnknownDataType.getInstance();
		}
	}

	private static class TradeManager extends AbstractMutableListMapDM<String, Trade> {
		@Override
		public GarnelioDataType getDataType() {
			return UnknownDataType.getInstance();
		}
	}

	private static String rows(final JGarnelioPivot pivot) {
		final StringBuilder sb = new StringBuilder();
		for (int row = 0; row < pivot.getRowCount(); row++) {
			sb.append(pivot.getValueAt(row, 0)).append(':').append(pivot.getValueAt(row, 2)).append(' ');
		}
		return sb.toString().trim();
	}

	/** T14: rows grouped by the pivot key, leaves show the table's cells and follow the manager. */
	@Test
	public void rowsGroupByPivotKey() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			final TradeManager manager = new TradeManager();
			manager.addDataObject(new Trade("t1", "FX", 10));
			manager.addDataObject(new Trade("t2", "Rates", 20));
			manager.addDataObject(new Trade("t3", "FX", 30));
			final GarnelioDataManagerTableModel<Trade> tableModel = new GarnelioDataManagerTableModel<Trade>(manager);
			tableModel.addColumn(new ReflectedTableColumn<String, Trade>("Desk", String.class));
			tableModel.addColumn(new ReflectedTableColumn<Integer, Trade>("Quantity", Integer.class));
			final WrapperGarnelioPivotModel<Trade> pivotModel = new WrapperGarnelioPivotModel<Trade>(tableModel);
			final JGarnelioPivot pivot = new JGarnelioPivot(pivotModel);
			pivot.setRootVisible(false);
			assertEquals("t1:10 t2:20 t3:30", rows(pivot));

			pivotModel.appendPivotKey("ReflectedTableColumn.Desk");
			assertEquals("FX:null Rates:null", rows(pivot));
			final Object root = pivotModel.getRoot();
			pivot.expandPath(new TreePath(new Object[] { root, pivotModel.getChild(root, 0) }));
			assertEquals("FX:null t1:10 t3:30 Rates:null", rows(pivot));

			manager.removeDataObjectKey("t1");
			manager.addDataObject(new Trade("t4", "Rates", 40));
			pivot.expandPath(new TreePath(new Object[] { root, pivotModel.getChild(root, 1) }));
			assertEquals("FX:null t3:30 Rates:null t2:20 t4:40", rows(pivot));
		});
	}
}
