/*
 * Tree node that keeps a fixed path element, used by the tree model to match siblings and as the
 * node's text, next to the data object held as its user object; group nodes have a path element
 * but no object.
 */
package garnelio.osgi.jexlib.common.swing.component.data.model;

import garnelio.osgi.jexlib.data.object.GarnelioDataObject;

import javax.swing.tree.DefaultMutableTreeNode;

@SuppressWarnings("restriction")
public class DataObjectTreeNode<V extends GarnelioDataObject> extends DefaultMutableTreeNode {

	private final Object pathElement;

	public DataObjectTreeNode(Object aPathElement) {
		pathElement = aPathElement;
	}

	public DataObjectTreeNode(Object aPathElement, V aDataObject) {
		super(aDataObject);
		this.pathElement = aPathElement;
	}

	public V getDataObject() {
		return (V) super.getUserObject();
	}

	/**
	 * @return the pathElement
	 */
	public Object getPathElement() {
		return pathElement;
	}

	/**
	 * Readable path element
	 */
	@Override
	public String toString() {
	    // JTree's default rendering uses toString, so a node shows its path element rather than
	    // its data object.
	    return pathElement.toString();
	}
}
