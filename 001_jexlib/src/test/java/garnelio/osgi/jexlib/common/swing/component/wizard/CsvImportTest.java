/*
 * Checks CSV import into a table backed by an issue manager, and the CSV separator combo. The
 * import test writes a small CSV file, builds a table model that does not auto-commit over a
 * manager holding one issue, and lets a stub dialog pick that file. It then fires the toolbar's
 * importCSV and commit actions and expects the imported rows to appear in the model first and to
 * reach the manager only on commit. The separator tests set the separator by index, by setter and
 * by typing, and expect an empty separator to turn the chooser red.
 */
package garnelio.osgi.jexlib.common.swing.component.wizard;

import static org.junit.Assert.assertEquals;

import garnelio.osgi.jexlib.common.swing.component.IWrapperDialog;
import garnelio.osgi.jexlib.common.swing.component.separator.JCSVSeparatorChooser;
import garnelio.osgi.jexlib.common.swing.table.column.ReflectedTableColumn;
import garnelio.osgi.jexlib.common.swing.table.model.GarnelioDataManagerTableModel;
import garnelio.osgi.jexlib.common.util.bugtracking.IssueDM;
import garnelio.osgi.jexlib.common.util.bugtracking.IssueDO;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CsvImportTest {

	/**
	 * Gives each test a fresh directory that is deleted afterwards, so the CSV file never outlives
	 * the test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void csvRowsLandInTheManager() throws Exception {
		final File csv = folder.newFile("issues.csv");
		// A '#' header, two data rows and a blank line between them; the model goes from 1 row to
		// 3, so only the two data rows become rows.
		Files.write(csv.toPath(), "#Subject;Identifier\nslow table;B-2\n\ncrash on exit;B-3\n".getBytes("UTF-8"));
		final AtomicReference<IssueDM<String>> issues = new AtomicReference<IssueDM<String>>();
		SwingUtilities.invokeAndWait(() -> {
			issues.set(new IssueDM<String>());
			issues.get().addDataObject(new IssueDO<String>("B-1", "crash on start", null, null, null, null));
			final GarnelioDataManagerTableModel<IssueDO<String>> model = new GarnelioDataManagerTableModel<IssueDO<String>>(issues.get());
			model.addColumn(new ReflectedTableColumn<String, IssueDO<String>>("Identifier", String.class));
			model.addColumn(new ReflectedTableColumn<String, IssueDO<String>>("Subject", String.class));
			// With auto-commit off, imported rows stay in the model until the commit action: the
			// manager count is expected to stay 1 after the import and to become 3 only after
			// commit.
			model.setAutoCommit(false);
			// The dialog a caller hands in: here it picks the file at once
			final JTableDataEditToolBar toolBar = new JTableDataEditToolBar(new IWrapperDialog() {
				// Treats the component as a JFileChooser, selects the temp file and approves it,
				// so the import goes on without a user.
				@Override
				public void display(Component component, String title, Icon icon) {
					((JFileChooser) component).setSelectedFile(csv);
					((JFileChooser) component).approveSelection();
				}

				@Override
				public void hide() {
				}
			}, new JTable(model));
			// One-element slot shared by the two lambdas: the mixer callback stores the issue
			// built from a row, and the supplier returns whatever was stored last.
			final IssueDO<?>[] next = new IssueDO<?>[1];
			toolBar.setCSVRowFactory(() -> next[0], mixer -> {
				// The header order (Subject;Identifier) is the reverse of the model order
				// (Identifier, Subject); for the final assertion to hold, the mix maps 0 to 1 and
				// 1 to 0, so "crash on exit;B-3" yields an issue keyed "B-3" with subject "crash
				// on exit".
				final String[] cells = mixer.getAddedRow().split(";");
				final Map<Integer, Integer> mix = mixer.getColumnMix();
				next[0] = new IssueDO<String>(cells[mix.get(0)], cells[mix.get(1)], null, null, null, null);
			});
			toolBar.setAllowEdition(true, true, true);
			// Runs the import through the toolbar's action map, as a button press would, with the
			// toolbar as event source.
			toolBar.getActionMap().get("importCSV").actionPerformed(new ActionEvent(toolBar, 0, null));
			assertEquals(3, model.getRowCount());
			assertEquals(1, issues.get().getDataObjectCount());
			toolBar.getActionMap().get("commit").actionPerformed(new ActionEvent(toolBar, 0, null));
			assertEquals(3, issues.get().getDataObjectCount());
			assertEquals("crash on exit", issues.get().getDataObject("B-3").getSubject());
		});
	}

	@Test
	public void separatorChooserGivesTheSeparator() throws Exception {
		final AtomicReference<JCSVSeparatorChooser> chooser = new AtomicReference<JCSVSeparatorChooser>();
		SwingUtilities.invokeAndWait(() -> {
			chooser.set(new JCSVSeparatorChooser());
			chooser.get().setEditable(true);
			// The default separator is expected to be a comma, and index 2 a tab.
			assertEquals(",", chooser.get().getSelectedCSVSeparator());
			chooser.get().setSelectedIndex(2);
			assertEquals("\t", chooser.get().getSelectedCSVSeparator());
			chooser.get().setSelectedCSVSeparator("#");
		});
		// A second invokeAndWait runs after any events the setter queued, so the check sees the
		// chooser's settled state.
		SwingUtilities.invokeAndWait(() -> {
			assertEquals("#", chooser.get().getSelectedCSVSeparator());
			chooser.get().getCSVSeparatorEditor().setText("");
			// An empty editor text is expected to mark the chooser with a red background.
			assertEquals(Color.RED, chooser.get().getBackground());
		});
	}

	@Test
	public void separatorChooserCanBeTypedIn() throws Exception {
		final AtomicReference<JCSVSeparatorChooser> chooser = new AtomicReference<JCSVSeparatorChooser>();
		// Creation runs in its own EDT event, separate from the typing and the Enter below.
		SwingUtilities.invokeAndWait(() -> chooser.set(new JCSVSeparatorChooser()));
		// The user types in the text field the chooser shows, then presses Enter in a later event
		SwingUtilities.invokeAndWait(() -> ((JTextField) Arrays.stream(chooser.get().getComponents()).filter(c -> c instanceof JTextField).findFirst().get()).setText("#"));
		SwingUtilities.invokeAndWait(() -> {
			// postActionEvent fires the field's action listeners as the Enter key does, which is
			// expected to commit the typed "#".
			chooser.get().getCSVSeparatorEditor().postActionEvent();
			assertEquals("#", chooser.get().getSelectedCSVSeparator());
			chooser.get().getCSVSeparatorEditor().setText("");
			assertEquals(Color.RED, chooser.get().getBackground());
		});
	}
}
