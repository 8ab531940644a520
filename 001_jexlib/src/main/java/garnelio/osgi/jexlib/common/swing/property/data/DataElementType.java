/*
 * Single-constant data type tag used by the property elements and their wrapper manager. It sits
 * outside any type hierarchy, so every relation test answers false and every related-type set is
 * empty.
 */
package garnelio.osgi.jexlib.common.swing.property.data;

import garnelio.osgi.jexlib.data.object.GarnelioDataType;

import java.util.Collections;
import java.util.Set;

/**
 * The Enum DataElementType.
 */
public enum DataElementType implements GarnelioDataType{
	
	/** The data element type. */
	DATAELEMENT_TYPE;

	@Override
	public boolean isAncestorOf(GarnelioDataType garnelioDataType) {
		return false;
	}

	public boolean isParentOf(GarnelioDataType garnelioDataType) {
		return false;
	}

	public boolean isChildOf(GarnelioDataType garnelioDataType) {
		return false;
	}

	public boolean isDescendantOf(GarnelioDataType garnelioDataType) {
		return false;
	}

	@Override
	public Set<GarnelioDataType> getAncestors() {
		// Collections.emptySet is immutable and shared, so callers cannot add to the returned set.
		return Collections.emptySet();
	}

	public Set<GarnelioDataType> getDescendants() {
		return Collections.emptySet();
	}

	public Set<GarnelioDataType> getChildren() {
		return Collections.emptySet();
	}

	public Set<GarnelioDataType> getParents() {
		return Collections.emptySet();
	}

}
