/*
 * createUI hands every component the same shared ComponentUI instance, which adds no behavior to
 * ComponentUI's defaults.
 */
package garnelio.osgi.jexlib.common.swing.plaf.basic;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

public class BasicEmptyUI extends ComponentUI {

	private static final BasicEmptyUI sharedInstance = new BasicEmptyUI();

	public static ComponentUI createUI(JComponent c) {
		return sharedInstance;
	}

}
