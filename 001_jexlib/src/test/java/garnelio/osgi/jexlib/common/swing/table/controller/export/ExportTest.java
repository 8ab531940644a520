/*
 * Drives the CSV and HTML export controllers of a JGarnelioTable and the HTML preview controller
 * as a user would, then reads the written files. In most tests dialogs go through Wrapper, which
 * keeps only the last component shown. Helpers such as choose and exportCsv therefore cast
 * wrapper.shown to what each step expects: the option panel, the file chooser or a JOptionPane.
 * The last test passes a null wrapper instead, so dialogs open as real windows, found by title
 * with shown and driven through step so a modal dialog does not block the test. The separator test
 * reloads SeparatorUtilities in a fresh class loader for each language.
 */
package garnelio.osgi.jexlib.common.swing.table.controller.export;

import static garnelio.osgi.jexlib.common.swing.table.Items.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import garnelio.osgi.jexlib.common.swing.component.IWrapperDialog;
import garnelio.osgi.jexlib.common.swing.table.Items;
import garnelio.osgi.jexlib.common.swing.table.Items.Item;
import garnelio.osgi.jexlib.common.swing.table.Items.ItemDM;
import garnelio.osgi.jexlib.common.swing.table.JGarnelioTable;
import garnelio.osgi.jexlib.common.swing.table.controller.TableController;
import garnelio.osgi.jexlib.common.swing.table.controller.header.PreviewTableController;
import garnelio.osgi.jexlib.common.swing.table.model.GarnelioDataManagerTableModel;
import garnelio.osgi.jexlib.common.util.table.ExporterOptionPanel;
import garnelio.osgi.jexlib.common.utilities.SeparatorUtilities;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** T5: CSV and HTML export through their controllers, and the HTML preview. */
public class ExportTest {
	/**
	 * JUnit gives each test its own temporary directory and deletes it after the test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The caller's dialog: keeps the component shown last. */
	private static class Wrapper implements IWrapperDialog {
		/**
		 * Left package-private so helpers and assertions read it directly; hide sets it to null,
		 * which tests use to see that the controller closed its dialog.
		 */
		Component shown;

		public void display(Component c, String title, Icon icon) {
			shown = c;
		}

		public void hide() {
			shown = null;
		}
	}

	/**
	 * Works only while the wrapper's last shown component is a JFileChooser; approveSelection
	 * passes the chosen file back to the controller that opened the chooser.
	 */
	private static void choose(Wrapper wrapper, File file) {
		JFileChooser chooser = (JFileChooser) wrapper.shown;
		chooser.setSelectedFile(file);
		chooser.approveSelection();
	}

	private static void click(TableController controller) {
		// Each controller is expected to offer its action as the first button it creates.
		controller.createButtons().get(0).doClick();
	}

	/** Opens the CSV options of the controller, chooses the file and launches the export. */
	private static ExporterOptionPanel exportCsv(Wrapper wrapper, TableController toCsv, File csv) {
		click(toCsv);
		ExporterOptionPanel options = (ExporterOptionPanel) wrapper.shown;
		// Actions are looked up by name in the panel's action map; opening the directory chooser
		// replaces wrapper.shown with a JFileChooser until a file is chosen.
		options.getActionMap().get("openDirectoryChooserDialog").actionPerformed(null);
		choose(wrapper, csv);
		options.getActionMap().get("launchExport").actionPerformed(null);
		return options;
	}

