/*
 * Contract for a formula result display: show a result, format numbers, carry a description and a
 * calculation-running flag.
 */
package garnelio.osgi.jexlib.common.swing.table.header.calculation;

import java.text.NumberFormat;

public interface ResultHeaderComponent {

	void setResult(Object result);

	void setNumberFormat(NumberFormat numberFormat);

	void setDescription(String description);

	void setCalculationState(boolean running);

	boolean isCalculationRunning();
}
