/*
 * Splits a table into a left part of locked columns and the scrolling source table, placed side by
 * side in a split pane. The constructor checks the table, its models and its scroll pane, and only
 * then enables locking. `lockTable` tears down any earlier locked view, remembers the sort keys as
 * columns, and builds a second table over the same rows and selection model. It links both row
 * sorters through one synchronizer, shares the vertical scroll bar model, and copies the header
 * sections for the locked columns. `LockedColumnModel` writes column moves back into the selected
 * column set and calls `lockTable` again on unlock. The property-data methods save and restore the
 * locked table's sort keys, columns and divider position.
 */
package garnelio.osgi.jexlib.common.swing.table.columnmodel;

import garnelio.osgi.jexlib.common.swing.component.splitpane.JCustomSplitPane;
import garnelio.osgi.jexlib.common.swing.table.GarnelioTableUtilities;
import garnelio.osgi.jexlib.common.swing.table.JGarnelioTable;
import garnelio.osgi.jexlib.common.swing.table.JGarnelioTableScrollPane;
import garnelio.osgi.jexlib.common.swing.table.column.GarnelioTableColumn;
import garnelio.osgi.jexlib.common.swing.table.columnmodel.data.TableColumnDM;
import garnelio.osgi.jexlib.common.swing.table.columnmodel.data.TableColumnDO;
import garnelio.osgi.jexlib.common.swing.table.controller.TableController;
import garnelio.osgi.jexlib.common.swing.table.controller.column.ChooseColumnsTableController;
import garnelio.osgi.jexlib.common.swing.table.controller.column.HorizontalScrollBarTableController;
import garnelio.osgi.jexlib.common.swing.table.header.filter.AbstractFilterColumnHeader;
import garnelio.osgi.jexlib.common.swing.table.header.filter.FilterHeaderTableModel;
import garnelio.osgi.jexlib.common.swing.table.header.generic.ColumnHeader;
import garnelio.osgi.jexlib.common.swing.table.header.generic.DefaultHeaderTableModel;
import garnelio.osgi.jexlib.common.swing.table.header.generic.GarnelioTableHeader;
import garnelio.osgi.jexlib.common.swing.table.header.generic.JColumnTableHeader;
import garnelio.osgi.jexlib.common.swing.table.header.generic.MultiTableHeader;
import garnelio.osgi.jexlib.common.swing.table.header.generic.TableHeaderWrapper;
import garnelio.osgi.jexlib.common.swing.table.listener.table.SelectionOnRightMousePressedListener;
import garnelio.osgi.jexlib.common.swing.table.model.AbstractGarnelioTableModel;
import garnelio.osgi.jexlib.common.swing.table.model.GarnelioDataManagerTableModel;
import garnelio.osgi.jexlib.common.swing.table.model.GarnelioTableModel;
import garnelio.osgi.jexlib.common.swing.table.sorter.MultiTableSortSynchronizer;
import garnelio.osgi.jexlib.core.properties.PropertyData;
import garnelio.osgi.jexlib.core.properties.Propertyable;
import garnelio.osgi.jexlib.core.type.tuple.DoubleTuple;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.RowSorter.SortKey;
import javax.swing.SortOrder;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

/**
 * Manages the locked table (manipulates splitPanes etc).
 * 
 */
public class LockableTableManager {
	/**
	 * Identifier to identify the lockedTable scrollPane.
	 */
	private static final String LOCKED_TABLE_IDENTIFIER = "lockedTable";
	/**
	 * The source table.
	 */
	private JGarnelioTable sourceTable;
	/**
	 * Whether locking is available for the source table.
	 */
	private boolean lockAvailable;

	/**
	 * The splitpane which gets created on locking.
	 */
	private JCustomSplitPane splitPane;
	/**
	 * The created locked table.
	 */
	private LockedTable lockedTable;

	/**
	 * Set in `lockTable` on the source pane's horizontal scroll bar, and kept so the next
	 * `lockTable` call can remove it before adding a new one. On the first call it is still null,
	 * which AWT's `removeComponentListener` ignores.
	 */
	private transient ComponentListener horizontalScrollBarListener;