	@Test
	public void exportsWriteTheTableContent() throws Exception {
		// The HTML target has no extension, and the check below reads items.html, so the export
		// must add the extension itself.
		final File csv = new File(folder.getRoot(), "items.csv");
		final File html = new File(folder.getRoot(), "items");
		final String[] preview = new String[1];
		onEdt(() -> {
			ItemDM dm = new ItemDM();
			// The name mixes <, & and ' so the HTML check can see each of them escaped.
			dm.addDataObject(new Item("a<b & c's", 1, 1));
			JGarnelioTable table = new JGarnelioTable(Items.model(dm));
			Wrapper wrapper = new Wrapper();

			TableController toCsv = new ExportToCSVTableController(wrapper);
			toCsv.addControlledTable(table);
			click(toCsv);
			ExporterOptionPanel options = (ExporterOptionPanel) wrapper.shown;
			options.getActionMap().get("openDirectoryChooserDialog").actionPerformed(null);
			choose(wrapper, csv);
			// After a file is chosen, the wrapper shows the option panel again, so the launch
			// action is taken from it.
			assertEquals(options, wrapper.shown);
			options.getActionMap().get("launchExport").actionPerformed(null);

			TableController toHtml = new ExportToHTMLTableController(wrapper);
			toHtml.addControlledTable(table);
			click(toHtml);
			// Unlike CSV, the HTML controller opens its file chooser at once, with no option panel
			// first.
			choose(wrapper, html);

			// The preview controller hands its HTML text to this callback, which stores it for
			// checks after the EDT block.
			TableController previewController = new PreviewTableController(text -> preview[0] = text, "Items");
			previewController.addControlledTable(table);
			click(previewController);
		});

		// Expected text is built from the platform separators so the checks hold under any default
		// language.
		char c = SeparatorUtilities.COLUMN_SEPARATOR, d = SeparatorUtilities.DECIMAL_SEPARATOR;
		String content = new String(Files.readAllBytes(csv.toPath()));
		// Each checked line, the header included, ends in a column separator, and 1.5 is written
		// with the decimal separator.
		assertTrue(content, content.startsWith("NAME" + c + "PRICE" + c + "QTY" + c));
		assertTrue(content, content.contains("pear" + c + "2" + c + "5" + c));
		assertTrue(content, content.contains("apple" + c + "1" + d + "5" + c + "10" + c));

		String page = new String(Files.readAllBytes(new File(folder.getRoot(), "items.html").toPath()));
		// Header cells carry two trailing spaces, and the escaped cell text is followed by a
		// space.
		assertTrue(page, page.contains("<TH>Price  </TH>") && page.contains("plum") && page.contains(">a&lt;b &amp; c&#39;s "));
		assertTrue(preview[0], preview[0].contains("<TH>Qty  </TH>") && preview[0].contains("pear"));
	}

	@Test
	public void closingTheReplaceQuestionKeepsTheFile() throws Exception {
		final File csv = new File(folder.getRoot(), "kept.csv");
		final File html = new File(folder.getRoot(), "kept.html");
		// Both files hold "old" before the run, so the checks at the end show that closing the
		// replace question leaves them as they were.
		Files.write(csv.toPath(), "old".getBytes("UTF-8"));
		Files.write(html.toPath(), "old".getBytes("UTF-8"));
		onEdt(() -> {
			JGarnelioTable table = new JGarnelioTable(Items.model(new ItemDM()));
			Wrapper wrapper = new Wrapper();
			TableController toCsv = new ExportToCSVTableController(wrapper);
			toCsv.addControlledTable(table);
			ExporterOptionPanel options = exportCsv(wrapper, toCsv, csv);
			((JOptionPane) wrapper.shown).setValue(JOptionPane.CLOSED_OPTION);
			// Closing the CSV replace question must return to the option panel rather than end the
			// export.
			assertEquals(options, wrapper.shown);

			TableController toHtml = new ExportToHTMLTableController(wrapper);
			toHtml.addControlledTable(table);
			click(toHtml);
			choose(wrapper, html);
			((JOptionPane) wrapper.shown).setValue(JOptionPane.CLOSED_OPTION);
			// Closing the HTML replace question must end the export with the wrapper hidden.
			assertNull(wrapper.shown);
		});
		assertEquals("old", new String(Files.readAllBytes(csv.toPath()), "UTF-8"));
		assertEquals("old", new String(Files.readAllBytes(html.toPath()), "UTF-8"));
	}

	@Test
	public void aShorterTableKeepsItsColumnsSideBySide() throws Exception {
		final File csv = new File(folder.getRoot(), "side.csv");
		onEdt(() -> {
			ItemDM shortDm = new ItemDM();
			GarnelioDataManagerTableModel<Item> shortModel = Items.model(shortDm);
			// With two keys removed, the first table has fewer rows than the second.
			shortDm.removeDataObject(shortDm.getDataObject("pear"));
			shortDm.removeDataObject(shortDm.getDataObject("plum"));
			JGarnelioTable shortTable = new JGarnelioTable(shortModel);
			JGarnelioTable table = new JGarnelioTable(Items.model(new ItemDM()));
			Wrapper wrapper = new Wrapper();
			TableController toCsv = new ExportToCSVTableController(wrapper, ExporterOptionPanel.MultipleExportType.NEXT_TO_EACH_OTHER);
			toCsv.addControlledTable(shortTable);
			toCsv.addControlledTable(table);
			exportCsv(wrapper, toCsv, csv);
		});
		char c = SeparatorUtilities.COLUMN_SEPARATOR;
		String content = new String(Files.readAllBytes(csv.toPath()));
		// Placed side by side, a row past the shorter table's end starts with its three empty
		// columns and then holds the second table's pear row.
		assertTrue(content, content.contains("" + c + c + c + "pear" + c + "2" + c + "5" + c));
	}

