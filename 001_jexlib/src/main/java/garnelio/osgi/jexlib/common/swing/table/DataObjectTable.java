package garnelio.osgi.jexlib.common.swing.table;

import garnelio.osgi.jexlib.common.object.model.DataObjectElement;
import garnelio.osgi.jexlib.common.object.model.DataObjectModel;
import garnelio.osgi.jexlib.common.object.model.DataObjectModelListener;
import garnelio.osgi.jexlib.common.swing.table.renderer.AbstractLabelCellRenderer;
import garnelio.osgi.jexlib.common.utilities.swing.ColorUtilities;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * <p>A DataObjectTable is a table that shows the datas of a DataObjectModel : the model for the first column is the list of element names of the model ; the second column is a cell renderer that renders the elements of the list.</p>
 * <p>A DataObjectTable can be useful for a form selection view for example : the first column presents the name of the field ; the second the input component for the field.</p> 
 */
public class DataObjectTable extends JTable implements DataObjectModelListener {

	/**
	 * Read by the internal model and the value renderer on every call, so both need it non-null
	 * whenever the table lays out or paints.
	 */
	private DataObjectModel dataObjectModel;
	
	/**
	 * Created at field initialisation, before the constructor body, so contentsChanged can fire on
	 * it during setDataObjectModel.
	 */
	private final AbstractTableModel internalModel = new InternalModel();
	
	private final TableColumn headerColumn;
	private final TableColumn valueColumn;
	
	public DataObjectTable(DataObjectModel aDataObjectModel, int headerAlignment) {
		TableColumnModel columnModel = new DefaultTableColumnModel();
		// Columns are built by hand below; without this, setting the model would replace them with
		// default columns and drop both custom renderers.
		setAutoCreateColumnsFromModel(false);
		setColumnModel(columnModel);
		// Header cell renderer and column
		headerColumn = new TableColumn(0);
		columnModel.addColumn(headerColumn);
		setShowGrid(false);
		setFocusable(false);
		setRowSelectionAllowed(false);
		setCellSelectionEnabled(false);
		setColumnSelectionAllowed(false);
		// Header cells alternate shading: even rows use the header background brightened by 16,
		// odd rows the plain header background.
		headerColumn.setCellRenderer(new AbstractLabelCellRenderer() {
			{setHorizontalAlignment(headerAlignment);}
			@Override
			public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		        ((JComponent) c).setBackground((row % 2) == 0 ? ColorUtilities.brighter(UIManager.getColor("TableHeader.background"), 16) : UIManager.getColor("TableHeader.background"));
		        ((JComponent) c).setForeground(UIManager.getColor("TableHeader.foreground"));
				return c;
			}
		});
		
		// Value cell renderer and column
		valueColumn = new TableColumn(1);
		columnModel.addColumn(valueColumn);
		valueColumn.setCellRenderer(new AbstractLabelCellRenderer() {

			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
					// Each row supplies its own renderer through its element, so the two rows of
					// this column can show entirely different components.
					DataObjectElement doe = dataObjectModel.getDataObjectElementAt(row);
					return doe.getDataObjectElementRenderer().getDataObjectElementComponent(table, dataObjectModel.getElementAt(row), isSelected, hasFocus, row);
			}
		});
		
		// Listener registration and the structure event happen before the internal model is
		// installed, so that event goes to the default model, not to this table.
		setDataObjectModel(aDataObjectModel);
		
		super.setModel(internalModel);
		
	}
	
	/**
	 * Sets the DataObjectModel that must be shown in the DataObjectTable.
	 * @param aDataObjectModel The dataObjectModel that must be shown in the DataObjectTable.
	 */
	public void setDataObjectModel(DataObjectModel aDataObjectModel) {
		// Detaches from the previous model first so it stops notifying this table; passing the
		// same model again removes and re-adds the listener once.
		if (dataObjectModel != null) dataObjectModel.removeDataObjectModelListener(this);
		this.dataObjectModel = aDataObjectModel;
		// Fires before the new model's listener is added, so the table is rebuilt from the new
		// model's element count.
		contentsChanged();
		if (dataObjectModel != null) dataObjectModel.addDataObjectModelListener(this);
	}

	/**
	 * @return the dataObjectModel
	 */
	public DataObjectModel getDataObjectModel() {
		return dataObjectModel;
	}
	
    @Override
    public void contentsChanged() {
    	// A structure change is needed when elements are added or removed; the hand-built columns
    	// survive because auto-creation is off.
    	internalModel.fireTableStructureChanged();
    }
    @Override
    public void datasChanged() {
    	// Only repaints cell values; the row count must be unchanged since the last structure
    	// change.
    	internalModel.fireTableDataChanged();
    }
	
    
	
	// Inner Model
	private class InternalModel extends AbstractTableModel {
		@Override
		public int getColumnCount() {
			return 2;
		}
		@Override
		public int getRowCount() {
			return dataObjectModel.getElementSize();
		}
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			// Even model column is the element name, any other is the element value.
			if (columnIndex % 2 == 0) return dataObjectModel.getElementName(rowIndex);
			return dataObjectModel.getElementAt(rowIndex);
		}
		
	}	

}
