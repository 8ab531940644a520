/*
 * A node of the pivot grouping tree that holds a value and the set of table-model row indices
 * falling under it. A node is a leaf only when it has no children and exactly one row index, and
 * it then stands for that single model row. Inner nodes carry the union of their descendants'
 * rows, which addChild keeps up by walking towards the root. pivotIndex is the depth below the
 * root, which sits at -1. The package-level methods shift stored indices when model rows are
 * inserted or deleted.
 */
package garnelio.osgi.jexlib.common.swing.pivot.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PivotNode {

    private final PivotNode parentNode;
    private final List<PivotNode> childNodes = new ArrayList<PivotNode>();
    /**
     * Not final because the shift methods replace it with a new set; being a set, a row reached
     * through several children is stored once.
     */
    private Set<Integer> rowIndices = new HashSet<Integer>();
    private final Object value;
    /**
     * The root has -1 and each child has its parent's value plus one, so first-level nodes get 0.
     */
    private final int pivotIndex;

    /**
     * Root constructor: no parent, and no rows until children are added.
     */
    public PivotNode(final Object aValue){
        parentNode = null;
        pivotIndex = -1;
        value = aValue;
    }
    
    /**
     * Group node with no rows yet; until a child is added it is not a leaf, and getModelRowIndex
     * returns -1.
     */
    public PivotNode(final PivotNode aParentNode, final Object aValue){
        parentNode = aParentNode;
        pivotIndex = aParentNode.getPivotIndex() + 1;
        value = aValue;
    }
    
    /**
     * Leaf constructor: it starts with one row, so isLeaf is true while it has no children.
     */
    public PivotNode(final PivotNode aParentNode, final Object aValue, final int rowIndex){
        this.parentNode = aParentNode;
        this.pivotIndex = aParentNode.getPivotIndex() + 1;
        this.rowIndices.add(rowIndex);
        this.value = aValue;
    }
    
    /**
     * Adds the child's rows to this node and, for a non-root node, to every ancestor up to and
     * including the root. Example: for root→A→B, calling B.addChild on a leaf with row 7 puts 7 in
     * B, A and root.
     */
    public void addChild(final PivotNode node){
        childNodes.add(node);
        if (this.isRoot()){
            if (node.isLeaf()){
                rowIndices.add(node.getModelRowIndex());
            } else {
                rowIndices.addAll(node.getModelRowIndices());
            }
        } else {
            PivotNode currentNode = this;
            if (node.isLeaf()){
                rowIndices.add(node.getModelRowIndex());
            } else {
                rowIndices.addAll(node.getModelRowIndices());
            }
            // Stops after the root has been updated; each ancestor receives the child's rows once
            // per call.
            while(true){
                currentNode = currentNode.getParent();
                currentNode.rowIndices.addAll(node.getModelRowIndices());
                if (currentNode.isRoot()){
                    break;
                }
            }
        }
    }

    /**
     * Drops the child's rows from this node only; ancestors keep them.
     */
    public void removeChild(final PivotNode node){
        childNodes.remove(node);
        rowIndices.removeAll(node.getModelRowIndices());
    }

    /**
     * Clears both children and rows, so the node is left empty and is no longer a leaf.
     */
    public void removeAllChild(){
        childNodes.clear();
        rowIndices.clear();
    }

    /**
     * A node with one row but with children is not a leaf, and neither is an empty node.
     */
    public boolean isLeaf(){
        if (getChildCount() == 0 && rowIndices.size() == 1){
            return true;
        } else {
            return false;
        }
    }

    public boolean isRoot(){
        if (this.getParent() == null){
            return true;
        } else {
            return false;
        }
    }

    public int getChildCount(){
        return childNodes.size();
    }

    public int getPivotIndex(){
        return pivotIndex;
    }

    public PivotNode getChildAt(final int index){
        return childNodes.get(index);
    }

    public int getIndexOfChild(final PivotNode pivotNode){
        return childNodes.indexOf(pivotNode);
    }

    public int getModelRowCount(){
        return rowIndices.size();
    }

    /**
     * The int is boxed for Set.remove, so this removes the value, not a position.
     */
    void removeModelRowIndex(final int modelRowIndex){
        rowIndices.remove(modelRowIndex);
    }

    public boolean containsModelRowIndex(final int modelRowIndex){
        return rowIndices.contains(modelRowIndex);
    }

    /**
     * Read-only live view of the current set; after a shift method replaces the set, a view taken
     * earlier still shows the old indices.
     */
    public Collection<Integer> getModelRowIndices(){
        return Collections.unmodifiableCollection(rowIndices);
    }

    /**
     * Only meaningful for single-row nodes; any other count, including zero, yields -1.
     */
    public int getModelRowIndex(){
        if (rowIndices.size() == 1){
            return rowIndices.iterator().next().intValue();
        }
        return -1;
    }

    /**
     * Linear scan that returns the first child whose rows include the index, or null if none does.
     */
    public PivotNode getChildContaining(final int modelRowIndex){
        for (int child = 0 ; child < this.getChildCount() ; child++){
            final PivotNode childNode = this.getChildAt(child);
            if (childNode.containsModelRowIndex(modelRowIndex)){
                return childNode;
            }
        }
        return null;
    }

    public PivotNode getParent(){
        return parentNode;
    }

    /**
     * Renders descendants only, indenting by shift spaces plus two more per level; leaves are
     * printed but not descended into.
     */
    private String toTreeString(final int shift){
        final StringBuilder sb = new StringBuilder();
        String space = new String();
        for (int i = 0 ; i < shift ; i++){
            space += " ";
        }
        for (int nodeIndex = 0 ; nodeIndex < this.getChildCount() ; nodeIndex++){
            final PivotNode node = this.getChildAt(nodeIndex);
            sb.append(space + "* " + node.toString() + " (" + node.rowIndices.toString() + ")\n");
            if (!node.isLeaf()){
                sb.append(node.toTreeString(shift + 2));
            }
        }

        return sb.toString();
    }

    /**
     * The root header shows the row count and indices; any other node starts with its value.
     */
    public String toTreeString(){
        final StringBuilder sb = new StringBuilder();
        if (this.isRoot()){
            sb.append("* RootNode (" + this.getModelRowCount() + ") " + this.rowIndices.toString() + ")\n");
        } else {
            sb.append(this.toString() + " (" + this.rowIndices.toString() + ")\n");
        }
        sb.append(this.toTreeString(2));
        return sb.toString();
    }

    /**
     * Makes room for a row inserted at rowLimit: indices at or above it move up by one. Example:
     * {2,5} with limit 5 becomes {2,6}.
     */
    void increaseRowModelIndices(final int rowLimit){
        final Set<Integer> newRowIndices = new HashSet<Integer>();
        final Integer iRowLimit = rowLimit;

        for (final Integer row : rowIndices){
            if (row.compareTo(iRowLimit) >= 0){
                newRowIndices.add(row + 1);
            } else {
                newRowIndices.add(row);
            }
        }

        this.rowIndices = newRowIndices;
    }

    /**
     * Follows a row deletion at rowLimit: only indices greater than it move down by one, and
     * rowLimit itself is kept. Example: {2,5,8} with limit 5 becomes {2,5,7}.
     */
    void decreaseRowModelIndices(final int rowLimit){
        final Set<Integer> newRowIndices = new HashSet<Integer>();
        final Integer iRowLimit = rowLimit;

        for (final Integer row : rowIndices){
            if (row.compareTo(iRowLimit) == 1){
                newRowIndices.add(row - 1);
            } else {
                newRowIndices.add(row);
            }
        }

        this.rowIndices = newRowIndices;
    }
    
    public Object getValue(){
        return value;
    }

    @Override
    public String toString() {
        // A null value gives a null string, which toTreeString prints as "null".
        if (value != null){
            return value.toString();
        } else {
            return null;
        }
    }
}