	/**
	 * Sync the sorter for multiple tables.
	 */
	private final MultiTableSortSynchronizer multiSorter = new MultiTableSortSynchronizer();

	/**
	 * Creates a LockableTableManager and checks if the table is supported and
	 * if all requirements are fulfilled.
	 * 
	 * @param sourceTable
	 */
	public LockableTableManager(JTable sourceTable) {
		// Starts true, and each failed check below clears it, so every unmet requirement is
		// reported rather than only the first.
		lockAvailable = true;

		if (!(sourceTable instanceof JGarnelioTable)) {
			System.err
					.println(sourceTable.getModel().getClass().getName()
							+ " : Lockable Table only works JGarnelioTable");
			lockAvailable = false;
		}

		if (!(sourceTable.getModel() instanceof GarnelioDataManagerTableModel)
				|| !(sourceTable.getColumnModel() instanceof EditableTableColumnModel)) {
			System.err
					.println(sourceTable.getModel().getClass().getName()
							+ " : Lockable Table only works with GarnelioDataManagerTableModel as TableModel and EditableTableColumnModel as ColumnModel");
			lockAvailable = false;
		}

		// The table must sit in a viewport whose parent is a JGarnelioTableScrollPane; lockTable
		// casts getParent().getParent() to that type.
		if (sourceTable.getParent() == null
				|| sourceTable.getParent().getParent() == null
				|| !(sourceTable.getParent().getParent() instanceof JGarnelioTableScrollPane)) {
			System.err
					.println(sourceTable.getModel().getClass().getName()
							+ " : Lockable Table only works with JGarnelioTableScrollPane");
			lockAvailable = false;
		}

		// Only when all checks pass does the column model learn that locking is available and the
		// table get stored. Otherwise `lockTable` returns at once.
		if (lockAvailable) {
			((EditableTableColumnModel) sourceTable.getColumnModel())
					.setLockAvailable(lockAvailable);
			this.sourceTable = (JGarnelioTable) sourceTable;
		}
	}

