/*
 * Serves as the base for table models whose columns are GarnelioTableColumn objects, each reading
 * its cell value from a row object V that subclasses supply through getObjectAt. Columns are kept
 * in a copy-on-write list in insertion order. Adding one stamps the next model index on it and
 * rebuilds two lookup maps, by column id and by exact column class, so findColumn is a map lookup
 * rather than a scan. Decorators are attached to the MetaTableCellRenderer and MetaTableCellEditor
 * on a column, so those must be set on the column before any setDecorator call.
 */
package garnelio.osgi.jexlib.common.swing.table.model;

import garnelio.osgi.jexlib.common.swing.table.column.GarnelioTableColumn;
import garnelio.osgi.jexlib.common.swing.table.column.properties.EditableTableColumn;
import garnelio.osgi.jexlib.common.swing.table.decorator.GarnelioTableCellDecorator;
import garnelio.osgi.jexlib.common.swing.table.editor.MetaTableCellEditor;
import garnelio.osgi.jexlib.common.swing.table.renderer.MetaTableCellRenderer;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

public abstract class AbstractGarnelioTableModel<V extends GarnelioDataObject<?>> extends AbstractTableModel implements GarnelioTableModel<V>
{
    /**
     * Same value findColumn returns when nothing matches.
     */
    public final static int UNKNOWN_COLUMN_INDEX = -1;

    /**
     * Copy-on-write lets setGlobalDecorator iterate a snapshot even if columns are added
     * meanwhile.
     */
    private final List<GarnelioTableColumn<?, V>> allColumns;

    /**
     * Maps column id to list position; replaced as a whole by createColumnCache, never edited
     * entry by entry.
     */
    private Map<String, Integer> allColumnsIdCache;

    private Map<Class<GarnelioTableColumn<?, V>>, Integer> allColumnsClassCache;

    /**
     * Next model index to hand out; reset only by clearColumns.
     */
    private final AtomicInteger modelIndex = new AtomicInteger(0);

    protected AbstractGarnelioTableModel()
    {
        allColumns = new CopyOnWriteArrayList<GarnelioTableColumn<?, V>>();
        allColumnsIdCache = new HashMap<String, Integer>();
        allColumnsClassCache = new HashMap<Class<GarnelioTableColumn<?, V>>, Integer>();
    }

    public void addColumn(GarnelioTableColumn<?, V> column)
    {
        // Null columns and columns that are not TableColumn instances are silently dropped: not
        // indexed, not added.
        if (column != null && column instanceof TableColumn)
        {
            ((TableColumn) column).setModelIndex(this.modelIndex.getAndIncrement());
            // Model index and list position stay equal: three added columns get model indexes 0, 1
            // and 2 at positions 0, 1 and 2, so JTable model indexes work directly with
            // getValueAt.
            allColumns.add(column);
            createColumnCache();
        }
    }

    public void clearColumns()
    {
        // Resetting the counter makes the first column added after a clear get model index 0
        // again.
        modelIndex.set(0);
        allColumns.clear();
        createColumnCache();
    }

    public void setDecorator(Class<? extends GarnelioTableColumn> columnClass, GarnelioTableCellDecorator decorator)
    {
        if (columnClass != null && decorator != null)
        {
            // An unknown class makes findColumn return -1, and getColumn(-1) then throws an index
            // out of bounds exception.
            GarnelioTableColumn<?, V> column = getColumn(findColumn(columnClass));
            
            // The decorator goes on both renderer and editor, so it applies to displayed and
            // edited cells; each cast throws if the column carries other types.
            MetaTableCellRenderer renderer = (MetaTableCellRenderer) ((TableColumn) column).getCellRenderer();
            renderer.addDecorator(decorator);
            
            MetaTableCellEditor editor = (MetaTableCellEditor) ((TableColumn) column).getCellEditor();
            editor.addDecorator(decorator);
        }
    }

    public void setDecorator(String columnId, GarnelioTableCellDecorator decorator)
    {
        if (columnId != null && decorator != null)
        {
            GarnelioTableColumn<?, V> column = getColumn(findColumn(columnId));

            MetaTableCellRenderer renderer = (MetaTableCellRenderer) ((TableColumn) column).getCellRenderer();
            renderer.addDecorator(decorator);

            MetaTableCellEditor editor = (MetaTableCellEditor) ((TableColumn) column).getCellEditor();
            editor.addDecorator(decorator);
        }
    }

