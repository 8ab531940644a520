/*
 * Renders a cell's font in bold when its column is editable for the row's object and the model, a
 * DataManagerTableModel, reports an uncommitted change for that cell. Any other cell gets the
 * table's plain font.
 */
package garnelio.osgi.jexlib.common.swing.table.decorator;

import garnelio.osgi.jexlib.common.swing.table.column.GarnelioTableColumn;
import garnelio.osgi.jexlib.common.swing.table.column.properties.EditableTableColumn;
import garnelio.osgi.jexlib.common.swing.table.model.AbstractGarnelioTableModel;
import garnelio.osgi.jexlib.common.swing.table.model.DataManagerTableModel;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;

/**
 * EditableBoldCellDecorator for rowobjects/columns that can be edited.
 */
public class EditableBoldCellDecorator extends AbstractColoredCellDecorator {
    @Override
    public DecoratorType getDecoratorType() {
        return DecoratorType.OBJECT_INFO;
    }

    @Override
    public Component decorate(Component component, JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Resetting to the table's font first matters because Swing reuses one renderer component
        // for many cells. Without it, bold from a changed cell would carry over to later cells.
        component.setFont(table.getFont());
        if (table.getModel() instanceof AbstractGarnelioTableModel) {
            AbstractGarnelioTableModel model = (AbstractGarnelioTableModel) table.getModel();
            GarnelioTableColumn exColumn = model.getColumn(table.convertColumnIndexToModel(column));
            if (exColumn instanceof EditableTableColumn){
                // Row and column are converted from view to model indices so that sorting or
                // column reordering can't point the check at the wrong object or column. The three
                // conditions are checked in order: editable, a DataManagerTableModel, then an
                // uncommitted change.
                if (((EditableTableColumn) exColumn).isEditable(model.getObjectAt(table.convertRowIndexToModel(row))) && model instanceof DataManagerTableModel && ((DataManagerTableModel)model).hasUncommitedChange(table.convertRowIndexToModel(row), table.convertColumnIndexToModel(column))) {
                    component.setFont(component.getFont().deriveFont(Font.BOLD));
                }
            }
        }
        return component;
    }
}
