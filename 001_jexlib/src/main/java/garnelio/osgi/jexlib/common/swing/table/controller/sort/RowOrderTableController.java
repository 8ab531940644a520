package garnelio.osgi.jexlib.common.swing.table.controller.sort;

import garnelio.osgi.jexlib.common.annotation.JexAction;
import garnelio.osgi.jexlib.common.annotation.injector.ActionInjector;
import garnelio.osgi.jexlib.common.swing.component.IWrapperDialog;
import garnelio.osgi.jexlib.common.swing.table.GarnelioTableUtilities;
import garnelio.osgi.jexlib.common.swing.table.JGarnelioTable;
import garnelio.osgi.jexlib.common.swing.table.column.GarnelioTableColumn;
import garnelio.osgi.jexlib.common.swing.table.controller.AbstractTableController;
import garnelio.osgi.jexlib.common.swing.table.controller.DefaultTableControllerCategories;
import garnelio.osgi.jexlib.common.swing.table.model.GarnelioDataManagerTableModel;
import garnelio.osgi.jexlib.common.swing.table.renderer.GarnelioTableHeaderCellRenderer;
import garnelio.osgi.jexlib.data.manager.properties.ListableDataManager;
import garnelio.osgi.jexlib.data.manager.properties.OrderableDataManager;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.DropMode;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.RowSorter;
import javax.swing.TransferHandler;
import javax.swing.table.TableColumn;

/**
 * This controller allow to control row ordering for the given garnelio table.
 *
 */

public class RowOrderTableController extends AbstractTableController {

	private Action act_reorder, act_exit;
	private final OrderableDataManager dataModel;
	private final GarnelioTableColumn[] garnelioColumns;
	private final IWrapperDialog dialogWrapper;
	private final DataFlavor dataFlavor;
	private Runnable updateRunner;
	
	/**
	 * Constructor.
	 * @param aOrderableDataManager the orderable collection linked to the table.
	 * @param aGarnelioColumns The list of columns that will be used to display the table and re-order rows.
	 */
	public RowOrderTableController(OrderableDataManager aOrderableDataManager, GarnelioTableColumn... aGarnelioColumns) {
		super(DefaultTableControllerCategories.ItemCategory.REORDERING);
		// The flavor is compared by reference in isDataFlavorSupported, so only this instance is
		// accepted and drags from other components are not recognised.
		this.dataFlavor = new DataFlavor(List.class, "list/garnelioDataObjectKey; class=<java.util.List>");
		this.dataModel = aOrderableDataManager;
		this.garnelioColumns = aGarnelioColumns;
		this.dialogWrapper = null;
		
		initActions();
	}
	
	/**
	 * Constructor.
	 * @param aDialogWrapper Dialog wrapper to use to display the dialog for reordering.
	 * @param aOrderableDataManager the orderable collection linked to the table.
	 * @param aGarnelioColumns The list of columns that will be used to display the table and re-order rows.
	 */
	public RowOrderTableController(IWrapperDialog aDialogWrapper, OrderableDataManager aOrderableDataManager, GarnelioTableColumn... aGarnelioColumns) {
		super(DefaultTableControllerCategories.ItemCategory.REORDERING);
		this.dataFlavor = new DataFlavor(List.class, "list/garnelioDataObjectKey; class=<java.util.List>");
		this.dataModel = aOrderableDataManager;
		this.garnelioColumns = aGarnelioColumns;
		this.dialogWrapper = aDialogWrapper;
		
		initActions();
	}
	
	private void initActions() {
		ActionMap actionMapPack = new ActionMap();
		ActionInjector.inject(this, actionMapPack);
		
		act_reorder = actionMapPack.get("reorder");
	}
	
	/**
	 * Define a runnable to update the linked table. Optional, can be null.
	 * @param updateRunner The Runnable that will be called to update the table when a row change is triggered.
	 */
	public void setUpdateListener(Runnable updateRunner) {
		this.updateRunner = updateRunner;
	}
	
