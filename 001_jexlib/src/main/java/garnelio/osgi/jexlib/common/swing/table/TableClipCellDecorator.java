package garnelio.osgi.jexlib.common.swing.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;
import javax.swing.border.AbstractBorder;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * <p>
 * This decorator intercepts mouse movements over a table.<br>
 * If the mouse is moved over a clipped cell contents,<br>
 * a popup is displayed above the cell with the full contents.
 * </p>
 * <p>
 * It is set to allow clicks on it, forwarding to the underlying table.
 * </p>
 */
public class TableClipCellDecorator {
	protected final JTable table;
	protected Popup clipPopup;
	protected final PopupComponent popupComp = new PopupComponent();
	protected final ClipHandler ch = new ClipHandler();

	protected PropertyChangeListener tablePropertiesListener = new TablePropertiesListener();

	protected int popRow = -1;
	protected int popColumn = -1;

	/** Max number of updated rows checked one by one before revalidating the popup. */
	protected static final int MAX_LIMIT_CHECK = 5;

	/**
	 * No listeners are attached here, so the decorator reacts only after installListeners is
	 * called.
	 */
	public TableClipCellDecorator(final JTable aTable) {
		table = aTable;
		popupComp.addMouseListener(new PopupMouseListener());
		popupComp.setBorder(new ShadowedBorder());
	}

	public void installListeners() {
		table.addMouseListener(ch);
		table.addMouseMotionListener(ch);

		// A selection model or table model that is absent is skipped, since there is nothing to
		// listen to.
		if (null != table.getSelectionModel())
			table.getSelectionModel().addListSelectionListener(ch);

		if (null != table.getModel())
			table.getModel().addTableModelListener(ch);

		table.addPropertyChangeListener(tablePropertiesListener);
		table.addAncestorListener(ch);
		table.addFocusListener(ch);
	}

	public void uninstallListeners() {
		table.removeMouseListener(ch);
		table.removeMouseMotionListener(ch);

		if (null != table.getSelectionModel())
			table.getSelectionModel().removeListSelectionListener(ch);

		if (null != table.getModel())
			table.getModel().removeTableModelListener(ch);

		table.removePropertyChangeListener(tablePropertiesListener);
		table.removeAncestorListener(ch);
		table.removeFocusListener(ch);
	}

	/**
	 * <p>
	 * Hides the popup
	 * </p>
	 */
	protected void hidePopup() {
		if (null != clipPopup) {
			clipPopup.hide();
			// The indexes are reset only when a popup exists, and -1 means no popup is displayed.
			popRow = -1;
			popColumn = -1;
		}
	}

	/**
	 * Listener for popup clicks.<br>
	 * Controls popup hiding and redirects clicks to the underlying table.
	 */
	public class PopupMouseListener extends MouseInputAdapter {
		@Override
		public void mouseExited(final MouseEvent mouseEvent) {
			// Hide the popup on mouse exited whenever
			// the mouse exits the underlying table area
			Point p = mouseEvent.getPoint();
			p = javax.swing.SwingUtilities.convertPoint(popupComp, p, table);

			// Leaving the popup into the table area keeps the popup, because the table's own
			// motion handling then decides whether to replace or hide it.
			if (!table.getVisibleRect().contains(p))
				hidePopup();
		}

		@Override
		public void mouseDragged(final MouseEvent e) {
			forwardMouseEvent(e);
		}

		@Override
		public void mouseEntered(final MouseEvent e) {
			forwardMouseEvent(e);
		}

		@Override
		public void mouseMoved(final MouseEvent e) {
			forwardMouseEvent(e);
		}

		@Override
		public void mouseWheelMoved(final MouseWheelEvent e) {
			forwardMouseEvent(e);
		}

		@Override
		public void mousePressed(final MouseEvent e) {
			forwardMouseEvent(e);
		}

		@Override
		public void mouseReleased(final MouseEvent e) {
			forwardMouseEvent(e);
		}

		@Override
		public void mouseClicked(final MouseEvent e) {
			forwardMouseEvent(e);
		}

		private void forwardMouseEvent(final MouseEvent e) {
			// translate a mouse event on the popup to the underlying table
			final Point p = javax.swing.SwingUtilities.convertPoint(popupComp,
					e.getPoint(), table);
			// The event is rebuilt with the table as its source and table-relative coordinates.
			// This lets the table's own listeners handle selection, dragging and clicks made on
			// the popup.
			final MouseEvent evt = new MouseEvent(table, e.getID(),
					e.getWhen(), e.getModifiers(), p.x, p.y, e.getClickCount(),
					e.isPopupTrigger());
			table.dispatchEvent(evt);
		}
	}

