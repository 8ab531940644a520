/*
 * Editor base that wraps a fresh check box and narrows getComponent to JCheckBox, so subclasses
 * need no cast.
 */
package garnelio.osgi.jexlib.common.swing.table.editor;

import javax.swing.JCheckBox;

public abstract class AbstractCheckBoxCellEditor extends AbstractComponentCellEditor {

	public AbstractCheckBoxCellEditor() {
		super(new JCheckBox());
	}

	@Override
	public JCheckBox getComponent() {
		return (JCheckBox)super.getComponent();
	}

}
