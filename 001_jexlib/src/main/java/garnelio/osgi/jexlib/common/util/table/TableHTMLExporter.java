/*
 * Exports a set of Swing tables to an HTML file the user picks. Construction installs the chooser
 * listener and immediately shows a save dialog through the wrapper dialog, which by default is a
 * modal JDialog over the first table's window. On approval, fileExist normalizes the name to the
 * html extension and records the target path. The listener then either asks before overwriting,
 * reports an unsupported extension and reopens the chooser, or builds the document with
 * TableHTMLBuilder and passes it to writeData.
 */
package garnelio.osgi.jexlib.common.util.table;

import garnelio.osgi.jexlib.common.swing.component.IWrapperDialog;
import garnelio.osgi.jexlib.core.utilities.swing.PaintUtilities;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

public class TableHTMLExporter extends AbstractTableExporter {

	private JFileChooser fileChooser;
	/**
	 * Removes itself on every chooser action and is added again by each obtainFileName call, so
	 * the reused chooser holds at most one registration.
	 */
	private transient ActionListener fileChooserActionListener;
	/**
	 * The path getTargetFile opens; fileExist replaces it with the directory plus the normalized
	 * name.
	 */
	private String targetFilePath;
	private final DecimalFormat decimalFormat;

	public TableHTMLExporter(final IWrapperDialog aWrapperDialog, final Set<JTable> sources) {
		this(aWrapperDialog, null, sources);
	}

	public TableHTMLExporter(final IWrapperDialog aWrapperDialog, final LinkedList<TableExporterProperties> tablesProperties, final Set<JTable> sources) {
		super(tablesProperties, sources);
		decimalFormat = new DecimalFormat();
		if (aWrapperDialog != null) {
			wrapperDialog = aWrapperDialog;
		} else {
			// Implements default wrapper dialog
			wrapperDialog = new IWrapperDialog() {

				private JDialog exporterOption = null;

				@Override
				public void display(final Component displayedComponent, final String dialogName, final Icon dialogIcon) throws Exception {
					// Parents the dialog on the first table iterated; an empty set makes next
					// throw NoSuchElementException.
					final JTable table = sources.iterator().next();
					final Window parent;
					if (table != null) {
						parent = SwingUtilities.getWindowAncestor(table);
					} else {
						parent = null;
					}
					// Application-modal, so setVisible blocks the caller until hide disposes it;
					// each display replaces exporterOption, so hide closes only the latest dialog.
					exporterOption = new JDialog(parent, dialogName, Dialog.ModalityType.APPLICATION_MODAL);
					exporterOption.getContentPane().add(displayedComponent);
					exporterOption.setIconImage(PaintUtilities.iconToImage(dialogIcon));
					exporterOption.pack();
					exporterOption.setLocationRelativeTo(parent);
					exporterOption.setVisible(true);
				}

				@Override
				public void hide() {
					if (exporterOption != null) {
						exporterOption.setVisible(false);
						exporterOption.dispose();
					}
				}
			};
		}
		// The listener must exist before obtainFileName registers it; the save chooser opens
		// during construction.
		installListener();
		obtainFileName();
	}

	/**
	 * Set by fileExist to true when the chosen extension was accepted and false when it was
	 * rejected; fullNameFile holds the normalized name shown in the overwrite question.
	 */
	private boolean fixed = false;
	private String fullNameFile;

