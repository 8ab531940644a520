/*
 * Copies the selected cells of a JTable as an HTML table that keeps each cell's look on screen.
 * createTransferable takes rows and columns from the selection and writes a black header row of
 * column names. It then renders every cell through the table's own renderer to read its alignment,
 * colours, bold and italic style and strike-out. The resulting string is wrapped in an
 * HTMLTransferable that offers BasicDataFlavor's HTML text flavors. The handler offers only
 * copying and refuses every import.
 */
package garnelio.osgi.jexlib.common.swing.table.transfer.exporter;

import garnelio.osgi.jexlib.common.swing.table.renderer.AbstractLabelCellRenderer;
import garnelio.osgi.jexlib.common.swing.transfer.BasicDataFlavor;
import garnelio.osgi.jexlib.common.util.table.TableHTMLBuilder;
import garnelio.osgi.jexlib.common.utilities.swing.ColorUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringBufferInputStream;
import java.io.StringReader;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.TransferHandler;
import javax.swing.table.TableCellRenderer;

public class ExportTableHTMLCopyTransferHandler extends TransferHandler 
{
	private static final long serialVersionUID = 5958222574684349515L;

	@Override
	protected Transferable createTransferable(final JComponent component) 
	{
		if(component instanceof JTable)
		{
			final JTable table = (JTable) component;
			
			// With neither row nor column selection allowed there is no selection to copy.
			if (!table.getRowSelectionAllowed() && !table.getColumnSelectionAllowed())
			{
				return null;
			}
			
			int[] rows = null;
			// When rows cannot be selected, a column selection means whole columns, so every row
			// is taken, e.g. 3 rows give {0, 1, 2}.
			if (!table.getRowSelectionAllowed()) 
			{
			    final int rowCount = table.getRowCount();
			    
			    rows = new int[rowCount];
			    
			    for (int counter = 0; counter < rowCount; counter++) 
			    {
			    	rows[counter] = counter;
			    }
			  } 
			  else 
			  {
				  // These are view indexes, and getValueAt below uses them as such, so the copy
				  // follows the table's current sort order.
				  rows = table.getSelectedRows();
			  }
	
			  int[] cols = null;
			  // Same rule for columns: with only row selection allowed, every column of a selected
			  // row is copied.
			  if (!table.getColumnSelectionAllowed()) 
			  {
			    final int colCount = table.getColumnCount();
			    
			    cols = new int[colCount];
			    
			    for (int counter = 0; counter < colCount; counter++) 
			    {
			    	cols[counter] = counter;
			    }
			  } 
			  else 
			  {
				  cols = table.getSelectedColumns();
			  }
	
			  // An empty selection gives no transferable, so the copy has nothing to transfer.
			  if (rows == null || cols == null || rows.length == 0 || cols.length == 0)
			  {
				  return null;
			  }
			  
			final StringBuffer htmlBuf = new StringBuffer();
			
			htmlBuf.append("<HTML>\n<BODY>\n<TABLE>\n");
			htmlBuf.append("<TR>\n");
			
			for (final int col : cols)
			{
				final String columnName = table.getColumnName(col);
				
				htmlBuf.append("  <TD bgColor='#000000' align='CENTER'><FONT color='#FFFFFF'><B>");
				htmlBuf.append(columnName);
				htmlBuf.append("  </B></FONT></TD>\n");
			}
			
			htmlBuf.append("</TR>\n");
			
			for (final int  row : rows)
			{
				
				htmlBuf.append("<TR>\n");
				
				for (final int col : cols) 
				{
				      final Object obj = table.getValueAt(row, col);
				      // Rendering with isSelected and hasFocus false gives the cell's normal
				      // colours rather than the selection highlight.
				      final TableCellRenderer renderer = table.getCellRenderer(row, col);
				      final Component comp = renderer.getTableCellRendererComponent(
				          table, obj, false, false, row, col);
				      String hAlign;
				      if (comp instanceof JLabel) 
				      {
				        switch (((JLabel)comp).getHorizontalAlignment()) 
				        {
				        case SwingConstants.LEFT: hAlign = "LEFT"; break;
				        case SwingConstants.CENTER: hAlign = "CENTER"; break;
				        case SwingConstants.RIGHT: hAlign = "RIGHT"; break;
				        default: hAlign = "LEFT"; break;
				        }
				      } 
				      else 
				      {
				        // A renderer component that is not a JLabel is written right-aligned.
				        hAlign = "RIGHT";
				      }
				 
				      final Color bgColor = comp != null ? comp.getBackground() : null;
				      // colorToHTMLCode output is written after a '#'; missing colours fall back
				      // to a white background and black text.
				      final String htmlBgColor = bgColor == null ? "FFFFFF" : ColorUtilities.colorToHTMLCode(bgColor);
				      
				      final Color fgColor = comp != null ? comp.getForeground() : null;
				      final String htmlFgColor = fgColor == null ? "000000" : ColorUtilities.colorToHTMLCode(fgColor);
				      
				      final Font font = comp != null ? comp.getFont() : null;
				      
				      // Style bits are tested separately, e.g. BOLD|ITALIC gives both <B> and <I>;
				      // no font means plain text.
				      final int fontType = font == null ? 0 : font.getStyle();
				      final boolean isBold = (fontType & Font.BOLD) != 0;
				      final boolean isItalic = (fontType & Font.ITALIC) != 0;
				      final boolean isStrike = comp instanceof AbstractLabelCellRenderer ? ((AbstractLabelCellRenderer)comp).isStrikeOut() : false;
				      
				      String val = obj != null ? obj.toString() : null;
				      
				      if(comp instanceof JLabel)
				      {
				    	  // A label showing an icon with non-empty text exports that text instead
				    	  // of the value's toString.
				    	  if(
				    			  (((JLabel)comp).getIcon() != null) &&
				    			  (((JLabel)comp).getText() != null) && 
				    			  (((JLabel)comp).getText().length() > 0)
				    			  )
				    	  {
				    		  val = ((JLabel)comp).getText();
				    	  }
				      }
				      
				      
				      	htmlBuf.append("  <TD bgColor='#" + htmlBgColor + "' align='" + hAlign + "'>");
						htmlBuf.append("  <FONT color='#" + htmlFgColor + "'>");
						
						// Tags close in reverse order so they nest properly; the value is escaped
						// through TableHTMLBuilder.escapeHTML and a null value leaves the cell
						// empty.
						htmlBuf.append((isStrike ? "<STRIKE>" : "") + (isBold ? "<B>" : "") + (isItalic ? "<I>" : "") + (val != null ? TableHTMLBuilder.escapeHTML(val) : "") + (isItalic ? "</I>" : "") + (isBold ? "</B>" : "") + (isStrike ? "</STRIKE>" : ""));
						htmlBuf.append("  </FONT>");
						
						htmlBuf.append("</TD>\n");
				}
				
				htmlBuf.append("</TR>\n");
			}
			
			htmlBuf.append("</TABLE>\n</BODY>\n</HTML>");
			
			return new HTMLTransferable(htmlBuf.toString()); 
		}
		
		return null;
	}
	
