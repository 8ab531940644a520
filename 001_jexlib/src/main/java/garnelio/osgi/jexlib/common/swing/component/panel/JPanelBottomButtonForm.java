/*
 * Lays out a row of form buttons along the bottom of a panel, optionally below a horizontal
 * separator. The button panel is laid out right to left and right-aligned, so the first type given
 * sits at the far right.
 */
package garnelio.osgi.jexlib.common.swing.component.panel;

import javax.swing.JSeparator;

import net.miginfocom.swing.MigLayout;

public class JPanelBottomButtonForm extends JPanelButtonForm {
	
	private static final long	serialVersionUID	= -3274630400644070496L;
	
	public JPanelBottomButtonForm(ButtonType... types) {
		// Defaults to drawing the separator above the buttons.
		this(true, types);
	}
	
	public JPanelBottomButtonForm(boolean insertSeparator, ButtonType... types) {
		super(new MigLayout("rtl", "[right]"), types);
		
		// The outer panel docks components with MigLayout, so with a separator it fills the top
		// edge and the buttons fill the rest; without one the buttons take the top edge alone.
		if (insertSeparator) {
			add(new JSeparator(JSeparator.HORIZONTAL), "north");
			add(getButtonPanel(), "center");
		} else {
			add(getButtonPanel(), "north");
		}
	}
}