	/**
	 * Monitors table properties changes, such as models.
	 */
	public class TablePropertiesListener implements PropertyChangeListener {
		/**
		 * Intercepted events include: model changed and selection model
		 * changed.
		 */
		@Override
		public void propertyChange(final PropertyChangeEvent e) {
			// reattach listener to new model
			if ("model".equals(e.getPropertyName())) {
				// A "model" property change carries TableModel values, and each may be null when a
				// model is set or cleared.
				if ((e.getOldValue()) != null)
					((TableModel) e.getOldValue())
							.removeTableModelListener(ch);

				if ((e.getNewValue()) != null)
					((TableModel) e.getNewValue()).addTableModelListener(ch);
			}

			// reattach listener to new selection model
			if ("selectionModel".equals(e.getPropertyName())) {
				if ((e.getOldValue()) != null)
					((ListSelectionModel) e.getOldValue())
							.removeListSelectionListener(ch);

				if ((e.getNewValue()) != null)
					((ListSelectionModel) e.getNewValue())
							.addListSelectionListener(ch);
			}

		}
	}

	/**
	 * <p>
	 * Handle mouse motion events over the table to detect whether the pointer
	 * is above a clipped cell.
	 * </p>
	 * <p>
	 * Listen to changes in list selection model in order to alter the paint mode
	 * of the popup when the cell is programmatically selected.<br>
	 * Listen to changes in the table model, refreshing the popup depending on
	 * the event type.
	 * </p>
	 */
	public class ClipHandler extends MouseAdapter implements AncestorListener,
			ListSelectionListener, FocusListener, TableModelListener {
		@Override
		public void mouseMoved(final MouseEvent e) {
			// get current table row and column
			final Point point = e.getPoint();
			final int rowTable = table.rowAtPoint(point);
			final int columnTable = table.columnAtPoint(point);

			// hide popup if not above a cell
			final Rectangle cellBounds = table.getCellRect(rowTable,
					columnTable, false);
			// Outside the rows or columns, rowAtPoint and columnAtPoint return -1 and the cell
			// rect does not contain the point, so the pointer over empty table area hides the
			// popup.
			if (!cellBounds.contains(point)) {
				hidePopup();
				return;
			}

			// if popup is already painted above this cell, exit silently
			if (popRow == rowTable && popColumn == columnTable)
				return;

			// The popup is hidden before the visibility checks, so moving to a partly hidden cell
			// never leaves the previous cell's popup showing.
			hidePopup();

			// popup is outside visible area, exit
			if (cellBounds.y + cellBounds.height > table.getVisibleRect().y
					+ table.getVisibleRect().height)
				return;

			// popup is outside visible area, exit
			if (cellBounds.y < table.getVisibleRect().y)
				return;

			// get table cell renderer and component
			final TableCellRenderer cellRenderer = table.getCellRenderer(
					rowTable, columnTable);
			final Object object = table.getValueAt(rowTable, columnTable);

			// The anchor indexes of the row and column selection models serve as the focused cell.
			// This matches how the table passes hasFocus to its renderers.
			final int rowFocused = table.getSelectionModel()
					.getAnchorSelectionIndex();
			final int colFocused = table.getColumnModel().getSelectionModel()
					.getAnchorSelectionIndex();
			final boolean focusedCell = (rowTable == rowFocused)
					&& (columnTable == colFocused);
			final boolean selectedCell = table.isCellSelected(rowTable,
					columnTable);

			final Component component = cellRenderer
					.getTableCellRendererComponent(table, object, selectedCell,
							focusedCell, rowTable, columnTable);
			final Dimension dim = component.getPreferredSize();

			// clipped cell
			if (dim.getWidth() > cellBounds.getWidth()) {
				// create and show popup
				final int clipWidth = (int) dim.getWidth();
				// The popup factory takes screen coordinates, so the cell origin is converted from
				// table space.
				final Point popPoint = new Point(cellBounds.x, cellBounds.y);
				SwingUtilities.convertPointToScreen(popPoint, table);

				// set popupComp with preparation details and get size
				popupComp.setPaintDetails(cellRenderer, rowTable, columnTable,
						dim, selectedCell, focusedCell);
				final Insets insets = popupComp.getInsets();
				// The popup is widened by only the right inset but heightened by both top and
				// bottom insets. With the ShadowedBorder insets (0, 0, 3, 3), a 120x16 renderer
				// becomes 123x19, leaving room for the shadow on the right and bottom edges.
				popupComp.setPreferredSize(new Dimension(clipWidth
						+ insets.right, dim.height + insets.top + insets.bottom));

				// create popup Popup
				clipPopup = PopupFactory.getSharedInstance().getPopup(table,
						popupComp, popPoint.x,
						popPoint.y - insets.top);

				// show the popup above the cell
				clipPopup.show();

				// These values are recorded only when a popup is shown, so a fully visible cell
				// keeps popRow at -1.
				popRow = rowTable;
				popColumn = columnTable;
			}
		}

		@Override
		public void ancestorAdded(final AncestorEvent e) {
		}

		@Override
		public void ancestorRemoved(final AncestorEvent e) {
		}

		@Override
		public void ancestorMoved(final AncestorEvent e) {
			// The popup is placed in screen coordinates, so it would stay behind when the table or
			// its window moves.
			hidePopup();
		}

		@Override
		public void focusGained(final FocusEvent e) {
			// The renderer output can depend on focus and selection state, so the popup is
			// repainted to match the cell.
			if (popRow > -1 && popColumn > -1 && null != popupComp)
				popupComp.repaint();
		}

		@Override
		public void focusLost(final FocusEvent e) {
			if (popRow > -1 && popColumn > -1 && null != popupComp)
				popupComp.repaint();
		}

		@Override
		public void valueChanged(final ListSelectionEvent e) {

			// A selection change touching indexes other than popRow hides the popup. Otherwise the
			// popup is repainted to reflect the new state.
			if (e.getFirstIndex() < popRow || e.getLastIndex() > popRow)
				hidePopup();
			else {
				if (popRow > -1 && popColumn > -1 && null != popupComp)
					popupComp.repaint();
			}
		}

		private void revalidatePopup() {
			final Window window = SwingUtilities
					.getWindowAncestor(popupComp);
			// The window is null when the popup is not shown. Rows or columns may have been
			// removed since the popup opened, so stale indexes hide the popup before getCellRect
			// or getValueAt use them.
			if (null == window || popRow < 0 || popColumn < 0)
				return;
			if (popRow >= table.getRowCount()
					|| popColumn >= table.getColumnCount()) {
				hidePopup();
				return;
			}

			// get current cell details
			final Rectangle cellBounds = table.getCellRect(popRow, popColumn,
					false);
			final TableCellRenderer cellRenderer = table.getCellRenderer(popRow,
					popColumn);
			final Object object = table.getValueAt(popRow, popColumn);

			final int rowFocused = table.getSelectionModel()
					.getAnchorSelectionIndex();
			final int colFocused = table.getColumnModel().getSelectionModel()
					.getAnchorSelectionIndex();
			final boolean focusedCell = (popRow == rowFocused)
					&& (popColumn == colFocused);
			final boolean selectedCell = table.isCellSelected(popRow, popColumn);

			final Component component = cellRenderer
					.getTableCellRendererComponent(table, object, selectedCell,
							focusedCell, popRow, popColumn);
			final Dimension dim = component.getPreferredSize();

			// clipped cell
			if (dim.getWidth() > cellBounds.getWidth()) {
				final int clipWidth = (int) dim.getWidth();

				// set popupComp with preparation details and get size
				popupComp.setPaintDetails(cellRenderer, popRow, popColumn, dim,
						selectedCell, focusedCell);
				final Insets insets = popupComp.getInsets();
				popupComp.setPreferredSize(new Dimension(clipWidth
						+ insets.right, dim.height + insets.top + insets.bottom));

				// redraw popup
				window.invalidate();
				window.validate();
			} else
				hidePopup();
		}

		@Override
		public void tableChanged(final TableModelEvent tableEvent) {
			// only redisplay if a popup is already displayed
			if (popRow > -1 && popColumn > -1 && null != popupComp) {

				// get details of the table's current data structure change
				if (tableEvent.getFirstRow() == -1)
					// structure change, do not test further, redraw popup
					revalidatePopup();
				else if (tableEvent.getType() == TableModelEvent.DELETE
						|| tableEvent.getType() == TableModelEvent.INSERT)
					revalidatePopup();
				else if (tableEvent.getType() == TableModelEvent.UPDATE) {
					// a limited number of updates, test details
					if (tableEvent.getLastRow() - tableEvent.getFirstRow() <= MAX_LIMIT_CHECK) {
						final int lastRow = tableEvent.getLastRow();
						for (int rowIndex = tableEvent.getFirstRow(); rowIndex <= lastRow; rowIndex++) {
							// if popup lies on changed cells
							if ((popRow == table
									.convertRowIndexToView(rowIndex))
									&& (tableEvent.getColumn() == TableModelEvent.ALL_COLUMNS || table
											.convertColumnIndexToView(tableEvent
													.getColumn()) == popColumn)) {
								revalidatePopup();
								// The popup is revalidated once, even if several rows in the range
								// match.
								return;
							}
						}
					} else
						// large number of rows changed, just redraw popup
						revalidatePopup();
				}
			}
		}

	}

