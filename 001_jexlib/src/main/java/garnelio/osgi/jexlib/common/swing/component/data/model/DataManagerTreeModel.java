/*
 * Swing tree model that places each object of a listable data manager at a path of elements
 * computed from it, by default the single element of its identifier. Nodes along a path are
 * created on demand and matched by equal path elements; the last node of a path carries the data
 * object, while intermediate nodes carry none. Setting the manager or the path function clears and
 * rebuilds the tree, and after that the manager listener inserts, moves and removes nodes one
 * object at a time.
 */
package garnelio.osgi.jexlib.common.swing.component.data.model;

import garnelio.osgi.jexlib.core.action.Factoryable;
import garnelio.osgi.jexlib.data.manager.listener.DataManagerListener;
import garnelio.osgi.jexlib.data.manager.properties.ListableDataManager;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;
import garnelio.osgi.jexlib.data.object.GarnelioDataType;

import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

@SuppressWarnings("restriction")
public class DataManagerTreeModel<K, V extends GarnelioDataObject<K>> extends DefaultTreeModel {
    
    private static final long serialVersionUID = 6305963243293717556L;

    /**
     * Keeps the tree in step between full rebuilds.
     */
    private class LocalDataManagerListener implements DataManagerListener<ListableDataManager<K, V>, V> {

	@Override
	public void onDataManagerDelete(ListableDataManager<K, V> source, Integer index, V oldDataObject) {
	    deleteNode(oldDataObject, true);
	}

	@Override
	public void onDataManagerInsert(ListableDataManager<K, V> source, Integer index, V newDataObject) {
	    createOrUpdateNode(newDataObject, true);
	}

	@Override
	public void onDataManagerUpdate(ListableDataManager<K, V> source, Integer index, GarnelioDataType garnelioDataType, V sourceDataObject, Object oldObject, Object newObject) {
	    // The node is found by identity and emptied first. If the re-placed object lands on the
	    // same node, that node gets the object back and nothing is removed. A node that is still
	    // empty afterwards means the object moved to a new path.
	    DefaultMutableTreeNode oldNode = findNode(sourceDataObject);
	    if (oldNode != null) {
		oldNode.setUserObject(null);
	    }
	    createOrUpdateNode(sourceDataObject, true);
	    if (oldNode != null && oldNode.getUserObject() == null) {
		if (oldNode.isLeaf()) {
		    // Same rule as deleteNode: an emptied group node goes with its last leaf.
		    DefaultMutableTreeNode parent = (DefaultMutableTreeNode) oldNode.getParent();
		    if (parent.getChildCount() == 1 && parent != getRoot() && parent.getUserObject() == null) {
			removeNodeFromParent(parent);
		    } else {
			removeNodeFromParent(oldNode);
		    }
		} else {
		    // A node with children stays in place as a group node, now without a data object.
		    nodeChanged(oldNode);
		}
	    }
	}

    }

    private ListableDataManager<K, V> dataManager;
    private final LocalDataManagerListener localDataManagerListener = new LocalDataManagerListener();
    /**
     * Gives the path elements for an object; a null or empty result falls back to the identifier
     * path.
     */
    private Factoryable<? extends Comparable<?>[], V> pathRetriever;

    public DataManagerTreeModel() {
	super(new DefaultMutableTreeNode("rootNode", true));
    }

    public final ListableDataManager<K, V> getDataManager() {
	return dataManager;
    }

    public void setDataManager(ListableDataManager<K, V> newDataManager) {
	if (dataManager != newDataManager) {
	    ListableDataManager<K, V> oldDataManager = dataManager;
	    if (oldDataManager != null) {
		oldDataManager.removeDataManagerListener(localDataManagerListener);
	    }

	    dataManager = newDataManager;

	    if (newDataManager != null) {
		newDataManager.addDataManagerListener(localDataManagerListener);
	    }

	    if (oldDataManager != null || newDataManager != null) {
		revalidateTree(true);
	    }
	}
    }

    /**
     * Rebuilds the whole tree, since existing nodes sit at paths produced by the old function.
     */
    public void setTreePathFinder(Factoryable<? extends Comparable<?>[], V> aPathRetriever) {
	this.pathRetriever = aPathRetriever;
	revalidateTree(true);
    }

    /**
     * Builds without per-node events and announces the whole structure once at the end; with a
     * null manager only the root remains.
     */
    private void revalidateTree(boolean tryKeepingSelection) {
	((DefaultMutableTreeNode) getRoot()).removeAllChildren();

	if (dataManager == null) {
	    nodeStructureChanged((TreeNode)getRoot());
	    return;
	}

	for (Iterator<V> iter = dataManager.iterator(); iter.hasNext();) {
	    V dataObject = iter.next();
	    createOrUpdateNode(dataObject, false);
	}

	nodeStructureChanged((TreeNode)getRoot());
    }
    
