/*
 * Wraps a TableColumn with display data: a name, description and group list that are set once when
 * the object is built, plus visible and locked flags that can change afterwards. The constructor
 * reads those fixed values a single time, so later changes to the column's header or to a
 * GarnelioTableColumn's name are not reflected here.
 */
package garnelio.osgi.jexlib.common.swing.table.columnmodel.data;

import garnelio.osgi.jexlib.common.swing.table.column.GarnelioTableColumn;
import garnelio.osgi.jexlib.common.util.JexLibDataType;
import garnelio.osgi.jexlib.data.object.AbstractDataObject;
import garnelio.osgi.jexlib.data.object.GarnelioDataType;

import javax.swing.table.TableColumn;

public class TableColumnDO extends AbstractDataObject<TableColumn> {

    private final String name;
    private final String description;
    private final String[] groups;
    /**
     * Visible and locked are the only fields that change after construction, and their setters
     * neither check values nor notify anyone.
     */
    private boolean visible;
    private boolean locked;

    public TableColumnDO(TableColumn tableColumn, boolean isVisible,
            boolean isLocked) {
        super(tableColumn);
        this.visible = isVisible;
        this.locked = isLocked;

        // GarnelioTableColumn supplies its own name, description and groups; any other column falls
        // back to its header value, "N/A" and an empty group array.
        if (tableColumn instanceof GarnelioTableColumn) {
            this.name = ((GarnelioTableColumn) tableColumn).getName();
            this.description = ((GarnelioTableColumn) tableColumn)
                    .getDescription();
            this.groups = (((GarnelioTableColumn) tableColumn).getGroup());
        } else {
            this.name = tableColumn.getHeaderValue().toString();
            this.description = "N/A";
            this.groups = new String[]{};
        }
    }

    /**
     * Columns wrapped through this constructor start unlocked.
     */
    public TableColumnDO(TableColumn tableColumn, boolean isVisible) {
        this(tableColumn, isVisible, false);
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public String getName() {
        return this.name;
    }

    public String getDescription() {
        return this.description;
    }

    /**
     * For a plain TableColumn this is the empty array set in the constructor, so callers can loop
     * over it without a null check.
     */
    public String[] getGroups() {
        return this.groups;
    }

    @Override
    public GarnelioDataType getDataType() {
        return JexLibDataType.TABLE_COLUMN;
    }

    @Override
    public String toString() {
        // Components that render objects through toString will show the column name.
        return name;
    }

}
