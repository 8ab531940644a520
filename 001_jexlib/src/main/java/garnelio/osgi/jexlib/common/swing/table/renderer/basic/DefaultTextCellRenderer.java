package garnelio.osgi.jexlib.common.swing.table.renderer.basic;

import garnelio.osgi.jexlib.common.swing.table.renderer.AbstractLabelCellRenderer;

import javax.swing.SwingConstants;

/**
 * le rendu d'une cellule texte aligné en début de ligne.
 * 
 */
public class DefaultTextCellRenderer extends AbstractLabelCellRenderer {

	private static final long serialVersionUID = 1L;

	/** par defaut on aligne le texte en début de ligne (LEADING) */
	public DefaultTextCellRenderer() {
		// LEADING follows the component orientation, so text starts on the right in right-to-left
		// tables.
		this(SwingConstants.LEADING);
	}

	/**
	 * @param horizontalAligment
	 *            l'espèce d'alignement qu'il faut avoir
	 */
	public DefaultTextCellRenderer(final int horizontalAligment) {
		setHorizontalAlignment(horizontalAligment);
	}

}