    /**
     * Example: the path {"A","B"} finds or creates the root's child "A", then that node's child
     * "B", and sets the object on "B". Objects with equal paths share one node, and the last one
     * placed holds it.
     */
    private void createOrUpdateNode(V dataObject, boolean notify) {
	TreeNode rootNode = (DefaultMutableTreeNode)getRoot();
	
	Object[] pathItems;
	if (pathRetriever != null) {
	    pathItems = pathRetriever.create(dataObject);
	} else {
	    // Crappy default path generator :
	    pathItems = new Object[] { dataObject.getIdentifier() };
	}
	
	if (pathItems == null || pathItems.length == 0) {
	    pathItems = new Object[] { dataObject.getIdentifier() };
	}
	
	TreeNode treeNode = rootNode;
	
	// Walk down the path, one element per tree level
	do {
	    boolean nodeFound = false;
	    for (Enumeration<? extends TreeNode> childEnum = treeNode.children(); childEnum.hasMoreElements();) {
		// Every non-root node is created here as a DataObjectTreeNode, so the cast holds.
		DataObjectTreeNode<V> localTreeNode = (DataObjectTreeNode<V>) childEnum.nextElement();
		if (pathItems[0].equals(localTreeNode.getPathElement())) {
		    // found the child node
		    nodeFound = true;
		    treeNode = localTreeNode;
		    break;
		}
	    }
	    
	    if (!nodeFound) {
		DataObjectTreeNode<V> newTreeNode = new DataObjectTreeNode<V>(pathItems[0]);
		((DefaultMutableTreeNode)treeNode).add(newTreeNode);
		if (notify) {
		    // add appends, so the new child sits at the last index.
		    nodesWereInserted(treeNode, new int[] { (treeNode.getChildCount() - 1) });
		}
		treeNode = newTreeNode;
	    }
	    
	    if (pathItems.length > 1) {
		pathItems = Arrays.copyOfRange(pathItems, 1, pathItems.length);
	    } else {
		// An empty array ends the loop once the last element has been used.
		pathItems = Collections.emptyList().toArray();
	    }
	    
	} while (pathItems != null && pathItems.length > 0);

	if (treeNode != rootNode) {
	    ((DataObjectTreeNode<V>)treeNode).setUserObject(dataObject);
	    if (notify) {
		nodeChanged(treeNode);
	    }
	} else {
	    throw new RuntimeException("Can not update root node");
	}
    }
    
    /**
     * Breadth-first search that compares by identity, so an equal but different instance is not
     * found; returns null when no node holds the object.
     */
    private DefaultMutableTreeNode findNode(V dataObject) {
	for (Enumeration<?> e = ((DefaultMutableTreeNode) getRoot()).breadthFirstEnumeration(); e.hasMoreElements();) {
	    DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
	    if (node.getUserObject() == dataObject) {
		return node;
	    }
	}
	return null;
    }

    /**
     * Recomputes the path from the object as it is now, so the node is found only while the path
     * function still gives the path the object was placed at.
     */
    private void deleteNode(V dataObject, boolean notify) {
	TreeNode rootNode = (DefaultMutableTreeNode)getRoot();
	
	Object[] pathItems;
	if (pathRetriever != null) {
	    pathItems = pathRetriever.create(dataObject);
	} else {
	    // Crappy default path generator :
	    pathItems = new Object[] { dataObject.getIdentifier() };
	}
	
	if (pathItems == null || pathItems.length == 0) {
	    pathItems = new Object[] { dataObject.getIdentifier() };
	}
	
	TreeNode treeNode = rootNode;
	
	// Walk down the path, one element per tree level
	do {
	    boolean nodeFound = false;
	    for (Enumeration<? extends TreeNode> childEnum = treeNode.children(); childEnum.hasMoreElements();) {
		DataObjectTreeNode<V> localTreeNode = (DataObjectTreeNode<V>) childEnum.nextElement();
		if (pathItems[0].equals(localTreeNode.getPathElement())) {
		    // found the child node
		    nodeFound = true;
		    treeNode = localTreeNode;
		    break;
		}
	    }
	    
	    // A node is removed only when it is a leaf. If it is an only child, not directly under
	    // the root, and its parent carries no data object, its parent is removed in its place.
	    if (nodeFound && treeNode.isLeaf()) {
		if (treeNode.getParent().getChildCount() == 1 && treeNode.getParent() != rootNode
			&& ((DefaultMutableTreeNode) treeNode.getParent()).getUserObject() == null) {
		    // Remove parent node
		    removeNodeFromParent((DefaultMutableTreeNode)treeNode.getParent());
		} else {
		    // Remove this node
		    removeNodeFromParent((DefaultMutableTreeNode)treeNode);
		}
	    }
	    
	    if (pathItems.length > 1) {
		pathItems = Arrays.copyOfRange(pathItems, 1, pathItems.length);
	    } else {
		pathItems = Collections.emptyList().toArray();
	    }
	    
	} while (pathItems != null && pathItems.length > 0);
    }
}
