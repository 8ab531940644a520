/*
 * Base for exporters that write table data to a file chosen by the subclass. It holds per-table
 * export properties and the set of source tables. Its writeData overloads write a whole string to
 * a file in one call, and turn any IOException into an error dialog shown through wrapperDialog
 * when one is set.
 */
package garnelio.osgi.jexlib.common.util.table;

import garnelio.osgi.jexlib.common.swing.component.IWrapperDialog;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.JTable;

@SuppressWarnings("unused")
public abstract class AbstractTableExporter {

	/**
	 * Per-table export settings, kept as the list passed in.
	 */
	protected final LinkedList<TableExporterProperties> tablesProperties;
	protected Set<JTable> tablesSource;

	/**
	 * Package-private abstract methods, so only classes in this package can implement them.
	 */
	abstract String getExtension();

	abstract File getTargetFile();

	private final DecimalFormat format = new DecimalFormat();

	/**
	 * Optional; while it is null, write failures show no dialog.
	 */
	protected IWrapperDialog wrapperDialog;

	public AbstractTableExporter(final LinkedList<TableExporterProperties> tablesProperties, final Set<JTable> tablesSource) {
		this.tablesProperties = tablesProperties;
		this.tablesSource = tablesSource;
	}

	/**
	 * Writes the string to getTargetFile(), replacing any existing content; the target is asked
	 * for again on each call.
	 */
	protected void writeData(final String htmlBuffer) {
		FileWriter writer;
		try {
			writer = new FileWriter(getTargetFile());

			writer.write(htmlBuffer);
			writer.flush();
			writer.close();
		} catch (final IOException ioe) {
			displayExportErrorDialog();
		}
	}

	/**
	 * Hides the wrapper, then shows the error pane inside it; the listener removes itself and
	 * hides the wrapper on the pane's first property change, so any choice closes the dialog.
	 */
	private void displayExportErrorDialog() {
		if (wrapperDialog != null) {
			wrapperDialog.hide();

			final JOptionPane errorDialog = new JOptionPane("Error Writing File.\nFile may be in use by another application.\nCheck and try re-exporting", JOptionPane.ERROR_MESSAGE,
					JOptionPane.YES_NO_OPTION);
			errorDialog.addPropertyChangeListener(new PropertyChangeListener() {
				@Override
				public void propertyChange(final PropertyChangeEvent evt) {
					errorDialog.removePropertyChangeListener(this);
					wrapperDialog.hide();
				}
			});

			try {
				// Exceptions from display are printed, not passed to the caller of writeData.
				wrapperDialog.display(errorDialog, "Export Error", null);
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same as the other overload, but with an explicit target, so getTargetFile is not consulted.
	 */
	protected void writeData(final StringBuilder dataBuff, final File targetFile) {
		FileWriter writer;
		try {
			writer = new FileWriter(targetFile);

			writer.write(dataBuff.toString());
			writer.flush();
			writer.close();
		} catch (final IOException ioe) {
			displayExportErrorDialog();
		}
	}

	public Set<JTable> getTablesSource() {
		return tablesSource;
	}

}
