/*
 * Imports dropped or pasted text into a table's data manager. canImport accepts a JGarnelioTable
 * when any offered flavor equals one of BasicDataFlavor's text flavors. importData reads the text
 * as a String, a Reader or an InputStream; streams are turned into a string with a line separator
 * after each line. The whole text goes to insertImportedData, which asks the abstract
 * subscribeDataObject for the objects the text stands for. Each compatible object is then added to
 * the data manager when that manager is mutable.
 */
package garnelio.osgi.jexlib.common.swing.table.transfer.importer;

import garnelio.osgi.jexlib.common.swing.table.JGarnelioTable;
import garnelio.osgi.jexlib.common.swing.table.model.GarnelioDataManagerTableModel;
import garnelio.osgi.jexlib.common.swing.table.model.GarnelioTableModel;
import garnelio.osgi.jexlib.common.swing.transfer.BasicDataFlavor;
import garnelio.osgi.jexlib.data.manager.properties.ListableDataManager;
import garnelio.osgi.jexlib.data.manager.properties.MutableDataManager;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

/**
 * Accepts text onto a JGarnelioTable. Subclasses turn the text into data objects through
 * subscribeDataObject, and these are added when the data manager is mutable.
 */
public abstract class ImportTableTextTransferHandler extends TransferHandler
{
	public ImportTableTextTransferHandler() { }
	
	@Override
	public boolean canImport(final TransferSupport transferSupport)
	{
		final JComponent component = (JComponent) transferSupport.getComponent();
		final DataFlavor[] dataFlavors = transferSupport.getDataFlavors();
				
		if(dataFlavors != null && component instanceof JGarnelioTable)
		{
			for (final DataFlavor dataFlavor : dataFlavors) 
			{
				// Matching uses DataFlavor.equals, so an offered flavor outside BasicDataFlavor's
				// text list is refused.
				for (final DataFlavor df : BasicDataFlavor.getAllTextDataFlavor()) 
				{
					if(df.equals(dataFlavor))
					{
						return true;
					}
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
					// The unchecked cast throws for any other GarnelioTableModel, and the catch
					// below then returns false.
					final ListableDataManager dataManager = ((GarnelioDataManagerTableModel)garnelioTableModel).getDataManager();
					
					if(dataManager instanceof ListableDataManager)
					{		
						// The text is read once, from the first text flavor that the transferable
						// supports and that yields a String, a Reader or an InputStream.
						for (final DataFlavor acceptedDfs : BasicDataFlavor.getAllTextDataFlavor()) 
						{
							if(transferable.isDataFlavorSupported(acceptedDfs))
							{
								final Object data = transferable.getTransferData(acceptedDfs);
								if(data instanceof String)
								{
									this.insertImportedData(dataManager, (String) data, transferSupport);
								}
								else if(data instanceof Reader)
								{
									this.insertImportedData(dataManager,this.convertReaderToString((Reader) data), transferSupport);
								}
								else if(data instanceof InputStream)
								{
									this.insertImportedData(dataManager,this.convertStreamToString((InputStream) data), transferSupport);
								}
								else
								{
									// Skipping instead of breaking lets a later text flavor supply
									// data of a usable type.
									continue;
								}
								break;
							}
						}
						
						return true;
					}
				}
				
				return true;
			}
			catch(final Exception e)
			{
				// Any failure while reading or adding reports the import as failed.
				return false;
			}
		}
		
		return false;
	}
	
	protected void insertImportedData(final ListableDataManager dataManager, final String objectKey, final TransferHandler.TransferSupport transferSupport)
	{
		// A paste is not a drop, so it leaves the location null.
		final JTable.DropLocation tableDropLocation = transferSupport.isDrop() ? (JTable.DropLocation)transferSupport.getDropLocation() : null;
		
		if( transferSupport.getComponent() instanceof JTable && 
			objectKey != null)
		{			
			final JTable table = (JTable) transferSupport.getComponent();
						
			if(dataManager instanceof MutableDataManager)
			{
				Integer modelRowIndex = null;
				
				if(table.getRowCount() == 0)
				{
					// An empty table gives index 0.
					modelRowIndex = 0;
				}
				else
				{
					if(tableDropLocation == null || tableDropLocation.getRow() < 0)
					{
						// With no drop row, or a negative one, the model index of the first shown
						// row is used.
						modelRowIndex = table.convertRowIndexToModel(0);
					}
					else if(tableDropLocation.getRow() >= 0 && tableDropLocation.getRow() < table.getRowCount())
					{
						modelRowIndex = table.convertRowIndexToModel(tableDropLocation.getRow());
					}
					else if(tableDropLocation.getRow() >= table.getRowCount())
					{
						// Dropping below the last row gives one past the last shown row's model
						// index, e.g. model row 7 gives 8.
						modelRowIndex = table.convertRowIndexToModel(table.getRowCount() - 1) + 1;
					}
				}
				
				if(modelRowIndex != null )
				{	
					final Collection<GarnelioDataObject> cedo = subscribeDataObject(objectKey);
					
					// Objects are added in the order subscribeDataObject returns them; nulls and
					// objects the manager rejects are skipped.
					for (final GarnelioDataObject edo : cedo) 
					{					
						if(edo != null && ((MutableDataManager)dataManager).checkCompatibleDataObject(edo))
						{
							((MutableDataManager)dataManager).addDataObject(edo);
						}
					}					
				}
			}
		}
	}
	
	/**
	 * Receives the whole text, which may span several lines. The result is iterated directly, so
	 * it must not be null.
	 */
	protected abstract Collection<GarnelioDataObject> subscribeDataObject(final String dataObjectKey);
	
	/**
	 * Decodes with the platform default charset and closes the stream. Each line gets the system
	 * line separator, so a last separator is always added, e.g. "a\nb" gives "a" + sep + "b" +
	 * sep. A read error is printed and the text read so far is returned.
	 */
	public String convertStreamToString(final InputStream is) 
	{
		final BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		final StringBuilder sb = new StringBuilder();
		
		String       line = null;
		final String lineSeparator =	System.getProperty("line.separator");
		
		try 
		{
			while ((line = reader.readLine()) != null) 
			{
				sb.append(line + lineSeparator);
			}
		} 
		catch (final IOException e) 
		{
			e.printStackTrace();
		} 
		finally 
		{
			try 
			{
				is.close();
			} 
			catch (final IOException e) 
			{
				e.printStackTrace();
			}
		}
		
		return sb.toString();
	}

	/**
	 * Same line handling as convertStreamToString, but read errors propagate to the caller and the
	 * reader is not closed here.
	 */
	public String convertReaderToString(final Reader is) throws IOException
	{
		final BufferedReader breader =  new BufferedReader(is);
	    String line = null;
	    
	    final StringBuilder  stringBuilder = new StringBuilder();
	    final String  lineSeparator =	System.getProperty("line.separator");
	    
	    while ((line = breader.readLine()) != null) 
	    {
	        stringBuilder.append(line).append(lineSeparator);
	    }
	    
	    return stringBuilder.toString();
	}
}