	@JexAction(source = "garnelio/osgi/jexlib/common/properties/Actions",prefix = "TableController.RowReordering")
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private final void reorder() throws ClassNotFoundException{
		
		if (tableCollection.size() == 1) {
			//Get the main dialog that will be used to show the reorder window
			final JDialog dialog = new JDialog();
			
			JTable table = tableCollection.iterator().next();
			
			//Prepare the table that will be used to reorder rows.
			JGarnelioTable reorderTable = new JGarnelioTable();
			int selectedRow = table.getSelectedRow();
			reorderTable.setAutoCreateColumnsFromModel(true);
			reorderTable.setFont(reorderTable.getFont().deriveFont(10f));
			reorderTable.setRowHeight(12);
			
			GarnelioDataManagerTableModel model = new GarnelioDataManagerTableModel((ListableDataManager)dataModel);
			
			//really ugly way of getting the selected dataobject.
			Object rowIdentifier = null;
			// Captured before the sort keys are cleared so the selected object can still be found
			// afterwards by identifier.
			if (selectedRow != -1) {
				GarnelioDataObject edo = model.getObjectAt(table.convertRowIndexToModel(selectedRow));
				rowIdentifier = edo.getIdentifier(); 
			}
			
			//Some reorder work. (prevent auto sorting)
			RowSorter rs = table.getRowSorter();
			// Clearing the sort keys shows rows in the data manager's own order, which is the
			// order being edited.
			if (rs != null) rs.setSortKeys(null);
			
			for (GarnelioTableColumn garnelioColumn : garnelioColumns) {
				// Every column is expected to carry an GarnelioTableHeaderCellRenderer; another
				// renderer type fails this cast.
				GarnelioTableHeaderCellRenderer renderer = (GarnelioTableHeaderCellRenderer) ((TableColumn)garnelioColumn).getHeaderRenderer(); 
				renderer.setGroupVisible(false);
				
				model.addColumn(garnelioColumn);
			}
			reorderTable.setModel(model);
			
			JScrollPane scrollPane = new JScrollPane();
			garnelio.osgi.jexlib.common.swing.table.GarnelioTableUtilities.setupTableScrollPane(reorderTable, scrollPane);
			
			
			reorderTable.setDragEnabled(true);
			reorderTable.setDropMode(DropMode.INSERT_ROWS);
			reorderTable.setTransferHandler(new InternalTransferHandler(reorderTable));
			
			
			if(rowIdentifier != null) {
				// The index comes from the data manager, which matches the reorder table's view
				// because that table has no row sorter set here.
				int rowIndex = dataModel.getDataObjectKeyIndex(rowIdentifier); 
				Rectangle rect = reorderTable.getCellRect(rowIndex, 0, false);
				reorderTable.scrollRectToVisible(rect);
			}
			
			//Fit column widths to their content.
			GarnelioTableUtilities.setAllTableColumnBestWidth(reorderTable);
			
			boolean displayLayerException = false;
			// If the wrapper throws, the plain dialog below is used instead, so the reorder window
			// is still shown.
			if (dialogWrapper != null) 
				try {
					dialogWrapper.display(scrollPane, (String)act_reorder.getValue(Action.NAME), null);
				} catch (Exception e) {
					/* The wrapper layer is not capable of showing the custom dialog properly, instead use the standard one */
					displayLayerException = true;
				}
			
			if (dialogWrapper == null || displayLayerException) {
				dialog.setLayout(new BorderLayout());
				dialog.setTitle((String)act_reorder.getValue(Action.NAME));
				dialog.add(scrollPane, BorderLayout.CENTER);
				dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
				
				
				dialog.getRootPane().getActionMap().put("exitOnEsc", new AbstractAction() {
					@Override
					public void actionPerformed(ActionEvent e) {
						dialog.dispose();
					}
				});
				// Escape closes the dialog from any focused child component.
				dialog.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "exitOnEsc");
				
				//Positionnate the dialog window
				Point locScreen = table.getLocationOnScreen();
				double locHeight = table.getVisibleRect().getHeight();
				int locWidth = 360;
				// Fixed width of 360, height is the visible table height with a floor of 400, less
				// 20. For example a visible height of 300 gives 380.
				dialog.setPreferredSize(new Dimension(locWidth, Math.max(400, (int)locHeight) - 20));
				dialog.pack();
				// Centres the dialog horizontally over the visible part of the table and places it
				// 10 pixels below its visible top.
				locScreen.translate((int)table.getVisibleRect().getCenterX() - (locWidth / 2), 10 + (int)table.getVisibleRect().getY());
				dialog.setLocation(locScreen);
				dialog.setAlwaysOnTop(true);
				
				dialog.setVisible(true);
			}
		}
	}
	
	@Override
	public List<JButton> createButtons() {
		return Collections.singletonList(new JButton(act_reorder));
	}
	
	
	
	@Override
	public List<JMenuItem> createMenuElements() {
		return Collections.singletonList(new JMenuItem(act_reorder));
	}
	
	@Override
	public void applyConfig() {
		//Do nothing
	}
	
	/**
	 * Handles drag and drop inside the reorder table only, moving rows by their identifiers in the
	 * data manager.
	 */
	private class InternalTransferHandler extends TransferHandler {

		private final JTable table;

		 public InternalTransferHandler(JTable aTable) {
			 table = aTable; 
		 }

		 public boolean canImport(TransferSupport support) { 
			 // Any drop is accepted; an unusable location is dealt with in importData.
			 return true;
		 }
		 protected Transferable createTransferable(JComponent c) {
			 Transferable t = new Transferable() {

				@Override
				public boolean isDataFlavorSupported(DataFlavor flavor) {
					if (dataFlavor == flavor) return true;
					else return false;
				}
				
				@Override
				public DataFlavor[] getTransferDataFlavors() {
					return new DataFlavor[]{dataFlavor};
				}
				
				@Override
				public Object getTransferData(DataFlavor flavor)
						throws UnsupportedFlavorException, IOException {
					// Identifiers are sent instead of row indices because the indices change while
					// the rows are being moved.
					List<Object> list = new ArrayList<Object>();
					for (int selectedRow : table.getSelectedRows()) {
						int rowModelIndex = table.convertRowIndexToModel(selectedRow);
						Object identifier = dataModel.getDataObjectAt(rowModelIndex).getIdentifier();
						list.add(identifier);
					}
					return list;
				}
			};
			return t;
		 }

		 public int getSourceActions(JComponent c) { 
			 return TransferHandler.MOVE;
		 }
		 
		 @SuppressWarnings({ "unchecked", "rawtypes" })
		 public boolean importData(TransferSupport support) {
			 
			Transferable transferable = support.getTransferable();
			
			try {
				List<Object> importObjects = (List)transferable.getTransferData(dataFlavor);
				Point dropPoint = support.getDropLocation().getDropPoint();
				
				// A drop below the last row gives -1 here, and in that case nothing is moved.
				int rowIndex = table.rowAtPoint(dropPoint); //in the view of course
				
				//Do some dragging only if needed
				if (rowIndex != -1) {
					// Each object is inserted at the same index, so several dragged rows end up in
					// reverse of their selection order.
					for (Object importObject : importObjects) {
						
						GarnelioDataObject edo = dataModel.getDataObject(importObject);
						dataModel.addDataObject(edo, rowIndex);
						
					}
				}
				
				//Update running
				if (updateRunner != null) updateRunner.run();
				
				return true;
			} catch (UnsupportedFlavorException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
 
			return false;
		 }
	}
}
