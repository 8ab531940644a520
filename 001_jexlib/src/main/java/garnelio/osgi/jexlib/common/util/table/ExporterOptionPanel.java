/*
 * A Swing form that collects CSV export options for a TableExcelExporter and starts the export
 * from its OK action. The constructor builds the widgets from the exporter's source tables, then
 * initActions wires the actions and installListener adds the field checks. The target file is
 * picked in a JFileChooser, and fileExist turns that path into a ".csv" file in the targetFilePath
 * and fullNameFile fields. The exporter's wrapper dialog shows one component at a time, so each
 * step hides it before showing the options panel, the chooser or a message pane. The exporter
 * reads the chosen settings back through the public getters.
 */
package garnelio.osgi.jexlib.common.util.table;

import garnelio.osgi.jexlib.common.annotation.JexAction;
import garnelio.osgi.jexlib.common.annotation.injector.ActionInjector;
import garnelio.osgi.jexlib.common.annotation.injector.ResourceInjector;
import garnelio.osgi.jexlib.common.swing.component.panel.JPanelBottomButtonForm;
import garnelio.osgi.jexlib.common.swing.component.panel.JPanelButtonForm;
import garnelio.osgi.jexlib.common.utilities.SeparatorUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.miginfocom.swing.MigLayout;

/**
 * Option panel for the TableExcelExporter
 */
public class ExporterOptionPanel extends JPanel {

	/**
	 * Layout used for more than one table; NOT_ACTIVE, with an empty title, is what
	 * getMultiExportType returns when only one table is exported.
	 */
	public enum MultipleExportType {

		NOT_ACTIVE(""), SEPARATE_FILES("Each table in a separate file"), NEXT_TO_EACH_OTHER("Next to each other"), BELOW_TO_EACH_OTHER(
				"Below to each other"), ;

		private final String title;

		private MultipleExportType(String title) {
			this.title = title;
		}

		public String getTitle() {
			return title;
		}
	}

	private final JCheckBox									includeColumnHeaderCheckbox;

	private final JCheckBox									tabCharSeparatorCheckbox;

	private final JLabel									targetFileLabel;

	private final JTextField								targetFileTextField;

	private final JButton									directoryChooserButton;

	private final JLabel									columnSeparatorLabel;

	private final JTextField								columnSeparatorTextField;

	private final JLabel									decimalSeparatorLabel;

	private final JComboBox									decimalSeparatorCombo;

	private final JRadioButton								exportCompleteTableRadioButton;

	private final JRadioButton								exportSelectionRadioButton;

	private JComboBox										multipleExportTypeComboBox;

	private final JPanelBottomButtonForm					buttonPanel;

	private JFileChooser									fileChooser;

	private transient ActionListener						fileChooserActionListener;

	private final TableExcelExporter						tableExporter;

	/**
	 * Set by fileExist: true when the path's extension is missing or ".csv" in any case, false for
	 * any other extension; launchExport reads it only after calling fileExist.
	 */
	private boolean											fixed			= false;

	/**
	 * File name with its ".csv" extension as fileExist builds it, shown in the overwrite question.
	 */
	private String											fullNameFile;

