/*
 * Read-only, right-aligned bold text field that shows a formula result, with a light-gray Σ drawn
 * at its left edge. Numbers pass through getValueAsText. setCalculationState switches the text
 * color between the stored foreground and the variant ColorUtilities.brighter returns while a
 * calculation runs.
 */
package garnelio.osgi.jexlib.common.swing.table.header.calculation;

import garnelio.osgi.jexlib.common.utilities.swing.ColorUtilities;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.JTextField;
import javax.swing.UIManager;

public class LabelResultHeaderComponent extends JTextField implements ResultHeaderComponent {

	private boolean running;

	private NumberFormat numberFormat;

	private Color foregroundColor;
	private Color brighterForegroundColor;

	public LabelResultHeaderComponent() {
		super();
		setEditable(false);
		setBackground(Color.WHITE);
		setForeground(Color.BLACK);
		this.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1),
				BorderFactory.createLineBorder(UIManager.getColor("Label.background").darker())));
		setHorizontalAlignment(RIGHT);
		setFont(getFont().deriveFont(Font.BOLD));
	}

	@Override
	protected void paintComponent(final Graphics g) {
		super.paintComponent(g);

		// The Σ is drawn after the normal painting so it sits over the background, 4 pixels from
		// the left and 5 above the bottom.
		updateGraphics(g);
	}

	protected void updateGraphics(final Graphics g) {
		g.setColor(Color.LIGHT_GRAY);
		g.setFont(g.getFont().deriveFont(Font.BOLD));
		g.drawString("Σ", 4, getHeight() - 5);
	}

	@Override
	public void setNumberFormat(final NumberFormat numberFormat) {
		this.numberFormat = numberFormat;
	}

	@Override
	public void setDescription(final String description) {
		setToolTipText(description);
	}

	@Override
	public void setResult(final Object result) {
		setText(getValueAsText(result));
		// The parent is revalidated so its layout can react to the new text.
		final Container parent = getParent();
		if (parent != null) {
			parent.validate();
		}
	}

	protected String getValueAsText(final Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof Number) {
			final double doubleValue = ((Number) value).doubleValue();
			// Whole values print without decimals: 5.0 gives 5, while 2.5 stays 2.5 or goes
			// through the number format.
			if ((doubleValue % 1) == 0) {
				if (this.numberFormat == null) {
					return String.valueOf((long) doubleValue);
				}
				return this.numberFormat.format((long) doubleValue);
			}
			if (this.numberFormat == null) {
				return String.valueOf(doubleValue);
			}
			return this.numberFormat.format(doubleValue);
		}
		return String.valueOf(value);
	}

	@Override
	public boolean isCalculationRunning() {
		return this.running;
	}

	@Override
	public void setForeground(final Color foregroundColor) {
		super.setForeground(foregroundColor);
		// Both colors are kept for setCalculationState, which calls super.setForeground so these
		// stored values stay unchanged.
		this.foregroundColor = foregroundColor;
		this.brighterForegroundColor = ColorUtilities.brighter(foregroundColor, 100);
	}

	@Override
	public void setCalculationState(final boolean running) {
		// Only a change of state touches the color.
		if (this.running != running) {
			this.running = running;
			if (this.running) {
				super.setForeground(this.brighterForegroundColor);
			}
			else {
				super.setForeground(this.foregroundColor);
			}
		}
	}
}
