package garnelio.osgi.jexlib.common.swing.table.header.generic;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * {@link GarnelioTableHeader} implementation swapping to column headers. This can
 * be used to have a header for each column.
 * 
 */
public class JColumnTableHeader implements GarnelioTableHeader
{
	/**
	 * The height of the table header if and only if a column has no header
	 * component defined.
	 */
	private static final int EMPTY_TABLEHEADER_HEIGHT = 22;

	/**
	 * The table whose columns get a header each; its column model is followed through
	 * "columnModel" changes.
	 */
	private final JTable table;

	private final LocalTableColumnListener tableColumnModelListener;

	private final LocalColumnModelListener columnModelListener;

	private final LocalColumnListener columnListener;

	private final HeaderTableModel headerModel;

	private final JPanel globalContainer;

	private final JPanel headerContainer;

	/**
	 * Constructs a new {@link JColumnTableHeader} for a specified JTable and a
	 * {@link HeaderTableModel} describing the oder and form of the headers for
	 * each column.
	 * 
	 * @param table
	 *            The {@link JTable} for which to create this
	 *            {@link GarnelioTableHeader}.
	 * @param headerModel
	 */
	public JColumnTableHeader(final JTable table,
			final HeaderTableModel headerModel)
	{
		this.table = table;

		tableColumnModelListener = new LocalTableColumnListener();
		columnModelListener = new LocalColumnModelListener();
		columnListener = new LocalColumnListener();

		this.headerModel = headerModel;

		// Only a DefaultHeaderTableModel exposes an observable, so with any other model the
		// headers are never rebuilt after construction.
		if (headerModel instanceof DefaultHeaderTableModel<?>)
		{
			@SuppressWarnings("unchecked")
			final DefaultHeaderTableModel<?> defaultHeaderTableModel = (DefaultHeaderTableModel<?>) headerModel;
			defaultHeaderTableModel.getObservable().addObserver(new Observer()
			{
				@Override
				public void update(final Observable o, final Object arg)
				{
					// Any change in the header model rebuilds every header component from scratch.
					updateColumnHeader();
				}
			});
		}

		// Both panels must exist before initComponents, which lays them out and fills
		// headerContainer.
		globalContainer = new JPanel();
		headerContainer = new JPanel();

		initComponents();
	}

	private final void initComponents()
	{
		// Left-aligned FlowLayout with zero gaps keeps headerContainer at its preferred width, so
		// header widths follow column widths instead of stretching.
		globalContainer.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		globalContainer.add(headerContainer);

		// Components are added in column order, so child index n of headerContainer is the header
		// for view column n; every listener below relies on this.
		headerContainer.setLayout(new GridBagLayout());

		// Catches the table swapping its column model, so listeners and headers can move to the
		// new one.
		table.addPropertyChangeListener("columnModel", tableColumnModelListener);
		installTableHeaderListener(table.getColumnModel());

		for (int columnIndex = 0; columnIndex < table.getColumnModel()
				.getColumnCount(); ++columnIndex)
		{
			final TableColumn tableColumn = table.getColumnModel().getColumn(
					columnIndex);
			// Builds the initial headers; later column changes arrive through columnModelListener.
			addColumnHeader(columnIndex, tableColumn);
		}
	}

	/**
	 * Installs a TableHeaderListener on the specified TableColumnModel.
	 * 
	 * @param columnModel
	 */
	private void installTableHeaderListener(
			final TableColumnModel columnModel)
	{
		columnModel.addColumnModelListener(columnModelListener);
	}

	/**
	 * Executes the opposite of
	 * {@link JColumnTableHeader#installTableHeaderListener(TableColumnModel)}.
	 * 
	 * @param columnModel
	 */
	private void removeTableHeaderListener(
			final TableColumnModel columnModel)
	{
		columnModel.removeColumnModelListener(columnModelListener);
	}

	/**
	 * Adds a column header to this {@link JColumnTableHeader}
	 * 
	 * @param index
	 * @param tableColumn
	 */
	private void addColumnHeader(final int index,
			final TableColumn tableColumn)
	{
		// Each call attaches the width listener again, so callers re-adding an existing column
		// must detach it first.
		tableColumn.addPropertyChangeListener(columnListener);

		final ColumnHeader columnHeader = headerModel
				.getColumnHeader(tableColumn);
		final Component headerComponent;
		if (columnHeader != null)
		{
			headerComponent = columnHeader.getHeaderComponent();
			setHeaderComponentWidth(headerComponent, tableColumn.getWidth());
		} else
		{
			// A column with no header still gets a transparent placeholder of the column's width
			// and 22 pixels high, so later headers stay aligned with their columns.
			headerComponent = new JLabel();
			headerComponent.setPreferredSize(new Dimension(tableColumn
					.getWidth(), EMPTY_TABLEHEADER_HEIGHT));
			((JLabel) headerComponent).setOpaque(false);
		}
		// Inserting at the column index keeps container order equal to column order.
		headerContainer.add(headerComponent, index);
	}

	/**
	 * Removes the columnHeader at the specified index in this
	 * {@link JColumnTableHeader} object.
	 * 
	 * @param index
	 */
	private void removeColumnHeader(final int index)
	{
		headerContainer.remove(index);
		headerContainer.revalidate();
	}

