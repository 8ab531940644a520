package garnelio.osgi.jexlib.common.swing.table;

import garnelio.osgi.jexlib.common.swing.table.column.GarnelioTableColumn;
import garnelio.osgi.jexlib.common.swing.table.decorator.BlinkingCellDecorator;
import garnelio.osgi.jexlib.common.swing.table.decorator.GarnelioTableCellDecorator;
import garnelio.osgi.jexlib.common.swing.table.header.generic.GarnelioTableHeader;
import garnelio.osgi.jexlib.common.swing.table.header.generic.MultiTableHeader;
import garnelio.osgi.jexlib.common.swing.table.listener.header.AdjustColumnSizeMouseClickedListener;
import garnelio.osgi.jexlib.common.swing.table.renderer.GarnelioTableHeaderCellRenderer;
import garnelio.osgi.jexlib.common.swing.table.renderer.GroupTableHeaderCellRenderer;
import garnelio.osgi.jexlib.common.swing.table.renderer.MetaTableCellRenderer;
import garnelio.osgi.jexlib.data.manager.DataManagerProxy;
import garnelio.osgi.jexlib.data.manager.properties.ListableDataManager;

import java.awt.Rectangle;
import java.util.Collection;
import java.util.Enumeration;

import javax.swing.DropMode;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * Static helpers for tables: editing behaviour, column sizing, blinking decorators, header groups
 * and centring scroll.
 */
public class GarnelioTableUtilities {

	public static void installAdvancedTableFeatures(JTable aTable) {
		
		// terminate edition when the table loses focus
		aTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		// start edition as soon as you start to type on
		aTable.setSurrendersFocusOnKeystroke(true);
		// Fill the full viewport of scrollpane
		aTable.setFillsViewportHeight(true);
		// setup row DnD
		aTable.setDropMode(DropMode.INSERT_ROWS);
		
	}
	
	public static void setupTableScrollPane(JTable table, JScrollPane scrollPane) {
			// setupScrollPane
			scrollPane.setViewportView(table);
			// The header is put in the scroll pane explicitly so it stays fixed while rows scroll.
			scrollPane.setColumnHeaderView(table.getTableHeader());
			scrollPane.getViewport().setOpaque(true);
			// Viewport takes the table background so the area below the last row matches the rows.
			scrollPane.getViewport().setBackground(table.getBackground());
	}
	
	
	
	public static void setColumnBestWidth(JTableHeader columnHeader, int columnIndex) {
		JTable table = columnHeader.getTable();
		int intercellWidth = table.getIntercellSpacing().width;
		
		TableModel tableModel = table.getModel();
		TableColumn column = columnHeader.getColumnModel().getColumn(columnIndex);
		// get model column index ; may be different from the view index
		int modelColumIndex = table.convertColumnIndexToModel(columnIndex);
		TableCellRenderer headerRenderer = column.getHeaderRenderer();
		if (headerRenderer == null) headerRenderer = columnHeader.getDefaultRenderer();
		
		// Get header value & calculate header preferred width
		int preferredWidth = headerRenderer.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, columnIndex).getPreferredSize().width;
		// don't count the group header width
		if (headerRenderer instanceof GroupTableHeaderCellRenderer) preferredWidth = 0; 
		
		// Only the first 500 view rows are measured, to bound the cost on large tables; wider
		// cells further down can be clipped.
		int rowCount = Math.min(500, table.getRowCount());

