/*
 * Computes one value over all rows of a table model by running a Jep formula row after row, and
 * shows it in a header component. refresh sets the display's running flag and hands refreshTask to
 * the throttled executor. internalRefresh then finds which column ids the formula mentions and
 * clears Jep's variables. For each model row it binds the cell values, the selection flag and the
 * prior row's result before evaluating. The last value goes to the display, and the running flag
 * is cleared afterwards.
 */
package garnelio.osgi.jexlib.common.swing.table.header.calculation;

import com.singularsys.jep.EvaluationException;
import com.singularsys.jep.Jep;
import com.singularsys.jep.JepException;
import com.singularsys.jep.parser.Node;
import com.singularsys.jep.standard.FastEvaluator;

import garnelio.osgi.jexlib.common.swing.table.column.GarnelioTableColumn;
import garnelio.osgi.jexlib.common.swing.table.header.generic.ColumnHeader;
import garnelio.osgi.jexlib.common.swing.table.model.GarnelioTableModel;
import garnelio.osgi.jexlib.common.util.threading.ThreadPoolManager;

import java.awt.Component;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FormulaColumnHeader implements ColumnHeader {

	private static final Logger LOGGER = LoggerFactory.getLogger(FormulaColumnHeader.class);
	/**
	 * Identifier of the last result obtained during the execution of the formula.
	 */
	public static final String PREVIOUS_RESULT = "__$previous_result__";

	/**
	 * Boolean Jep variable, true when the row's view index is among the table's selected rows; a
	 * row hidden from the view maps to -1 and so counts as unselected.
	 */
	public static final String IS_SELECTED_ROW = "__$is_selected_row__";

	private static final int DEFAULT_THROTTLING_DELAY = 500;

	private final GarnelioTableModel<?> tableModel;

	private final JTable tableSource;

	private final GarnelioTableColumn<?, ?> tableColumn;

	private final ResultHeaderComponent resultDisplayer;

	private final ThreadPoolManager.ThrottledExecutor throttlingExecutor;
	private final Runnable refreshTask;
	private final Jep parser;

	/**
	 * Maps model column index to column id for each column whose id appears in the formula; the id
	 * is also the Jep variable name the cell value is bound to. Rebuilt at each calculation.
	 */
	private final Map<Integer, String> columnUsed;

	private String formula;

	public FormulaColumnHeader(final GarnelioTableModel<?> tableModel, final JTable tableSource, final GarnelioTableColumn<?, ?> tableColumn) {
		this(tableModel, tableSource, tableColumn, null);
	}

	public FormulaColumnHeader(final GarnelioTableModel<?> tableModel, final JTable tableSource, final GarnelioTableColumn<?, ?> tableColumn,
			final ResultHeaderComponent resultDisplayer) {
		this.tableModel = tableModel;
		this.tableSource = tableSource;
		this.tableColumn = tableColumn;
		// Without a given display a LabelResultHeaderComponent is used; getHeaderComponent casts
		// the display to Component, so a custom one must also be a Component.
		this.resultDisplayer = resultDisplayer != null ? resultDisplayer : new LabelResultHeaderComponent();

		this.throttlingExecutor = ThreadPoolManager.getThrottledExecutor();
		this.throttlingExecutor.setDelay(DEFAULT_THROTTLING_DELAY);
		this.refreshTask = new Runnable() {

			@Override
			public void run() {
				internalRefresh();
			}
		};
		this.parser = new Jep();
		this.parser.setAllowAssignment(true);
		// Undeclared names are allowed and created with default 0.0, so a formula naming a
		// variable that no row or hook sets still evaluates, reading 0.0.
		this.parser.setAllowUndeclared(true);
		((FastEvaluator) this.parser.getEvaluator()).setTrapNullValues(false);
		this.parser.getVariableFactory().setDefaultValue(0d);

		this.columnUsed = new HashMap<Integer, String>();
	}

	/**
	 * Stores the formula and asks for a recalculation; with a null formula the run shows an empty
	 * result.
	 */
	public void setFormula(final String aFormula) {
		this.formula = aFormula;
		try {
			refresh();
		}
		catch (final EvaluationException e) {
			e.printStackTrace();
		}
		catch (final JepException e) {
			e.printStackTrace();
		}
	}

	public void setThrottlingDelay(final int delay) {
		this.throttlingExecutor.setDelay(delay);
	}

	@Override
	public Component getHeaderComponent() {
		return (Component) this.resultDisplayer;
	}

	private void prepareColumnIdentification() {
		this.columnUsed.clear();
		final int columnCount = this.tableModel.getColumnCount();
		for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
			final String columnId = this.tableModel.getColumnId(columnIndex);
			// Matching is by substring: with ids price and qty, the formula price*qty+1 gives
			// {0=price, 1=qty}; an id contained in a longer name in the formula is picked up too.
			if (this.formula != null && this.formula.contains(columnId)) {
				this.columnUsed.put(columnIndex, columnId);
			}
		}
	}

	/**
	 * Hook for subclasses: variables returned here are bound once before the first row; null or
	 * empty adds nothing.
	 */
	protected Map<String, Object> onCalculationStart() {
		return Collections.emptyMap();
	}

	/**
	 * Hook called for each model row before its cells are bound; its variables stay in the table
	 * for later rows unless overwritten.
	 */
	protected Map<String, Object> onCalculationRow(final int rowModel) {
		return Collections.emptyMap();
	}

	private void internalRefresh() {
		try {
			if (this.formula != null) {

				long nanoBench = System.nanoTime();

				prepareColumnIdentification();
				Object result = null;
				// Clearing drops variables from the previous run, including the last row's cell
				// values and previous result.
				this.parser.getVariableTable().clear();
				final Map<String, Object> variableAdded = onCalculationStart();
				if (variableAdded != null) {
					for (final Map.Entry<String, Object> entry : variableAdded.entrySet()) {
						this.parser.addVariable(entry.getKey(), entry.getValue());
					}
				}

				final Set<Integer> selectedRows = new HashSet<Integer>();

				for (final int rowIndex : this.tableSource.getSelectedRows()) {
					selectedRows.add(rowIndex);
				}

				final int rowModelCount = this.tableModel.getRowCount();
				// Rows are walked in model order, not view order, so sorting doesn't change the
				// order in which rows feed the running result.
				for (int rowModel = 0; rowModel < rowModelCount; rowModel++) {
					// Each row receives the value returned for the row before: with formula
					// __$previous_result__ + price over prices 2 and 3, the rows yield 0+2=2, then
					// 2+3=5, and 5 is displayed. With no rows the result stays null.
					result = calculateRow(rowModel, result, selectedRows.contains(this.tableSource.convertRowIndexToView(rowModel)));
				}
				this.resultDisplayer.setResult(result);

				// Nanoseconds to milliseconds; above 250 an error is logged, above 100 a warning,
				// above 50 an info entry.
				nanoBench = (System.nanoTime() - nanoBench)/1000000;

				if (nanoBench > 250) {
					LOGGER.error(new StringBuilder("Formula Column Header is really too slow ! ").append(nanoBench).append(" ms (").append(rowModelCount)
							.append(" rows)").toString());
				}
				else if (nanoBench > 100) {
					LOGGER.warn(new StringBuilder("Formula Column Header is too slow ! ").append(nanoBench).append(" ms (").append(rowModelCount)
							.append(" rows)").toString());
				}
				else if (nanoBench > 50) {
					LOGGER.info(new StringBuilder("Formula Column Header may be slow").append(nanoBench).append(" ms (").append(rowModelCount).append(" rows)")
							.toString());
				}

			}
			else {
				this.resultDisplayer.setResult(null);
			}
		}
		catch (final Exception calcE) {
			this.resultDisplayer.setResult("Exception");
			this.resultDisplayer.setDescription(calcE.getMessage());
		}
		// Reached after success and failure alike, so the next refresh is accepted again.
		this.resultDisplayer.setCalculationState(false);
	}

	public void refresh() throws JepException, EvaluationException {
		// Requests made while the running flag is set are dropped, not queued; the flag is set
		// before scheduling and cleared only at the end of internalRefresh.
		if (!this.resultDisplayer.isCalculationRunning()) {
			this.resultDisplayer.setCalculationState(true);
			this.throttlingExecutor.executeInEDT(this.refreshTask);
		}
	}

	private Object calculateRow(final int rowModel, Object previousResult, final boolean selected) throws JepException, EvaluationException {

		final Map<String, Object> variableAdded = onCalculationRow(rowModel);
		if (variableAdded != null) {
			for (final Map.Entry<String, Object> entry : variableAdded.entrySet()) {
				this.parser.addVariable(entry.getKey(), entry.getValue());
			}
		}

		this.parser.addVariable(IS_SELECTED_ROW, selected);

		for (final Map.Entry<Integer, String> entry : this.columnUsed.entrySet()) {
			final Object cellValue = this.tableModel.getValueAt(rowModel, entry.getKey());

			// A row with an empty used cell is skipped and keeps the running result
			if (cellValue == null) {
				return previousResult;
			}
			this.parser.addVariable(entry.getValue(), cellValue);
		}

		// The first row, and every row until one is evaluated, sees a previous result of 0.0.
		if (previousResult != null) {
			this.parser.addVariable(PREVIOUS_RESULT, previousResult);
		}
		else {
			this.parser.addVariable(PREVIOUS_RESULT, 0d);
		}

		// The formula is parsed anew for each evaluated row.
		final Node node = this.parser.parse(this.formula);
		previousResult = this.parser.evaluate(node);

		return previousResult;
	}

	@Override
	public TableColumn getTableColumn() {
		// The column passed in must be a TableColumn at runtime, or this cast throws
		// ClassCastException.
		return (TableColumn) this.tableColumn;
	}

}
