/*
 * Presents a GarnelioTableModel as a pivot tree-table driven by an ordered list of column
 * identifiers used as pivot keys. Each method that changes the key list calls firePivotKeyChange
 * only when the list really changed, and that rebuilds the PivotTreeModel. A DefaultOutlineModel
 * is created once over that tree and the inner row model. Tree, table and layout calls forward to
 * the outline model, while findColumn, getColumn, getColumnId and getObjectAt go straight to the
 * wrapped table.
 */
package garnelio.osgi.jexlib.common.swing.pivot.model;

import org.netbeans.swing.outline.DefaultOutlineModel;
import org.netbeans.swing.outline.OutlineModel;
import org.netbeans.swing.outline.RowModel;
import org.netbeans.swing.outline.TreePathSupport;
import garnelio.osgi.jexlib.common.swing.table.column.GarnelioTableColumn;
import garnelio.osgi.jexlib.common.swing.table.model.GarnelioTableModel;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.event.TableModelListener;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.AbstractLayoutCache;
import javax.swing.tree.TreePath;

public class WrapperGarnelioPivotModel<V extends GarnelioDataObject> implements GarnelioPivotModel {

    /**
     * Supplies the non-tree columns of the outline straight from the wrapped table, keyed by table
     * column index. Only leaf nodes map to a model row; group nodes return null, are read-only and
     * ignore writes.
     */
    private class DynamicPivotRowModel implements RowModel {
        @Override
        public Class getColumnClass(int column) {
            return tableModel.getColumnClass(column);
        }

        @Override
        public int getColumnCount() {
            return tableModel.getColumnCount();
        }

        @Override
        public String getColumnName(int column) {
            return tableModel.getColumnName(column);
        }

        @Override
        public Object getValueFor(Object node, int column) {
            if (((PivotNode) node).isLeaf()){
                // A leaf holds exactly one index, so this is a real model row and never the -1
                // fallback.
                final int rowIndex = ((PivotNode) node).getModelRowIndex();
                return tableModel.getValueAt(rowIndex,column);
            } else {
                return null;
            }
        }

        @Override
        public boolean isCellEditable(Object node, int column) {
            if (((PivotNode) node).isLeaf()){
                final int rowIndex = ((PivotNode) node).getModelRowIndex();
                return tableModel.isCellEditable(rowIndex, column);
            }
            return false;
        }

        @Override
        public void setValueFor(Object node, int column, Object value) {
            if (((PivotNode) node).isLeaf()){
                final int rowIndex = ((PivotNode) node).getModelRowIndex();
                tableModel.setValueAt(value, rowIndex, column);
            }
        }
    }


    /**
     * Built once in the constructor; all the tree, table and layout methods below forward to it.
     */
    private final OutlineModel outLineModel;
    /**
     * Ordered and free of duplicates, because every method that adds a key first checks whether
     * the list already contains it.
     */
    private final List<String> pivotTableColumnIdentifier;
    private final GarnelioTableModel<V> tableModel;
    private final RowModel pivotRowModel = new DynamicPivotRowModel();
    private final PivotTreeModel pivotTreeModel;

    public WrapperGarnelioPivotModel(final GarnelioTableModel<V> aTableModel){
        tableModel = aTableModel;
        pivotTableColumnIdentifier = new ArrayList<String>();
        // Must exist before the outline model that wraps it; pivotRowModel is already set by its
        // field initializer at this point.
        pivotTreeModel = new PivotTreeModel(tableModel,this);
        // The outline is built once; a key change rebuilds the tree it wraps, not the outline
        // itself. Not a large model: the outline's fixed-height layout refuses the zero row height
        // a table has while it is being constructed.
        outLineModel = DefaultOutlineModel.createOutlineModel(pivotTreeModel, pivotRowModel, false);
    }

    /**
     * Callers invoke this only after an actual change, so the tree is rebuilt at most once per
     * public call.
     */
    protected void firePivotKeyChange(){
        pivotTreeModel.rebuildTree();
    }

