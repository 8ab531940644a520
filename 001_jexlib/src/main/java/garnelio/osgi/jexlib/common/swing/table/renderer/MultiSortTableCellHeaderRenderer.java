/*
 * Renders table header cells in the header's own colours and font, with a small painted triangle
 * after the column name when the table's row sorter has a sort key on that column. On every call
 * the renderer looks for the column in the sorter's key list and builds a fresh SortIcon from what
 * it finds. The icon draws the triangle and, when there are several keys, the priority number in a
 * smaller font.
 */
package garnelio.osgi.jexlib.common.swing.table.renderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

/**
 * Header renderer showing the column name with the direction of its sort key and, when the rows
 * are sorted on several keys, the key's priority (1 for the first key).
 */
public class MultiSortTableCellHeaderRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	/**
	 * Colour of the triangle and the priority number; it is read at paint time, so a change shows
	 * at the next repaint.
	 */
	private Color sortIconColor = Color.GRAY;

	public MultiSortTableCellHeaderRenderer() {
		setHorizontalAlignment(CENTER);
		// LEADING puts the text before the icon, so the sort marker follows the column name.
		setHorizontalTextPosition(LEADING);
	}

	public void setSortIconColor(Color aColor) {
		sortIconColor = aColor;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		Icon sortIcon = null;

		if (table != null) {
			final JTableHeader header = table.getTableHeader();
			if (header != null) {
				setForeground(header.getForeground());
				setBackground(header.getBackground());
				setFont(header.getFont());
			}

			final RowSorter<?> rowSorter = table.getRowSorter();
			if (rowSorter != null && column >= 0) {
				// Sort keys hold model indices, so the view column is converted first; after a
				// column drag, view column 0 may be model column 2.
				final int modelColumn = table.convertColumnIndexToModel(column);
				final List<? extends RowSorter.SortKey> sortKeys = rowSorter.getSortKeys();
				for (int i = 0; i < sortKeys.size(); i++) {
					final RowSorter.SortKey sortKey = sortKeys.get(i);
					if (sortKey.getColumn() == modelColumn && sortKey.getSortOrder() != SortOrder.UNSORTED) {
						// The priority is the key's position plus one when there are several keys;
						// with a single key 0 is passed, so no number is drawn.
						sortIcon = new SortIcon(sortKey.getSortOrder() == SortOrder.ASCENDING, sortKeys.size() > 1 ? i + 1 : 0, getFont());
						break;
					}
				}
			}
		}

		setText(value == null ? "" : value.toString());
		setIcon(sortIcon);
		setBorder(UIManager.getBorder(hasFocus ? "TableHeader.focusCellBorder" : "TableHeader.cellBorder"));
		// Falls back to the plain cell border when the look and feel defines no focus border.
		if (getBorder() == null) {
			setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		}
		return this;
	}

	/**
	 * Triangle pointing up (ascending) or down (descending), followed by the key's priority when
	 * not 0.
	 */
	private class SortIcon implements Icon {
		private static final int SIZE = 7;

		private final boolean ascending;
		private final String priority;
		private final Font priorityFont;

		SortIcon(boolean ascending, int priority, Font font) {
			this.ascending = ascending;
			this.priority = priority > 0 ? String.valueOf(priority) : null;
			// The number font is 3 points smaller but never below 8: a 12-point header gives 9,
			// and a 10-point one gives 8.
			this.priorityFont = font != null ? font.deriveFont(Math.max(8f, font.getSize2D() - 3f)) : null;
		}

		@Override
		public void paintIcon(Component c, Graphics g, int x, int y) {
			g.setColor(sortIconColor);
			// Centres the 7-pixel triangle in the 9-pixel icon height: (9 - 7) / 2 moves it 1
			// pixel down.
			final int top = y + (getIconHeight() - SIZE) / 2;
			if (ascending) {
				g.fillPolygon(new int[] { x, x + SIZE, x + SIZE / 2 }, new int[] { top + SIZE - 1, top + SIZE - 1, top }, 3);
			} else {
				g.fillPolygon(new int[] { x, x + SIZE, x + SIZE / 2 }, new int[] { top, top, top + SIZE - 1 }, 3);
			}
			if (priority != null && priorityFont != null) {
				g.setFont(priorityFont);
				g.drawString(priority, x + SIZE + 1, top + SIZE);
			}
		}

		@Override
		public int getIconWidth() {
			if (priority != null && priorityFont != null) {
				// Uses the renderer's font metrics; the width covers the triangle, a 1-pixel gap
				// and the digits.
				return SIZE + 1 + getFontMetrics(priorityFont).stringWidth(priority);
			}
			return SIZE;
		}

		@Override
		public int getIconHeight() {
			return SIZE + 2;
		}
	}
}
