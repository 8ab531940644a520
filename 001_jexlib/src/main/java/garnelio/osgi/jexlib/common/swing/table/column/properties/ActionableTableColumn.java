package garnelio.osgi.jexlib.common.swing.table.column.properties;

import garnelio.osgi.jexlib.data.object.GarnelioDataObject;

import java.awt.event.InputEvent;

/**
 * Interface for table column that manage actionnable cell (click one cell may run a specific action )
 */
public interface ActionableTableColumn<V extends GarnelioDataObject> {

    /**
     * Runs the action bound to the cell of this column for the given row object; the cell width
     * and the triggering input event are passed so the action can react to where and how the cell
     * was clicked.
     */
    public void runActionOnCell(V dataObject, int cellWidth   , final InputEvent inputEvent);
    public boolean isActionable(V dataObject);
}
