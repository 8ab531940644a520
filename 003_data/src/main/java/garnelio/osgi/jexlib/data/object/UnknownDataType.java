/*
 * A shared data type with no relations: every relation test answers false and every relation
 * getter returns null.
 */
package garnelio.osgi.jexlib.data.object;

import java.util.Set;

public class UnknownDataType implements GarnelioDataType {

	/**
	 * Holder idiom: the instance is built when getInstance first touches this class, and JVM class
	 * initialisation runs that only once.
	 */
	static class SingletonHolder {
		static UnknownDataType instance = new UnknownDataType();
	}

	public static UnknownDataType getInstance() {
		return SingletonHolder.instance;
	}

	@Override
	public boolean isAncestorOf(final GarnelioDataType garnelioDataType) {
		return false;
	}

	@Override
	public boolean isParentOf(final GarnelioDataType garnelioDataType) {
		return false;
	}

	@Override
	public boolean isChildOf(final GarnelioDataType garnelioDataType) {
		return false;
	}

	@Override
	public boolean isDescendantOf(final GarnelioDataType garnelioDataType) {
		return false;
	}

	/**
	 * Callers get null here, not an empty set, so they must check for it.
	 */
	@Override
	public Set<GarnelioDataType> getAncestors() {
		return null;
	}

	@Override
	public Set<GarnelioDataType> getDescendants() {
		return null;
	}

	@Override
	public Set<GarnelioDataType> getChildren() {
		return null;
	}

	@Override
	public Set<GarnelioDataType> getParents() {
		return null;
	}
}
