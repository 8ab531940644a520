/*
 * Outline table that keeps the pivot model it was built from, so callers can reach the pivot-key
 * methods through it.
 */
package garnelio.osgi.jexlib.common.swing.pivot;

import garnelio.osgi.jexlib.common.swing.pivot.model.GarnelioPivotModel;
import org.netbeans.swing.outline.Outline;

public class JGarnelioPivot extends Outline {

    GarnelioPivotModel pivotModel;

    public JGarnelioPivot(final GarnelioPivotModel aPivotModel){
        super(aPivotModel);
        pivotModel = aPivotModel;
    }


    public GarnelioPivotModel getPivotModel(){
        return pivotModel;
    }
}
