/*
 * A plain menu item drawn with a constant alpha over whatever lies behind it. Constructors without
 * an alpha forward 0.9; the three that take one call the matching Swing constructor, store the
 * value and turn off opacity. paint wraps the normal painting in a copied, composited graphics
 * context.
 */
package garnelio.osgi.jexlib.common.swing.component.popup.menuitem;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenuItem;

public class TransparentMenuItem extends JMenuItem {
	private static final long serialVersionUID = 8440365617876015853L;

	private static final float DEFAULT_TRANSPARENCY = 0.9f;
	private float transparency;

	public TransparentMenuItem() {
		this(null, null);
	}

	public TransparentMenuItem(final Icon icon) {
		this(null, icon);
	}

	public TransparentMenuItem(final String text) {
		this(text, null);
	}

	public TransparentMenuItem(final Action a) {
		this(a, DEFAULT_TRANSPARENCY);
	}

	public TransparentMenuItem(final String text, final Icon icon) {
		this(text, icon, DEFAULT_TRANSPARENCY);
	}

	/**
	 * The mnemonic is passed unchanged to JMenuItem(String, int) through the alpha-taking
	 * constructor below.
	 */
	public TransparentMenuItem(final String text, final int mnemonic) {
		this(text, mnemonic, DEFAULT_TRANSPARENCY);
	}

	public TransparentMenuItem(final Action a, final float transparency) {
		super(a);
		this.transparency = transparency;
		// Clearing opacity lets the background be painted first, so the partial alpha in paint has
		// something to blend with.
		this.setOpaque(false);
	}

	public TransparentMenuItem(final String text, final Icon icon, final float transparency) {
		super(text, icon);
		this.transparency = transparency;
		this.setOpaque(false);
	}

	public TransparentMenuItem(final String text, final int mnemonic, final float transparency) {
		super(text, mnemonic);
		this.transparency = transparency;
		this.setOpaque(false);
	}

	@Override
	public void paint(final Graphics g) {
		// Working on a copy keeps the composite local to this item; disposing it afterwards frees
		// the copy without touching the caller's context.
		final Graphics2D g2 = ((Graphics2D) g.create());

		// With SRC_OVER and alpha 0.9, a black text pixel over white lands at ten percent white;
		// values outside 0 to 1 make getInstance throw.
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, this.transparency));
		super.paint(g2);
		g2.dispose();
	}

	public float getTransparency() {
		return this.transparency;
	}

	public void setTransparency(final float transparency) {
		// Takes effect on the next paint only, since nothing is repainted here.
		this.transparency = transparency;
	}
}
