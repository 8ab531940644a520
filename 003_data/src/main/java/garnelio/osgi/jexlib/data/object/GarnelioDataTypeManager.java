package garnelio.osgi.jexlib.data.object;

import java.util.HashSet;
import java.util.Set;

/**
 * The {@code GarnelioDataTypeManager} allow to manage the relationship between data type.<br>Any data type can have ancestors and parents as well as descendants and children.
 */
public class GarnelioDataTypeManager<K extends Enum & GarnelioDataType> {

	private static final boolean SHOW_DEBUG = false;

	private final Set<K>[] parentSetArray;
	private final Set<K>[] childSetArray;
	/**
	 * Array of ancestors.
	 */
	private final Set<K>[] ancestorSetArray;

	/**
	 * Array of descendants.
	 */
	private final Set<K>[] descendantSetArray;

	/**
	 * Create a new {@link GarnelioDataTypeManager} from an array of enumeration K
	 * 
	 * @param enumValues enumeration of type K
	 */
	@SuppressWarnings("unchecked")
	public GarnelioDataTypeManager(final K[] enumValues) {
		parentSetArray = new HashSet[enumValues.length];
		childSetArray = new HashSet[enumValues.length];
		ancestorSetArray = new HashSet[enumValues.length];
		descendantSetArray = new HashSet[enumValues.length];

		for (K pDataType : enumValues) {
			// The parent set returned by the enum constant is stored as is, not copied.
			parentSetArray[pDataType.ordinal()] = (Set<K>) (Set) pDataType.getParents();
			if (pDataType.getParents() == null) {
				continue;
			}
			// Counts parents still to be found, so the inner scan can stop as soon as all of them
			// are seen.
			int parentSize = pDataType.getParents().size();

			for (K cDataType : enumValues) {
				if (pDataType.getParents().contains(cDataType)) {
					Set<K> childSet;
					if ((childSet = childSetArray[cDataType.ordinal()]) == null) {
						childSetArray[cDataType.ordinal()] = childSet = new HashSet<>();
					}
					// Reverse relation: the current type is a child of each of its parents.
					childSet.add(pDataType);
					//smart decrement of the parent list to avoid to parse not needed elements...
					parentSize--;
				} else {
					//smart creation of the child set
					if (childSetArray[cDataType.ordinal()] == null) {
						childSetArray[cDataType.ordinal()] = new HashSet<>();
					}
				}
				// Early exit leaves child sets of later constants uncreated here; they stay null
				// until a parent claims them and are then handled by the descendant loop's else
				// branch.
				if (parentSize == 0) {
					break;
				}
			}
		}

		//Recursive computation of all the ascendants and the descendants for each enumeration value.
		for (K dataType : enumValues) {
			Set<K> ancestorSet;
			if (parentSetArray[dataType.ordinal()] != null) {
				if ((ancestorSet = ancestorSetArray[dataType.ordinal()]) == null) {
					ancestorSetArray[dataType.ordinal()] = ancestorSet = new HashSet<>();
				}
				// Recursion has no visited set, so a cycle in the parent relation would recurse
				// until stack overflow.
				getAnscestor(parentSetArray[dataType.ordinal()], ancestorSet);
			} else {
				ancestorSetArray[dataType.ordinal()] = new HashSet<>();
			}
			Set<K> descendantSet;
			if (childSetArray[dataType.ordinal()] != null) {
				if ((descendantSet = descendantSetArray[dataType.ordinal()]) == null) {
					descendantSetArray[dataType.ordinal()] = descendantSet = new HashSet<>();
				}
				getDescendant(childSetArray[dataType.ordinal()], descendantSet);
			} else {
				descendantSetArray[dataType.ordinal()] = new HashSet<>();
			}
		}
	}

	/**
	 * Adds every parent and, recursively, its parents into targetSet; a type reached by two paths
	 * is added twice but the set holds it once.
	 */
	private void getAnscestor(final Set<K> parentTypes, final Set<K> targetSet) {

		for (K type : parentTypes) {
			if (parentSetArray[type.ordinal()] != null) {
				targetSet.add(type);
				getAnscestor(parentSetArray[type.ordinal()], targetSet);
			} else {
				targetSet.add(type);
			}
		}
	}

	private void getDescendant(final Set<K> childTypes, final Set<K> targetSet) {
		for (K type : childTypes) {
			if (childSetArray[type.ordinal()] != null) {
				targetSet.add(type);
				getDescendant(childSetArray[type.ordinal()], targetSet);
			} else {
				targetSet.add(type);
			}
		}
	}

	/**
	 * Is the source data type an ancestor of the compare data type?
	 * 
	 * @param sourceDataType the source data type
	 * @param compareDataType the compare data type
	 * @return true if an ancestor, else false.
	 */
	public boolean isAncestorOf(final K sourceDataType, final GarnelioDataType compareDataType) {
		// Ancestor test reads the source's descendant set: A is an ancestor of B when B is among
		// A's descendants.
		if (descendantSetArray[sourceDataType.ordinal()] != null) {
			return descendantSetArray[sourceDataType.ordinal()].contains(compareDataType);
		} else {
			return false;
		}
	}

	/**
	 * Is the source data type a child of the compare data type?
	 * 
	 * @param sourceDataType the source data type
	 * @param compareDataType the compare data type
	 * @return true if a child, else false.
	 */
	public boolean isChildOf(final K sourceDataType, final GarnelioDataType compareDataType) {
		if (parentSetArray[sourceDataType.ordinal()] != null) {
			return parentSetArray[sourceDataType.ordinal()].contains(compareDataType);
		} else {
			return false;
		}
	}

	/**
	 * Is the source data type a parent of the compare data type?
	 * 
	 * @param sourceDataType the source data type
	 * @param compareDataType the compare data type
	 * @return true if a parent, else false.
	 */
	public boolean isParentOf(final K sourceDataType, final GarnelioDataType compareDataType) {
		if (childSetArray[sourceDataType.ordinal()] != null) {
			return childSetArray[sourceDataType.ordinal()].contains(compareDataType);
		} else {
			return false;
		}
	}

	/**
	 * Is the source data type a descendant of the compare data type?
	 * 
	 * @param sourceDataType the source data type
	 * @param compareDataType the compare data type
	 * @return true if a descendant, else false.
	 */
	public boolean isDescendantOf(final K sourceDataType, final GarnelioDataType compareDataType) {
		// Descendant test reads the source's ancestor set.
		if (ancestorSetArray[sourceDataType.ordinal()] != null) {
			return ancestorSetArray[sourceDataType.ordinal()].contains(compareDataType);
		} else {
			return false;
		}
	}

	/**
	 * Get the children of the current source data type
	 * 
	 * @param dataType the data type to parse
	 * @return children or null
	 */
	public Set<GarnelioDataType> getChild(final K dataType) {
		// Returns the internal mutable set, so callers that change it alter the manager's state.
		return (Set<GarnelioDataType>) ((Set) childSetArray[dataType.ordinal()]);
	}

	/**
	 * Get the ancestors of the current source data type
	 * 
	 * @param dataType the data type to parse
	 * @return ancestors or null
	 */
	public Set<GarnelioDataType> getAncestor(final K dataType) {
		return (Set<GarnelioDataType>) ((Set) ancestorSetArray[dataType.ordinal()]);
	}

	/**
	 * Get the descendants of the current source data type
	 * 
	 * @param dataType the data type to parse
	 * @return descendants or null
	 */
	public Set<GarnelioDataType> getDescendant(final K dataType) {
		return (Set<GarnelioDataType>) ((Set) descendantSetArray[dataType.ordinal()]);
	}
}
