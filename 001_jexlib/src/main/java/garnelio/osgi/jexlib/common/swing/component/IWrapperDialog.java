package garnelio.osgi.jexlib.common.swing.component;

import java.awt.Component;

import javax.swing.Icon;

/**
 * Shows a component in a dialog chosen by the caller, and hides it again.
 */
public interface IWrapperDialog {

	/**
	 * Shows the component in a dialog with the given title and icon (the icon may be null).
	 */
	void display(Component component, String title, Icon icon) throws Exception;

	/**
	 * Hides the dialog last shown by display.
	 */
	void hide();
}
