package garnelio.osgi.jexlib.common.swing.table.decorator;

import garnelio.osgi.jexlib.common.swing.table.JGarnelioTable;
import garnelio.osgi.jexlib.common.swing.table.column.GarnelioTableColumn;
import garnelio.osgi.jexlib.common.swing.table.model.AbstractGarnelioTableModel;
import garnelio.osgi.jexlib.common.swing.table.model.GarnelioTableModelEvent;
import garnelio.osgi.jexlib.common.swing.table.renderer.MetaTableCellRenderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * A cell that has modified is highlighted for some time until the delay expire to normal background.
 */
public final class BlinkingCellDecorator implements GarnelioTableCellDecorator {
	private static final long serialVersionUID = 1L;

	private class BlinkingEndTask extends TimerTask {
		private final JTable table;
		private final int column;
		private int row;

		/**
		 * @param table
		 *            the table for which to blink
		 * @param column
		 *            the column to blink
		 */
		private BlinkingEndTask(final JTable table, final int column, final int row) {
			super();
			this.table = table;
			this.column = column;
			this.row = row;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.util.TimerTask#cancel()
		 */
		@Override
		public boolean cancel() {
			// Removing the entry before clearing row keeps the map in step; row = -1 then makes a
			// pending run do nothing.
			rowTimerTasks.remove(Integer.valueOf(row));
			row = -1;
			return super.cancel();
		}

		/*
		 * (non-Javadoc)
		 * @see java.util.TimerTask#run()
		 */
		@Override
		public void run() {
			if (!EventQueue.isDispatchThread()) {
				// Timer callbacks run on the timer thread; the task re-posts itself so map access
				// and repainting happen on the event dispatch thread.
				EventQueue.invokeLater(this);
			} else {
				runInEventDispatchThread();
			}
		}

		public void runInEventDispatchThread() {
			if (row >= 0) {
				rowTimerTasks.remove(Integer.valueOf(row));
				repaintCell(table, row, column);
			}
		}

		public void shiftRow(int delta) {
			// The task is re-keyed under its shifted row so the map keeps following the same model
			// row after inserts or deletes.
			final TimerTask timer = rowTimerTasks.remove(row);
			row += delta;
			rowTimerTasks.put(row, timer);
		}
	}

	private Color blinkingBackground;
	private Color blinkingForeground;
	private int blinkingDelay;
	private boolean blinking = true;
	/**
	 * Keys are model row indexes; an entry means the row is still inside its blink period.
	 */
	private final Map<Integer, TimerTask> rowTimerTasks = new HashMap<>();

	/**
	 * A single daemon timer is shared by all instances and does not keep the JVM alive.
	 */
	private static final Timer TIMER = new Timer(true);

	/**
	 * Creates a new blinking decorator for the specified column, and adds the corresponding {@link javax.swing.event.TableModelListener}.
	 * 
	 * @param updatedTable
	 *            the table for which to make cell blink when updated
	 * @param updatedModelColumnIndex
	 *            the table column to listen for changes
	 */
	public BlinkingCellDecorator(final JTable updatedTable, final int updatedModelColumnIndex) {
		this(updatedTable, updatedModelColumnIndex, true);
	}

	/**
	 * Creates a new blinking decorator for the specified column.
	 * 
	 * @param updatedTable
	 *            the table for which to make cell blink when updated
	 * @param updatedModelColumnIndex
	 *            the table column to listen for changes
	 * @param blinkOnModelChange
	 *            <code>true</code> to automatically adds a {@link javax.swing.event.TableModelListener} to the given table model
	 */
	public BlinkingCellDecorator(final JTable updatedTable, final int updatedModelColumnIndex, final boolean blinkOnModelChange) {
		super();

		// initialize from UIManager
		setBlinkingBackground(UIManager.getColor("Table.blinkingBackground"));
		setBlinkingForeground(UIManager.getColor("Table.blinkingForeground"));
		// Missing UIManager values fall back to black background, white foreground and a 400 ms
		// delay through the setters.
		setBlinkingDelay(UIManager.getInt("Table.blinkingDelay"));

		// add the update listener
		if (blinkOnModelChange) {
			addUpdatedTableColumn(updatedTable, updatedModelColumnIndex);
		}
	}

	/**
	 * Sets the background color for blinking cells.
	 * 
	 * @param background
	 *            the background color for blinking cells
	 */
	public void setBlinkingBackground(Color background) {
		if (background != null) {
			this.blinkingBackground = background;
		} else {
			this.blinkingBackground = Color.BLACK;
		}
	}

	/**
	 * Sets the foreground color for blinking cells.
	 * 
	 * @param foreground
	 *            the foreground color for blinking cells
	 */
	public void setBlinkingForeground(Color foreground) {
		if (foreground != null) {
			this.blinkingForeground = foreground;
		} else {
			this.blinkingForeground = Color.WHITE;
		}
	}

