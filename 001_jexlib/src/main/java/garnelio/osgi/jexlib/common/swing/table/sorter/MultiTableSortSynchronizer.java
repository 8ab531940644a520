/*
 * Links several TableRowSorters, one per table model, so that only one of them holds sort keys at
 * a time and all of them map rows the same way. Each sorter comes from appendModelToSorter and
 * goes into a list shared by every sorter. The most recently appended or most recently sorted
 * sorter is the driver. Setting sort keys on any sorter clears the keys of the others and makes it
 * the driver. Every sorter converts row indexes through the driver, and sort, row-sorter and model
 * events are re-fired on all sorters in the list.
 */
package garnelio.osgi.jexlib.common.swing.table.sorter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.RowSorter;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class MultiTableSortSynchronizer {
	
	/**
	 * The sorter whose own row mapping every sorter hands out; null before the first append and
	 * whenever the list has been emptied.
	 */
	private SynchronizedTableSorter tableSorterDriver;
	private final List<SynchronizedTableSorter> tableSorterList = new ArrayList<SynchronizedTableSorter>();
	
	/**
	 * Returns a sorter bound to tableModel. Nothing stops the same model from being appended
	 * twice, which adds a second sorter, and the new sorter becomes the driver even if another one
	 * holds sort keys.
	 */
	public <M extends TableModel> RowSorter<M> appendModelToSorter(final M 	tableModel)
	{
		final SynchronizedTableSorter<M> rowSorter = new SynchronizedTableSorter<M>(tableModel);
		
		this.tableSorterList.add(rowSorter);
		
		this.tableSorterDriver = rowSorter;
		
		return rowSorter;
	}
	
	/**
	 * Removes only the first sorter whose model equals tableModel. If it was the driver, the last
	 * sorter left in the list takes over; e.g. with A, B, C and driver B, removing B makes C the
	 * driver. Returning right after the remove keeps the iterator from being used on the changed
	 * list.
	 */
	public <M extends TableModel> boolean removeModelToSorter(final M tableModel)
	{
		for (final Iterator iterator = this.tableSorterList.iterator(); iterator.hasNext();) {
			final SynchronizedTableSorter<TableModel> rowSorter = (SynchronizedTableSorter<TableModel>) iterator.next();
			
			if ( rowSorter.getModel().equals(tableModel) )
			{
				final boolean removed = this.tableSorterList.remove(rowSorter);
				
				if ( rowSorter == this.tableSorterDriver )
				{
					this.tableSorterDriver = this.tableSorterList.isEmpty() ? null : this.tableSorterList.get(this.tableSorterList.size() - 1);
				}
				
				return removed;
			}
		}
		
		return false;
	}
	
	/**
	 * Forgets every sorter and the driver; the sorters themselves keep whatever sort keys they
	 * had.
	 */
	public void cleanSorter()
	{
		this.tableSorterList.clear();
		this.tableSorterDriver = null;
	}
	
	/**
	 * Non-static, so each sorter reads the outer list and driver. The overrides broadcast through
	 * the external* methods, which call the DefaultRowSorter versions directly, so a broadcast
	 * does not come back into these overrides.
	 */
	private class SynchronizedTableSorter<M extends TableModel> extends TableRowSorter<M> 
	{
	    public SynchronizedTableSorter(final M tableModel) 
	    {
	      super(tableModel);
	    }

		@Override
	    public void setSortKeys(final List<? extends SortKey> sortKeys) 
	    {
	    	tableSorterDriver = this;
	    	
	    	for (final SynchronizedTableSorter<TableModel> l : tableSorterList)
	        {
	        	if(l != this)
	        	{
	        		// externalSetSortKeys bypasses this override, so clearing the others neither
	        		// makes them the driver nor recurses.
	        		l.externalSetSortKeys(Collections.<SortKey>emptyList());
	        	}
	        }
	    	
	    	// Sorts this sorter's own model; its mapping is what convertRowIndexToView and
	    	// convertRowIndexToModel now return for every table.
	    	super.setSortKeys(sortKeys);
	    }

	    @Override
	    protected void fireSortOrderChanged() 
	    {
	        // Listeners of every sorter are told, not only those of the sorter whose keys changed.
	        for (final SynchronizedTableSorter<TableModel> l : tableSorterList)
	        {
	        	l.externalFireSortOrderChanged();
	        }
	    }

	    @Override
	    protected void fireRowSorterChanged(final int[] lastRowIndexToModel)
	    {	    	
	        for (final SynchronizedTableSorter<TableModel> l : tableSorterList)
	        {
	        	l.externalFireRowSorterChanged(lastRowIndexToModel);
	        }
	    }

	    @Override
	    public int convertRowIndexToView(final int index) 
	    {
	      // e.g. if the driver maps view row 0 to model row 5, every sorter answers 5 for view row
	      // 0.
	      return tableSorterDriver.externalConvertRowIndexToView(index);
	    }

	    @Override
	    public int convertRowIndexToModel(final int index) 
	    {
	      return tableSorterDriver.externalConvertRowIndexToModel(index);
	    }
	    
	    @Override
	    public void modelStructureChanged()
	    {
	    	// A structure or all-rows change reported to any sorter makes every sorter in the list
	    	// rebuild.
	    	for (final SynchronizedTableSorter<TableModel> l : tableSorterList)
	        {
	    		l.externalModelStructureChanged();
	        }
	    }
	    
	    @Override
	    public void allRowsChanged()
	    {
	    	for (final SynchronizedTableSorter<TableModel> l : tableSorterList)
	         {
	    	   		l.externalAllRowsChanged();
	         }
	    }
	    
		public void externalSetSortKeys(final List<? extends SortKey> sortKeys)
		{
			super.setSortKeys(sortKeys);
		}
		
		protected void externalFireSortOrderChanged() 
		{
			super.fireSortOrderChanged();
		}
		
		protected void externalFireRowSorterChanged(final int[] lastRowIndexToModel)
		{
			super.fireRowSorterChanged(lastRowIndexToModel);
		}
		
		protected int externalConvertRowIndexToView(final int index)
		{
			return super.convertRowIndexToView(index);
		}
		
		protected int externalConvertRowIndexToModel(final int index)
	    {
			return super.convertRowIndexToModel(index);
	    }
		
		public void externalModelStructureChanged()
		{
			super.modelStructureChanged();
		}
		
		public void externalAllRowsChanged()
		{
			super.allRowsChanged();
		}
		
		/**
		 * Row-level changes are not overridden, so these reach the DefaultRowSorter handlers of
		 * this one sorter only.
		 */
		public void externalRowsInserted(final int firstRow,final  int endRow)
		{
			super.rowsInserted(firstRow, endRow);
		}
		
		public void externalRowsDeleted(final int firstRow,final  int endRow) 
		{
		 	super.rowsDeleted(firstRow, endRow);
		}
		  
		public void externalRowsUpdated(final int firstRow,final  int endRow) 
		{
			super.rowsUpdated(firstRow, endRow);
		}
		
		public void externalRowsUpdated(final int firstRow,final  int endRow, final int column) 
		{
			super.rowsUpdated(firstRow, endRow, column);
		}
	}

}
