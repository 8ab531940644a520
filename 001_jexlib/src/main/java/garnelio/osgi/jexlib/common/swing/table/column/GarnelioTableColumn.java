package garnelio.osgi.jexlib.common.swing.table.column;

import garnelio.osgi.jexlib.data.object.GarnelioDataType;

import java.util.Set;

/**
 * Describes one table column: its identity, how a row object maps to a cell value, and layout
 * hints.
 */
public interface GarnelioTableColumn<T,V> {
	/**
	 * @return the column ID
	 */
	public String getId();
	
	/**
	 * @return the name of the column, which is displayed in the column's header.
	 */
	public String getName() ;

	/**
	 * @return the method return the column class.
	 */
	Class<T> getColumnClass();

	/**
	 * Getter of the description of the column.
	 * 
	 * @return the description of the column.
	 */
	public String getDescription();
	/**
	 * @return the method return the group to which the column is associated.
	 */
	public String[] getGroup();

	/**
	 * Method which return the list of data type supported.
	 * 
	 * @return the list of data type supported.
	 */
	Set<GarnelioDataType> getDataTypeSet();
	
	/**
	 * Method which indicate if the table model must be refreshed.
	 * 
	 * @param oldObject
	 *            the old object.
	 * @param newObject
	 *            the new object.
	 * @return {@code true} if the table mode must be refreshed associate to the new object row, {@code false}
	 *         otherwise.
	 */
	boolean isUpdateNeeded(Object oldObject, Object newObject);

	/**
	 * Method used for getting the column value of an object.
	 * 
	 * @param object
	 *            the object.
	 * @return the column value for the object.
	 */
	T getValue(V object);

	/**
	 * Method which indicate if the column manages a real time stat.
	 * 
	 * @return {@code true} if the column manages a real time stat.
	 */
	boolean isRealTime();

	/**
	 * The method return the minimum column width .
	 * 
	 * @return the minimum column width.
	 */
	public int getColumnMinimumWidth();

	/**
	 * The method return the maximum column width.
	 * 
	 * @return the maximum column width.
	 */
	public int getColumnMaximumWidth();

	/**
	 * The method return the preferred column width.
	 * 
	 * @return the preferred column width.
	 */
	public int getColumnPreferredWidth();
}
