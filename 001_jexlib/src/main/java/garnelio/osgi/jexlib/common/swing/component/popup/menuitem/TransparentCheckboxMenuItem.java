/*
 * A checkbox menu item that paints itself through a translucent composite, so whatever lies behind
 * the popup shows through. Every constructor ends in one of the two that take an alpha value;
 * those call the Swing superclass, store the value and mark the item non-opaque. paint then draws
 * the ordinary item onto a copy of the graphics context with that alpha applied.
 */
package garnelio.osgi.jexlib.common.swing.component.popup.menuitem;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;

public class TransparentCheckboxMenuItem extends JCheckBoxMenuItem {
	private static final long serialVersionUID = 7183005335693192090L;

	/**
	 * Used whenever a constructor gets no alpha; 0.9 draws each pixel at ninety percent over the
	 * background.
	 */
	private static final float DEFAULT_TRANSPARENCY = 0.9f;
	private float transparency;

	public TransparentCheckboxMenuItem() {
		this(null, null, false);
	}

	public TransparentCheckboxMenuItem(final Icon icon) {
		this(null, icon, false);
	}

	public TransparentCheckboxMenuItem(final String text) {
		this(text, null, false);
	}

	public TransparentCheckboxMenuItem(final Action a) {
		this(a, DEFAULT_TRANSPARENCY);
	}

	public TransparentCheckboxMenuItem(final String text, final Icon icon) {
		this(text, icon, false);
	}

	public TransparentCheckboxMenuItem(final String text, final boolean b) {
		this(text, null, b);
	}

	public TransparentCheckboxMenuItem(final String text, final Icon icon, final boolean b) {
		this(text, icon, b, DEFAULT_TRANSPARENCY);
	}

	public TransparentCheckboxMenuItem(final Action a, final float transparency) {
		super(a);
		this.transparency = transparency;
		// Non-opaque makes Swing paint what lies behind the item first, which the translucent
		// drawing in paint needs to blend with.
		this.setOpaque(false);
	}

	public TransparentCheckboxMenuItem(final String text, final Icon icon, final boolean b, final float transparency) {
		super(text, icon, b);
		this.transparency = transparency;
		this.setOpaque(false);
	}

	@Override
	public void paint(final Graphics g) {
		// A copy is drawn into so the composite does not leak into the caller's context, which
		// sibling components share; the copy is released once painting ends.
		final Graphics2D g2 = ((Graphics2D) g.create());

		// AlphaComposite.getInstance throws IllegalArgumentException for an alpha outside 0 to 1,
		// so a bad value passed to a constructor or the setter only fails here, at paint time.
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, this.transparency));
		super.paint(g2);
		g2.dispose();
	}

	public float getTransparency() {
		return this.transparency;
	}

	/**
	 * No repaint is requested, so a new value shows only on the next paint.
	 */
	public void setTransparency(final float transparency) {
		this.transparency = transparency;
	}
}