	/**
	 * Removes and sets the current headers with the content of
	 * {@link HeaderTableModel#getColumnHeader(TableColumn)} with the Column of
	 * the corresponding index.
	 */
	private void updateColumnHeader()
	{
		// Full rebuild: drop every component, then re-add one per current column.
		headerContainer.removeAll();
		final TableColumnModel columnModel = table.getColumnModel();
		final int columnModelSize = columnModel.getColumnCount();
		for (int columnIndex = 0; columnIndex < columnModelSize; ++columnIndex)
		{
			final TableColumn tableColumn = columnModel.getColumn(columnIndex);
			// Detached first because addColumnHeader attaches it again; PropertyChangeSupport
			// would otherwise keep duplicate listeners.
			tableColumn.removePropertyChangeListener(columnListener);
			addColumnHeader(columnIndex, tableColumn);
		}
	}

	/**
	 * This propertyListener detects when the {@link TableColumnModel} used from
	 * the {@link JTable} changes.
	 * 
	 */
	private class LocalTableColumnListener implements PropertyChangeListener
	{
		@Override
		public void propertyChange(final PropertyChangeEvent evt)
		{
			if ("columnModel".equals(evt.getPropertyName()))
			{
				if (evt.getOldValue() != null)
				{
					/*
					 * Removes the header components one by one, always taking
					 * the first one, once per column of the old model.
					 */
					final TableColumnModel oldColumnModel = (TableColumnModel) evt
							.getOldValue();
					removeTableHeaderListener(oldColumnModel);
					int columnModelSize = oldColumnModel.getColumnCount();
					while (columnModelSize-- > 0)
					{
						headerContainer.getComponent(0);
						oldColumnModel.getColumn(0).removePropertyChangeListener(columnListener);

						removeColumnHeader(0);
					}
				}

				if (evt.getNewValue() != null)
				{
					final TableColumnModel newColumnModel = (TableColumnModel) evt
							.getNewValue();
					// Listener goes on the new model before its headers are built, so later
					// additions and moves are seen.
					installTableHeaderListener(newColumnModel);
					final int columnModelSize = newColumnModel.getColumnCount();
					for (int columnIndex = 0; columnIndex < columnModelSize; columnIndex++)
					{
						final TableColumn tableColumn = newColumnModel
								.getColumn(columnIndex);
						addColumnHeader(columnIndex, tableColumn);
					}
				}
			}
		}
	}

	/**
	 * This listener listens to changes on the {@link TableColumnModel} of the
	 * table
	 *
	 * 
	 */
	private class LocalColumnModelListener implements TableColumnModelListener
	{
		@Override
		public void columnAdded(final TableColumnModelEvent e)
		{
			// getToIndex is the position the new column now holds in the model.
			final TableColumn tableColumn = ((TableColumnModel) e.getSource())
					.getColumn(e.getToIndex());
			addColumnHeader(e.getToIndex(), tableColumn);
		}

		@Override
		public void columnMarginChanged(final ChangeEvent e)
		{
			// A margin change only needs a new layout; no component is added or removed.
			headerContainer.revalidate();
		}

		@Override
		public void columnMoved(final TableColumnModelEvent e)
		{
			// The model has already moved the column, so it is read at its new index while the old
			// slot is cleared by its former index.
			final TableColumn tableColumn = ((TableColumnModel) e.getSource())
					.getColumn(e.getToIndex());
			removeColumnHeader(e.getFromIndex());
			tableColumn.removePropertyChangeListener(columnListener);
			addColumnHeader(e.getToIndex(), tableColumn);
		}

		@Override
		public void columnRemoved(final TableColumnModelEvent e)
		{
			// getFromIndex is the position the column held before removal, matching the container
			// index.
			removeColumnHeader(e.getFromIndex());
		}

		@Override
		public void columnSelectionChanged(final ListSelectionEvent e)
		{
		}
	}

	/**
	 * Fixes preferred, minimum and maximum width to the same value and keeps each height, so
	 * GridBagLayout cannot resize a header away from its column width.
	 */
	private void setHeaderComponentWidth(final Component headerComponent,
			final int width)
	{
		headerComponent.setPreferredSize(new Dimension(width, headerComponent
				.getPreferredSize().height));
		headerComponent.setMinimumSize(new Dimension(width, headerComponent
				.getMinimumSize().height));
		headerComponent.setMaximumSize(new Dimension(width, headerComponent
				.getMaximumSize().height));

		headerContainer.revalidate();
	}

	/**
	 * Listens to width changes of the {@link TableColumn}s of the
	 * {@link JTable} and updates the width of the corresponding header
	 * component.
	 * 
	 */
	private class LocalColumnListener implements PropertyChangeListener
	{
		/**
		 * Columns no longer part of the table's column model get this listener
		 * removed.
		 */
		@Override
		public void propertyChange(final PropertyChangeEvent evt)
		{
			// Only width changes matter; other column properties are ignored.
			if ("width".equals(evt.getPropertyName()))
			{
				final Object newValue = evt.getNewValue();
				if (newValue instanceof Integer)
				{
					final Integer width = (Integer) newValue;
					final TableColumn column = (TableColumn) evt.getSource();
					try
					{
						// getColumnIndex throws IllegalArgumentException when the identifier is
						// not in the current model.
						final int columnIndex = table.getColumnModel()
								.getColumnIndex(column.getIdentifier());
						// The bounds check skips the update when the container holds fewer headers
						// than the model has columns.
						if (columnIndex >= 0
								&& columnIndex < headerContainer
										.getComponentCount())
						{
							final Component headerComponent = headerContainer
									.getComponent(columnIndex);
							setHeaderComponentWidth(headerComponent, width);
						}
					} catch (final IllegalArgumentException e)
					{
						// The column left the table's model, so it stops being tracked.
						column.removePropertyChangeListener(this);
					}
				}
			}
		}
	}

	public HeaderTableModel getHeaderModel()
	{
		return headerModel;
	}

	@Override
	public Component getHeaderComponent()
	{
		return globalContainer;
	}
}