    public void setGlobalDecorator(GarnelioTableCellDecorator decorator)
    {
        if (decorator != null)
        {
            // Only columns present now get the decorator; columns added later do not.
            for (GarnelioTableColumn<?, V> column : allColumns)
            {
                MetaTableCellRenderer renderer = (MetaTableCellRenderer) ((TableColumn) column).getCellRenderer();
                renderer.addDecorator(decorator);

                MetaTableCellEditor editor = (MetaTableCellEditor) ((TableColumn) column).getCellEditor();
                editor.addDecorator(decorator);
            }
        }
    }

    /**
     * Fills new maps and then swaps both references, so the maps in use are never modified in
     * place. With duplicate ids the later column wins: ids a, b, a map a to 2.
     */
    private void createColumnCache()
    {
        Map<String, Integer> newAllColumnsIdCache = new HashMap<String, Integer>();
        Map<Class<GarnelioTableColumn<?, V>>, Integer> newAllColumnsClassCache = new HashMap<Class<GarnelioTableColumn<?, V>>, Integer>();

        for (int columnId = 0; columnId < allColumns.size(); columnId++)
        {
            GarnelioTableColumn<?, V> column = allColumns.get(columnId);
            newAllColumnsIdCache.put(column.getId(), columnId);
            // Keys are exact runtime classes, so looking up a superclass of a column's class finds
            // nothing.
            newAllColumnsClassCache.put((Class<GarnelioTableColumn<?, V>>) column.getClass(), columnId);
        }

        allColumnsIdCache = newAllColumnsIdCache;
        allColumnsClassCache = newAllColumnsClassCache;
    }

    @Override
    public int getColumnCount()
    {
        return allColumns.size();
    }

    @Override
    public String getColumnName(int columnIndex)
    {
        return allColumns.get(columnIndex).getName();
    }

    @Override
    public Class<?> getColumnClass(int columnIndex)
    {
        return allColumns.get(columnIndex).getColumnClass();
    }

    @Override
    public String getColumnId(int columnIndex)
    {
        return allColumns.get(columnIndex).getId();
    }

    @Override
    public GarnelioTableColumn<?, V> getColumn(int columnIndex)
    {
        return allColumns.get(columnIndex);
    }

    @Override
    public int findColumn(String columnId)
    {
        Integer intSet = allColumnsIdCache.get(columnId);
        if (intSet == null)
        {
            return -1;
        }
        return intSet.intValue();
    }

    public int findColumn(Class<? extends GarnelioTableColumn> columnClass)
    {
        Integer intSet = allColumnsClassCache.get((Class<GarnelioTableColumn<?, V>>) columnClass);
        if (intSet == null)
        {
            return -1;
        }
        return intSet.intValue();
    }
    
    /**
     * Throws for an unknown id, since findColumn returns -1.
     */
    public GarnelioTableColumn<?, V> findAndGetColumn(String columnId)
    {
        return getColumn(findColumn(columnId));
    }

    public GarnelioTableColumn<?, V> findAndGetColumn(Class<? extends GarnelioTableColumn> columnClass)
    {
        return getColumn(findColumn(columnClass));
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        // The subclass supplies the row object and the column turns it into the cell value.
        V object = getObjectAt(rowIndex);
        return allColumns.get(columnIndex).getValue(object);
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        V object = getObjectAt(rowIndex);
        GarnelioTableColumn<?, V> column = allColumns.get(columnIndex);

        // A cell is editable only when its column implements EditableTableColumn and the row
        // object is non-null; the column then decides per row.
        if (column instanceof EditableTableColumn && object != null)
        {
            return ((EditableTableColumn) column).isEditable(object);
        }

        return false;
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex)
    {
        super.setValueAt(value, rowIndex, columnIndex);
    }

    /**
     * May return null, which isCellEditable treats as not editable; getValueAt still passes it to
     * the column.
     */
    @Override
    public abstract V getObjectAt(int rowIndex);

}
