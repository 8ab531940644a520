/*
 * Concrete checkbox cell editor that inherits everything from AbstractCheckBoxCellEditor.
 */
package garnelio.osgi.jexlib.common.swing.table.editor.text;

import garnelio.osgi.jexlib.common.swing.table.editor.AbstractCheckBoxCellEditor;

public class BooleanCellEditor extends AbstractCheckBoxCellEditor {
}
