package garnelio.osgi.jexlib.common.swing.table.editor;

import garnelio.osgi.jexlib.common.swing.table.decorator.AbstractTableCellDecoratorManager;
import garnelio.osgi.jexlib.common.swing.table.decorator.GarnelioTableCellDecorator;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.table.TableCellEditor;

/**
 * Editing twin of MetaTableCellRenderer: hands every call to an inner editor and applies the
 * decorators that are used for editing to the editor component. With no inner editor, the
 * table's default editor for the column class is used.
 */
public class MetaTableCellEditor implements TableCellEditor {

	/** Keeps the decorators in the same order as the renderer does (by decorator type). */
	private final AbstractTableCellDecoratorManager decorators = new AbstractTableCellDecoratorManager() {
		// Anonymous subclass, used only to keep and order the decorators.
		private static final long serialVersionUID = 1L;
	};

	private final EventListenerList listeners = new EventListenerList();

	/** Hands the inner editor's events on to this editor's listeners. */
	private final CellEditorListener forwarder = new CellEditorListener() {
		@Override
		public void editingStopped(ChangeEvent e) {
			fireEditingEvent(true);
		}

		@Override
		public void editingCanceled(ChangeEvent e) {
			fireEditingEvent(false);
		}
	};

	/** The inner editor given by the caller, null for the table's default one. */
	private TableCellEditor editor;

	/** The editor that currently does the work. */
	private TableCellEditor current;

	public MetaTableCellEditor(TableCellEditor aEditor) {
		// Also attaches the forwarder to the given editor.
		setEditor(aEditor);
	}

	/**
	 * Sets the inner editor; null makes the table's default editor for the column class be used.
	 */
	public void setEditor(TableCellEditor aEditor) {
		editor = aEditor;
		setCurrent(aEditor);
	}

	public TableCellEditor getEditor() {
		return editor;
	}

	public void addDecorator(GarnelioTableCellDecorator aDecorator) {
		decorators.addDecorator(aDecorator);
	}

	public void removeDecorator(GarnelioTableCellDecorator aDecorator) {
		decorators.removeDecorator(aDecorator);
	}

	private void setCurrent(TableCellEditor aEditor) {
		// Setting the same editor again adds no second forwarder, so events are never doubled.
		if (current != aEditor) {
			if (current != null) {
				current.removeCellEditorListener(forwarder);
			}
			current = aEditor;
			if (current != null) {
				current.addCellEditorListener(forwarder);
			}
		}
	}

	/**
	 * The editor to ask about an event: the inner one, else the table's default editor for the
	 * column the event points at, else the last one used.
	 */
	private TableCellEditor getEditorFor(EventObject anEvent) {
		if (editor == null && anEvent != null && anEvent.getSource() instanceof JTable) {
			final JTable table = (JTable) anEvent.getSource();
			// A mouse event picks the column under the pointer. Any other event picks the lead
			// selected column.
			final int column = anEvent instanceof MouseEvent ? table.columnAtPoint(((MouseEvent) anEvent).getPoint()) : table.getColumnModel().getSelectionModel().getLeadSelectionIndex();
			// A point outside all columns gives -1, which falls back to the current editor.
			if (column >= 0 && column < table.getColumnCount()) {
				return table.getDefaultEditor(table.getColumnClass(column));
			}
		}
		// May be null before any edit has started.
		return current;
	}

	private void fireEditingEvent(boolean stopped) {
		final ChangeEvent event = new ChangeEvent(this);
		// The listener array is a snapshot, so listeners may remove themselves while notified.
		final Object[] list = listeners.getListenerList();
		// The list holds class and listener pairs. It is walked from the end, so the listener
		// added last is told first.
		for (int i = list.length - 2; i >= 0; i -= 2) {
			if (list[i] == CellEditorListener.class) {
				if (stopped) {
					((CellEditorListener) list[i + 1]).editingStopped(event);
				} else {
					((CellEditorListener) list[i + 1]).editingCanceled(event);
				}
			}
		}
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		// The default editor is looked up on each call, as the column class may differ between
		// edits. Switching editors moves the forwarder.
		setCurrent(editor != null ? editor : table.getDefaultEditor(table.getColumnClass(column)));
		Component component = current.getTableCellEditorComponent(table, value, isSelected, row, column);

		// Same order as the renderer; only the decorators meant for editing are applied.
		for (GarnelioTableCellDecorator decorator : decorators) {
			if (decorator.useForEditing()) {
				// Each decorator receives, and may replace, the component returned by the one
				// before.
				component = decorator.decorate(component, table, value, isSelected, true, row, column);
			}
		}
		return component;
	}

	@Override
	public Object getCellEditorValue() {
		// Null when no editor has been used yet.
		return current != null ? current.getCellEditorValue() : null;
	}

	@Override
	public boolean isCellEditable(EventObject anEvent) {
		final TableCellEditor cellEditor = getEditorFor(anEvent);
		// With no editor known yet, the cell counts as editable.
		return cellEditor == null || cellEditor.isCellEditable(anEvent);
	}

	@Override
	public boolean shouldSelectCell(EventObject anEvent) {
		final TableCellEditor cellEditor = getEditorFor(anEvent);
		return cellEditor == null || cellEditor.shouldSelectCell(anEvent);
	}

	@Override
	public boolean stopCellEditing() {
		// With nothing editing, stopping always succeeds.
		return current == null || current.stopCellEditing();
	}

	@Override
	public void cancelCellEditing() {
		if (current != null) {
			current.cancelCellEditing();
		}
	}

	@Override
	public void addCellEditorListener(CellEditorListener l) {
		listeners.add(CellEditorListener.class, l);
	}

	@Override
	public void removeCellEditorListener(CellEditorListener l) {
		listeners.remove(CellEditorListener.class, l);
	}
}
