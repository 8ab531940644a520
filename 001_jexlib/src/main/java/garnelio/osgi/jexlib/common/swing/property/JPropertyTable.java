/*
 * Property-sheet table: a JGarnelioTable with the grid, focus and every kind of selection turned
 * off, showing the given property model.
 */
package garnelio.osgi.jexlib.common.swing.property;

import garnelio.osgi.jexlib.common.swing.property.model.GarnelioDataManagerPropertyModel;
import garnelio.osgi.jexlib.common.swing.table.JGarnelioTable;

public class JPropertyTable extends JGarnelioTable
{

	public JPropertyTable(GarnelioDataManagerPropertyModel propertyModel)
	{
		this.setShowGrid(false);
		this.setFocusable(false);
		this.setRowSelectionAllowed(false);
		this.setCellSelectionEnabled(false);
		this.setColumnSelectionAllowed(false);
		
		this.setModel(propertyModel);
	}

}
