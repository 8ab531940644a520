/*
 * A header filter editor for numeric columns, where a NumberComparatorPanel supplies a comparison
 * operator and a Double. Each change in the panel triggers fireOptimizedRefresh with the new
 * value. isIncluded reads the row's value through the GarnelioTableColumn and compares its
 * doubleValue with the entered number under the chosen operator. A row is kept when the criteria
 * are incomplete or its value is not a Number.
 */
package garnelio.osgi.jexlib.common.swing.table.header.filter.editor;

import garnelio.osgi.jexlib.common.swing.component.container.NumberComparatorPanel;
import garnelio.osgi.jexlib.common.swing.table.column.GarnelioTableColumn;
import garnelio.osgi.jexlib.core.action.Executable;
import garnelio.osgi.jexlib.data.manager.filter.DataObjectFilter;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;

import javax.swing.table.TableColumn;

import net.miginfocom.swing.MigLayout;

public class NumberComparatorFilterEditor extends AbstractFilterEditor {
    
    private final NumberComparatorPanel numberComparatorPanel;

    
    /**
     * Constructeur.
     */
    public NumberComparatorFilterEditor(TableColumn column) {
        super(column);
        
        // "ins 0, gap 0" removes insets and gaps, and "fill, grow" stretches the comparator panel
        // across the header cell.
        this.panel.setLayout(new MigLayout("ins 0, gap 0", "fill, grow"));
        // The field is assigned inside the add call, and the callback passes each new value from
        // the panel to fireOptimizedRefresh.
        this.panel.add(numberComparatorPanel = new NumberComparatorPanel(new Executable<Double>() {
            @Override
            public void execute(Double parameter) {
                fireOptimizedRefresh(parameter);
            }
        }));
    }
    

    /**
     * Refresh interne, ne fait rien.
     */
    protected void internalRefresh() {
        // No-op
    }



    /**
     * Enlève les opérateurs et les valeurs utilisés pour le filtre.
     */
    @Override
    public void clearFilter() {
        numberComparatorPanel.setText(null);
    }

    /**
     * Demande le focus pour cet éditeur.
     */
    @Override
    public void requestFocus() {
        numberComparatorPanel.focusTextField();
    }
    
    /**
     * En fonction de l'opérateur et de la valeur saisis, va vérifier si l'élément est filtré ou non.
     */
    @Override
    public boolean isIncluded(GarnelioDataObject dataObject) {
        Double filterValue = numberComparatorPanel.getFilterValue(); 
        DataObjectFilter.LogicalOperator logicalOperator = numberComparatorPanel.getOperator();
        // Both the value and the operator must be set; if either is missing, every row passes.
        boolean filterCriteriasExist = filterValue != null && logicalOperator != null;
        
        if (filterCriteriasExist) {
            if (getTableColumn() instanceof GarnelioTableColumn) {
                Object object = ((GarnelioTableColumn)(getTableColumn())).getValue(dataObject);
                
                // Values that are not Numbers, including null and strings such as "12", skip the
                // comparison and the row is kept.
                if (object instanceof Number) {
                    Number number = (Number)object;
                    
                    switch (logicalOperator) {
                    case EQUAL:
                        // This is exact double equality: an Integer 5 equals 5.0, but a stored 0.1
                        // + 0.2 does not equal a typed 0.3.
                        return number.doubleValue() == filterValue.doubleValue();
                    case GREATER:
                        // filterValue unboxes here; for example, a value of 7 with GREATER and 5.0
                        // gives true.
                        return number.doubleValue() > filterValue; 
                    case GREATER_OR_EQUAL:
                        return number.doubleValue() >= filterValue;
                    case LESS:
                        return number.doubleValue() < filterValue;
                    case LESS_OR_EQUAL:
                        return number.doubleValue() <= filterValue;
                    default:
                        break;
                    }
                }
            }
            
            // Operators not handled above, and columns that are not GarnelioTableColumn, keep the
            // row.
            return true;

        } else {
            return true;
        }
    }
    
}
