/*
 * Declares a pair of no-argument callbacks, one for before sorting and one for after.
 */
package garnelio.osgi.jexlib.common.swing.table.controller.sort;

/**
 * SortUpdateListener
 *
 */
public interface SortUpdateListener {

	public void beforeSorting();
	public void afterSorting();

}
