/*
 * Shows a one-column row header next to a JTable: each view row gets a number starting at 1,
 * marked when a DataManagerTableModel reports that row as added, removed or updated. The header is
 * a disabled inner JTable whose LocalRowHeaderModel stores nothing and reads the row count and row
 * states from the watched table on every call. Listeners on the watched table, its model and its
 * row sorter fire data or structure changes on that inner model so it repaints. When the table's
 * model is replaced, the model listener moves from the old model to the new one.
 */
package garnelio.osgi.jexlib.common.swing.table.header.row;

import garnelio.osgi.jexlib.common.swing.table.model.DataManagerTableModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SwingConstants;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.RowSorterListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Implements an extended table row header which contains extended information about the actions that should be done to the row.
 * The following actions can be identified:
 *<ul>
 *  <li>Add: Shows the position the row should be inserted at</li>
 *  <li>Delete: Shows the row which should be deleted</li>
 *  <li>Update: Shows the rows which have to be updated</li>
 *</ul>
 */
public class DataEditRowHeader extends JPanel 
{
	/**
	 * The watched table, whose view rows are numbered.
	 */
	private final JTable table;
	/**
	 * Inner table that renders the numbers; disabled so its cells cannot be selected or edited.
	 */
	private final JTable localTable;
	
	private final PropertyChangeListener tableListener;
	private final TableModelListener tableModelListener;
	private final RowSorterListener rowSorterListener;

	/**
	 * Marker shown for a row; rows of a model that is not a DataManagerTableModel are always NONE.
	 */
	private enum DataEditState 
	{
		NONE,
		ADDED_ROW,
		DELETED_ROW,
		UPDATED_ROW
	};
	
	private class DataEditCell 
	{
		private final int rowId;
		private final DataEditState rowState;
		
		private DataEditCell(int rowId, DataEditState rowState)
		{
			this.rowId = rowId;
			this.rowState = rowState;
		}
		
		public int getRowId() {
			return rowId;
		}
		
		public DataEditState getRowState() {
			return rowState;
		}
	}
	
	/**
	 * Creates a new DataEditRowHeader using a Table object.
	 * The DataEditRowHeader can automatically obtain the model from this Table.
	 *
	 * @param aTable The table to create the header for
	 */
	public DataEditRowHeader(JTable aTable)
	{
		// Default header width of 40 pixels.
		this(aTable, 40);
	}
	
	public DataEditRowHeader(JTable aTable, int width)
	{
		this.table = aTable;
		
		final LocalRowHeaderModel rowColModel = new LocalRowHeaderModel();
		localTable = new JTable();
		localTable.setEnabled(false);
		// Column creation is on only while the model is set, so the single column is built once.
		// After that, the structure changes fired later keep column 0 with its renderer and fixed
		// width instead of rebuilding a default column.
		localTable.setAutoCreateColumnsFromModel(true);
		localTable.setModel(rowColModel);
		localTable.setAutoCreateColumnsFromModel(false);
		localTable.getColumnModel().getColumn(0).setCellRenderer(new LocalCellRenderer());
		localTable.getColumnModel().getColumn(0).setResizable(false);
		// Equal minimum and maximum widths, together with the resize lock, fix the column at the
		// given width.
		localTable.getColumnModel().getColumn(0).setWidth(width);
		localTable.getColumnModel().getColumn(0).setMaxWidth(width);
		localTable.getColumnModel().getColumn(0).setMinWidth(width);
		
		tableModelListener = new TableModelListener() 
		{
			@Override
			public void tableChanged(TableModelEvent e) 
			{
				// UPDATE events keep the rows and only need a repaint of the states. Every other
				// event type is passed on as a structure change.
				if (e.getType()==TableModelEvent.UPDATE)
				{
					rowColModel.fireTableDataChanged();
				} else 
				{
					rowColModel.fireTableStructureChanged();
				}
			}
		};
		
		rowSorterListener = new RowSorterListener() 
		{
			@Override
			public void sorterChanged(RowSorterEvent e) {
				// Sorting or filtering changes which model row sits at each view row, so every
				// state must be read again.
				rowColModel.fireTableDataChanged();
			}
		};
		
		tableListener = new PropertyChangeListener() 
		{
			@Override
			public void propertyChange(PropertyChangeEvent evt) 
			{
				if ("model".equals(evt.getPropertyName())) 
				{
					if (evt.getOldValue()!=null) {
						((TableModel) evt.getOldValue()).removeTableModelListener(tableModelListener);
					}
					if (evt.getNewValue()!=null) {
						((TableModel) evt.getNewValue()).addTableModelListener(tableModelListener);
					}
					rowColModel.fireTableStructureChanged();
				}
				
				if ("sorter".equals(evt.getPropertyName())) 
				{
					if (evt.getOldValue()!=null) {
						((RowSorter<?>) evt.getOldValue()).removeRowSorterListener(rowSorterListener);
					}
					if (evt.getNewValue()!=null) {
						((RowSorter<?>) evt.getNewValue()).addRowSorterListener(rowSorterListener);
					}
					rowColModel.fireTableStructureChanged();
				}
			}
		};
		
		// Registered for all properties; the listener itself picks out the names it handles.
		table.addPropertyChangeListener(tableListener);
		// Property events only report later changes, so the model and sorter present now are
		// hooked here.
		if (table.getModel()!=null) {
			table.getModel().addTableModelListener(tableModelListener);	
		}
		if (table.getRowSorter()!=null) {
			table.getRowSorter().addRowSorterListener(rowSorterListener);
		}
		
		setLayout(new BorderLayout());
		add(new JLabel(new Icon() {
			@Override public void paintIcon(Component c, Graphics g, int x, int y) {}
			@Override public int getIconWidth() { return 0; }
			@Override public int getIconHeight() { return 0; }
		}), BorderLayout.PAGE_START);
		add(localTable, BorderLayout.CENTER);
	}
	
