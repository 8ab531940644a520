/*
 * Two data-type constants implement GarnelioDataType with no hierarchy, so every relation test
 * returns false and every related-type set is empty.
 */
package garnelio.osgi.jexlib.common.util;

import garnelio.osgi.jexlib.data.object.GarnelioDataType;

import java.util.Collections;
import java.util.Set;

/**
 * 
 * This enum is just a place holder for JexLib internal data type.
 *
 */
public enum JexLibDataType implements GarnelioDataType {
	BUGTRACKER, TABLE_COLUMN;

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
		// Collections.emptySet is immutable, so adding to this or any other returned set throws
		// UnsupportedOperationException.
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
