/*
 * Header model for FormulaColumnHeader entries that can re-evaluate all of them at once.
 */
package garnelio.osgi.jexlib.common.swing.table.header.calculation;

import com.singularsys.jep.EvaluationException;
import com.singularsys.jep.JepException;

import garnelio.osgi.jexlib.common.swing.table.header.generic.DefaultHeaderTableModel;

public class CalculationHeaderTableModel extends DefaultHeaderTableModel<FormulaColumnHeader> {

    public void refreshAll() {
        // A header whose evaluation fails has its stack trace printed and is skipped, and the
        // remaining headers are still refreshed.
        for (FormulaColumnHeader header : tableColumnHeader.values())
            try {
                header.refresh();
            } catch (EvaluationException e) {
                e.printStackTrace();
            } catch (JepException e) {
                e.printStackTrace();
            }
    }
}
