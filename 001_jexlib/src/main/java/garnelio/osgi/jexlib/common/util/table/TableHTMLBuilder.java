/*
 * Renders one or more Swing tables as a single styled HTML document string. buildTable writes a
 * style block first. Then, for each table, it writes an optional caption row, a header row built
 * from the GarnelioTableModel columns, one row per view row and an optional footer. It closes the
 * body at the end. Each data cell is drawn through the table's own cell renderer, and that
 * component's text, tooltip, alignment, colors and font style become the cell's markup. All output
 * collects in one buffer owned by the instance.
 */
package garnelio.osgi.jexlib.common.util.table;

import garnelio.osgi.jexlib.common.swing.table.column.GarnelioTableColumn;
import garnelio.osgi.jexlib.common.swing.table.model.GarnelioTableModel;
import garnelio.osgi.jexlib.common.swing.table.renderer.AbstractLabelCellRenderer;
import garnelio.osgi.jexlib.common.utilities.SeparatorUtilities;
import garnelio.osgi.jexlib.common.utilities.swing.ColorUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public class TableHTMLBuilder {
	// table.th specification
	private static String BODY_FONT_SIZE = "12px";
	private static String TH_FONT_SIZE = "1em";
	private static String TH_PADDING = "3px 3px 2px 3px";
	private static String TH_BACKGROUND_COLOR = "#6666AA";
	private static String TH_TEXT_COLOR = "#ffffff";
	private static String TH_TEXT_ALIGN = "center";
	// table.td specification
	private static String TD_FONT_SIZE = "1em";
	private static String TD_PADDING = "3px 3px 2px 3px";
	
	/**
	 * Tables are exported in this set's iteration order, and that order also picks each table's
	 * entry in tablesProperties; the single-table constructor uses a HashSet.
	 */
	private final Set<JTable> tablesSources;
	/**
	 * Optional; when null, no caption or footer rows are written. Entry i belongs to the i-th
	 * table iterated, and a list shorter than the table count makes LinkedList.get throw
	 * IndexOutOfBoundsException.
	 */
	private LinkedList<TableExporterProperties> tablesProperties;

	/**
	 * Never reset, so a second buildTable call appends a second complete document after the first;
	 * one builder serves one export.
	 */
	private final StringBuilder htmlBuffer;
	/**
	 * Formats Double cells from non-label renderers; its decimal separator is replaced before
	 * every cell with SeparatorUtilities.DECIMAL_SEPARATOR.
	 */
	private final DecimalFormat decimalFormat;

	public TableHTMLBuilder(final Set<JTable> tablesSources) {
		htmlBuffer = new StringBuilder();
		decimalFormat = new DecimalFormat();
		this.tablesSources = tablesSources;
	}

	/**
	 * Wraps the single table in a set so it takes the same path as the multi-table case.
	 */
	public TableHTMLBuilder(final JTable table) {
		htmlBuffer = new StringBuilder();
		decimalFormat = new DecimalFormat();
		tablesSources = new HashSet<JTable>();
		tablesSources.add(table);
	}

	/**
	 * Takes effect only if called before buildTable, since the header and footer lookups read this
	 * field while building.
	 */
	public void setTablesProperties(final LinkedList<TableExporterProperties> tablesProperties) {
		this.tablesProperties = tablesProperties;
	}

	/**
	 * Returns the full document; the model of every table must be an GarnelioTableModel because
	 * column headers are read through it.
	 */
	public String buildTable() {

		// The head and style block must come before every table; the body opened here is closed
		// after the last table.
		createCSS();

		int tableIndex = 0;
		for (final JTable tableSource : tablesSources) {

			// Reset for each table so every table gets its own column-header row.
			boolean isColumnHeader = true;

			htmlBuffer.append("<table id=\"export\">\n");

			createTableHeader(tableSource, tableIndex);

			// Each row closes the current TR and opens the next, so one TR is still open when the
			// loop ends and is closed after it.
			htmlBuffer.append("<TR>");

			// With zero rows this loop never runs, so the table gets no column-header row, only an
			// empty TR.
			for (int row = 0; row < tableSource.getRowCount(); row++) {

				for (int col = 0; col < tableSource.getColumnCount(); col++) {

					if (isColumnHeader) {

						// Columns are looked up by model index via convertColumnIndexToModel, so
						// headers follow the view's current column order while names come from the
						// model.
						final GarnelioTableColumn tableColumn = ((GarnelioTableModel) tableSource.getModel()).getColumn(tableSource.convertColumnIndexToModel(col));

						final StringBuffer columnName = new StringBuffer();

						// Group parts lose '*' and '_', are upper-cased and joined by dots above
						// the name: group {"a_b", "*c"} with name "X" gives "AB.C<BR>X".
						if (tableColumn.getGroup() != null && tableColumn.getGroup().length > 0) {

							for (int j = 0; j < tableColumn.getGroup().length; j++) {

								String group = tableColumn.getGroup()[j];
								group = group.replace("*", "");
								group = group.replace("_", "");
								columnName.append(group.toUpperCase());

								if (j < tableColumn.getGroup().length - 1) {
									columnName.append(".");
								}
							}
							columnName.append("<BR>");
						}

						// A null or empty name falls back to the description; header text is
						// appended unescaped, so any markup in it is kept.
						if (tableColumn.getName() != null && !tableColumn.getName().isEmpty()) {
							columnName.append(tableColumn.getName());
						} else {
							columnName.append(tableColumn.getDescription());
						}

						htmlBuffer.append("  <TH>");
						htmlBuffer.append(columnName.toString());
						htmlBuffer.append("  </TH>\n");

					} else {

						Object value = tableSource.getValueAt(row, col);
						// Rendering with isSelected and hasFocus false exports each cell's
						// unselected colors, whatever the current selection is.
						final TableCellRenderer renderer = tableSource.getCellRenderer(row, col);
						final Component comp = renderer.getTableCellRendererComponent(tableSource, value, false, false, row, col);

						final String hAlign;

						// Alignment values other than the three listed, such as LEADING or
						// TRAILING, export as LEFT; components that are not labels export as
						// RIGHT.
						if (comp instanceof JLabel) {

							switch (((JLabel) comp).getHorizontalAlignment()) {
								case SwingConstants.RIGHT:
									hAlign = "RIGHT";
									break;
								case SwingConstants.LEFT:
									hAlign = "LEFT";
									break;
								case SwingConstants.CENTER:
									hAlign = "CENTER";
									break;
								default:
									hAlign = "LEFT";
									break;
							}
						} else {
							hAlign = "RIGHT";
						}

						// A null component yields a white background, black text and a plain font.
						final Color bgColor = comp != null ? comp.getBackground() : null;
						final String htmlBgColor = bgColor == null ? "FFFFFF" : ColorUtilities.colorToHTMLCode(bgColor);

						final Color fgColor = comp != null ? comp.getForeground() : null;
						final String htmlFgColor = fgColor == null ? "000000" : ColorUtilities.colorToHTMLCode(fgColor);

						final Font font = comp != null ? comp.getFont() : null;
						final int fontType = font == null ? Font.PLAIN : font.getStyle();

						// The style is a bit mask, so BOLD|ITALIC sets both flags.
						final boolean isBold = (fontType & Font.BOLD) != 0;
						final boolean isItalic = (fontType & Font.ITALIC) != 0;
						final boolean isStrike = comp instanceof AbstractLabelCellRenderer ? ((AbstractLabelCellRenderer) comp).isStrikeOut() : false;

						// Rebuilt for each cell from the default-locale symbols, with only the
						// decimal separator overridden.
						final DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
						decimalFormatSymbols.setDecimalSeparator(SeparatorUtilities.DECIMAL_SEPARATOR);
						decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);

						String tooltip = null;

						// Non-empty label text replaces the raw value, and only then is the
						// tooltip kept. With empty text, a Boolean becomes "true" or "false",
						// unless the text is "" and a tooltip exists; that tooltip, or any tooltip
						// for other values, is shown instead. Otherwise the cell is blank.
						if (value != null) {
							if (comp instanceof JLabel) {
								final JLabel label = (JLabel) comp;
								if (label.getText() != null && !label.getText().isEmpty()) {
									value = label.getText();
									if (label.getToolTipText() != null) {
										tooltip = label.getToolTipText();
									}
								} else {
									if (value instanceof Boolean && (label.getToolTipText() == null || label.getText() == null)) {
										value = Boolean.toString(((Boolean) value).booleanValue());
									} else if ((label.getText() == null || label.getText().isEmpty()) && label.getToolTipText() != null) {
										value = label.getToolTipText();
									} else {
										value = "";
									}
								}
							} else if (value instanceof Double) {
								// Reached only when the renderer is not a JLabel, so
								// label-rendered doubles keep the renderer's own text.
								value = decimalFormat.format(value);
							} else {
								// Non-label, non-Double cells are written as the cell
								// value's string form.
								value = value.toString();
							}
						} else {
							// Null values are written as an empty cell.
							value = "";
						}
						// A tooltip exists only when the label text was used; it becomes the
						// cell's title attribute.
						if (tooltip != null) {
							htmlBuffer.append(new StringBuilder("  <TD title='").append(escapeHTML(tooltip)).append("' bgColor='#").append(htmlBgColor).append("' align='").append(hAlign).append("'>").toString());
						} else {
							htmlBuffer.append(new StringBuilder("  <TD bgColor='#").append(htmlBgColor).append("' align='").append(hAlign).append("'>").toString());
						}
						htmlBuffer.append(new StringBuilder("  <FONT color='#").append(htmlFgColor).append("'>").toString());
						htmlBuffer.append(new StringBuilder().append(isStrike ? "<STRIKE>" : "").append(isBold ? "<B>" : "").append(isItalic ? "<I>" : "").append(escapeHTML(value.toString())).append(isItalic ? "</I>" : "").append(isBold ? "</B>" : "").append(isStrike ? "</STRIKE>" : "").toString());
						htmlBuffer.append("  </FONT>");
						htmlBuffer.append("</TD>\n");
					}
				}

				// The first pass writes the column headers, so the first data row is replayed
				if (isColumnHeader) {
					isColumnHeader = false;
					// Decrementing cancels the loop's increment, so row 0, used up by the header
					// pass, is written as data next.
					row--;
				}
				htmlBuffer.append("</TR>\n<TR>\n");
			}

			htmlBuffer.append("</TR>\n");

			createTableFooter(tableSource, tableIndex);

			htmlBuffer.append("</TABLE>\n<br/>\n");
			// Keeps tableIndex equal to the table's position for the properties lookup.
			tableIndex++;
		}
		htmlBuffer.append("</BODY>\n</HTML>");

		return htmlBuffer.toString();
	}

	/**
	 * Escapes the characters that markup and quoted attributes read, so a cell such as "a<b & c's"
	 * is shown as written.
	 */
	public static String escapeHTML(final String text) {
		// & is replaced first so the entities added by the later replacements are not escaped
		// again; "a<b & c's" becomes "a&lt;b &amp; c&#39;s". A null text throws
		// NullPointerException.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
	}

	/**
	 * Writes a THEAD caption spanning every column when this table's properties entry has a
	 * header; the header text is inserted unescaped.
	 */
	private void createTableHeader(final JTable table, final int tableIndex) {
		if (tablesProperties != null && tablesProperties.get(tableIndex) != null) {
			final String header = tablesProperties.get(tableIndex).getTableHeader();
			if (header != null) {
				htmlBuffer.append("<THEAD>\n<TR>\n<TH align='center' bgColor='#000000' colSpan='");
				htmlBuffer.append(table.getColumnCount());
				htmlBuffer.append("'><FONT color='#FFFFFF'><B>");
				htmlBuffer.append(header);
				htmlBuffer.append("</B></FONT></TH></TR></THEAD>\n");
			}
		}
	}

	/**
	 * Same as the caption, but written as a TFOOT row after the data rows, using the entry's
	 * footer text.
	 */
	private void createTableFooter(final JTable table, final int tableIndex) {
		if (tablesProperties != null && tablesProperties.get(tableIndex) != null) {
			final String footer = tablesProperties.get(tableIndex).getTableFooter();
			if (footer != null) {
				htmlBuffer.append("<TFOOT>\n<TR>\n<TH bgColor='#000000' colSpan='");
				htmlBuffer.append(table.getColumnCount());
				htmlBuffer.append("'><FONT color='#FFFFFF'><B>");
				htmlBuffer.append(footer);
				htmlBuffer.append("</B></FONT></TH></TR></TFOOT>\n");
			}
		}
	}

	/**
	 * Opens HTML, HEAD and BODY; the rules target the id "export" that each table carries, and
	 * buildTable closes the body.
	 */
	private void createCSS() {
		htmlBuffer.append("<HTML>\n<HEAD>\n");
		htmlBuffer.append("<STYLE type=\"text/css\">\n");
		htmlBuffer.append("#export\n");
		htmlBuffer.append("{\n");
		htmlBuffer.append("font-family:\"Trebuchet MS\", Arial, Helvetica, sans-serif;\n");
		htmlBuffer.append(new StringBuilder("font-size:").append(BODY_FONT_SIZE).append(";").toString());
		htmlBuffer.append("width:100%;\n");
		htmlBuffer.append("border-collapse:collapse;\n");
		htmlBuffer.append("}\n");
		htmlBuffer.append("#export td\n");
		htmlBuffer.append("{\n");
		htmlBuffer.append(new StringBuilder("font-size:").append(TD_FONT_SIZE).append(";\n").toString());
		htmlBuffer.append(new StringBuilder("padding:").append(TD_PADDING).append(";\n").toString());
		htmlBuffer.append("border:1px solid #9999FF;\n");
		htmlBuffer.append("}\n");
		htmlBuffer.append("#export th\n");
		htmlBuffer.append("{\n");
		htmlBuffer.append(new StringBuilder("font-size:").append(TH_FONT_SIZE).append(";\n").toString());
		htmlBuffer.append(new StringBuilder("text-align:").append(TH_TEXT_ALIGN).append(";\n").toString());
		htmlBuffer.append(new StringBuilder("padding:").append(TH_PADDING).append(";\n").toString());
		htmlBuffer.append(new StringBuilder("background-color:").append(TH_BACKGROUND_COLOR).append(";\n").toString());
		htmlBuffer.append(new StringBuilder("color:").append(TH_TEXT_COLOR).append(";\n").toString());
		htmlBuffer.append("}\n");
		htmlBuffer.append("</style>\n");
		htmlBuffer.append("</HEAD>\n<BODY>\n");
	}
}
