/*
 * Editor base that wraps a new JFormattedTextField with an empty border and narrows getComponent
 * to that type, so subclasses can configure formatting without casting.
 */
package garnelio.osgi.jexlib.common.swing.table.editor;

import javax.swing.BorderFactory;
import javax.swing.JFormattedTextField;

public abstract class AbstractFormattedTextFieldCellEditor extends AbstractComponentCellEditor {

	public AbstractFormattedTextFieldCellEditor() {
		super(new JFormattedTextField());
		getComponent().setBorder(BorderFactory.createEmptyBorder());
	}

	@Override
	public JFormattedTextField getComponent() {
		return (JFormattedTextField)super.getComponent();
	}

}