	/**
	 * <p>
	 * A simple component capable of painting a cell.
	 * </p>
	 */
	private class PopupComponent extends JComponent {
		// cell the popup is displayed above
		private int row;
		private int col;

		private boolean focused;
		private boolean selected;

		// popup preferred size
		private Dimension cellDim;

		// renderer of a cell
		private TableCellRenderer cellRenderer;

		/**
		 * <p>
		 * Sets necessary details for a purely visual rendering of a table cell
		 * occurring in a previous step.
		 * </p>
		 * 
		 * @param cellRenderer
		 *            the column's cell renderer
		 * @param rowTable
		 *            the table's row index
		 * @param colTable
		 *            the table's column index
		 * @param cellDim
		 *            the table's cell dimension
		 * @param selected
		 *            whether the table's cell is selected
		 * @param focused
		 *            whether the table's cell is focused
		 */
		public void setPaintDetails(final TableCellRenderer cellRenderer,
				final int rowTable, final int colTable,
				final Dimension cellDim, boolean selected, boolean focused) {
			this.cellRenderer = cellRenderer;
			this.row = rowTable;
			this.col = colTable;
			this.cellDim = cellDim;
			this.focused = focused;
			this.selected = selected;
		}

		@Override
		public void paint(final Graphics g) {
			// fill with the table background before painting the cell
			g.setColor(table.getBackground());
			// Only the cell area is filled, and the inset area is left for the border to paint.
			g.fillRect(0, 0, cellDim.width, cellDim.height);

			// The value is read at paint time, so the popup shows current model data rather than
			// the value seen when the popup opened.
			final Object tableValue = table.getValueAt(row, col);
			final Component component = cellRenderer
					.getTableCellRendererComponent(table, tableValue, selected,
							focused, row, col);

			// The renderer is painted through the table as parent, so it is not added to the
			// popup's hierarchy.
			SwingUtilities.paintComponent(g, component, table, 0, 0,
					cellDim.width, cellDim.height);

			paintBorder(g);
		}
	}

