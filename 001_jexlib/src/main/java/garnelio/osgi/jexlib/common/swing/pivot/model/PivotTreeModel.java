package garnelio.osgi.jexlib.common.swing.pivot.model;

import garnelio.osgi.jexlib.common.swing.table.model.GarnelioTableModel;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;

import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Tree of pivot nodes over a flat table: the rows are grouped by the values of the pivot key
 * columns, one level per key, and every table row ends as a leaf. Row inserts and deletes of the
 * table shift the row indices held by the nodes, row updates re-place the rows; any other change
 * rebuilds the tree.
 */
public class PivotTreeModel<V extends GarnelioDataObject> implements TreeModel, TableModelListener {

    private final GarnelioTableModel<V> tableModel;
    private final WrapperGarnelioPivotModel<V> pivotModel;
    /**
     * The root holds no value. Its children are the first pivot level, or all the leaves when
     * there are no pivot keys.
     */
    private final PivotNode rootNode = new PivotNode(null);
    /**
     * Copy-on-write lets a listener add or remove listeners while an event is being fired.
     */
    private final CopyOnWriteArrayList<TreeModelListener> treeModelListeners = new CopyOnWriteArrayList<TreeModelListener>();
    /** Column whose value labels a leaf; null labels it with the row's data object. */
    private String nodeDisplayId;

    public PivotTreeModel(final GarnelioTableModel<V> aTableModel, final WrapperGarnelioPivotModel<V> aPivotModel){
        tableModel = aTableModel;
        pivotModel = aPivotModel;
        tableModel.addTableModelListener(this);
        rebuildTree();
    }

    /**
     * Groups every table row again from the current pivot keys.
     */
    public void rebuildTree(){
        rootNode.removeAllChild();
        for (int row = 0 ; row < tableModel.getRowCount() ; row++){
            addRow(row);
        }
        fireTreeStructureChanged();
    }

    /**
     * Walks down the pivot keys, creating the group nodes the row's values lack, and adds the row
     * as a leaf under the last group.
     */
    private void addRow(final int row){
        PivotNode node = rootNode;
        for (final String pivotColumnId : pivotModel.getPivotKeys()){
            final Object value = tableModel.getValueAt(row, tableModel.findColumn(pivotColumnId));
            PivotNode groupNode = null;
            // Leaves are skipped, so a leaf whose value equals the key value is never taken as the
            // group. Null values share one group, through Objects.equals.
            for (int child = 0 ; child < node.getChildCount() && groupNode == null ; child++){
                final PivotNode childNode = node.getChildAt(child);
                if (!childNode.isLeaf() && Objects.equals(childNode.getValue(), value)){
                    groupNode = childNode;
                }
            }
            if (groupNode == null){
                // New groups are appended, so groups appear in the order their values first occur
                // in the rows.
                groupNode = new PivotNode(node, value);
                node.addChild(groupNode);
            }
            node = groupNode;
        }
        // The leaf keeps the model row index. Inserts, deletes and updates find it by that index.
        node.addChild(new PivotNode(node, getLeafValue(row), row));
    }

    private Object getLeafValue(final int row){
        if (nodeDisplayId != null){
            return tableModel.getValueAt(row, tableModel.findColumn(nodeDisplayId));
        }
        return tableModel.getObjectAt(row);
    }

    /**
     * Takes the row out of every node holding it, drops the groups left empty, then shifts the
     * indices above it down by one.
     */
    private void removeRow(final PivotNode node, final int row){
        // Walks backwards, so removing a child does not move children still to be visited.
        for (int child = node.getChildCount() - 1 ; child >= 0 ; child--){
            final PivotNode childNode = node.getChildAt(child);
            if (childNode.containsModelRowIndex(row)){
                if (childNode.isLeaf()){
                    node.removeChild(childNode);
                } else {
                    // Only subtrees that hold the row are searched. A group emptied by the removal
                    // is dropped, so no empty groups stay behind.
                    removeRow(childNode, row);
                    if (childNode.getChildCount() == 0){
                        node.removeChild(childNode);
                    }
                }
            }
        }
        // The row also leaves this node's own set of indices, not only its children.
        node.removeModelRowIndex(row);
    }

