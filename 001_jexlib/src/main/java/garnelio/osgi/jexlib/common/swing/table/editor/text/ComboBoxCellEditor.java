/*
 * Concrete combo-box cell editor that inherits everything from AbstractComboBoxCellEditor.
 */
package garnelio.osgi.jexlib.common.swing.table.editor.text;

import garnelio.osgi.jexlib.common.swing.table.editor.AbstractComboBoxCellEditor;

public class ComboBoxCellEditor extends AbstractComboBoxCellEditor {
}
