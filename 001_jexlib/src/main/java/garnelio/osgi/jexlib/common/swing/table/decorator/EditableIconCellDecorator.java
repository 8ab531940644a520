/*
 * Wraps a cell's renderer component in an icon component that paints a marker to the left of the
 * cell. One icon marks editable, unchanged cells and another marks cells with an uncommitted
 * change. Both wrappers are built once from image resources and reused for every cell:
 * setInternalComponent swaps in the current renderer just before the wrapper is returned. If the
 * model, column or editability doesn't qualify, or the needed icon failed to load, the original
 * component is returned unchanged. The decorator is not applied to editors.
 */
package garnelio.osgi.jexlib.common.swing.table.decorator;

import garnelio.osgi.jexlib.common.swing.table.column.GarnelioTableColumn;
import garnelio.osgi.jexlib.common.swing.table.column.properties.EditableTableColumn;
import garnelio.osgi.jexlib.common.swing.table.model.AbstractGarnelioTableModel;
import garnelio.osgi.jexlib.common.swing.table.model.DataManagerTableModel;
import garnelio.osgi.jexlib.common.swing.tools.resources.ImageResourceManager;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTable;

public class EditableIconCellDecorator implements GarnelioTableCellDecorator {
    /**
     * Null when the icon resource could not be loaded, in which case decorate falls back to the
     * plain component.
     */
    private final IconCellDecoratorComponent editableDecorator;//Decorator for editable cells
    private final IconCellDecoratorComponent editingDecorator;//Decorator for editing cells
    /**
     * Scratch values for the cell being decorated. They are overwritten on every decorate call and
     * carry no meaning between calls.
     */
    private AbstractGarnelioTableModel garnelioModel;
    private GarnelioTableColumn garnelioColumn;
    private int garnelioColumnIndex;
    private int garnelioRowIndex;
    public EditableIconCellDecorator(){
        ImageIcon img =ImageResourceManager.getIcon("16/editable_16.png");
        if (img!=null){
            editableDecorator = new IconCellDecoratorComponent(img.getImage(),true);
        }else {
            editableDecorator = null;
        }
        img = ImageResourceManager.getIcon("16/editing_16.png");
        if (img!=null){
            editingDecorator = new IconCellDecoratorComponent(img.getImage(),true);
        }else {
            editingDecorator = null;
        }
    }

    @Override
    public Component decorate(Component component, JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        if (table.getModel() instanceof AbstractGarnelioTableModel){
            garnelioModel = (AbstractGarnelioTableModel)table.getModel();
            garnelioColumnIndex = table.convertColumnIndexToModel(column);
            garnelioColumn = garnelioModel.getColumn(garnelioColumnIndex);
            if (garnelioColumn instanceof EditableTableColumn){
                garnelioRowIndex= table.convertRowIndexToModel(row);
                boolean editable = ((EditableTableColumn) garnelioColumn).isEditable(garnelioModel.getObjectAt(garnelioRowIndex));
                if (editable && garnelioModel instanceof DataManagerTableModel){
                    // A changed cell only ever gets the editing icon. If that icon is missing, it
                    // falls through to the plain component rather than the editable icon.
                    if (((DataManagerTableModel)garnelioModel).hasUncommitedChange(garnelioRowIndex, garnelioColumnIndex)){
                        if(editingDecorator != null){
                            // The same wrapper instance is returned for every changed cell, so it
                            // relies on the table painting each renderer before asking for the
                            // next one.
                            editingDecorator.setInternalComponent(component);
                            return editingDecorator;
                        }
                    }else{
                        if (editableDecorator!=null){
                            editableDecorator.setInternalComponent(component);
                            return editableDecorator;
                        }
                    }
                }
            }
        }
        return component;
    }

    @Override
    public boolean useForEditing() {
        // Editors are left undecorated; the icon is only shown while rendering.
        return false;
    }

    @Override
    public DecoratorType getDecoratorType() {
        return DecoratorType.OBJECT_INFO;
    }

}
