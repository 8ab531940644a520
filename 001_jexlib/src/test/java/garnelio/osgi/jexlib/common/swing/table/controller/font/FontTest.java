/*
 * Checks that the size, style and font-family controllers each replace the table font while
 * keeping its other attributes. Buttons are found by their text.
 */
package garnelio.osgi.jexlib.common.swing.table.controller.font;

import static garnelio.osgi.jexlib.common.swing.table.Items.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import garnelio.osgi.jexlib.common.swing.table.Items;
import garnelio.osgi.jexlib.common.swing.table.Items.ItemDM;
import garnelio.osgi.jexlib.common.swing.table.JGarnelioTable;
import garnelio.osgi.jexlib.common.swing.table.controller.TableController;

import java.awt.Font;

import javax.swing.AbstractButton;

import org.junit.Test;

/** T12: police, size and style controllers change the table font. */
public class FontTest {

	/**
	 * Clicks, with a zero press time, the first button whose text matches exactly. If none
	 * matches, the test fails naming that text.
	 */
	private static void click(TableController controller, String text) {
		for (AbstractButton button : controller.createButtons()) {
			if (text.equals(button.getText())) {
				button.doClick(0);
				return;
			}
		}
		fail("no button " + text);
	}

	@Test
	public void tableFontChanges() throws Exception {
		onEdt(() -> {
			JGarnelioTable table = new JGarnelioTable(Items.model(new ItemDM()));
			TableController size = new FontSizeTableController(), style = new FontStyleTableController(), police = new FontPoliceTableController();
			for (TableController c : new TableController[] { size, style, police }) {
				c.addControlledTable(table);
			}

			// "Large" gives a 16.8 point font and a row height of 20. Later, getSize rounds 16.8
			// to 17, which is the size checked after the family change.
			click(size, "Large");
			assertEquals(16.8f, table.getFont().getSize2D(), 0.01f);
			assertEquals(20, table.getRowHeight());

			click(style, "Bold");
			click(style, "Italic");
			assertEquals(Font.BOLD | Font.ITALIC, table.getFont().getStyle());
			// The style buttons toggle, so a second Bold click removes bold but leaves italic.
			click(style, "Bold");
			assertEquals(Font.ITALIC, table.getFont().getStyle());

			// Switching to a serif font first makes the later family change observable. Style and
			// size are expected to survive it.
			table.setFont(new Font(Font.SERIF, table.getFont().getStyle(), table.getFont().getSize()));
			click(police, "SansSerif");
			assertEquals("SansSerif", table.getFont().getFamily());
			assertEquals(Font.ITALIC, table.getFont().getStyle());
			assertEquals(17, table.getFont().getSize());
		});
	}
}