	private void installListener() {
		fileChooserActionListener = new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				// Closes the chooser's dialog for every command, including cancel, before any
				// follow-up dialog opens.
				wrapperDialog.hide();
				final JFileChooser fileChooser = (JFileChooser) e.getSource();

				fileChooser.removeActionListener(this);

				final String action = e.getActionCommand();

				if ("ApproveSelection".equals(action)) {

					// Provisional value, without a separator; fileExist overwrites it whenever the
					// extension is accepted.
					targetFilePath = new StringBuilder(fileChooser.getSelectedFile().getParentFile().getAbsolutePath()).append(fileChooser.getSelectedFile().getName()).toString();
					// fileExist must run before fixed is read, because that call sets fixed for
					// this selection.
					if (fileExist(getExtension().toLowerCase(), fileChooser.getSelectedFile().getName(), fileChooser.getSelectedFile().getParentFile().getAbsolutePath()) && fixed) {

						final JOptionPane fileExistDialog = new JOptionPane(new StringBuilder("The file ").append(fullNameFile).append(" already exists, do you want to replace it?").toString(), JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION);

						fileExistDialog.addPropertyChangeListener(new PropertyChangeListener() {

							@Override
							public void propertyChange(final PropertyChangeEvent evt) {
								if (JOptionPane.VALUE_PROPERTY.equals(evt.getPropertyName())) {

									int val = ((Integer) evt.getNewValue()).intValue();
									if (val != JOptionPane.YES_OPTION) {
										fileExistDialog.removePropertyChangeListener(this);
										wrapperDialog.hide();
										if (val == JOptionPane.NO_OPTION) {
											// Answering No reopens the chooser for another name;
											// Cancel or closing ends the export.
											obtainFileName();
										}
									} else {
										// Yes overwrites: the document is built and written to the
										// path fileExist recorded.
										storeTable();
										wrapperDialog.hide();
									}

								}
							}
						});

						try {
							wrapperDialog.display(fileExistDialog, "File exists", null);
						} catch (final Exception lie) {
							lie.printStackTrace();
						}
					} else if (!fixed) {

						// Reached for a name with another extension, such as "report.txt"; any
						// answer reopens the chooser.
						final JOptionPane fileErrorDialog = new JOptionPane("File Name Specified Not Supported", JOptionPane.ERROR_MESSAGE, JOptionPane.YES_NO_OPTION);
						fileErrorDialog.addPropertyChangeListener(new PropertyChangeListener() {

							@Override
							public void propertyChange(final PropertyChangeEvent evt) {
								if (JOptionPane.VALUE_PROPERTY.equals(evt.getPropertyName())) {
									fileErrorDialog.removePropertyChangeListener(this);
									wrapperDialog.hide();
									obtainFileName();
								}
							}
						});

						try {
							wrapperDialog.display(fileErrorDialog, "File Name Error", null);
						} catch (final Exception lie) {
							lie.printStackTrace();
						}
					} else {
						// An accepted name that does not exist yet is written without asking.
						storeTable();
						wrapperDialog.hide();
					}
				}
			}
		};
	}

	protected void obtainFileName() {
		if (fileChooser == null) {
			fileChooser = new JFileChooser();
			// With "html" the filter reads "HTMLFormat (HTML)" and, with accept-all disabled,
			// offers only .html files.
			final FileNameExtensionFilter filter = new FileNameExtensionFilter(new StringBuilder(getExtension().toUpperCase()).append("Format (").append(getExtension().toUpperCase()).append(")").toString(), getExtension().toLowerCase());
			fileChooser.setFileFilter(filter);
			fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			fileChooser.setAcceptAllFileFilterUsed(false);
		}
		fileChooser.addActionListener(fileChooserActionListener);
		try {
			wrapperDialog.display(fileChooser, "Saving file...", null);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	protected void storeTable() {

		// A fresh builder for each store, since a builder's buffer accumulates across calls.
		final TableHTMLBuilder tableHTMLCreator = new TableHTMLBuilder(tablesSource);
		tableHTMLCreator.setTablesProperties(tablesProperties);
		final String htmlBuffer = tableHTMLCreator.buildTable();
		writeData(htmlBuffer);
	}

	/**
	 * With prefExt "html", "report" and "report.HTML" both become report.html and are accepted,
	 * while "report.txt" or "report." sets fixed false and returns false without touching
	 * targetFilePath or fullNameFile. A name without a dot makes substring(-1) throw, which is
	 * caught and treated as no extension.
	 */
	public boolean fileExist(final String prefExt, final String fileName, final String directory) {
		String ext = null;
		try {
			ext = fileName.substring(fileName.lastIndexOf("."), fileName.length());
		} catch (final StringIndexOutOfBoundsException e) {
			ext = null;
		}
		if (ext != null && !ext.equalsIgnoreCase(new StringBuilder(".").append(prefExt).toString())) {
			this.fixed = false;
			return false;
		} else {
			if (ext == null || ext.length() == 0) {
				fullNameFile = new StringBuilder(fileName).append(".").append(prefExt).toString();
			} else {
				fullNameFile = new StringBuilder(fileName.substring(0, fileName.lastIndexOf(".") + 1)).append(prefExt).toString();
			}
		}
		final File fCert = new File(directory, fullNameFile);
		targetFilePath = fCert.getAbsolutePath();
		fixed = true;

		// True only when the normalized file already exists; this triggers the overwrite question.
		return fCert.exists();
	}

	@Override
	protected File getTargetFile() {
		return new File(targetFilePath);
	}

	@Override
	protected String getExtension() {
		return "html";
	}
}
