package garnelio.osgi.jexlib.common.swing.table.header.calculation.basic;

import garnelio.osgi.jexlib.common.swing.table.header.calculation.ComputedFormula;
import garnelio.osgi.jexlib.core.action.Factoryable;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;

/**
 * Sums a double over rows, optionally only over selected rows.
 */
public class BasicSumFormula<V extends GarnelioDataObject<?>> implements ComputedFormula<V> {

	private final Factoryable<Double, V> valueGetter;
	private boolean enableSelection;
	private boolean ignoreError;
	private final double initValue;

	public BasicSumFormula(double initValue, Factoryable<Double, V> valueGetter) {
		this.initValue = initValue;
		this.valueGetter = valueGetter;
		this.enableSelection = false;
	}

	public BasicSumFormula<V> enableSelection(boolean enableSelection) {
		this.enableSelection = enableSelection;
		return this;
	}

	public BasicSumFormula<V> ignoreError(boolean ignoreError) {
		this.ignoreError = ignoreError;
		return this;
	}

	@Override
	public Double initialize() {
		return initValue;
	}

	@Override
	public Object calculateRow(V dataObject, Object previousResult, boolean selectedRow) {
		if(enableSelection && !selectedRow) {
			return previousResult;
		}
		Double value = valueGetter.create(dataObject);
		// A null value is skipped only when ignoreError is set; otherwise unboxing it throws, and
		// the header shows that error.
		if(value == null && ignoreError) {
			return previousResult;
		} else {
			// The running total must be a Double; initialize() supplies the first one.
			return ((Double) previousResult) + valueGetter.create(dataObject).doubleValue();
		}
	}

	@Override
	public Object finish(Object lastResult) {
		return lastResult;
	}

	@Override
	public String getDescription(Object result) {
		return null;
	}

}
