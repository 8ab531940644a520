/*
 * Tests a multi-section header above a table. Controllers toggle an information section, the
 * header groups and a small header font. A data-matcher section opened with '/' selects matching
 * rows as the user types. Match results are checked only after a 600 ms sleep, so each matcher
 * test is split into two onEdt blocks. One-element arrays carry the table and matcher between
 * them, because a lambda captures only effectively final variables. The shown frame is disposed in
 * a finally block.
 */
package garnelio.osgi.jexlib.common.swing.table.controller.header;

import static garnelio.osgi.jexlib.common.swing.table.Items.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import garnelio.osgi.jexlib.common.swing.table.Items;
import garnelio.osgi.jexlib.common.swing.table.Items.ItemDM;
import garnelio.osgi.jexlib.common.swing.table.JGarnelioTable;
import garnelio.osgi.jexlib.common.swing.table.JGarnelioTableScrollPane;
import garnelio.osgi.jexlib.common.swing.table.controller.TableController;
import garnelio.osgi.jexlib.common.swing.table.header.generic.DataMatcherTableHeader;
import garnelio.osgi.jexlib.common.swing.table.header.generic.GarnelioTableHeader;
import garnelio.osgi.jexlib.common.swing.table.header.generic.MultiTableHeader;
import garnelio.osgi.jexlib.common.swing.table.header.generic.TableHeaderWrapper;
import garnelio.osgi.jexlib.common.swing.table.renderer.GarnelioTableHeaderCellRenderer;
import garnelio.osgi.jexlib.core.properties.PropertyData;

import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.UIManager;

import org.junit.Test;

/** T11: header sections of a multi-header shown and hidden by their controllers and keys. */
public class HeaderSectionsTest {

	/**
	 * Presses the controller's first button with a zero press time.
	 */
	private static void click(TableController controller) {
		controller.createButtons().get(0).doClick(0);
	}

	/**
	 * Sends a KEY_PRESSED event that carries both the extended key code and the character straight
	 * to the table, so typing can be simulated without a keyboard.
	 */
	private static void type(JGarnelioTable table, char c) {
		table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.getExtendedKeyCodeForChar(c), c));
	}

	@Test
	public void sectionsAreShownAndHidden() throws Exception {
		final JGarnelioTable[] table = new JGarnelioTable[1];
		final MultiTableHeader multi = new MultiTableHeader();
		final DataMatcherTableHeader[] matcher = new DataMatcherTableHeader[1];
		final JFrame frame = new JFrame();
		onEdt(() -> {
			table[0] = new JGarnelioTable(Items.model(new ItemDM()));
			multi.addHeaderSection(new TableHeaderWrapper(table[0].getTableHeader()));
			JLabel informationLabel = new JLabel("3 items");
			// The lambda implements GarnelioTableHeader by returning the label that the section
			// shows.
			GarnelioTableHeader information = () -> informationLabel;
			multi.addHeaderSection(information);
			matcher[0] = new DataMatcherTableHeader(table[0], multi);
			multi.addHeaderSection(matcher[0]);
			JGarnelioTableScrollPane pane = new JGarnelioTableScrollPane(table[0]);
			pane.setMultiTableHeader(multi);
			frame.add(pane);
			frame.setSize(400, 300);
			frame.setVisible(true);

			// The information section starts hidden, and each controller click toggles it.
			TableController informationController = new HeaderInformationTableController("Information", information, multi);
			assertFalse(multi.isHeaderSectionVisible(information));
			click(informationController);
			assertTrue(multi.isHeaderSectionVisible(information));
			click(informationController);
			assertFalse(multi.isHeaderSectionVisible(information));

			TableController groups = new HeaderGroupsTableController();
			groups.addControlledTable(table[0]);
			GarnelioTableHeaderCellRenderer renderer = (GarnelioTableHeaderCellRenderer) table[0].getColumnModel().getColumn(0).getHeaderRenderer();
			// The group row of the header renderer starts visible, so the first click hides it and
			// the second restores it.
			click(groups);
			assertFalse(renderer.isGroupVisible());
			click(groups);
			assertTrue(renderer.isGroupVisible());

			TableController smallFont = new HeaderSmallFontTableController();
			smallFont.addControlledTable(table[0]);
			click(smallFont);
			// The small font is expected to be the look-and-feel label font minus 3 points.
			assertEquals(UIManager.getFont("Label.font").getSize2D() - 3f, table[0].getTableHeader().getFont().getSize2D(), 0.01f);

			assertFalse(multi.isHeaderSectionVisible(matcher[0]));
			// '/' opens the matcher. Typing "pe" should match pear, which the next block expects
			// to find selected at row 1.
			type(table[0], '/');
			assertTrue(multi.isHeaderSectionVisible(matcher[0]));
			type(table[0], 'p');
			type(table[0], 'e');
		});
		// The selection is read only after this wait. The frame stays open until the second block
		// disposes of it.
		Thread.sleep(600);
		onEdt(() -> {
			try {
				assertEquals(1, table[0].getSelectedRow());
				// Escape is expected to close the matcher section.
				table[0].dispatchEvent(new KeyEvent(table[0], KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
				assertFalse(multi.isHeaderSectionVisible(matcher[0]));
			} finally {
				frame.dispose();
			}
		});
	}

	/**
	 * With "pl" typed, apple at row 0 is selected first. Enter moves to the next match, plum at
	 * row 2, and Alt+Enter goes back to row 0. After Escape, reopening with '/' and pressing Enter
	 * leaves row 0 selected.
	 */
	@Test
	public void enterStaysOnTheMatch() throws Exception {
		final JGarnelioTable[] table = new JGarnelioTable[1];
		final JFrame frame = new JFrame();
		onEdt(() -> {
			table[0] = new JGarnelioTable(Items.model(new ItemDM()));
			MultiTableHeader multi = new MultiTableHeader();
			multi.addHeaderSection(new DataMatcherTableHeader(table[0], multi));
			frame.add(table[0]);
			frame.setVisible(true);
			for (char c : "/pl".toCharArray()) {
				type(table[0], c);
			}
		});
		Thread.sleep(600);
		onEdt(() -> {
			try {
				assertEquals(0, table[0].getSelectedRow());
				type(table[0], '\n');
				assertEquals(2, table[0].getSelectedRow());
				table[0].dispatchEvent(new KeyEvent(table[0], KeyEvent.KEY_PRESSED, 0, KeyEvent.ALT_DOWN_MASK, KeyEvent.VK_ENTER, '\n'));
				assertEquals(0, table[0].getSelectedRow());
				table[0].dispatchEvent(new KeyEvent(table[0], KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
				type(table[0], '/');
				type(table[0], '\n');
				assertEquals(0, table[0].getSelectedRow());
			} finally {
				frame.dispose();
			}
		});
	}

	/**
	 * The saved PropertyData records the visible state from the first click. Restoring it after
	 * the second click has hidden the section must show the section again.
	 */
	@Test
	public void informationStateIsSavedAndRestored() throws Exception {
		onEdt(() -> {
			MultiTableHeader multi = new MultiTableHeader();
			JLabel informationLabel = new JLabel("3 items");
			GarnelioTableHeader information = () -> informationLabel;
			multi.addHeaderSection(information);
			HeaderInformationTableController controller = new HeaderInformationTableController("Information", information, multi);
			click(controller);
			PropertyData saved = controller.getPropertyData();
			click(controller);
			controller.setPropertyData(saved);
			assertTrue(multi.isHeaderSectionVisible(information));
		});
	}
}