    /**
     * Re-places an updated row below the deepest group whose value still matches it, so that group
     * and those above keep their nodes; a row whose groups and leaf value are unchanged stays put.
     */
    private void updateRow(final int row){
        PivotNode node = rootNode;
        for (final String pivotColumnId : pivotModel.getPivotKeys()){
            // Follows the row's current path and stops at the first level whose group value no
            // longer equals the row's new value.
            final PivotNode groupNode = node.getChildContaining(row);
            if (!Objects.equals(groupNode.getValue(), tableModel.getValueAt(row, tableModel.findColumn(pivotColumnId)))){
                break;
            }
            node = groupNode;
        }
        final PivotNode childNode = node.getChildContaining(row);
        // A group here means the path broke above the last key. Example: keys country then city,
        // and only city changed. The walk stops at the country group, the row is removed below it,
        // and addRow walks back into that same country group. A row whose groups and leaf value
        // are unchanged causes no tree change.
        if (!childNode.isLeaf() || !Objects.equals(childNode.getValue(), getLeafValue(row))){
            removeRow(node, row);
            addRow(row);
        }
    }

    /**
     * Every node is visited, groups as well as leaves, because all of them carry row indices.
     */
    private void shiftRows(final PivotNode node, final int row, final boolean increase){
        if (increase){
            node.increaseRowModelIndices(row);
        } else {
            node.decreaseRowModelIndices(row);
        }
        for (int child = 0 ; child < node.getChildCount() ; child++){
            shiftRows(node.getChildAt(child), row, increase);
        }
    }

    @Override
    public void tableChanged(final TableModelEvent e){
        final int firstRow = e.getFirstRow();
        final int lastRow = e.getLastRow();
        // A header-row event (first row -1) or an all-rows event (last row Integer.MAX_VALUE)
        // falls through to a full rebuild.
        if (e.getType() == TableModelEvent.INSERT && firstRow >= 0 && lastRow != Integer.MAX_VALUE){
            for (int row = firstRow ; row <= lastRow ; row++){
                // Indices are shifted before the new row is added, so rows at and above it move up
                // before the new row takes its index. Inserting rows 2..3 into five rows moves the
                // old rows 2, 3 and 4 to 4, 5 and 6.
                shiftRows(rootNode, row, true);
                addRow(row);
            }
            fireTreeStructureChanged();
        } else if (e.getType() == TableModelEvent.DELETE && firstRow >= 0 && lastRow != Integer.MAX_VALUE){
            // Rows are deleted from the highest down, so the lower indices of the range still name
            // the same rows when reached. Deleting 1..2 of rows 0..4 removes 2, shifts 3 and 4 to
            // 2 and 3, then removes 1.
            for (int row = lastRow ; row >= firstRow ; row--){
                removeRow(rootNode, row);
                // The row is removed before the shift, so the rows above do not land on its index
                // while it is still in the tree.
                shiftRows(rootNode, row, false);
            }
            fireTreeStructureChanged();
        } else if (e.getType() == TableModelEvent.UPDATE && firstRow >= 0 && lastRow != Integer.MAX_VALUE){
            for (int row = firstRow ; row <= lastRow ; row++){
                updateRow(row);
            }
            // Updates also report a whole structure change, because a moved row can change any
            // level of the tree.
            fireTreeStructureChanged();
        } else {
            rebuildTree();
        }
    }

    public void setNodeDisplayId(final String aColumnId){
        nodeDisplayId = aColumnId;
        // Every leaf takes its label from the new column, so the whole tree is rebuilt.
        rebuildTree();
    }

    public String getNodeDisplayId(){
        return nodeDisplayId;
    }

    protected void fireTreeStructureChanged(){
        // The event path holds only the root, so listeners reload the whole tree.
        final TreeModelEvent event = new TreeModelEvent(this, new Object[] { rootNode });
        for (final TreeModelListener listener : treeModelListeners){
            listener.treeStructureChanged(event);
        }
    }

    @Override
    public Object getRoot() {
        return rootNode;
    }

    @Override
    public Object getChild(final Object parent, final int index) {
        // Every node given to these methods must be a PivotNode of this model; any other object
        // fails the cast.
        return ((PivotNode) parent).getChildAt(index);
    }

    @Override
    public int getChildCount(final Object parent) {
        return ((PivotNode) parent).getChildCount();
    }

    @Override
    public boolean isLeaf(final Object node) {
        return ((PivotNode) node).isLeaf();
    }

    @Override
    public int getIndexOfChild(final Object parent, final Object child) {
        return ((PivotNode) parent).getIndexOfChild((PivotNode) child);
    }

    @Override
    public void valueForPathChanged(final TreePath path, final Object newValue) {
        // The nodes show table values: edits go through the row model, not the tree.
    }

    @Override
    public void addTreeModelListener(final TreeModelListener l) {
        treeModelListeners.add(l);
    }

    @Override
    public void removeTreeModelListener(final TreeModelListener l) {
        treeModelListeners.remove(l);
    }
}