	/**
	 * Sets the delay during which a modified cell will blink.
	 * 
	 * @param delay
	 *            the delay during which a modified cell will blink
	 */
	public void setBlinkingDelay(int delay) {
		// Zero or negative delays become 400 ms.
		if (delay > 0) {
			this.blinkingDelay = delay;
		} else {
			this.blinkingDelay = 400;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see garnelio.osgi.jexlib.common.swing.table.decorator.GarnelioTableCellDecorator#decorate(java.awt.Component, javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	@Override
	public Component decorate(Component component, JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		if (blinking) {
			// The map is keyed by model row, so the view row is converted before the lookup.
			if (rowTimerTasks.containsKey(table.convertRowIndexToModel(row))) {
				component.setBackground(blinkingBackground);
				component.setForeground(blinkingForeground);
			}
		}
		return component;
	}

	/**
	 * Returns <code>true</code> if this decorator is currently making cells blink.
	 * 
	 * @return <code>true</code> if this decorator is currently making cells blink
	 * @see #setBlinking(boolean)
	 */
	public boolean isBlinking() {
		return blinking;
	}

	/**
	 * Makes the <i>updatedModelColumnIndex</i> cell blink during a certain amount of time.
	 * 
	 * @param table
	 *            the table for which to blink
	 * @param row
	 *            the row coordinate of the cell to blink
	 * @param column
	 *            the column coordinate of the cell to blink
	 */
	public void makeCellBlink(JTable table, int row, int column) {
		boolean rowAlreadyBlinking;
		TimerTask rowTimerTask = rowTimerTasks.get(row);
		rowAlreadyBlinking = (rowTimerTask != null);
		if (rowAlreadyBlinking) {
			// cancel() removes the old entry, and the new task replaces it, so a new update
			// restarts the full delay.
			rowTimerTask.cancel(); // ==>> removes itself from rowTimerTasks
		}
		rowTimerTask = new BlinkingEndTask(table, column, row);
		rowTimerTasks.put(row, rowTimerTask);
		TIMER.schedule(rowTimerTask, blinkingDelay);
		// A row already blinking is already painted in blink colors, so only a newly blinking row
		// needs an immediate repaint.
		if (!rowAlreadyBlinking) {
			repaintCell(table, row, column);
		}
	}

	/**
	 * Repaints the given cell.
	 * 
	 * @param row
	 *            the row of the cell to repaint, given in <b>model coordinates</b>
	 * @param column
	 *            the column of the cell to repaint, given in <b>model coordinates</b>
	 */
	private void repaintCell(JTable updatedTable, int row, int column) {
		if (updatedTable.isDisplayable()) {
			// A model change arriving between conversion and painting can make indexes stale; the
			// exception is ignored.
			try {
				final int viewColumnIndex = updatedTable.convertColumnIndexToView(column);
				// -1 means the column or row is hidden or filtered out, so there is nothing to
				// repaint.
				if (viewColumnIndex != -1) {
					final int viewRowIndex = updatedTable.convertRowIndexToView(row);
					if (viewRowIndex != -1) {
						if (updatedTable instanceof JGarnelioTable) {
							((JGarnelioTable) updatedTable).queuePaintImmediately(updatedTable.getCellRect(viewRowIndex, viewColumnIndex, true));
						} else {
							updatedTable.repaint(updatedTable.getCellRect(viewRowIndex, viewColumnIndex, true));
						}
					}
				}
			} catch (IndexOutOfBoundsException ioobe) {
				// it is possible (rarely) than a asynchronous model change event comes,
				// if so just ignore it
			}
		}
	}

	public void setBlinking(boolean blinking) {
		this.blinking = blinking;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see garnelio.osgi.jexlib.common.swing.table.decorator.GarnelioTableCellDecorator#getDecoratorType()
	 */
	@Override
	public DecoratorType getDecoratorType() {
		return DecoratorType.BLINKING;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see garnelio.osgi.jexlib.common.swing.table.decorator.GarnelioTableCellDecorator#useForEditing()
	 */
	@Override
	public boolean useForEditing() {
		return false;
	}

	/**
	 * util methods to set true / false blinking for the given table cell renderer
	 * 
	 * @param cellRenderer
	 *            the table cell renderer to make blink (if it has a {@link BlinkingCellDecorator})
	 * @param blinking
	 *            true if the cells handled by this renderer must be set as blinking
	 */
	public static void setBlinking(TableCellRenderer cellRenderer, boolean blinking) {
		if (cellRenderer instanceof MetaTableCellRenderer) {
			final Collection<GarnelioTableCellDecorator> decorators = ((MetaTableCellRenderer) cellRenderer).getDecorators(BlinkingCellDecorator.class);
			for (final GarnelioTableCellDecorator decorator : decorators) {
				final BlinkingCellDecorator blinker = (BlinkingCellDecorator) decorator;
				if (blinker != null) {
					blinker.setBlinking(blinking);
				}
			}
		}
	}

	/**
	 * util methods to set true / false blinking on the column renderer
	 * 
	 * @param column
	 *            the column that may have the cell renderer blinking
	 * @param blinking
	 *            true if the the column must be set as blinking
	 */
	public static void setBlinking(TableColumn column, boolean blinking) {
		TableCellRenderer cellRenderer = column.getCellRenderer();
		BlinkingCellDecorator.setBlinking(cellRenderer, blinking);
	}

	/**
	 * util methods set blinking (or not) all the table columns cell renderer
	 * 
	 * @param tableModel
	 *            the table model where cells must be set blinking
	 * @param blinking
	 *            true if the cell must be set blinking, fasle to remove blinking from cells
	 */
	public static void setBlinking(AbstractGarnelioTableModel tableModel, boolean blinking) {
		for (int columnIndex = 0; columnIndex < tableModel.getColumnCount(); columnIndex++) {
			final GarnelioTableColumn garnelioColumn = tableModel.getColumn(columnIndex);
			if (garnelioColumn instanceof TableColumn) {
				BlinkingCellDecorator.setBlinking((TableColumn) garnelioColumn, blinking);
			}
		}
	}
	/**
	 * util methods set blinking (or not) all the table columns cell renderer
	 * @param table the table where cells must be set blinking
	 * @param blinking true if the cell must be set blinking, fasle to remove blinking from cells
	 */
	public static void setBlinking(JTable table, boolean blinking) {
		final Enumeration<TableColumn> columns = table.getColumnModel().getColumns();
		while (columns.hasMoreElements()) {
			BlinkingCellDecorator.setBlinking(columns.nextElement(), blinking);
		}
	}
	
	public void addUpdatedTableColumn(final JTable updatedTable, final int updatedModelColumnIndex) {
		updatedTable.getModel().addTableModelListener(new TableModelListener() {
			@Override
			public void tableChanged(TableModelEvent e) {
				// performances optimization:
				// ignore invisible cells for model changes thanks to GarnelioTableModelEvent
				if (isBlinking() && (e instanceof GarnelioTableModelEvent) && !((GarnelioTableModelEvent) e).isVisible(updatedTable)) {
					return;
				}
				if (e.getType() == TableModelEvent.UPDATE) {
					final int column = e.getColumn();
					// blink on a whole-row update of a bounded row range, or on an update of the watched column
					if ((column == -1 && e.getLastRow() != Integer.MAX_VALUE) || column == updatedModelColumnIndex) {
						final TableModel tableModel = updatedTable.getModel();
						int lastRow = e.getLastRow();
						// The last row is clamped to the row count, and each row is rechecked
						// against the count, because the model may already be smaller than the
						// event says.
						if (lastRow > tableModel.getRowCount()) {
							// this case happens with asynchronous table model updates
							lastRow = tableModel.getRowCount();
						}
						for (int row = e.getFirstRow(); row <= lastRow; row++) {
							// test for concurrence issues
							if ((row >= 0) && (row < tableModel.getRowCount())) {
								makeCellBlink(updatedTable, row, updatedModelColumnIndex);
							}
						}
					}
				} else if (e.getType() == TableModelEvent.INSERT) {
					// Example: rows 3 to 4 inserted gives 2; tasks at rows 3 and above move 2 rows
					// down.
					final int addedRowCount = e.getLastRow() - e.getFirstRow() + 1;
					// The loop runs from the highest row downwards so a shifted task never
					// overwrites one not moved yet.
					for (int row = updatedTable.getRowCount() - addedRowCount, firstRow = e.getFirstRow(); row >= firstRow; row--) {
						BlinkingEndTask rowTimerTask = (BlinkingEndTask) rowTimerTasks.get(row);
						if (rowTimerTask != null) {
							rowTimerTask.shiftRow(addedRowCount);
						}
					}
				} else if (e.getType() == TableModelEvent.DELETE) {
					for (int row = e.getFirstRow(), lastRow = e.getLastRow(); row <= lastRow; row++) {
						if (row >= 0) {
							TimerTask rowTimerTask = rowTimerTasks.get(Integer.valueOf(row));
							if (rowTimerTask != null) {
								// Blinks on deleted rows are cancelled, and cancel() also drops
								// them from the map.
								rowTimerTask.cancel();
							}
						}
					}
					final int deletedRowCount = e.getLastRow() - e.getFirstRow() + 1;
					// Tasks after the deleted range move up by the deleted count so they follow
					// their rows.
					for (int row = e.getLastRow(), lastRow = updatedTable.getRowCount() + deletedRowCount; row < lastRow; row++) {
						BlinkingEndTask rowTimerTask = (BlinkingEndTask) rowTimerTasks.get(Integer.valueOf(row));
						if (rowTimerTask != null) {
							rowTimerTask.shiftRow(-deletedRowCount);
						}
					}
				}
			}
		});
	}

}