	public ExporterOptionPanel(TableExcelExporter tableExporter) {

		this.tableExporter = tableExporter;
		// No side insets, so each row adds its own 10 pixel gaps; there is a 10 pixel gap between
		// rows.
		this.setLayout(new MigLayout("insets 10 0 0 0", "", "[]10px[]10px[]10px[]10px[]"));

		targetFileLabel = new JLabel("Target file :");
		targetFileTextField = new JTextField();
		targetFileTextField.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		targetFileTextField.setEditable(false);

		directoryChooserButton = new JButton();

		includeColumnHeaderCheckbox = new JCheckBox("Include column header");
		includeColumnHeaderCheckbox.setSelected(true);

		columnSeparatorLabel = new JLabel("Column separator :");
		// The separator field starts from the shared default, and getColumnSeparator later reads
		// back its first non-blank character.
		columnSeparatorTextField = new JTextField(String.valueOf(SeparatorUtilities.COLUMN_SEPARATOR));

		decimalSeparatorLabel = new JLabel("Decimal separator :");
		decimalSeparatorCombo = new JComboBox(new Character[] { '.', ',' });
		decimalSeparatorCombo.setSelectedItem(SeparatorUtilities.DECIMAL_SEPARATOR);

		exportCompleteTableRadioButton = new JRadioButton("Export complete table");
		exportCompleteTableRadioButton.setSelected(true);

		exportSelectionRadioButton = new JRadioButton("Export selection");

		buttonPanel = new JPanelBottomButtonForm(new JPanelButtonForm.ButtonType[] { JPanelButtonForm.ButtonType.CANCEL,
				JPanelButtonForm.ButtonType.OK });

		tabCharSeparatorCheckbox = new JCheckBox();
		// Each table in turn sets the selection radio's enabled state, so the table visited last
		// decides whether "Export selection" can be chosen.
		for (JTable table : tableExporter.getTablesSource()) {
			if (table.getSelectedRowCount() == 0) {
				exportSelectionRadioButton.setEnabled(false);
			} else {
				exportSelectionRadioButton.setEnabled(true);
			}
		}
		// The group keeps the two radios exclusive, so isAllTableToExport being false means the
		// selection is exported.
		ButtonGroup selectionRadioGroup = new ButtonGroup();
		selectionRadioGroup.add(exportCompleteTableRadioButton);
		selectionRadioGroup.add(exportSelectionRadioButton);

		this.add(targetFileLabel, "gapleft 10");
		this.add(targetFileTextField, "grow, width 250px");
		this.add(directoryChooserButton, "gapright 10, wrap");

		this.add(includeColumnHeaderCheckbox, "gapleft 10, span 3, wrap");

		this.add(columnSeparatorLabel, "span 3, split 3, gapleft 10");
		this.add(columnSeparatorTextField, "width 50px");
		this.add(tabCharSeparatorCheckbox, "center, wrap");

		this.add(decimalSeparatorLabel, "gapleft 10");
		this.add(decimalSeparatorCombo, "width 50px, span2, wrap");

		this.add(exportCompleteTableRadioButton, "gapleft 10, span 3, split 2");
		this.add(exportSelectionRadioButton, "gapleft 10, wrap");

		this.add(exportCompleteTableRadioButton, "gapleft 10, span 3, split 2");
		this.add(exportSelectionRadioButton, "gapleft 10, wrap");

		// The layout chooser is built only for several tables; otherwise the field stays null and
		// the multi-export getter and setter fall back to their null branches.
		if (tableExporter.getTablesSource().size() > 1) {

			multipleExportTypeComboBox = new JComboBox(new MultipleExportType[] { MultipleExportType.NEXT_TO_EACH_OTHER,
					MultipleExportType.BELOW_TO_EACH_OTHER, MultipleExportType.SEPARATE_FILES });

			// Shows each enum's title, not its constant name, in the list and in the closed combo.
			multipleExportTypeComboBox.setRenderer(new DefaultListCellRenderer() {

				@Override
				public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

					value = ((MultipleExportType) value).getTitle();
					return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				}
			});

			this.add(new JLabel("Multiple export type :"), "gapleft 10, spanx 3, split 2");
			this.add(multipleExportTypeComboBox, "gapleft 10, wrap");
		}

		this.add(buttonPanel, "grow, span 3");

		initActions();

