/*
 * Takes a dropped collection of keys and adds the matching data objects to the source data manager
 * behind a table's model. importData reads the collection once, resets the running insert position
 * and hands each key in turn to insertImportedData. That method picks a model row from the drop
 * location and looks the object up by key. It adds the object at that row when the source manager
 * is orderable and appends it otherwise. Keys without a usable object go through
 * subscribeDataObject, which subclasses can override together with alwaysUseSubscription.
 */
package garnelio.osgi.jexlib.common.swing.table.transfer.importer;

import garnelio.osgi.jexlib.common.swing.table.GarnelioTableUtilities;
import garnelio.osgi.jexlib.common.swing.table.JGarnelioTable;
import garnelio.osgi.jexlib.common.swing.table.model.GarnelioDataManagerTableModel;
import garnelio.osgi.jexlib.common.swing.table.model.GarnelioTableModel;
import garnelio.osgi.jexlib.common.swing.transfer.BasicDataFlavor;
import garnelio.osgi.jexlib.data.manager.properties.ListableDataManager;
import garnelio.osgi.jexlib.data.manager.properties.MutableDataManager;
import garnelio.osgi.jexlib.data.manager.properties.OrderableDataManager;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

/**
 * Accepts a collection of keys onto a JGarnelioTable and adds the matching data objects to the
 * table's source data manager, at the drop row where the manager supports ordering.
 */
public class ImportTableCollectionTransferHandler extends TransferHandler
{
	/** Where the next key of the current drop goes: right after the key placed before it. */
	private Integer nextModelRowIndex;

	public ImportTableCollectionTransferHandler() { }
	
	@Override
	public boolean canImport(final TransferSupport transferSupport)
	{
		final JComponent component = (JComponent) transferSupport.getComponent();
		final DataFlavor[] dataFlavors = transferSupport.getDataFlavors();
				
		if(dataFlavors != null && component instanceof JGarnelioTable)
		{
			for (final DataFlavor dataFlavor : dataFlavors) 
			{
				final DataFlavor dfs = BasicDataFlavor.COLLECTION_JVM.getDataFlavor();
				
				if(Collection.class.equals(dfs.getRepresentationClass()))
				{
					return true;
				}
			}
		}
		
		return false;
	} 
	
	@Override
	public boolean importData(final TransferHandler.TransferSupport transferSupport)
	{
		final Transferable transferable = transferSupport.getTransferable();
		final JComponent component = (JComponent) transferSupport.getComponent();
		
		if( transferable != null &&
			component instanceof JGarnelioTable)
		{	
			try
			{
				final JGarnelioTable table = (JGarnelioTable) component;
				
				if(
						table.getModel() != null &&
						table.getModel() instanceof GarnelioTableModel)
				{
					final GarnelioTableModel garnelioTableModel = (GarnelioTableModel) table.getModel();
					// The model is cast to GarnelioDataManagerTableModel without a check; any
					// other GarnelioTableModel throws here and the catch below returns false.
					final ListableDataManager dataManager = ((GarnelioDataManagerTableModel)garnelioTableModel).getDataManager();
					
					if(dataManager instanceof ListableDataManager)
					{		
						final Collection<?> keyCollection = (Collection<?>) transferable.getTransferData(BasicDataFlavor.COLLECTION_JVM.getDataFlavor());
						
						// Cleared for every drop, so the first key uses the drop row rather than a
						// position left over from an earlier drop.
						nextModelRowIndex = null;
						for (final Object objectKey : keyCollection) 
						{
							this.insertImportedData(dataManager, objectKey, transferSupport);
						}
						
						return true;
					}
				}
				
				return true;
			}
			catch(final Exception e)
			{
				// Any failure, such as the transferable not supplying the collection flavor,
				// reports the import as failed.
				return false;
			}
		}
		
		return false;
	}
	
	protected void insertImportedData(final ListableDataManager dataManager, final Object objectKey, final TransferHandler.TransferSupport transferSupport)
	{
		JTable.DropLocation tableDropLocation = null;
		
		// A paste is not a drop, so it has no location and its objects go to the end.
		if(transferSupport.isDrop() && transferSupport.getDropLocation() != null)
		{
			tableDropLocation = (JTable.DropLocation)transferSupport.getDropLocation();
		}
		
		if( transferSupport.getComponent() instanceof JTable && 
			objectKey != null)
		{			
			final JTable table = (JTable) transferSupport.getComponent();
						
			final GarnelioDataObject object = dataManager.getDataObject(objectKey);
			
			Integer modelRowIndex = null;
			
			if((table.getRowCount() == 0) ||
				tableDropLocation == null)
			{
				// Appends after the current objects, e.g. a manager holding 4 objects gives index
				// 4.
				modelRowIndex = dataManager.getDataObjectCount();
			}
			else
			{
				if(tableDropLocation.getRow() < 0)
				{
					// A negative drop row maps to the model row shown first.
					modelRowIndex = table.convertRowIndexToModel(0);
				}
				else if(tableDropLocation.getRow() >= 0 && tableDropLocation.getRow() < table.getRowCount())
				{
					modelRowIndex = table.convertRowIndexToModel(tableDropLocation.getRow());
				}
				else if(tableDropLocation.getRow() >= table.getRowCount())
				{
					// Dropping below the last row inserts after the model row of the last view
					// row, e.g. last view row mapped to model row 2 gives 3.
					modelRowIndex = table.convertRowIndexToModel(table.getRowCount() - 1) + 1;
				}
				// The keys of one drop keep their order.
				if(nextModelRowIndex != null)
				{
					modelRowIndex = nextModelRowIndex;
				}
			}
			
			if(modelRowIndex != null )
			{
				// Objects go to the source manager that GarnelioTableUtilities finds for the
				// table's manager, not to the table's manager itself.
				final ListableDataManager sourceDM = GarnelioTableUtilities.getSourceDataManager(dataManager);
				
				if(sourceDM != null && sourceDM instanceof MutableDataManager)
				{
					final MutableDataManager mutableSourceDM = (MutableDataManager)sourceDM;
					
					if(
							(object != null) &&
							(mutableSourceDM.checkCompatibleDataObject(object)) && 
							(!alwaysUseSubscription())
							)
					{
						if(mutableSourceDM instanceof OrderableDataManager)
						{
							((OrderableDataManager)mutableSourceDM).addDataObject(object, modelRowIndex);
							// The index is read back after the add so the next key lands right
							// behind this one, e.g. an object placed at 5 sends the next key to 6.
							nextModelRowIndex = sourceDM.getDataObjectIndex(object) + 1;
						}
						else
						{
							mutableSourceDM.addDataObject(object);
						}
					}
					else
					{
						// Reached for a null or incompatible object, or for every key when
						// alwaysUseSubscription is true. The subscribed object is appended rather
						// than placed at the drop row, and it does not move the running position.
						final GarnelioDataObject edo = subscribeDataObject(objectKey);
						
						if(edo != null && mutableSourceDM.checkCompatibleDataObject(edo) && sourceDM != null && sourceDM instanceof MutableDataManager)
						{
							mutableSourceDM.addDataObject(edo);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Subclasses return true to add every key through subscribeDataObject instead of the manager's
	 * own lookup.
	 */
	protected boolean alwaysUseSubscription()
	{
		return false;
	}
	
	
	/**
	 * The default subscribes nothing, so keys without a compatible object are skipped.
	 */
	protected GarnelioDataObject subscribeDataObject(final Object dataObject)
	{		
		return null;
	}
}
