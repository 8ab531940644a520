/*
 * Editor base that wraps a new JTextField and narrows getComponent to JTextField; the border is
 * emptied only after super has stored the field.
 */
package garnelio.osgi.jexlib.common.swing.table.editor;

import javax.swing.BorderFactory;
import javax.swing.JTextField;

public abstract class AbstractTextFieldCellEditor extends AbstractComponentCellEditor {

	public AbstractTextFieldCellEditor() {
		super(new JTextField());
		getComponent().setBorder(BorderFactory.createEmptyBorder());
	}

	@Override
	public JTextField getComponent() {
		return (JTextField)super.getComponent();
	}

}
