/*
 * Table header whose UI delegate is looked up under the simple name of BasicGarnelioTableHeaderUI.
 */
package garnelio.osgi.jexlib.common.swing.table.header;

import garnelio.osgi.jexlib.common.swing.plaf.basic.BasicGarnelioTableHeaderUI;

import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

public class JGarnelioTableHeader extends JTableHeader {
	public static final String uiClassID = BasicGarnelioTableHeaderUI.class.getSimpleName();

	public JGarnelioTableHeader(TableColumnModel paramTableColumnModel) {
		super(paramTableColumnModel);
	}

	/**
	 * @see javax.swing.JComponent#updateUI()
	 */
	@Override
	public void updateUI() {
		// When the look and feel defines nothing for that key, a new BasicGarnelioTableHeaderUI is
		// installed directly so the header still gets a delegate.
		if (UIManager.get(getUIClassID()) == null) {
			setUI(new BasicGarnelioTableHeaderUI());
		} else {
			super.updateUI();
		}
	}

	/**
	 * @see javax.swing.JComponent#getUIClassID()
	 */
	@Override
	public String getUIClassID() {
		return uiClassID;
	}
}