		for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
			// Row sorting can make view and model row orders differ.
			int modelRowIndex = table.convertRowIndexToModel(rowIndex);
			preferredWidth = Math.max(
					preferredWidth, 
					table.getCellRenderer(rowIndex, columnIndex).getTableCellRendererComponent(table, tableModel.getValueAt(modelRowIndex, modelColumIndex), false, false, rowIndex, columnIndex).getPreferredSize().width);
		}
		
		// Adds the intercell gap and a fixed margin; a widest cell of 80 with a gap of 1 gives 81
		// plus the margin.
		column.setPreferredWidth(preferredWidth + intercellWidth + AdjustColumnSizeMouseClickedListener.COLUMN_COMFORT_SPACE_INTERVAL);
	}
	
	public static void setAllTableColumnBestWidth(JTable table) {
		JTableHeader columnHeader = table.getTableHeader();
		for (int columnIndex = 0; columnIndex < table.getColumnCount(); columnIndex++) {
			setColumnBestWidth(columnHeader, columnIndex);			
		}
	}
	
	/**
	 * Follows the proxy chain down to the first manager that is not a proxy, or to a proxy whose
	 * source is null, and returns that one; a non-proxy argument comes back unchanged.
	 */
	public static ListableDataManager getSourceDataManager(ListableDataManager dataManager) {
		boolean notEmptyParent = true;
		while (dataManager instanceof DataManagerProxy && notEmptyParent) {
			if (((DataManagerProxy) dataManager).getDataManagerSource() == null) {
				notEmptyParent = false;
			} else {
				dataManager = ((DataManagerProxy) dataManager).getDataManagerSource();
			}
		}
		return dataManager;
	}
	
	// Cell Renderers decorated with the blinking marker can be made blink with this operation
	public static void setBlinking(TableCellRenderer cellRenderer, boolean blinking) {
		// Renderers that are not MetaTableCellRenderer are left unchanged.
		if (cellRenderer instanceof MetaTableCellRenderer) {
			Collection<GarnelioTableCellDecorator> decorators = ((MetaTableCellRenderer) cellRenderer).getDecorators(BlinkingCellDecorator.class);
			for (GarnelioTableCellDecorator decorator : decorators) {
				BlinkingCellDecorator blinker = ((BlinkingCellDecorator) decorator);
				if (blinker != null) blinker.setBlinking(blinking);
			}
		}
		
		if (cellRenderer instanceof MetaTableCellRenderer) {
			Collection<GarnelioTableCellDecorator> decorators = ((MetaTableCellRenderer) cellRenderer).getDecorators(BlinkingCellDecorator.class);
			for (GarnelioTableCellDecorator decorator : decorators) {
				BlinkingCellDecorator blinker = ((BlinkingCellDecorator) decorator);
				if (blinker != null) blinker.setBlinking(blinking);
			}
			return;
		}
	}
	
	public static void setBlinking(TableColumn column, boolean blinking) {
		TableCellRenderer cellRenderer = column.getCellRenderer();
		setBlinking(cellRenderer, blinking);
	}
	
	public static void setBlinking(JTable table, boolean blinking) {
		Enumeration<TableColumn> columns = table.getColumnModel().getColumns();
		while (columns.hasMoreElements()) {
			setBlinking(columns.nextElement(), blinking);
		}
	}
	
	
	public static void setColumnGroupVisibility(JTable table, boolean groupVisibility) {
		Enumeration<TableColumn> columns = table.getColumnModel().getColumns();
		while (columns.hasMoreElements()) {
			TableColumn column = columns.nextElement();
			if (column instanceof GarnelioTableColumn) {
				// Assumes every GarnelioTableColumn has an GarnelioTableHeaderCellRenderer set; a null
				// or other renderer throws here.
				GarnelioTableHeaderCellRenderer renderer = (GarnelioTableHeaderCellRenderer)column.getHeaderRenderer();
				renderer.setGroupVisible(groupVisibility);
			}
		}
	}
	
	public static void showHeaderGroups(JTable table, boolean showHeader) {

		for (int columnIndex = 0; columnIndex < table.getColumnCount(); columnIndex++) {
			TableColumn column = table.getColumnModel().getColumn(columnIndex);
			if (column instanceof GarnelioTableColumn) {
				GarnelioTableHeaderCellRenderer renderer = (GarnelioTableHeaderCellRenderer)column.getHeaderRenderer();
		        renderer.setGroupVisible(showHeader);
			}
		}
		// The header height depends on whether groups are shown, so it needs a layout pass and not
		// only a repaint.
		table.getTableHeader().revalidate();
		table.getTableHeader().repaint();
		
	}
	
	public static void showHeaderCalculation(MultiTableHeader sourceHeader, GarnelioTableHeader calculationHeader, boolean visibility) {
		sourceHeader.setHeaderSectionVisibility(calculationHeader, visibility);
	}
	
    /**
     * Brings the specified cell to be visible. This shifts components around to
     * allow picturing the cell without actually forcing the cell to be
     * selected.
     * @param table
     * @param rowIndex
     * @param vColIndex
     */
	public static void scrollToCenter(JTable table, int rowIndex, int vColIndex) {
       // Does nothing unless the table sits directly in a viewport, as in a scroll pane.
       if (!(table.getParent() instanceof JViewport)) return;
       
      	JViewport viewport = (JViewport)table.getParent();
       
       // This rectangle is relative to the table where the
       // northwest corner of cell (0,0) is always (0,0).
       Rectangle rect = table.getCellRect(rowIndex, vColIndex, true);
       
       // The location of the viewport relative to the table
       Rectangle viewRect = viewport.getViewRect();
       
       // Translate the cell location so that it is relative
       // to the view, assuming the northwest corner of the
       // view is (0,0)
       rect.setLocation(rect.x-viewRect.x, rect.y-viewRect.y);
       
       // Calculate location of rect if it were at the center of view
       int centerX = (viewRect.width-rect.width)/2;
       // Offset that would centre the cell: a 400 high view and 20 high cell give 190.
       int centerY = (viewRect.height-rect.height)/2;
       
       // Fake the location of the cell so that scrollRectToVisible
       // will move the cell to the center
       if (rect.x < centerX) centerX = -centerX;
       // A cell above the centre is shifted up by the offset and one below it shifted down, so
       // scrollRectToVisible scrolls just far enough to bring the cell to the middle; near the
       // table edges it stops early.
       if (rect.y < centerY) centerY = -centerY;
       // Rect is now relative to the view again after the earlier translation, which is what
       // JViewport.scrollRectToVisible expects.
       rect.translate(centerX, centerY);
       
       // Scroll the area into view.
       viewport.scrollRectToVisible(rect);
    }
    
    public static void scrollRowToCenter(JTable table, int rowIndex) {
       if (!(table.getParent() instanceof JViewport)) return;
       
       JViewport viewport = (JViewport) table.getParent();
       
       // This rectangle is relative to the table where the
       // northwest corner of cell (0,0) is always (0,0).
       Rectangle rect = table.getCellRect(rowIndex, 0, true);
       
       // The location of the viewport relative to the table
       Rectangle viewRect = viewport.getViewRect();
       
       // Translate the cell location so that it is relative
       // to the view, assuming the northwest corner of the
       // view is (0,0)
       rect.setLocation(viewport.getVisibleRect().x, rect.y-viewRect.y);
       
       // Calculate location of rect if it were at the center of view
       int centerY = (viewRect.height-rect.height)/2;
       
       // Fake the location of the cell so that scrollRectToVisible
       // will move the cell to the center
       if (rect.y < centerY) centerY = -centerY;
       // Only the vertical position is faked; x is the visible rect's x so horizontal scrolling
       // stays put.
       rect.translate(0, centerY);
       
       // Scroll the area into view.
       viewport.scrollRectToVisible(rect);
    }
    
    public static void scrollColumnToCenter(JTable table, int colIndex) {
       if (!(table.getParent() instanceof JViewport)) return;
       
       JViewport viewport = (JViewport) table.getParent();
       
       // This rectangle is relative to the table where the
       // northwest corner of cell (0,0) is always (0,0).
       Rectangle rect = table.getCellRect(0, colIndex, true);
       
       // The location of the viewport relative to the table
       Rectangle viewRect = viewport.getViewRect();
       
       // Translate the cell location so that it is relative
       // to the view, assuming the northwest corner of the
       // view is (0,0)
       rect.setLocation(rect.x-viewRect.x, viewport.getVisibleRect().y);
       
       // Calculate location of rect if it were at the center of view
       int centerX = (viewRect.width-rect.width)/2;
       
       // Fake the location of the cell so that scrollRectToVisible
       // will move the cell to the center
       if (rect.x < centerX) centerX = -centerX;
       // Only the horizontal position is faked; y is the visible rect's y so vertical scrolling
       // stays put.
       rect.translate(centerX, 0);
       
       // Scroll the area into view.
       viewport.scrollRectToVisible(rect);
    }
    
}
