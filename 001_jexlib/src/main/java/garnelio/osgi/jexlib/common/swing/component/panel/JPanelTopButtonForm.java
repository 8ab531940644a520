/*
 * Lays out a row of buttons across the top of a panel, left to right and left-aligned, with a
 * horizontal separator below them.
 */
package garnelio.osgi.jexlib.common.swing.component.panel;

import javax.swing.JPanel;
import javax.swing.JSeparator;

import net.miginfocom.swing.MigLayout;

public class JPanelTopButtonForm extends JPanelButtonForm {
	
	public JPanelTopButtonForm(JPanelButtonForm.ButtonType... types) {
		super(new MigLayout("ltr", "[left]"), types);
		
		final JPanel buttonPanel = getButtonPanel();
		
		// Buttons go on the top edge and the separator fills the space under them.
		add(buttonPanel, "north");
		add(new JSeparator(JSeparator.HORIZONTAL), "center");
	}
}
