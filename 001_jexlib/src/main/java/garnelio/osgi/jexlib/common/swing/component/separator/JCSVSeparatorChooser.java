/*
 * An editable combo box for picking the column separator of CSV data, with entries that pair a
 * separator string with a display name. The renderer shows the name followed by the separator in
 * brackets, while a listener on the editor's text replaces a chosen entry with its bare separator
 * string and flags an empty editor in red. The current separator may therefore be either an entry
 * from the list or free text typed by the user, and the getter handles both. Changes to the
 * selection are queued on the event thread rather than made directly.
 */
package garnelio.osgi.jexlib.common.swing.component.separator;

import garnelio.osgi.jexlib.common.swing.component.button.SteppedComboBox;
import garnelio.osgi.jexlib.core.type.tuple.DoubleTuple;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class JCSVSeparatorChooser extends SteppedComboBox<DoubleTuple<String, String>> {
	/**
	 * Each pair holds the separator first and its label second; Arrays.asList gives a fixed-size
	 * list shared by every default-built chooser.
	 */
	public static final List<DoubleTuple<String, String>> DEFAULT_CSV_SEPARATORS = Arrays.asList(
			new DoubleTuple<>(",", "Comma"),
			new DoubleTuple<>(";", "Semi-column"),
			new DoubleTuple<>("\t", "Tabulation"),
			new DoubleTuple<>("|", "Pipe"),
			new DoubleTuple<>("^", "Accent"),
			new DoubleTuple<>(":", "Colon"));
	private final List<DoubleTuple<String, String>> csvSeparatorList;

	public JCSVSeparatorChooser() {
		this(DEFAULT_CSV_SEPARATORS);
	}

	public JCSVSeparatorChooser(final List<DoubleTuple<String, String>> csvSeparatorList) {
		super();

		this.csvSeparatorList = csvSeparatorList;

		// The model gets a copy in a Vector, so later changes to the passed list do not reach the
		// model, while getCSVSeparatorList still returns the original list.
		this.setModel(new DefaultComboBoxModel<DoubleTuple<String, String>>(new Vector<DoubleTuple<String, String>>(csvSeparatorList)));
		this.setRenderer(new CSVSeparatorRenderer());

		this.getCSVSeparatorEditor().getDocument().addDocumentListener(new DocumentListener() {
			// Runs on every insert, remove or attribute change in the editor's document.
			private void updateTextField(final DocumentEvent e) {
				final Object selectedItem = JCSVSeparatorChooser.this.getSelectedItem();

				if(selectedItem instanceof DoubleTuple<?, ?>) {
					// Selecting changes the editor text, and a document must not be changed while
					// it is still notifying its listeners, so the replacement is deferred; on an
					// editable combo box setSelectedItem accepts the string even though it is not
					// in the model.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							// For example, picking the pipe entry leaves a pair selected; once
							// this runs, the selection becomes the plain string "|", which also
							// stops the replacement from repeating on the next edit.
							JCSVSeparatorChooser.this.setSelectedItem(((DoubleTuple<?, ?>) selectedItem).getFirstValue().toString());
						}
					});
				}

				// An empty editor means no separator is given; the red background and tooltip stay
				// until text is typed again.
				if(JCSVSeparatorChooser.this.getCSVSeparatorEditor().getText().length() <= 0) {
					JCSVSeparatorChooser.this.setBackground(Color.RED);
					JCSVSeparatorChooser.this.getCSVSeparatorEditor().setToolTipText("CSV column separator must be define");
				} else {
					JCSVSeparatorChooser.this.setBackground(UIManager.getColor("TextField.background"));
					JCSVSeparatorChooser.this.getCSVSeparatorEditor().setToolTipText(null);
				}
			}

			@Override
			public void removeUpdate(final DocumentEvent e) {
				this.updateTextField(e);
			}

			@Override
			public void insertUpdate(final DocumentEvent e) {
				this.updateTextField(e);
			}

			@Override
			public void changedUpdate(final DocumentEvent e) {
				this.updateTextField(e);
			}
		});
		this.setEditable(true);
	}

	public List<DoubleTuple<String, String>> getCSVSeparatorList() {
		return this.csvSeparatorList;
	}

	public JTextField getCSVSeparatorEditor() {
		return (JTextField) this.getEditor().getEditorComponent();
	}

	/**
	 * Returns the first value of a selected pair, otherwise the selected object's string form,
	 * which covers text typed into the editor.
	 */
	public String getSelectedCSVSeparator() {
		final Object selectedItem = this.getSelectedItem();
		if(selectedItem instanceof DoubleTuple<?, ?>) {
			return ((DoubleTuple<?, ?>) selectedItem).getFirstValue().toString();
		} else {
			return selectedItem.toString();
		}
	}

	public void setSelectedCSVSeparator(final String csvColumnSeparator) {
		// Queued on the event thread, so getSelectedCSVSeparator called right after this may still
		// return the old value.
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				JCSVSeparatorChooser.this.setSelectedItem(csvColumnSeparator);
			}
		});
	}

	private class CSVSeparatorRenderer extends DefaultListCellRenderer {
		@Override
		public Component getListCellRendererComponent(final JList<?> list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {
			final JLabel csvLabel = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

			if(value instanceof DoubleTuple<?, ?>) {
				// For example, the pair of "|" and "Pipe" is shown as "Pipe (|)"; anything that is
				// not a pair keeps the text set by the default renderer.
				csvLabel.setText(((DoubleTuple<?, ?>) value).getSecondValue() + " (" + ((DoubleTuple<?, ?>) value).getFirstValue() + ")");
			}

			return csvLabel;
		}
	}
}