		installListener();
	}

	private void installListener() {

		// If the chosen decimal character equals the whole trimmed column separator, the separator
		// is cleared, so one character can't fill both roles; otherwise the red warning colour is
		// reset.
		decimalSeparatorCombo.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				if (String.valueOf(decimalSeparatorCombo.getSelectedItem()).equals(columnSeparatorTextField.getText().trim())) {

					columnSeparatorTextField.setText("");
				} else {

					// A fresh JTextField supplies the look and feel's default background, used
					// here and below to undo the red marker.
					columnSeparatorTextField.setBackground(new JTextField().getBackground());
				}
			}

		});

		// Checked on every key release: a separator that contains the decimal character anywhere,
		// e.g. ";," with ',' selected, turns red, but isValidForm does not block it.
		columnSeparatorTextField.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {

				if (columnSeparatorTextField.getText().trim().contains(((Character) decimalSeparatorCombo.getSelectedItem()).toString())) {

					columnSeparatorTextField.setBackground(Color.RED);
				} else {

					columnSeparatorTextField.setBackground(new JTextField().getBackground());
				}
			}
		});

		// Only inserts matter: once a path is written into the read-only field, the red marker set
		// by isValidForm for an empty path goes away.
		targetFileTextField.getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void removeUpdate(DocumentEvent e) {

			}

			@Override
			public void changedUpdate(DocumentEvent e) {

			}

			@Override
			public void insertUpdate(DocumentEvent e) {

				targetFileTextField.setBackground(new JTextField().getBackground());
			}
		});
	}

	/**
	 * Bound to the OK button. When the form is valid it checks the file, then exports, asks before
	 * overwriting, or reports an unsupported extension.
	 */
	@JexAction(source = "garnelio/osgi/jexlib/common/properties/Actions", prefix = "TableController.TableExporter")
	private void launchExport() {

		if (isValidForm()) {

			// fileExist runs first and sets fixed, so the check after && and the else-if below
			// read the value for this path. E.g. a path ending in "data.txt" returns false with
			// fixed false and opens the error pane.
			if (fileExist("csv", targetFileTextField.getText()) && fixed) {
				// The options panel is hidden so the wrapper dialog can host the question pane
				// instead.
				tableExporter.getWrapperDialog().hide();
				final JOptionPane fileExistDialog = new JOptionPane(new StringBuilder("The file ").append(fullNameFile).append(
						" already exists, do you want to replace it?").toString(), JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION);

				fileExistDialog.addPropertyChangeListener(new PropertyChangeListener() {

					@Override
					public void propertyChange(PropertyChangeEvent evt) {

						if (JOptionPane.VALUE_PROPERTY.equals(evt.getPropertyName())) {

							// In the YES_NO_CANCEL option pane, only Yes (0) goes ahead and
							// overwrites. No, Cancel and closing the pane (-1) reopen the
							// options panel.
							int val = (Integer) evt.getNewValue();

							// storeTable runs before the hide, so the export completes while the
							// question dialog is still open.
							if (val == JOptionPane.YES_OPTION) {
								tableExporter.storeTable();
								tableExporter.getWrapperDialog().hide();
							} else {
								// The listener is removed before the options panel is shown again,
								// so this pane cannot trigger the export a second time.
								fileExistDialog.removePropertyChangeListener(this);
								tableExporter.getWrapperDialog().hide();
								try {
									tableExporter.getWrapperDialog().display(ExporterOptionPanel.this, "CSV Exporter options panel",
											ResourceInjector.getIcon(TableExcelExporter.class, "/garnelio/osgi/jexlib/common/icons/16/export_csv_16.png"));
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						}
					}
				});
				try {
					tableExporter.getWrapperDialog().display(fileExistDialog, "File exists", null);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (fixed == false) {

				final JOptionPane fileErrorDialog = new JOptionPane("File Name Specified Not Supported", JOptionPane.ERROR_MESSAGE, JOptionPane.YES_NO_OPTION);

				// Any answer to the error pane just returns to the options panel so another file
				// can be chosen.
				fileErrorDialog.addPropertyChangeListener(new PropertyChangeListener() {

					@Override
					public void propertyChange(PropertyChangeEvent evt) {

						if (JOptionPane.VALUE_PROPERTY.equals(evt.getPropertyName())) {
							fileErrorDialog.removePropertyChangeListener(this);
							tableExporter.getWrapperDialog().hide();
							try {
								tableExporter.getWrapperDialog().display(ExporterOptionPanel.this, "CSV Exporter options panel",
										ResourceInjector.getIcon(TableExcelExporter.class, "/garnelio/osgi/jexlib/common/icons/16/export_csv_16.png"));
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}
				});
				tableExporter.getWrapperDialog().hide();
				try {
					tableExporter.getWrapperDialog().display(fileErrorDialog, "File Name Error", null);
				} catch (Exception lie) {
					lie.printStackTrace();
				}
			} else {

				// The extension is valid and no file exists at the normalized path, so the export
				// runs without asking.
				tableExporter.storeTable();

				tableExporter.getWrapperDialog().hide();
			}

		}
	}

	/**
	 * Both checks always run, so an empty path and an empty separator are marked red together. An
	 * empty separator is accepted when the TAB box is ticked.
	 */
	private boolean isValidForm() {

		boolean valid = true;
		if (targetFileTextField.getText().isEmpty()) {
			targetFileTextField.setBackground(Color.RED);
			valid = false;
		}

		if (columnSeparatorTextField.getText().trim().isEmpty() && !tabCharSeparatorCheckbox.isSelected()) {
			columnSeparatorTextField.setBackground(Color.RED);
			valid = false;
		}

		return valid;
	}

	private void initActions() {
		// Injection runs before the getActionMap lookups below, which fetch the actions by the
		// names of the annotated methods.
		ActionInjector.inject(this);
		// The path field is read-only, so clicking it, like the button, is a way to open the
		// chooser.
		targetFileTextField.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {

				openDirectoryChooserDialog();

			}

		});

		// Shared by every chooser opening. It closes whatever hosts the chooser, stores the path
		// on approval and, inside the wrapper dialog, shows the options panel again.
		fileChooserActionListener = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				if (tableExporter.isParentInspectorAvailable()) {
					tableExporter.getWrapperDialog().hide();
				} else {
					SwingUtilities.getWindowAncestor(fileChooser).dispose();
				}
				JFileChooser fileChooser = (JFileChooser) e.getSource();
				// openDirectoryChooserDialog adds this listener on every call, so it removes
				// itself here to avoid duplicate callbacks on the reused chooser.
				fileChooser.removeActionListener(this);

				if (JFileChooser.APPROVE_SELECTION.equals(e.getActionCommand())) {
					// This raw path is later replaced by fileExist with the ".csv" form.
					targetFilePath = fileChooser.getSelectedFile().getAbsolutePath();
					targetFileTextField.setText(targetFilePath);
				}

				if (tableExporter.isParentInspectorAvailable()) {
					try {
						tableExporter.getWrapperDialog().display(ExporterOptionPanel.this, "CSV Exporter options panel",
								ResourceInjector.getIcon(TableExcelExporter.class, "/garnelio/osgi/jexlib/common/icons/16/export_csv_16.png"));
					} catch (Exception lie) {

					}
				}

			}

		};

		directoryChooserButton.setAction(getActionMap().get("openDirectoryChooserDialog"));
		// Ticking the box disables the separator field and clears its warning; unticking
		// re-enables it and restores the red marker if the text still contains the decimal
		// character.
		tabCharSeparatorCheckbox.setAction(new AbstractAction() {

			{
				putValue(Action.NAME, "Use TAB char");
			}

			@Override
			public void actionPerformed(ActionEvent e) {

				if (tabCharSeparatorCheckbox.isSelected()) {
					columnSeparatorTextField.setEnabled(false);
					columnSeparatorTextField.setBackground(new JTextField().getBackground());
				} else {

					if (columnSeparatorTextField.getText().trim().contains(String.valueOf(decimalSeparatorCombo.getSelectedItem()))) {
						columnSeparatorTextField.setBackground(Color.RED);
					}

					columnSeparatorTextField.setEnabled(true);
				}
			}
		});

		buttonPanel.setAction(JPanelButtonForm.ButtonType.CANCEL, new AbstractAction() {
			{
				putValue(Action.NAME, "Cancel");
			}

			@Override
			public void actionPerformed(ActionEvent e) {

				tableExporter.getWrapperDialog().hide();

			}
		});
		buttonPanel.setAction(JPanelButtonForm.ButtonType.OK, getActionMap().get("launchExport"));
	}

	/**
	 * Bound to the chooser button and to clicks on the path field.
	 */
	@JexAction(source = "garnelio/osgi/jexlib/common/properties/Actions", prefix = "TableController.TableExporter")
	private void openDirectoryChooserDialog() {

		// The chooser is created once and reused, so the folder and filter from an earlier choice
		// are kept.
		if (fileChooser == null) {
			final FileNameExtensionFilter filter = new FileNameExtensionFilter("CSV Format (CSV)", "csv");
			fileChooser = new JFileChooser();
			fileChooser.setFileFilter(filter);
			fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			fileChooser.setAcceptAllFileFilterUsed(false);
		}
		fileChooser.addActionListener(fileChooserActionListener);
		try {
			if (this.tableExporter.isParentInspectorAvailable()) {
				// The chooser replaces the options panel in the wrapper dialog; the action
				// listener shows the panel again afterwards.
				this.tableExporter.getWrapperDialog().display(fileChooser, "Saving file...", null);
			} else{
				
				// Without the wrapper dialog the first source table gives the parent window. An
				// empty table set throws NoSuchElementException here, which the catch below
				// prints.
				JTable table = this.tableExporter.tablesSource.iterator().next();
				Window parent;
				
				if(table != null){
					parent = SwingUtilities.getWindowAncestor(table);
				} else {
					parent = null;
				}
				
				// Application-modal, so setVisible blocks until the chooser listener disposes this
				// window.
				JDialog dialog = new JDialog(parent, "Saving file...", Dialog.ModalityType.APPLICATION_MODAL);
				dialog.getContentPane().add(fileChooser);
				dialog.pack();
				dialog.setLocationRelativeTo(parent);
				dialog.setVisible(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set on approval in the chooser and then by fileExist; getTargetFile wraps it and throws
	 * NullPointerException while it is still null.
	 */
	private String	targetFilePath;

	public File getTargetFile() {

		return new File(targetFilePath);
	}

	/**
	 * Splits the path at the last backslash. E.g. "C:\\out\\data": no dot, so substring(-1)
	 * throws, ext is null and the name becomes "data.csv"; "report.CSV" matches ignoring case and
	 * becomes "report.csv"; "x.txt" sets fixed to false.
	 */
	public boolean fileExist(String prefExt, String path) {

		String directory = path.substring(0, path.lastIndexOf("\\") + 1);

		String fileName = path.substring(path.lastIndexOf("\\") + 1, path.length());
		String ext = null;
		try {
			ext = fileName.substring(fileName.lastIndexOf("."), fileName.length());
		} catch (StringIndexOutOfBoundsException no_ext) {
			ext = null;

		}

		if (ext != null && !ext.equalsIgnoreCase(new StringBuilder(".").append(prefExt).toString())) {
			fixed = false;
			return false;
		} else if (ext == null || ext.length() == 0) {
			fullNameFile = new StringBuilder(fileName).append(".").append(prefExt).toString();
		} else {

			fullNameFile = new StringBuilder(fileName.substring(0, fileName.lastIndexOf(".") + 1)).append(prefExt).toString();
		}
		File fCert = new File(directory, fullNameFile);

		// targetFilePath now points at the normalized file, which getTargetFile returns to the
		// exporter.
		targetFilePath = fCert.getAbsolutePath();
		fixed = true;
		return fCert.exists() ? true : false;
	}

	public boolean isTabCharSeparator() {

		return tabCharSeparatorCheckbox.isSelected();
	}

	public boolean isAllTableToExport() {

		return exportCompleteTableRadioButton.isSelected();
	}

	public boolean isIncludeColumnHeader() {

		return includeColumnHeaderCheckbox.isSelected();
	}

	/**
	 * Uses only the first non-blank character, e.g. " ;x" gives ';'. Blank text throws
	 * StringIndexOutOfBoundsException.
	 */
	public char getColumnSeparator() {

		return columnSeparatorTextField.getText().trim().charAt(0);
	}

	public char getDecimalSeparator() {

		return (Character) decimalSeparatorCombo.getSelectedItem();
	}

	public MultipleExportType getMultiExportType() {

		if (multipleExportTypeComboBox != null) {
			return (MultipleExportType) multipleExportTypeComboBox.getSelectedItem();
		} else {
			return MultipleExportType.NOT_ACTIVE;
		}
	}

	/**
	 * Does nothing when only one table is exported, because the combo was never created.
	 */
	public void setMutliExportType(MultipleExportType type) {

		if (multipleExportTypeComboBox != null) {
			multipleExportTypeComboBox.setSelectedItem(type);
		}
	}
}
