package garnelio.osgi.jexlib.common.swing.component.button;

import java.awt.Dimension;

import javax.swing.JComboBox;

/**
 * Combo box whose popup steps out to the width of its widest item when the box itself is
 * narrower (for instance inside a table cell).
 */
public class SteppedComboBox<E> extends JComboBox<E> {

	private static final long serialVersionUID = 1L;

	private boolean layingOut = false;

	public SteppedComboBox() {
		super();
	}

	@Override
	public void doLayout() {
		// The box lays out its own parts at its real width.
		layingOut = true;
		try {
			super.doLayout();
		} finally {
			// Reset in finally, so a failing layout cannot leave getSize returning the real width
			// for good.
			layingOut = false;
		}
	}

	/**
	 * The popup takes its width from the size of the box: outside layout, that width is at least
	 * the preferred one.
	 */
	@Override
	public Dimension getSize() {
		final Dimension size = super.getSize();
		// Outside layout the popup reads the wider size: a box 80 px wide whose preferred width is
		// 140 px reports 140.
		if (!layingOut) {
			size.width = Math.max(size.width, getPreferredSize().width);
		}
		return size;
	}
}