	/**
	 * Rebuilds the split view from the locked columns of the selected column set. It can be called
	 * again at any time, because it first removes a previous locked scroll pane and its sorter
	 * links. With no locked columns it puts the source scroll pane back alone.
	 */
	public void lockTable() {
		if (!lockAvailable) {
			return;
		}

		JGarnelioTableScrollPane sourceScrollPane = (JGarnelioTableScrollPane) sourceTable
				.getParent().getParent();

		EditableTableColumnModel sourceColumnModel = (EditableTableColumnModel) sourceTable
				.getColumnModel();

		Container tableContainer = sourceScrollPane.getParent();

		TableColumnDM lockedColumns = sourceColumnModel.getSelectedColumnSet()
				.getLockedColumnDM();

		// Sort keys are captured as `TableColumn` plus order before any sorter is dropped, because
		// model indices differ between the source and locked models.
		List<DoubleTuple<TableColumn, SortOrder>> sourceSortedColumns = getSortedColumns(sourceTable);
		List<DoubleTuple<TableColumn, SortOrder>> oldLockedSortedColumns = null;

		for (Component component : tableContainer.getComponents()) {
			// The previous locked scroll pane is recognised by the name given to it further down
			// in this method.
			if (LOCKED_TABLE_IDENTIFIER.equals(component.getName())) {
				final JGarnelioTable oldLockTable = (JGarnelioTable) ((JScrollPane) component)
						.getViewport().getView();

				// Detaches the old locked table from the shared controllers so they stop driving a
				// table that is about to be discarded.
				for (TableController controller : sourceTable
						.getTableControllers()) {
					controller.removeControlledTable(oldLockTable);
				}

				oldLockedSortedColumns = getSortedColumns(oldLockTable);

				oldLockTable.setRowSorter(null);

				// Old sorters are cleared from the synchronizer and from both tables before new
				// ones are appended, so the new sorters are not linked to the discarded locked
				// model.
				multiSorter.cleanSorter();
				sourceTable.setRowSorter(null);

				tableContainer.remove(component);
				break;
			}
		}

		sourceScrollPane.getHorizontalScrollBar().removeComponentListener(
				horizontalScrollBarListener);

		// The source pane is taken out so it can be re-added either alone or inside a new split
		// pane.
		tableContainer.remove(sourceScrollPane);

		// Nothing locked: a fresh sorter is built only if none is set, which is the case after an
		// earlier locked table was removed above. Source and old locked sort keys are merged onto
		// the source table, e.g. A ascending from the source plus B descending from the locked
		// side gives both keys.
		if (lockedColumns.getDataObjectCount() == 0) {
			tableContainer.add(sourceScrollPane);

			if (sourceTable.getRowSorter() == null) {
				RowSorter rs = new TableRowSorter(sourceTable.getModel());

				rs.setSortKeys(rebuildSortKeys(sourceTable, sourceSortedColumns,
						oldLockedSortedColumns));
				sourceTable.setRowSorter(rs);

				lockedTable = null;
			}

			return;
		}

		// Rebuild locked Table
		Set<Class<?extends GarnelioTableColumn>> lockedColumnIdentifiers = new LinkedHashSet<>();

		final GarnelioDataManagerTableModel sourceTableModel = (GarnelioDataManagerTableModel) sourceTable
				.getModel();

		// Row count and row objects come from the source model, so both tables hold the same rows
		// in the same model order.
		LockedGarnelioTableModel lockedTableModel = new LockedGarnelioTableModel(
				sourceTableModel);

		// Sum of the locked columns' preferred widths, e.g. 80 + 120 = 200 px. It sizes the locked
		// pane and places the divider.
		int preferredWidth = 0;
		for (TableColumnDO column : lockedColumns) {
			lockedTableModel
					.addColumn(((GarnelioTableColumn) column.getIdentifier()));
			lockedColumnIdentifiers.add(((GarnelioTableColumn) column
					.getIdentifier()).getClass());

			preferredWidth += column.getIdentifier()
					.getPreferredWidth();
		}

		LockedColumnModel lockedColumnModel = new LockedColumnModel(
				lockedTableModel, sourceColumnModel);

		lockedColumnModel.setDefaultVisibleColumns(lockedTableModel,
				lockedColumnIdentifiers);

		lockedTable = new LockedTable();
		lockedTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		lockedTable.setModel(lockedTableModel);
		// Sharing the selection model makes a row selected in one half selected in the other.
		lockedTable.setSelectionModel(sourceTable.getSelectionModel());
		lockedTable.setColumnModel(lockedColumnModel);
		lockedTable.setInheritsPopupMenu(true);
		lockedTable.setComponentPopupMenu(sourceTable.getComponentPopupMenu());

		// Both sorters are appended to the same synchronizer, which keeps the two tables sorted
		// together.
		sourceTable.setRowSorter(multiSorter.appendModelToSorter(sourceTableModel));
		lockedTable.setRowSorter(multiSorter.appendModelToSorter(lockedTableModel));

		// Restore the previous sort keys
		if (sourceSortedColumns.size() > 0
				&& (oldLockedSortedColumns == null || oldLockedSortedColumns
						.isEmpty())) {

			sourceTable.getRowSorter().setSortKeys(rebuildSortKeys(sourceTable,
					sourceSortedColumns, oldLockedSortedColumns));
		} else if (oldLockedSortedColumns != null
				&& oldLockedSortedColumns.size() > 0
				&& sourceSortedColumns.isEmpty()) {

			lockedTable.getRowSorter().setSortKeys(
					rebuildSortKeys(lockedTable, sourceSortedColumns,
							oldLockedSortedColumns));
		}

		final JScrollPane lockedScrollPane = new JScrollPane(lockedTable);

		lockedScrollPane.setPreferredSize(new Dimension(preferredWidth, 0));
		lockedScrollPane.setHorizontalScrollBarPolicy(sourceScrollPane
				.getHorizontalScrollBarPolicy());
		lockedScrollPane.getHorizontalScrollBar().setEnabled(false);
		// The locked pane shows no vertical bar of its own but uses the source bar's model, so
		// scrolling the source moves the locked rows in step.
		lockedScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		lockedScrollPane.getVerticalScrollBar().setModel(
				sourceScrollPane.getVerticalScrollBar().getModel());
		// Wheel scrolling is off here and the events are forwarded below, so the wheel over the
		// locked half still scrolls both through the source pane.
		lockedScrollPane.setWheelScrollingEnabled(false);
		lockedScrollPane.setInheritsPopupMenu(true);
		lockedScrollPane.addMouseListener(new SelectionOnRightMousePressedListener());
		lockedScrollPane.setName(LOCKED_TABLE_IDENTIFIER);

		lockedScrollPane.setBorder(sourceScrollPane.getBorder());

		MouseWheelListener wheelListener = new MouseWheelListener() {

			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				// The source pane handles the wheel event, and the shared bar model carries the
				// scroll to the locked pane.
				sourceScrollPane.dispatchEvent(e);
			}
		};

