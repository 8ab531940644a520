package garnelio.osgi.jexlib.common.swing.table.column;

import com.singularsys.jep.EvaluationException;
import com.singularsys.jep.Jep;
import com.singularsys.jep.JepException;
import com.singularsys.jep.ParseException;

import garnelio.osgi.jexlib.common.swing.table.model.AbstractGarnelioTableModel;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Column whose value comes from evaluating a Jep formula over the values of the other columns of
 * the same table model.
 */
public abstract class AbstractComputedTableColumn<V extends GarnelioDataObject<?>> extends AbstractGarnelioTableColumn<Object, V> {
	/** seriale. */
	private static final long serialVersionUID = -6245149473774023516L;
	/** the computed formula. */
	private String computedFormula;
	/** the table model in which the column is. */
	private final AbstractGarnelioTableModel<V> tableModel;
	/** the expression parser. */
	private final Jep expressionParser;
	/** the cache column map. */
	private final Map<String, GarnelioTableColumn<?, V>> cacheColumnMap;

	/**
	 * Constructor.
	 * 
	 * @param tableModel
	 *            the table model.
	 */
	protected AbstractComputedTableColumn(final AbstractGarnelioTableModel<V> tableModel) {
		this(tableModel, null, null);
	}

	/**
	 * Constructor.
	 * 
	 * @param tableModel
	 *            the table model.
	 * @param expression
	 *            the formula which compute column.
	 * @param columnId
	 *            the columnId.
	 */
	protected AbstractComputedTableColumn(final AbstractGarnelioTableModel<V> tableModel, final String expression, final String columnId) {
		super(columnId, columnId);
		this.tableModel = tableModel;
		this.expressionParser = new Jep();
		this.cacheColumnMap = new HashMap<String, GarnelioTableColumn<?, V>>();
		try {
			// A malformed formula is only printed here, so construction never fails on bad input.
			setFormula(expression);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	@Override
	public Class<Object> getColumnClass() {
		return Object.class;
	}

	/**
	 * Sets the new formula.
	 * 
	 * @param formula
	 *            the formula.
	 * @throws ParseException
	 *             if the formula is malformed.
	 */
	public void setFormula(final String formula) throws ParseException {
		// Reparses and refires only when the formula really changes; setting the same text, or
		// null over null, does nothing.
		if ((this.computedFormula == null && formula != null) || (this.computedFormula != null && !this.computedFormula.equals(formula))) {
			// Parsing happens before the text is stored, so a ParseException leaves the old text
			// and the old column cache in place.
			this.expressionParser.parse(formula);
			this.computedFormula = formula;
			cacheColumns();
			this.tableModel.fireTableDataChanged();
		}
	}

	/**
	 * Getter of the formula.
	 * 
	 * @return the formula.
	 */
	public String getFormula() {
		return this.computedFormula;
	}

	/**
	 * Getter of the table model.
	 * 
	 * @return the table model.
	 */
	public AbstractGarnelioTableModel<V> getTableModel() {
		return this.tableModel;
	}

	/**
	 * Cache columns.
	 */
	private void cacheColumns() {
		this.cacheColumnMap.clear();
		for (int columnIndex = 0; columnIndex < this.tableModel.getColumnCount(); columnIndex++) {
			// Plain substring test: an id that is part of another id, or of a function name, is
			// also cached and bound as a variable.
			if (this.computedFormula.contains(this.tableModel.getColumn(columnIndex).getId())) {
				final GarnelioTableColumn<?, V> garnelioColumn = this.tableModel.getColumn(columnIndex);
				this.cacheColumnMap.put(garnelioColumn.getId(), garnelioColumn);
			}
		}
	}

	@Override
	public final Object getValue(final V object) {
		// Every cached column value is bound as a Jep variable for this row before evaluating, so
		// the shared parser holds the last row's values between calls.
		for (final Map.Entry<String, GarnelioTableColumn<?, V>> entry : this.cacheColumnMap.entrySet()) {
			try {
				this.expressionParser.addVariable(entry.getKey(), entry.getValue().getValue(object));
			} catch (JepException e1) {
				e1.printStackTrace();
			}
		}
		Object returnValue;
		try {
			returnValue = this.expressionParser.evaluate();
		} catch (EvaluationException e) {
			e.printStackTrace();
			// A failed evaluation gives null in the cell instead of throwing out of the table.
			returnValue = null;
		}
		return returnValue;
	}

	/**
	 * Method return an expression formula where the id are replaced by readable name.
	 * 
	 * @return the formula where the id are replaced by readable name.
	 */
	public String getComprehensiveFormula() {
		String clearFormula = getFormula();
		final AbstractGarnelioTableModel<V> tableModel = getTableModel();
		if (tableModel != null && clearFormula != null) {

			for (int columnIndex = 0; columnIndex < tableModel.getColumnCount(); columnIndex++) {
				final GarnelioTableColumn<?, V> garnelioColumn = tableModel.getColumn(columnIndex);
				// Computed columns are skipped so their ids stay in the readable formula as they
				// are.
				if (!(garnelioColumn instanceof AbstractComputedTableColumn)) {
					// Pattern.quote makes the id match literally; Matcher.quoteReplacement makes
					// the name be inserted literally.
					clearFormula = clearFormula.replaceAll(Pattern.quote(garnelioColumn.getId()), Matcher.quoteReplacement(garnelioColumn.getName()));
				}
			}
			return clearFormula;
		}
		return clearFormula;
	}

	@Override
	public final boolean isUpdateNeeded(final Object oldValue, final Object newValue) {
		// Always true, since the result may depend on any other column of the row.
		return true;
	}
}
