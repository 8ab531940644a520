/*
 * A popup menu that does not paint its own background, so whatever lies beneath shows through.
 */
package garnelio.osgi.jexlib.common.swing.component.popup;

import javax.swing.JPopupMenu;

public class TransparentPopupMenu extends JPopupMenu {
	
	private static final long	serialVersionUID	= 6526992247114003155L;
	
	public TransparentPopupMenu() {
		// Passes a null label, so the menu has no title.
		this(null);
	}
	
	public TransparentPopupMenu(final String paramString) {
		super(paramString);
		setOpaque(false);
	}
}
