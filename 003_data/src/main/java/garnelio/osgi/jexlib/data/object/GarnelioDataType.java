package garnelio.osgi.jexlib.data.object;

import java.util.Set;

/**
 * Interface GarnelioDataType
 * <p/>
 * The {@code GarnelioDataType} represent any type of data and their relationship.
 */
public interface GarnelioDataType {

	/**
	 * Is the source data type an ancestor of the compare data type?
	 * 
	 * @param compareDataType the compare data type
	 * @return true if an ancestor, else false.
	 */
	public boolean isAncestorOf(final GarnelioDataType compareDataType);

    /**
     * Is the source data type a parent of the compare data type?
     *
     * @param compareDataType the compare data type
     * @return true if a parent, else false.
     */
    public boolean isParentOf(final GarnelioDataType compareDataType);

	/**
	 * Is the source data type a child of the compare data type?
	 * 
	 * @param compareDataType the compare data type
	 * @return true if a child, else false.
	 */
	public boolean isChildOf(final GarnelioDataType compareDataType);

	/**
	 * Is the source data type a descendant of the compare data type?
	 * 
	 * @param compareDataType the compare data type
	 * @return true if a descendant, else false.
	 */
	public boolean isDescendantOf(final GarnelioDataType compareDataType);

	/**
	 * Get the ancestors of the current source data type
	 * 
	 * @return the ancestors or null
	 */
	public Set<GarnelioDataType> getAncestors();

    /**
     * Get the descendants of the current source data type
     *
     * @return the descendants or null
     */
    public Set<GarnelioDataType> getDescendants();

    /**
     * Get the parents of the current source data type
     *
     * @return the parents or null
     */
    public Set<GarnelioDataType> getParents();

	/**
	 * Get the children of the current source data type
	 * 
	 * @return the children or null
	 */
	public Set<GarnelioDataType> getChildren();
}