	/** English writes 1.5 with commas between columns, French 1,5 with semicolons. */
	@Test
	public void separatorsFollowTheLanguage() throws Exception {
		// The language is restored in finally so later tests see the JVM's own setting.
		String language = System.getProperty("user.language");
		try {
			assertEquals(".,", separators("en"));
			assertEquals(",;", separators("fr"));
		} finally {
			System.setProperty("user.language", language);
		}
	}

	/** The separators a fresh load of SeparatorUtilities picks for the language. */
	private static String separators(String language) throws Exception {
		System.setProperty("user.language", language);
		URL classes = SeparatorUtilities.class.getProtectionDomain().getCodeSource().getLocation();
		// A URLClassLoader with a null parent over the classes' location loads a second copy of
		// SeparatorUtilities, whose static fields are computed again under the language just set;
		// the copy the test already uses keeps its values.
		Class<?> type = Class.forName(SeparatorUtilities.class.getName(), true, new URLClassLoader(new URL[] { classes }, null));
		return "" + type.getField("DECIMAL_SEPARATOR").getChar(null) + type.getField("COLUMN_SEPARATOR").getChar(null);
	}

	/** Runs the step later on the EDT and returns once it has run or waits in a modal dialog. */
	private static void step(Runnable step) throws Exception {
		// invokeLater returns at once, and the empty invokeAndWait returns only after the step has
		// finished, or once the step opens a modal dialog whose own event loop then runs the empty
		// task.
		SwingUtilities.invokeLater(step);
		SwingUtilities.invokeAndWait(() -> {});
	}

	/** The component in the last made of the shown dialogs with that title. */
	private static Component shown(String title) {
		Component found = null;
		// A later matching window overwrites an earlier match, and windows with an empty content
		// pane are skipped.
		for (Window window : Window.getWindows()) {
			if (window.isShowing() && title.equals(((JDialog) window).getTitle()) && ((JDialog) window).getContentPane().getComponentCount() > 0) {
				found = ((JDialog) window).getContentPane().getComponent(0);
			}
		}
		return found;
	}

	private static void chooseLater(File file) throws Exception {
		step(() -> {
			// The chooser is found by the title the controllers give their save dialog.
			JFileChooser chooser = (JFileChooser) shown("Saving file...");
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	@Test
	public void noDialogStaysAfterARefusedName() throws Exception {
		// Controllers are built on the EDT and kept in the array so the later steps can click
		// them.
		TableController[] controllers = new TableController[2];
		onEdt(() -> {
			JGarnelioTable table = new JGarnelioTable(Items.model(new ItemDM()));
			// A null wrapper makes the controllers open their dialogs as windows, which the steps
			// find by title.
			controllers[0] = new ExportToHTMLTableController(null);
			controllers[1] = new ExportToCSVTableController(null);
			for (TableController controller : controllers) controller.addControlledTable(table);
		});
		step(() -> click(controllers[0]));
		// The .txt name must be refused with a "File Name Error" message; once that is confirmed
		// the chooser is shown again and takes the .html name.
		chooseLater(new File(folder.getRoot(), "items.txt"));
		step(() -> ((JOptionPane) shown("File Name Error")).setValue(JOptionPane.OK_OPTION));
		chooseLater(new File(folder.getRoot(), "items.html"));

		step(() -> click(controllers[1]));
		// For CSV the name is checked when the export is launched, so a refused name needs its
		// error confirmed before the next pass opens the chooser again.
		for (String name : new String[] { "items.txt", "items.csv" }) {
			step(() -> ((ExporterOptionPanel) shown("CSV Exporter options panel")).getActionMap().get("openDirectoryChooserDialog").actionPerformed(null));
			chooseLater(new File(folder.getRoot(), name));
			step(() -> ((ExporterOptionPanel) shown("CSV Exporter options panel")).getActionMap().get("launchExport").actionPerformed(null));
			if (name.endsWith("txt")) step(() -> ((JOptionPane) shown("File Name Error")).setValue(JOptionPane.OK_OPTION));
		}
		onEdt(() -> {
			// No window may still be showing after the refused names, and both accepted files must
			// exist.
			for (Window window : Window.getWindows()) assertFalse(window.toString(), window.isShowing());
		});
		assertTrue(new File(folder.getRoot(), "items.html").exists() && new File(folder.getRoot(), "items.csv").exists());
	}
}
