package garnelio.osgi.jexlib.common.swing.table.decorator.colormodel;

import java.awt.Color;

import javax.swing.JTable;
import javax.swing.UIManager;

/**
 * Background color model which handles the rendering of contiguous striped lines.
 */
public class BasicStripedBackgroundModel implements ColorRuleModel {
	/**
	 * Highlight color.
	 */
	public Color highlightColor;

	/**
	 * How many rows before swapping to the stripe color?
	 */
	private int highlightedRows;

	/**
	 * With this set to true, the color changes when (row / highlightedRows) is an even number.
	 */
	private final boolean invertAlternate;

	/**
	 * Basic striped background color model.
	 * @param invertAlternate
	 *            Sets whether to invert the coloring of the stripes.
	 */
	public BasicStripedBackgroundModel(boolean invertAlternate) {
		this.invertAlternate = invertAlternate;
		setHighlightStripeColor(UIManager.getColor("Table.alternateRowColor"));
		// UIManager.getInt returns 0 when the key is absent, which setHighlightedRows turns into 1
		// row per stripe.
		setHighlightedRows(UIManager.getInt("Table.strippedRows"));
	}

	/**
	 * Basic striped background color model.
	 */
	public BasicStripedBackgroundModel() {
		this(false);
	}

	/**
	 * Sets the stripe highlight color to the default parameter set in UIManager.<br>
	 * <code>UIManager.getColor(Table.alternateRowColor)</code>
	 */
	public void setDefaultHighlightStripeColor() {
		setHighlightStripeColor(UIManager.getColor("Table.alternateRowColor"));
	}

	/**
	 * Sets the stripe highlight color. If null, {@link Color#PINK} will be taken as fallback.
	 * @param highLightColor
	 *            The color to be set for the highlight.
	 */
	public void setHighlightStripeColor(Color highLightColor) {
		if (highLightColor != null) {
			highlightColor = highLightColor;
		} else {
			highlightColor = Color.PINK;
		}
	}

	/**
	 * Sets the number of rows to highlight before swapping from stripe color and default background color.
	 * @param highlightedRows
	 *            The number of rows per stripe; values below 1 fall back to 1.
	 */
	public void setHighlightedRows(int highlightedRows) {
		if (highlightedRows > 0) {
			this.highlightedRows = highlightedRows;
		} else {
			this.highlightedRows = 1;
		}
	}

	/**
	 * Selection always wins over striping. highlightedRows is at least 1 here, so the division
	 * never fails.
	 */
	@Override
	public Color getColor(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		if (!isSelected) {
			// Rows are grouped in blocks of highlightedRows; with 3, rows 3 to 5 give block 1 and
			// are highlighted, rows 0 to 2 are not. invertAlternate highlights the even blocks
			// instead.
			if ((row / highlightedRows) % 2 == (invertAlternate ? 0 : 1)) {
				return highlightColor;
			} else {
				return UIManager.getColor("Table.background");
			}
		} else {
			// Selected rows take the look-and-feel selection color, not the table's own.
			return UIManager.getColor("Table.selectionBackground");
		}
	}

}