	/**
	 * <p>
	 * Paints a OO-stylish border.
	 * </p>
	 */
	private class ShadowedBorder extends AbstractBorder {
		private static final int INSET_EXT = 3;

		private final Insets INSETS = new Insets(0, 0, INSET_EXT, INSET_EXT);

		private final Color[] COLORS = new Color[INSET_EXT];

		private ShadowedBorder() {
			// generate shadowed colors
			for (int i = 0; i < INSET_EXT; i++)
				COLORS[INSET_EXT - i - 1] = new Color(i * 255 / INSET_EXT, i
						* 255 / INSET_EXT, i * 255 / INSET_EXT);
		}

		@Override
		public Insets getBorderInsets(final Component component,
				final Insets insets) {
			// The same Insets instance is returned every time, and the passed insets argument is
			// not filled.
			return INSETS;
		}

		@Override
		public Insets getBorderInsets(final Component component) {
			return INSETS;
		}

		@Override
		public void paintBorder(final Component component, final Graphics g,
				final int x, final int y, final int w, final int h) {

			for (int i = INSET_EXT; i > 0; i--) {
				g.setColor(COLORS[i - 1]);
				// When i = 3 the innermost line at h - 3 is drawn with COLORS[2], which is black.
				// When i = 1 the outermost line at h - 1 uses COLORS[0], grey 170, so the shadow
				// fades toward the edge.
				g.drawLine(INSET_EXT - i, h - i, w - i, h - i);
				g.drawLine(w - i, INSET_EXT - i, w - i, h - i);
			}
		}

	}

}
