/*
 * Concrete text-field cell editor that inherits everything from AbstractTextFieldCellEditor.
 */
package garnelio.osgi.jexlib.common.swing.table.editor.text;

import garnelio.osgi.jexlib.common.swing.table.editor.AbstractTextFieldCellEditor;

public class TextCellEditor extends AbstractTextFieldCellEditor {
}