    /**
     * A key that is already present is ignored and causes no rebuild.
     */
    @Override
    public void appendPivotKey(final String tableColumnIdentifier) {
        if (!pivotTableColumnIdentifier.contains(tableColumnIdentifier)) {
            if (pivotTableColumnIdentifier.add(tableColumnIdentifier)) {
                firePivotKeyChange();
            }
        }
    }

    /**
     * Adds keys in the order given, skipping any already present, including repeats within the
     * argument, and rebuilds once at the end if anything was added.
     */
    public void appendAllPivotKey(final List<String> tableColumnIdentifiers){
        boolean pivotKeyAdded = false;
        for (final String tableColumnIdentifier : tableColumnIdentifiers){
            if (!pivotTableColumnIdentifier.contains(tableColumnIdentifier)) {
                if (pivotTableColumnIdentifier.add(tableColumnIdentifier)) {
                    pivotKeyAdded = true;
                }
            }
        }
        if (pivotKeyAdded){
            firePivotKeyChange();
        }
    }

    /**
     * Causes no rebuild when the list is already empty.
     */
    public void clearPivotKeys(){
        if (!pivotTableColumnIdentifier.isEmpty()){
            pivotTableColumnIdentifier.clear();
            firePivotKeyChange();
        }
    }

    /**
     * Rebuilds only if the key was actually present.
     */
    public void removePivotKey(final String tableColumnIdentifier){
        if (pivotTableColumnIdentifier.remove(tableColumnIdentifier)){
            firePivotKeyChange();
        }
    }

    /**
     * Rebuilds once if any of the listed keys was present.
     */
    public void removeAllPivotKey(final List<String> tableColumnIdentifiers){
        boolean pivotKeyRemoved = false;
        for (final String tableColumnIdentifier : tableColumnIdentifiers){
            if (pivotTableColumnIdentifier.remove(tableColumnIdentifier)){
                pivotKeyRemoved = true;
            }
        }
        if (pivotKeyRemoved){
            firePivotKeyChange();
        }
        pivotTableColumnIdentifier.removeAll(tableColumnIdentifiers);
    }

    public boolean containsPivotKey(final String tableColumnIdentifier){
        return pivotTableColumnIdentifier.contains(tableColumnIdentifier);
    }

    /**
     * Returns -1 when the identifier is not a key.
     */
    public int getPivotKeyIndex(final String tableColumnIdentifier){
        return pivotTableColumnIdentifier.indexOf(tableColumnIdentifier);
    }