	@Override
	public int getSourceActions(final JComponent c) 
	{
		// Only COPY is offered, so a move or a drag that removes cells is never started from this
		// table.
		return TransferHandler.COPY;
	}
	
	@Override
	public boolean canImport(final JComponent component, final DataFlavor[] dataFlavors)
	{
		return false;
	}
	
	@Override
	public boolean importData(final JComponent component, final Transferable transferable)
	{
		return false;
	}
	
	/**
	 * Holds the built HTML and serves it as a String, a Reader or an InputStream, whichever the
	 * requested flavor's representation class names.
	 */
	private static class HTMLTransferable implements Transferable 
	{
		protected String htmlData;

		public HTMLTransferable(final String htmlData) 
		{
			this.htmlData = htmlData;
		}
		
		public DataFlavor[] getTransferDataFlavors() 
		{
			return BasicDataFlavor.getAllHTMLTextDataFlavor();
		}
		
		public boolean isDataFlavorSupported(final DataFlavor flavor)
		{
			// Support is decided by equality with the flavors BasicDataFlavor lists for HTML text.
			for(final DataFlavor df : getTransferDataFlavors())
			{
				if(df.equals(flavor))
				{
					return true;
				}
			}
		
			return false;
		}
		
		public Object getTransferData(final DataFlavor flavor)
				throws UnsupportedFlavorException, IOException 
		{
			if(isDataFlavorSupported(flavor))
			{
				// A null string is served as empty text.
				final String data = htmlData == null ? "" : htmlData;
				
				if(String.class.equals(flavor.getRepresentationClass()))
				{
					return data;
				}
				else if(Reader.class.equals(flavor.getRepresentationClass()))
				{
					return new StringReader(data);
				}
				else if(InputStream.class.equals(flavor.getRepresentationClass()))
				{
					return new StringBufferInputStream(data);
				}
			}
			
			// Thrown both for an unlisted flavor and for a listed one whose representation class
			// is none of the three handled.
			throw new UnsupportedFlavorException(flavor);
		}
	}
}