		lockedScrollPane.addMouseWheelListener(wheelListener);

		GarnelioTableUtilities
				.setupTableScrollPane(lockedTable, lockedScrollPane);

		// Mirrors the source horizontal bar's visibility onto the locked pane's bar policy, so
		// both viewports lose the same height to a bar and rows stay aligned.
		sourceScrollPane.getHorizontalScrollBar()
				.addComponentListener(horizontalScrollBarListener = new ComponentAdapter() {

					@Override
					public void componentShown(ComponentEvent e) {
						lockedScrollPane
								.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
					}

					@Override
					public void componentHidden(ComponentEvent e) {
						lockedScrollPane
								.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
					}
				});

		// Create Header
		MultiTableHeader multiTableHeader = null;
		// A combined header is built only when the source has one. Its first section is the locked
		// table's own header, followed by a copy of each column-header section reduced to the
		// locked columns.
		if (sourceScrollPane.getMultiTableHeader() != null) {
			multiTableHeader = new MultiTableHeader();

			multiTableHeader.addHeaderSection(new TableHeaderWrapper(
					lockedTable.getTableHeader()));

			headerLoop: for (GarnelioTableHeader tableHeader : sourceScrollPane
					.getMultiTableHeader().getHeaderSections()) {
				if (tableHeader instanceof JColumnTableHeader) {
					final JColumnTableHeader sourceColumnTableHeader = (JColumnTableHeader) tableHeader;

					// Filter headers reuse the same column header objects as the source, so a
					// filter shown in the locked half is the source's filter. Visibility then
					// follows the source through the listener below.
					if (sourceColumnTableHeader.getHeaderModel() instanceof FilterHeaderTableModel) {
						FilterHeaderTableModel newFilterHeaderTableModel = new FilterHeaderTableModel();

						for (TableColumnDO lockedColumn : lockedColumns) {
							AbstractFilterColumnHeader columnHeader =//
							(AbstractFilterColumnHeader) sourceColumnTableHeader
									.getHeaderModel().getColumnHeader(
											lockedColumn
													.getIdentifier());

							if (columnHeader != null) {
								newFilterHeaderTableModel
										.addColumnHeader(columnHeader);
							}
						}

						final JColumnTableHeader newColumnTableHeader =//
						new JColumnTableHeader(lockedTable,
								newFilterHeaderTableModel);

						newColumnTableHeader.getHeaderComponent().setVisible(
								sourceColumnTableHeader.getHeaderComponent()
										.isVisible());

						sourceColumnTableHeader.getHeaderComponent()
								.addComponentListener(new ComponentAdapter() {

									@Override
									public void componentShown(
											ComponentEvent e) {
										newColumnTableHeader
												.getHeaderComponent()
												.setVisible(true);
									}

									@Override
									public void componentHidden(
											ComponentEvent e) {
										newColumnTableHeader
												.getHeaderComponent()
												.setVisible(false);
									}
								});

						multiTableHeader
								.addHeaderSection(newColumnTableHeader);

						// Skips the default-model branch, so one section gets only one copy.
						continue headerLoop;
					}

					// For default headers, visibility is copied once here and not tracked
					// afterwards.
					if (sourceColumnTableHeader.getHeaderModel() instanceof DefaultHeaderTableModel) {
						DefaultHeaderTableModel newDefaultHeaderTableModel = new DefaultHeaderTableModel();

						for (TableColumnDO lockedColumn : lockedColumns) {
							ColumnHeader columnHeader = sourceColumnTableHeader
									.getHeaderModel().getColumnHeader(
											lockedColumn
													.getIdentifier());

							if (columnHeader != null) {
								newDefaultHeaderTableModel
										.addColumnHeader(columnHeader);
							}
						}

						final JColumnTableHeader newColumnTableHeader = new JColumnTableHeader(
								lockedTable, newDefaultHeaderTableModel);

						newColumnTableHeader.getHeaderComponent().setVisible(
								sourceColumnTableHeader.getHeaderComponent()
										.isVisible());

						multiTableHeader
								.addHeaderSection(newColumnTableHeader);
					}
				}
			}
		}