    @Override
    public int getPivotKeyCount(){
        return pivotTableColumnIdentifier.size();
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside the key list.
     */
    @Override
    public String getPivotColumnID(final int index){
        return pivotTableColumnIdentifier.get(index);
    }

    /**
     * A new key is inserted at index when 0 <= index < size and appended otherwise; for example,
     * with [a,b], inserting c at 5 gives [a,b,c] and inserting it at 0 gives [c,a,b]. An existing
     * key is moved instead.
     */
    public void insertPivotKey(final int index, final String tableColumnIdentifier){
        if (!this.containsPivotKey(tableColumnIdentifier)){
            boolean added = false;
            if (index > -1 && index < pivotTableColumnIdentifier.size()){
                pivotTableColumnIdentifier.add(index, tableColumnIdentifier);
                added = true;
            } else {
                added = pivotTableColumnIdentifier.add(tableColumnIdentifier);
            }
            if (added){
                firePivotKeyChange();
            }
        } else {
            // An out-of-range index moves the key to the last place. Example: with [a,b,c],
            // inserting c at 0 gives old 2, new 0, so [c,a,b]; inserting a at 9 gives new 2, so
            // [b,c] and then [b,c,a].
            final int oldIndex = getPivotKeyIndex(tableColumnIdentifier);
            final int newIndex;
            if (index > -1 && index < pivotTableColumnIdentifier.size()){
                newIndex = index;
            } else {
                newIndex = pivotTableColumnIdentifier.size() - 1;
            }
            if (oldIndex != newIndex){
                pivotTableColumnIdentifier.remove(tableColumnIdentifier);
                pivotTableColumnIdentifier.add(newIndex, tableColumnIdentifier);
                firePivotKeyChange();
            }
        }
    }

    /**
     * Read-only view that reflects later key changes.
     */
    @Override
    public List<String> getPivotKeys(){
        return Collections.unmodifiableList(pivotTableColumnIdentifier);
    }

    /**
     * Forwarded to the tree model; this wrapper keeps no copy of its own.
     */
    public void setNodeDisplayId(final String aColumnId){
        this.pivotTreeModel.setNodeDisplayId(aColumnId);
    }

    public String getNodeDisplayId(){
        return this.pivotTreeModel.getNodeDisplayId();
    }

    /**
     * Layout and tree path state belong to the single outline model built in the constructor.
     */
    @Override
    public AbstractLayoutCache getLayout() {
        return outLineModel.getLayout();
    }

    @Override
    public TreePathSupport getTreePathSupport() {
        return outLineModel.getTreePathSupport();
    }

    @Override
    public boolean isLargeModel() {
        return outLineModel.isLargeModel();
    }

    @Override
    public void addTableModelListener(TableModelListener l) {
        outLineModel.addTableModelListener(l);
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return outLineModel.getColumnClass(columnIndex);
    }

    @Override
    public int getColumnCount() {
        return outLineModel.getColumnCount();
    }

    @Override
    public String getColumnName(int columnIndex) {
        return outLineModel.getColumnName(columnIndex);
    }

    /**
     * Counts the outline's visible rows, which depend on which nodes are expanded, not the wrapped
     * table's rows.
     */
    @Override
    public int getRowCount() {
        return outLineModel.getRowCount();
    }

    /**
     * Takes outline indices: the outline's node column comes first, and the remaining columns are
     * answered by DynamicPivotRowModel.
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        return outLineModel.getValueAt(rowIndex,columnIndex);
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return outLineModel.isCellEditable(rowIndex, columnIndex);
    }

    @Override
    public void removeTableModelListener(TableModelListener l) {
        outLineModel.removeTableModelListener(l);
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        outLineModel.setValueAt(value, rowIndex, columnIndex);
    }

    @Override
    public void addTreeModelListener(TreeModelListener l) {
        outLineModel.addTreeModelListener(l);
    }

    @Override
    public Object getChild(Object parent, int index) {
        return outLineModel.getChild(parent, index);
    }

    @Override
    public int getChildCount(Object parent) {
        return outLineModel.getChildCount(parent);
    }

    @Override
    public int getIndexOfChild(Object parent, Object child) {
        return outLineModel.getIndexOfChild(parent, child);
    }

    @Override
    public Object getRoot() {
        return outLineModel.getRoot();
    }

    @Override
    public boolean isLeaf(Object node) {
        return outLineModel.isLeaf(node);
    }

    @Override
    public void removeTreeModelListener(TreeModelListener l) {
        outLineModel.removeTreeModelListener(l);
    }

    @Override
    public void valueForPathChanged(TreePath path, Object newValue) {
        outLineModel.valueForPathChanged(path,newValue);
    }

    /**
     * Unlike the outline methods above, these take the wrapped table's column and row indices, not
     * the outline's.
     */
    @Override
    public int findColumn(String columnId) {
        return tableModel.findColumn(columnId);
    }

    @Override
    public GarnelioTableColumn getColumn(int columnIndex) {
        return tableModel.getColumn(columnIndex);
    }

    @Override
    public String getColumnId(int columnIndex) {
        return tableModel.getColumnId(columnIndex);
    }

    /**
     * rowIndex is a model row, such as a leaf's getModelRowIndex, not a visible outline row.
     */
    @Override
    public GarnelioDataObject getObjectAt(int rowIndex) {
        return tableModel.getObjectAt(rowIndex);
    }
}
