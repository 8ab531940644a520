/*
 * Renders a header cell as two lines when its String header value contains '|': the group name
 * above and the sub name below, so "Sales|Q1" shows "Sales" over "Q1". Adjacent columns whose
 * header values start with the same group prefix plus '|' share one group label that is widened
 * and shifted across the run. One panel and one GroupLabel are reused for every call. Values
 * without the separator, values that are not Strings, or a default component that is not a JLabel
 * fall back to the header's default renderer.
 */
package garnelio.osgi.jexlib.common.swing.table.renderer;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * A TableCellRenderer which paints two lines
 *
 */
@Deprecated
public final class GroupTableHeaderCellRenderer implements TableCellRenderer {
	private static final long serialVersionUID = 1L;
	public static final char COLUMN_PARTS_NAME_SEPARATOR = '|';
	/**
	 * Reused for every call; GridLayout gives the group line and the sub-name line equal height.
	 */
	JPanel twoPartsRendererPanel = new JPanel(new GridLayout(2, 1, 0, 0));

	/**
	 * A single shared instance whose text and span are overwritten on each render.
	 */
	GroupLabel groupLabel = new GroupLabel();

	/**
	 * The group name label, spanning all the columns of its group
	 *
	 */
	private static class GroupLabel extends JLabel {

		private static final long serialVersionUID = 1L;

		private int xTranslation;
		private int width;

		public void setGroupTranslation(int xTranslation) {
			this.xTranslation = xTranslation;
		}

		public void setGroupWidth(int width) {
			this.width = width;
		}

		@Override
		public void paint(Graphics g) {
			// Sized to the run width so that text alignment applies across the whole span.
			setSize(width, getHeight());
			g.translate(xTranslation, 0);
			super.paint(g);
			// Undoes the shift so that later drawing with the same Graphics keeps its origin.
			g.translate(- xTranslation, 0);
		}
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {

		TableCellRenderer defaultRenderer = table.getTableHeader()
			.getDefaultRenderer();

		if (value instanceof String) {
			String columnName = (String) value;

			int separatorIndex = columnName.indexOf(COLUMN_PARTS_NAME_SEPARATOR);

			if (separatorIndex != -1) {
				// This untrimmed prefix is used for matching, so "Sales |Q1" only groups with
				// columns starting "Sales |". The prefix is trimmed only for display.
				String columnGroupName = columnName.substring(0, separatorIndex);

				int minColumn;

				for (minColumn = column - 1; minColumn >= 0; minColumn--) {
					Object headerValueAtMin = table.getColumnModel()
						.getColumn(minColumn)
						.getHeaderValue();

					// An empty branch means the neighbour matches and the walk goes on; any other
					// value stops it.
					if ((headerValueAtMin instanceof String) &&
							((String) headerValueAtMin).startsWith(columnGroupName +
								COLUMN_PARTS_NAME_SEPARATOR)) {

					} else {
						break;
					}
				}

				// Returns from the first non-matching index, or -1, to the first column of the
				// run.
				minColumn++;

				int maxColumn;

				for (maxColumn = column + 1; maxColumn < table.getColumnCount
					(); maxColumn++) {

					Object headerValueAtMax = table.getColumnModel()
						.getColumn(maxColumn)
						.getHeaderValue();

					if ((headerValueAtMax instanceof String) &&
							((String) headerValueAtMax).startsWith(columnGroupName +
								COLUMN_PARTS_NAME_SEPARATOR)) {

					} else {
						break;
					}
				}

				// Steps back from the first non-matching column, or from the column count, to the
				// run's last column.
				maxColumn--;

				String columnSubName = columnName.substring(separatorIndex + 1).trim();

				Component columnSubNameRendererComponent = defaultRenderer.getTableCellRendererComponent(table, columnSubName, isSelected, hasFocus, row, column);

				if (columnSubNameRendererComponent instanceof JLabel) {
					JLabel columnSubNameLabel = (JLabel) columnSubNameRendererComponent;
					groupLabel.setText(columnGroupName.trim());
					groupLabel.setBorder(columnSubNameLabel.getBorder());
					groupLabel.setForeground(columnSubNameLabel.getForeground());
					groupLabel.setBackground(columnSubNameLabel.getBackground());
					groupLabel.setHorizontalAlignment(columnSubNameLabel.getHorizontalAlignment());

					// Refilled each time because the sub-name label comes from the default
					// renderer on every call.
					twoPartsRendererPanel.removeAll();
					twoPartsRendererPanel.add(groupLabel);
					twoPartsRendererPanel.add(columnSubNameLabel);

					Rectangle columnCellRect = table.getCellRect(0, column, true);

					// The offset and width are computed as in the grouped-header renderer, e.g. a
					// run at x 0 and 80 with width 80, seen from column x 80, gives translation
					// -80 and width 160.
					if (minColumn != maxColumn) {
						Rectangle minColumnCellRect = table.getCellRect(0, minColumn, true);
						Rectangle maxColumnCellRect = table.getCellRect(0, maxColumn, true);

						groupLabel.setGroupTranslation(minColumnCellRect.x - columnCellRect.x);
						groupLabel.setGroupWidth((maxColumnCellRect.x - minColumnCellRect.x) + maxColumnCellRect.width);
					} else {
						groupLabel.setGroupTranslation(0);
						groupLabel.setGroupWidth(columnCellRect.width);
					}

					return twoPartsRendererPanel;
				}
			}
		}

		// Reached for any value without a separator, any value that is not a String, or a
		// non-JLabel default component.
		return defaultRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	}
}
