package garnelio.osgi.jexlib.common.swing.pivot.outline;

import javax.swing.table.TableModel;
import javax.swing.tree.AbstractLayoutCache;
import javax.swing.tree.TreeModel;

import org.netbeans.swing.outline.TreePathSupport;

/**
 * A single model that serves rows and columns to the table and the node hierarchy to the tree
 * column.
 */
public interface OutlineModel extends TableModel, TreeModel {
    public TreePathSupport getTreePathSupport();
    
    /**
     * If the model wishes to do its own layout of the rows, then
     * implement this method to return a custom
     * {@link AbstractLayoutCache}.
     * @see AbstractLayoutCache
     */
    public AbstractLayoutCache getLayout();
    
    /**
     * If your data set is going to be large, you should implement
     * this to return true;  This is true when you have a model
     * that may be scrolling through the result set of a large
     * database query of some sort, and each leaf node is mapped
     * to a row which may be loaded a page at a time, rather than
     * all at once.  If this returns <code>false</code> then
     * the model should get all data in the constructor or possibly
     * in <code>setRoot()</code>.  <code>true<code> from this
     * method means that the tree structure elements may still
     * be fully loaded in, but not the per-row data.
     */
    public boolean isLargeModel(); 
}