	private class LocalCellRenderer implements TableCellRenderer 
	{
		/**
		 * One label is reused for every cell. Each case sets both the border and the text, so
		 * nothing carries over from the previously rendered cell.
		 */
		private final JLabel label = new JLabel();
		
		private LocalCellRenderer() 
		{
			label.setHorizontalAlignment(SwingConstants.RIGHT);
		}
		
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
		{
			DataEditCell editValue = (DataEditCell) value;
			// rowId is the view index, so numbering starts at 1: an added row at view index 4
			// shows "+5" with a blue 2-pixel border.
			String strValue = String.valueOf(editValue.getRowId()+1);
			
			switch (editValue.getRowState()) 
			{
				case NONE:
					label.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
					label.setText(strValue);
					
					break;
				
				case ADDED_ROW:
					label.setBorder(BorderFactory.createLineBorder(Color.BLUE, 2));
					label.setText(new StringBuilder("+").append(strValue).toString());
					break;
					
				case DELETED_ROW:
					label.setBorder(BorderFactory.createLineBorder(Color.RED, 2));
					label.setText(new StringBuilder("-").append(strValue).toString());
					break;
					
				case UPDATED_ROW:
					label.setBorder(BorderFactory.createLineBorder(Color.GRAY, 2));
					label.setText(new StringBuilder("*").append(strValue).toString());
					break;
			}
			
			return label;
		}
	}
	
	private class LocalRowHeaderModel extends AbstractTableModel 
	{
		
		@Override
		public int getColumnCount() {
			return 1;
		}
		
		@Override
		public int getRowCount() {
			// view row count, so that filtered rows are not shown
			return table.getRowCount();
		}
		
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) 
		{
			DataEditState state = DataEditState.NONE;
			
			// For any other model type the state stays NONE.
			if(table.getModel() instanceof DataManagerTableModel)
			{
				DataManagerTableModel dataTableModel = (DataManagerTableModel)table.getModel();
				
				// The index sets of DataManagerTableModel use model indices. If sorting puts model
				// row 3 at view row 0, row 3 is the one checked.
				int modelRowIndex = table.convertRowIndexToModel(rowIndex);
				
				// Checks run in this order, so a row listed as both removed and added shows as
				// deleted.
				if(dataTableModel.getRemovedRowIndex().contains(modelRowIndex))
				{
					state = DataEditState.DELETED_ROW;
				}
				else if(dataTableModel.getAddedRowIndex().contains(modelRowIndex))
				{
					state = DataEditState.ADDED_ROW;
				}
				else if(dataTableModel.getUpdatedRowIndex().contains(modelRowIndex))
				{
					state = DataEditState.UPDATED_ROW;
				}
				else
				{
					state = DataEditState.NONE;
				}
			}
			
			// A new cell is built on each call, pairing the view index with the state found above.
			return new DataEditCell(rowIndex, state);
		}
		
	}
}