		// Every controller is shared with the locked table except the column chooser and
		// horizontal scroll bar controllers. The test compares exact classes, so subclasses of
		// those two are shared too.
		for (TableController tableController : sourceTable
				.getTableControllers()) {
			if (!ChooseColumnsTableController.class.equals(tableController
					.getClass())
					&& !HorizontalScrollBarTableController.class
							.equals(tableController.getClass())) {

				tableController.addControlledTable(lockedTable);
				lockedTable.addTableController(tableController);
			}
		}

		if (multiTableHeader != null) {
			lockedScrollPane.setColumnHeaderView(multiTableHeader
					.getHeaderComponent());
		}

		// The locked pane is added first, then the source pane, with a 2 px divider.
		splitPane = new JCustomSplitPane();
		splitPane.setContinuousLayout(true);
		splitPane.setShowGripper(true);
		splitPane.setDividerSize(2);
		splitPane.add(lockedScrollPane, "flexible");
		splitPane.add(sourceScrollPane, "flexible");

		splitPane.setDividerLocation(preferredWidth);

		tableContainer.add(splitPane);
		tableContainer.revalidate();

	}

	/**
	 * Maps stored column and order pairs onto model indices of the given table. Each column is
	 * found through the column model by identifier, then converted from view to model index.
	 * Source pairs come first, then old locked pairs, and any pair that throws is skipped. An
	 * empty list results when the column model is not editable.
	 */
	private List<? extends SortKey> rebuildSortKeys(JGarnelioTable table,
			List<DoubleTuple<TableColumn, SortOrder>> sourceSortedColumns,
			List<DoubleTuple<TableColumn, SortOrder>> oldLockedSortedColumns) {

		List<SortKey> sortKeys = new ArrayList<SortKey>();

		if (table.getColumnModel() instanceof EditableTableColumnModel) {
			EditableTableColumnModel columnModel = (EditableTableColumnModel) table
					.getColumnModel();

			if (sourceSortedColumns != null) {
				for (DoubleTuple<TableColumn, SortOrder> sourceSortedColumn : sourceSortedColumns) {
					try {
						int index = table
								.convertColumnIndexToModel(columnModel
										.getColumnIndex(sourceSortedColumn
												.getFirstValue().getIdentifier()));
						sortKeys.add(new SortKey(index, sourceSortedColumn
								.getSecondValue()));
					} catch (Exception e) {
					}
				}
			}

			if (oldLockedSortedColumns != null) {
				for (DoubleTuple<TableColumn, SortOrder> oldLockedSortedColumn : oldLockedSortedColumns) {
					try {
						int index = table
								.convertColumnIndexToModel(columnModel
										.getColumnIndex(oldLockedSortedColumn
												.getFirstValue().getIdentifier()));
						sortKeys.add(new SortKey(index, oldLockedSortedColumn
								.getSecondValue()));
					} catch (Exception e) {
					}
				}

				return sortKeys;
			}
		}
		return sortKeys;
	}

	/**
	 * Turns each sort key's column index into the `TableColumn` at that position in
	 * `getAllOrderedTableColumns`, so the key can later be mapped onto a different table. Returns
	 * an empty list when there is no sorter or the column model is not editable.
	 */
	private List<DoubleTuple<TableColumn, SortOrder>> getSortedColumns(
			JGarnelioTable table) {

		List<DoubleTuple<TableColumn, SortOrder>> sortedColumns = new ArrayList<DoubleTuple<TableColumn, SortOrder>>();

		if (table.getColumnModel() instanceof EditableTableColumnModel
				&& table.getRowSorter() != null) {
			EditableTableColumnModel columnModel = (EditableTableColumnModel) table
					.getColumnModel();

			for (SortKey sortKey : table.getRowSorter().getSortKeys()) {
				TableColumn column = columnModel
						.getAllOrderedTableColumns().get(sortKey.getColumn());

				sortedColumns.add(new DoubleTuple<TableColumn, SortOrder>(
						column, sortKey.getSortOrder()));
			}

			return sortedColumns;
		}

		return sortedColumns;
	}

	/**
	 * To obtain the current propertyData from the table.
	 * 
	 * @return {@link PropertyData}
	 */
	public PropertyData getLockedTablePropertyData() {
		// Returns null while nothing is locked. Otherwise the locked table's data is returned with
		// the divider position added under `splitDividerLocation`.
		if (lockedTable != null) {
			PropertyData propertyData = lockedTable.getPropertyData();

			propertyData.setInt("splitDividerLocation",
					splitPane.getDividerLocation(0));

			return propertyData;
		}

		return null;
	}

	/**
	 * To set the current propertyData from the table.
	 * 
	 * @param propertyData
	 */
	public void setLockedTablePropertyData(PropertyData propertyData) {
		// Has no effect while nothing is locked, so it must follow a `lockTable` call that created
		// a locked table. The divider is restored only when the key holds an int.
		if (lockedTable != null) {
			lockedTable.setPropertyData(propertyData);

			if (propertyData != null
					&& propertyData.isInt("splitDividerLocation")) {

				splitPane.setDividerLocation(0,
						propertyData.getInt("splitDividerLocation"));
			}
		}
	}

	/**
	 * Reads rows from the source model while keeping its own column set, which is filled from the
	 * locked columns in `lockTable`.
	 */
	private class LockedGarnelioTableModel extends GarnelioDataManagerTableModel {

		private final GarnelioDataManagerTableModel tableModel;

		/**
		 * Creates a locked table model on the data manager of the source table
		 * model, taking its rows from the source table model.
		 * 
		 * @param tableModel
		 */
		public LockedGarnelioTableModel(GarnelioDataManagerTableModel tableModel) {
			super(tableModel.getDataManager());

			this.tableModel = tableModel;
		}

		@Override
		public int getRowCount() {
			return tableModel.getRowCount();
		}

		@Override
		public GarnelioDataObject getObjectAt(int rowIndex) {
			return tableModel.getObjectAt(rowIndex);
		}
	}

	/**
	 * A columnModel which can unlock columns.
	 *
	 */
	public class LockedColumnModel extends EditableTableColumnModel {
		/**
		 * The source column Model.
		 */
		private final EditableTableColumnModel sourceColumnModel;

		/**
		 * Creates the column model for the locked table and links the source column model to perform the editify features correctly.
		 * 
		 * @param tableModel
		 * @param sourceColumnModel
		 */
		public LockedColumnModel(GarnelioTableModel tableModel,
				EditableTableColumnModel sourceColumnModel) {
			super(tableModel);

			this.sourceColumnModel = sourceColumnModel;
		}

		/**
		 * Adapted to the source editable column model.
		 * {@inheritDoc}
		 */
		@Override
		public void moveColumn(int columnIndex, int newIndex) {
			// Indices past the last column are clamped only to find the columns after the move.
			// For example, with 3 columns a `newIndex` of 5 becomes 2. The superclass still
			// receives the raw indices.
			int columnCount = getColumnCount() - 1;

			int localColumnIndex = Math.min(columnIndex, columnCount);
			int localNewIndex = Math.min(newIndex, columnCount);

			super.moveColumn(columnIndex, newIndex, false);

			if (localColumnIndex != localNewIndex) {
				// Keep the order of the locked columns in the selected column set in sync
				TableColumn movedColumn = getColumn(localNewIndex);
				TableColumn replacedColumn = getColumn(localColumnIndex < localNewIndex ? localNewIndex - 1 : localNewIndex + 1);

				if (sourceColumnModel.getSelectedColumnSet() != null) {
					int setIndex = sourceColumnModel.getSelectedColumnSet()
							.getLockedColumnDM()
							.getDataObjectKeyIndex(movedColumn);
					int setNewIndex = sourceColumnModel.getSelectedColumnSet()
							.getLockedColumnDM()
							.getDataObjectKeyIndex(replacedColumn);

					// Only a column that is in the locked set is repositioned there, taking the
					// displaced column's index in that set.
					if (setIndex != -1) {
						sourceColumnModel.getSelectedColumnSet().removeColumn(
								movedColumn);
						sourceColumnModel.getSelectedColumnSet().addColumn(
								movedColumn, true, setNewIndex);
					}
				}
			}
		}

		/**
		 * Unlocks a column and updates all source models and the table.
		 */
		public void unlockLockedColumn(TableColumn column) {
			// Unlocks the column, shows it in the source table, then rebuilds the split through
			// the source model's manager so the column leaves the locked half.
			sourceColumnModel.unlockColumn(column);

			sourceColumnModel.setColumnVisible(column, true, false);
			sourceColumnModel.getLockableTableManager().lockTable();
		}
	}

	/**
	 * A table that saves and restores its sort keys and column model state as property data.
	 */
	private class LockedTable extends JGarnelioTable implements Propertyable {
		@Override
		public PropertyData getPropertyData() {
			PropertyData propertyData = new PropertyData();

			if (getModel() instanceof AbstractGarnelioTableModel
					&& getRowSorter() != null) {
				// Keys are written as `columnId|ORDER`, comma separated, e.g.
				// `a|ASCENDING,b|DESCENDING`.
				StringBuilder sortedColumns = new StringBuilder();

				for (SortKey sortKey : getRowSorter().getSortKeys()) {
					if (sortedColumns.length() != 0) {
						sortedColumns.append(',');
					}

					sortedColumns.append(((AbstractGarnelioTableModel) getModel())
							.getColumnId(sortKey.getColumn()));

					sortedColumns.append('|');
					sortedColumns.append(sortKey.getSortOrder());
				}

				propertyData.setString("tableSortKeys",
						sortedColumns.toString());
			}

			if (getColumnModel() instanceof EditableTableColumnModel) {
				propertyData.setPropertyData("tableColumns",
						((EditableTableColumnModel) getColumnModel())
								.getPropertyData());
			}

			return propertyData;
		}

		@Override
		public void setPropertyData(PropertyData propertyData) {
			if (propertyData != null) {
				if (getModel() instanceof AbstractGarnelioTableModel) {
					String sortedColumns = propertyData
							.getString("tableSortKeys");

					if (sortedColumns != null) {
						// Entries without exactly one `|` are skipped. An unknown order name
						// throws `IllegalArgumentException` from `SortOrder.valueOf`, so all keys
						// are discarded and the sorter is left as it was.
						try {
							String[] values = sortedColumns.split(",");

							List<SortKey> sortKeys = new ArrayList<SortKey>();

							for (String value : values) {
								String[] sortComposition = value.split("\\|");

								if (sortComposition.length == 2) {
									int sortColumn = ((AbstractGarnelioTableModel) getModel())
											.findColumn(sortComposition[0]);

									SortOrder sortOrder = SortOrder
											.valueOf(sortComposition[1]);

									sortKeys.add(new SortKey(sortColumn,
											sortOrder));
								}
							}

							if (getRowSorter() != null) {
								getRowSorter().setSortKeys(sortKeys);
							}
						} catch (IllegalArgumentException e) {
							// Invalid sort keys are ignored.
						}
					}
				}

				if (getColumnModel() instanceof EditableTableColumnModel) {
					((EditableTableColumnModel) getColumnModel())
							.setPropertyData(propertyData
									.getPropertyData("tableColumns"));
				}
			}

			// Runs even when the property data is null.
			refreshTable();
		}
	}
}
