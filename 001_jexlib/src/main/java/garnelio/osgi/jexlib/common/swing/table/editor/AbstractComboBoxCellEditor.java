/*
 * Editor base that wraps a new SteppedComboBox and narrows getComponent to JComboBox; editing
 * starts on a double click, as set by the shared base.
 */
package garnelio.osgi.jexlib.common.swing.table.editor;

import garnelio.osgi.jexlib.common.swing.component.button.SteppedComboBox;

import javax.swing.JComboBox;

public abstract class AbstractComboBoxCellEditor extends AbstractComponentCellEditor {

	public AbstractComboBoxCellEditor() {
		super( new SteppedComboBox() );
	}

	@Override
	public JComboBox getComponent() {
		return (JComboBox)super.getComponent();
	}

}
