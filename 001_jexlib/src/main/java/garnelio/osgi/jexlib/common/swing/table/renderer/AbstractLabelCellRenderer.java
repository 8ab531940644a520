package garnelio.osgi.jexlib.common.swing.table.renderer;

import java.awt.Graphics;

import javax.swing.table.DefaultTableCellRenderer;

public abstract class AbstractLabelCellRenderer extends DefaultTableCellRenderer {

	private boolean strikeOut;

	/**
	 * Constructs an <code>AbstractLabelCellRenderer</code>.
	 */
	public AbstractLabelCellRenderer() {
		super();
	}

	public boolean isStrikeOut() {
		return strikeOut;
	}

	/**
	 * Paints the label and, when strike out is enabled, a horizontal line
	 * through its middle.
	 *
	 * @param		g  The <code>Graphics</code> context in which to paint.
	 */
	@Override
	public void paint(Graphics g) {
		super.paint(g);

		if (strikeOut) {
			// The line is inset 5 pixels on the left and 3 on the right and drawn at mid-height in
			// the current colour, after the label so it sits over the text.
			g.drawLine(5, getHeight() / 2, getWidth() - 3,
					getHeight() / 2);
		}

	}

	/**
	 * Defines whether the text is struck out
	 * 
	 * @param strikeOut
	 */
	public void setStrikeOut(boolean strikeOut) {
		this.strikeOut = strikeOut;
	}

	@Override
	public String toString() {
		// Returns the text last set by rendering, so it reflects the most recent cell drawn.
		return getText();
	}
}
