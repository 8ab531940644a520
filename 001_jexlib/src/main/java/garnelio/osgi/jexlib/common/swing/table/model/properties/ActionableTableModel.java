package garnelio.osgi.jexlib.common.swing.table.model.properties;

import garnelio.osgi.jexlib.data.object.GarnelioDataObject;

import java.awt.event.InputEvent;

/**
 * An ActionableTableModel is a table model that can run an action on a row.<br>
 * Any input event (mouse clicked) is sent to the model through the runActionOnRow method
 * and the model can decide according to it (is it a double click ? for example)
 * whether it should really run the action on the selected row or not
 *
 * @param <V> the type of the row objects
 */
public interface ActionableTableModel<V extends GarnelioDataObject> {
	/**
	 * Run an action on the selected row
	 * 
	 * @param rowObject : the row object in which the action should be run
	 * @param row : the row index (in the model, not in the view)
	 * @param col : the column index (in the model, not in the view)
	 * @param e : an InputEvent (usually a MouseClicked)
	 */
	public void runActionOnRow(V rowObject, int row, int col, InputEvent e);
	
	/**
	 * Tells whether an action can be run on the given row object.
	 */
	public boolean isActionable(V rowObject);
}
