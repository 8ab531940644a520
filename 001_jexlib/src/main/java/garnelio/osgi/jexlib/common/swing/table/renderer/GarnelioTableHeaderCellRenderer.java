/*
 * Renders table header cells that stack group rows above the column name. For a
 * GarnelioTableColumn with a non-empty group array, while groups are visible, it adds one
 * GroupLabel per level to a GridBagLayout panel and then adds the column name beneath them. Each
 * label is widened and shifted so that it covers the whole run of adjacent columns sharing that
 * level's name, so every column in the run paints its own slice of one label. The panels are
 * reused: each call empties and refills them, so a returned component is valid only until the next
 * call. Any other column gets the header's default renderer unchanged.
 */
package garnelio.osgi.jexlib.common.swing.table.renderer;

import garnelio.osgi.jexlib.common.swing.table.column.GarnelioTableColumn;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * <p>An GarnelioTableHeaderCellRenderer is a specialized TableCellRenderer that allows to show groups of columns.
 * <p>For an GarnelioTableColumn having groups, each group level is painted as a row above the column name.
 * Adjacent GarnelioTableColumns sharing the same group name (ignoring case) at the same level
 * are painted with a single group label spanning all of them.<br>
 * <p>A group name written as "*name*" is painted in bold, "_name_" in italic, and
 * both combined in bold italic.<br>
 *
 */
public final class GarnelioTableHeaderCellRenderer implements TableCellRenderer {

	private static final long serialVersionUID = 1L;

	/**
	 * Sits at the line start of globalRendererPanel and is exposed through getStaticLabel; the
	 * rendering code never sets its text.
	 */
	private final JLabel leftRendererLabel = new JLabel();
	/**
	 * The component returned for GarnelioTableColumns, holding the static label and the stacked
	 * group panel.
	 */
	private final JPanel globalRendererPanel = new JPanel(new BorderLayout());
	/**
	 * Cleared and refilled on every render call; one GridBagLayout row per group level, then the
	 * column name.
	 */
	private final JPanel multiRendererPanel = new JPanel(new GridBagLayout());

	/**
	 * Defaults to true; when false, grouped columns render like ungrouped ones but still get their
	 * tooltip.
	 */
	private boolean groupVisible = true;

	public GarnelioTableHeaderCellRenderer() {
		leftRendererLabel.setOpaque(false);
		globalRendererPanel.setOpaque(false);
		multiRendererPanel.setOpaque(false);

		globalRendererPanel.add(multiRendererPanel, BorderLayout.CENTER);
		// BEFORE_LINE_BEGINS places the static label on the left in a left-to-right orientation
		// and on the right in a right-to-left one.
		globalRendererPanel.add(leftRendererLabel, BorderLayout.BEFORE_LINE_BEGINS);
	}

	/**
	 * @return The table header static label
	 */
	public JLabel getStaticLabel() {
		return leftRendererLabel;
	}

	/**
	 * @return
	 * true if the group name is visible on the table header, false otherwise
	 */
	public boolean isGroupVisible() {
		return groupVisible;
	}

	/**
	 * Defines if group name which affect the concern column is visible or not
	 * @param groupVisible
	 * true to make the group name visible, false otherwise
	 */
	public void setGroupVisible(boolean groupVisible) {
		this.groupVisible = groupVisible;
	}

	/**
	 * The group column name
	 *
	 */
	private static class GroupLabel extends JLabel {

		private static final long serialVersionUID = 1L;

		/**
		 * Horizontal offset from this column's cell to the first column of the group run; negative
		 * or zero.
		 */
		private int xTranslation;
		/**
		 * Full pixel width of the group run; paint resizes the label to it before drawing.
		 */
		private int width = -1;

		public GroupLabel(final String text) {
			super(text);
			this.setOpaque(false);
			this.setHorizontalAlignment(JLabel.CENTER);
		}

		public void setGroupTranslation(final int xTranslation) {
			this.xTranslation = xTranslation;
		}

		public void setGroupWidth(final int width) {
			this.width = width;
		}

		@Override
		public void paint(final Graphics g) {
			// Resizing to the whole run width makes centred text centre over the run rather than
			// over this one cell, and the translation moves it back to where the run starts.
			this.setSize(width, this.getHeight());
			g.translate(xTranslation, 0);
			super.paint(g);
		}
	}

