/*
 * Column header that reduces every model row of a table to one value through a pluggable
 * ComputedFormula. It shows that value, with a description, in a ResultHeaderComponent.
 * internalRefresh folds the rows in model order: initialize seeds the result, calculateRow gets
 * each row, the running result and the row's view selection, and finish gives the value shown. The
 * refresh methods only schedule internalRefresh on the event dispatch thread, throttled or not.
 * The displayer's calculation flag marks a pending refresh, and internalRefresh clears it.
 */
package garnelio.osgi.jexlib.common.swing.table.header.calculation;

import garnelio.osgi.jexlib.common.swing.table.column.GarnelioTableColumn;
import garnelio.osgi.jexlib.common.swing.table.header.generic.ColumnHeader;
import garnelio.osgi.jexlib.common.swing.table.model.GarnelioTableModel;
import garnelio.osgi.jexlib.common.util.threading.ThreadPoolManager;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;

import java.awt.Component;
import java.awt.EventQueue;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ComputedColumnHeader<V extends GarnelioDataObject<?>> implements ColumnHeader {
	private static final Logger LOGGER = LoggerFactory.getLogger(ComputedColumnHeader.class);

	private static final int DEFAULT_THROTTLING_DELAY = 500;

	private final GarnelioTableModel<V> 				tableModel;
	private final JTable            				tableSource;
	private final GarnelioTableColumn<?, V>            tableColumn;
	private final ResultHeaderComponent           	resultDisplayer;

	private final ThreadPoolManager.ThrottledExecutor throttlingExecutor;
	private final Runnable refreshTask;

	/**
	 * Read on every run, so a formula set through setComputedFormula applies from the next
	 * refresh; null makes the header show no result.
	 */
	private ComputedFormula<V> computedFormula;

	public ComputedColumnHeader(GarnelioTableModel<V> tableModel, JTable tableSource, GarnelioTableColumn<?, V> tableColumn) {
		this(tableModel, tableSource, tableColumn, null);
	}

	public ComputedColumnHeader(final GarnelioTableModel<V> tableModel, final JTable tableSource, final GarnelioTableColumn<?, V> tableColumn, ResultHeaderComponent resultDisplayer) {
		this.tableModel = tableModel;
		this.tableSource = tableSource;
		this.tableColumn = tableColumn;
		// A null displayer is replaced by a LabelResultHeaderComponent, so resultDisplayer is
		// never null.
		this.resultDisplayer = (resultDisplayer == null ? new LabelResultHeaderComponent() : resultDisplayer);

		// Init throttling
		throttlingExecutor = ThreadPoolManager.getThrottledExecutor();
		throttlingExecutor.setDelay(DEFAULT_THROTTLING_DELAY);
		refreshTask = new Runnable() {
			@Override
			public void run() {
				internalRefresh();
			}
		};
	}

	/**
	 * @param computedFormula the formula to set
	 */
	public void setComputedFormula(ComputedFormula<V> computedFormula) {
		this.computedFormula = computedFormula;
	}

	/**
	 * @param delay The throttling delay
	 */
	public void setThrottlingDelay(int delay) {
		throttlingExecutor.setDelay(delay);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Component getHeaderComponent() {
		return (Component) resultDisplayer;
	}

	private void internalRefresh() {

		// Check there if a formula is provided
		if (computedFormula != null) {

			long nanoBench = System.nanoTime();

			Set<Integer> selectedRows = new HashSet<Integer>();
			for (final int rowIndex : tableSource.getSelectedRows()) {
				selectedRows.add(rowIndex);
			}

			int rowModelCount = tableModel.getRowCount();

			// Initialize formula
			Object previousResult = computedFormula.initialize();

			// Each model index is converted to its view index before the selection test; rows
			// hidden by a filter map to -1, so they are still folded, as unselected.
			for (int rowModel = 0; rowModel < rowModelCount; rowModel++) {
				// Calculate Row
				previousResult = computedFormula.calculateRow(tableModel.getObjectAt(rowModel), previousResult, selectedRows.contains(tableSource.convertRowIndexToView(rowModel)));
			}
			previousResult = computedFormula.finish(previousResult);

			// Nanoseconds to milliseconds: 130,000,000 ns gives 130 ms and logs a warning; above
			// 250 ms it is an error, above 50 ms an info.
			nanoBench = (System.nanoTime() - nanoBench) / 1000000;
			if (nanoBench > 250)
				LOGGER.error("Computed Column Header is really too slow ! " + nanoBench + " ms (" + rowModelCount + " rows)");
			else if (nanoBench > 100)
				LOGGER.warn("Computed Column Header is too slow ! " + nanoBench + " ms (" + rowModelCount + " rows)");
			else if (nanoBench > 50)
				LOGGER.info("Computed Column Header may be slow" + nanoBench + " ms (" + rowModelCount + " rows)");

			// --- End of computing ---

			resultDisplayer.setResult(previousResult);
			resultDisplayer.setCalculationState(false);
			resultDisplayer.setDescription(computedFormula.getDescription(previousResult));
		} else {
			resultDisplayer.setCalculationState(false);
			resultDisplayer.setResult(null);
			resultDisplayer.setDescription("No computed formula provided");
		}
	}

	/**
	 * Non blocking refresh of result
	 */
	public void refresh() {
		// While the flag is set, further calls are dropped until internalRefresh runs and clears
		// it.
		if (!resultDisplayer.isCalculationRunning()) {
			resultDisplayer.setCalculationState(true);
			throttlingExecutor.executeInEDT(refreshTask);
		}
	}

	/**
	 * Neither checks nor sets the calculation flag, so the displayer shows no busy state and every
	 * call goes to the executor.
	 */
	public void refreshNoBlinking() {
		throttlingExecutor.executeInEDT(refreshTask);
	}

	/**
	 * Refresh of result queued on the EDT without throttling
	 */
	public void refreshNow() {
		resultDisplayer.setCalculationState(true);
		// Skips the throttling executor; setting the flag first makes refresh ignore calls until
		// this run clears it.
		EventQueue.invokeLater(refreshTask);
	}

	@Override
	public TableColumn getTableColumn() {
		return (TableColumn) this.tableColumn;
	}
}