	/**
	 * Highest group depth over all GarnelioTableColumns; 0 when none have groups.
	 */
	private int getMaxGroupRowValue(final TableColumnModel model) {
		int maxGroupRow = 0;

		for (int columnIndex = 0; columnIndex < model.getColumnCount(); columnIndex++) {
			final TableColumn column = model.getColumn(columnIndex);

			if (column instanceof GarnelioTableColumn) {
				final String[] group = ((GarnelioTableColumn) column).getGroup();
				if (group != null) {
					maxGroupRow = Math.max(maxGroupRow, group.length);
				}
			}
		}

		return maxGroupRow;
	}

	@Override
	public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row,
			final int column) {

		final TableCellRenderer defaultRenderer = table.getTableHeader().getDefaultRenderer();
		getMaxGroupRowValue(table.getColumnModel());

		final TableColumn tableColumn = table.getColumnModel().getColumn(column);

		// Required because the panel is shared between calls; without it, rows from earlier
		// columns would pile up.
		multiRendererPanel.removeAll();

		if (tableColumn instanceof GarnelioTableColumn) {
			final GarnelioTableColumn garnelioColumn = (GarnelioTableColumn) tableColumn;

			globalRendererPanel.setToolTipText(garnelioColumn.getDescription());

			final String[] group = garnelioColumn.getGroup();

			// A null or empty group array, or hidden groups, gives a single default header cell
			// that fills the panel.
			if ((group == null || group.length == 0) || (!this.isGroupVisible())) {
				multiRendererPanel.add(defaultRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column), new GridBagConstraints(
						0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			} else {
				for (int rowIndex = 0; rowIndex < group.length; rowIndex++) {
					final String groupName = group[rowIndex];
					// A null level becomes "Unknown group". This trimmed text is both displayed
					// and compared against the neighbours' raw entries.
					final String headerValue = groupName != null ? groupName.trim() : "Unknown group";
					int minColumn;

					// Walks left over adjacent GarnelioTableColumns whose group at this level
					// matches, ignoring case; stops at any other column type, a shorter group
					// array or a null entry.
					for (minColumn = column - 1; minColumn >= 0; minColumn--) {
						final TableColumn headerAtMin = table.getColumnModel().getColumn(minColumn);

						if (!(headerAtMin instanceof GarnelioTableColumn))
							break;

						final GarnelioTableColumn garnelioHeaderAtMin = (GarnelioTableColumn) headerAtMin;

						if (!(garnelioHeaderAtMin.getGroup() != null && rowIndex < garnelioHeaderAtMin.getGroup().length))
							break;

						final String headerValueAtMin = garnelioHeaderAtMin.getGroup()[rowIndex];
						if (!(headerValueAtMin != null && headerValueAtMin.equalsIgnoreCase(headerValue)))
							break;
					}
					// The loop stops one column past the last match, or at -1, so stepping back
					// gives the first column of the run.
					minColumn++;

					int maxColumn;
					// Mirrors the leftward walk to find the run's last column, with the same
					// stopping rules.
					for (maxColumn = column + 1; maxColumn < table.getColumnCount(); maxColumn++) {
						final TableColumn headerAtMax = table.getColumnModel().getColumn(maxColumn);

						if (!(headerAtMax instanceof GarnelioTableColumn))
							break;

						final GarnelioTableColumn garnelioHeaderAtMax = (GarnelioTableColumn) headerAtMax;

						if (!(garnelioHeaderAtMax.getGroup() != null && rowIndex < garnelioHeaderAtMax.getGroup().length))
							break;

						final String headerValueAtMax = garnelioHeaderAtMax.getGroup()[rowIndex];
						if (!(headerValueAtMax != null && headerValueAtMax.equalsIgnoreCase(headerValue)))
							break;
					}
					// Steps back from the first non-matching column or from the column count. For
					// a single-column run, minColumn and maxColumn both equal column.
					maxColumn--;

					final GroupLabel groupLabel;

					// Markup is stripped one layer at a time, e.g. "*_Sales_*" loses the stars,
					// then the underscores, and becomes "Sales" in bold italic. "_*Sales*_" ends
					// the same way.
					if (headerValue.startsWith("*") && headerValue.endsWith("*")) {
						String realHeaderValue = headerValue.substring(1, headerValue.length() - 1);

						if (realHeaderValue.startsWith("_") && realHeaderValue.endsWith("_")) {
							realHeaderValue = realHeaderValue.substring(1, realHeaderValue.length() - 1);
							groupLabel = new GroupLabel(realHeaderValue);
							groupLabel.setFont(groupLabel.getFont().deriveFont(Font.BOLD | Font.ITALIC));
						} else {
							groupLabel = new GroupLabel(realHeaderValue);
							groupLabel.setFont(groupLabel.getFont().deriveFont(Font.BOLD));
						}
					} else if (headerValue.startsWith("_") && headerValue.endsWith("_")) {
						String realHeaderValue = headerValue.substring(1, headerValue.length() - 1);

						if (realHeaderValue.startsWith("*") && realHeaderValue.endsWith("*")) {
							realHeaderValue = realHeaderValue.substring(1, realHeaderValue.length() - 1);
							groupLabel = new GroupLabel(realHeaderValue);
							groupLabel.setFont(groupLabel.getFont().deriveFont(Font.BOLD | Font.ITALIC));
						} else {
							groupLabel = new GroupLabel(realHeaderValue);
							groupLabel.setFont(groupLabel.getFont().deriveFont(Font.ITALIC));
						}
					} else {
						groupLabel = new GroupLabel(headerValue);
					}

					// Applied after the style so that bold or italic is kept while the size
					// matches the header font.
					groupLabel.setFont(groupLabel.getFont().deriveFont(table.getTableHeader().getFont().getSize2D()));

					// Rendered with the group name only to copy its border, colours and alignment
					// onto the group label.
					final Component columnSubNameRendererComponent = defaultRenderer.getTableCellRendererComponent(table, headerValue, isSelected, hasFocus,
							row, column);

					// The span offset and width are applied only when the default renderer returns
					// a JLabel.
					if (columnSubNameRendererComponent instanceof JLabel) {
						final JLabel columnSubNameLabel = (JLabel) columnSubNameRendererComponent;
						groupLabel.setBorder(columnSubNameLabel.getBorder());
						groupLabel.setForeground(columnSubNameLabel.getForeground());
						groupLabel.setBackground(columnSubNameLabel.getBackground());
						groupLabel.setHorizontalAlignment(columnSubNameLabel.getHorizontalAlignment());

						// Only x and width are used, and these depend on the column alone, so row
						// 0 is enough. Example: run columns 2 to 4 at x 40, 100 and 160 with width
						// 60, rendering column 3 gives translation 40-100 = -60 and width
						// (160-40)+60 = 180.
						final Rectangle columnCellRect = table.getCellRect(0, column, true);

						if (minColumn != maxColumn) {
							final Rectangle minColumnCellRect = table.getCellRect(0, minColumn, true);
							final Rectangle maxColumnCellRect = table.getCellRect(0, maxColumn, true);

							groupLabel.setGroupTranslation(minColumnCellRect.x - columnCellRect.x);
							groupLabel.setGroupWidth((maxColumnCellRect.x - minColumnCellRect.x) + maxColumnCellRect.width);
						} else {
							groupLabel.setGroupTranslation(0);
							groupLabel.setGroupWidth(columnCellRect.width);
						}
					}

					// Vertical weight 0 keeps each group row at its preferred height.
					multiRendererPanel.add(groupLabel, new GridBagConstraints(0, rowIndex, 1, 1, 1, 0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
							new Insets(0, 0, 0, 0), 0, 0));
				}

				final Component columnSubNameRendererComponent = defaultRenderer.getTableCellRendererComponent(table, garnelioColumn.getName(), isSelected, hasFocus, row,
						column);

				// Placed at row group.length, below every level, with a huge vertical weight so
				// that the column name takes all remaining height.
				multiRendererPanel.add(columnSubNameRendererComponent, new GridBagConstraints(0, group.length, 1, 1, 1, Integer.MAX_VALUE, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			}

			return globalRendererPanel;
		} else {
			// Non-Garnelio columns get the plain default header, without tooltip or group rows.
			return defaultRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
	}
}
