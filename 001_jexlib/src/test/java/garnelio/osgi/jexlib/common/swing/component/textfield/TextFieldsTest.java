/*
 * Checks several text fields in one test. They cover the placeholder field, the mask field and its
 * executor, the integer range field and a restricted-character document. They also cover the
 * eraser and search fields pressed at chosen x positions, and auto-completion fed by a callback.
 * Fields that need no layout are checked right after construction. The others are placed in a
 * packed, visible frame so they have a width for the press positions. Helpers deliver focus,
 * actions, presses and key events directly, and the auto-complete request is awaited by polling
 * because it may arrive after the key event returns.
 */
package garnelio.osgi.jexlib.common.swing.component.textfield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import garnelio.osgi.jexlib.common.swing.component.textfield.document.RestrictedCharacterDocument;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class TextFieldsTest {

	/**
	 * Calls each registered focus listener directly with a synthetic event, so the field reacts as
	 * to a focus change without holding real keyboard focus.
	 */
	private static void focus(JTextField field, boolean gained) {
		for (FocusListener listener : field.getFocusListeners()) {
			if (gained) {
				listener.focusGained(new FocusEvent(field, FocusEvent.FOCUS_GAINED));
			} else {
				listener.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
			}
		}
	}

	/**
	 * Runs a named entry of the field's action map. A name that is not in the map gives null and
	 * then a NullPointerException.
	 */
	private static void act(JTextField field, String action) {
		field.getActionMap().get(action).actionPerformed(new ActionEvent(field, ActionEvent.ACTION_PERFORMED, action));
	}

	/**
	 * Sends a single-click press with no modifiers at x, y 10. The tests choose x to hit either an
	 * icon or the text.
	 */
	private static void press(Component field, int x) {
		field.dispatchEvent(new MouseEvent(field, MouseEvent.MOUSE_PRESSED, 0, 0, x, 10, 1, false));
	}

	/**
	 * Sends a key event that carries only a key code and no character.
	 */
	private static void key(JTextField field, int id, int code) {
		field.dispatchEvent(new KeyEvent(field, id, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
	}

	@Test
	public void fieldsApplyTheirRules() throws Exception {
		final List<Object> executed = new ArrayList<Object>();
		final List<String> requests = new ArrayList<String>();
		final JFrame frame = new JFrame();
		final JTextField[] fields = new JTextField[3];
		SwingUtilities.invokeAndWait(() -> {
			// Placeholder: cleared while editing, back on focus loss; Escape resets
			final JEmptyValueTextField empty = new JEmptyValueTextField("Search...");
			// The placeholder is expected in italics while it is shown.
			assertEquals(Font.ITALIC, empty.getFont().getStyle());
			focus(empty, true);
			assertEquals("", empty.getText());
			empty.setText("abc");
			// After reset the text is empty rather than the placeholder, because the field still
			// counts as focused.
			act(empty, "reset");
			assertEquals("", empty.getText());
			focus(empty, false);
			assertEquals("Search...", empty.getText());

			// Mask: Enter hands the committed value to the executor, reset hands null
			final JMaskTextField mask = new JMaskTextField("##-##", value -> executed.add(value), false);
			mask.setText("12-34");
			// execute passes the mask's committed value, 12-34, and reset then passes null, so the
			// list records both in that order.
			act(mask, "execute");
			act(mask, "reset");
			assertEquals(Arrays.asList("12-34", null), executed);

			// Range: out of range values do not commit
			final IntegerRangeTextField range = new IntegerRangeTextField(0, 100);
			range.setText("150");
			try {
				// 150 exceeds the upper bound of 100, so commitEdit must throw ParseException.
				// Reaching fail means the value was committed.
				range.commitEdit();
				fail("150 is out of range");
			} catch (ParseException expected) {
				// refused
			}
			range.setText("42");
			try {
				range.commitEdit();
			} catch (ParseException e) {
				throw new AssertionError(e);
			}
			assertEquals(42, ((Number) range.getValue()).intValue());

			// Restricted: one allowed character only
			final JTextField yesNo = new JTextField();
			// Trace: X is refused, leaving the field empty, and N is accepted. Y is an allowed
			// character but would be a second one, so it is refused and N remains.
			yesNo.setDocument(new RestrictedCharacterDocument(Arrays.asList('Y', 'N')));
			yesNo.setText("X");
			yesNo.replaceSelection("N");
			yesNo.replaceSelection("Y");
			assertEquals("N", yesNo.getText());

			fields[0] = new JEraserTextField("");
			fields[1] = new JSearchTextField();
			fields[2] = new JTextField(20);
			// The callback records each requested prefix, answers at once with three candidates
			// and returns true.
			JAutoCompleteTextField.decorateTextField(fields[2], 10, 2, (text, listener) -> {
				requests.add(text);
				listener.onRequestResponse(new ArrayList<String>(Arrays.asList("apple", "apricot", "avocado")));
				return true;
			});
			final JPanel panel = new JPanel();
			// Every field gets 20 columns so that pack gives each a real width for the press
			// positions.
			for (JTextField field : fields) {
				field.setColumns(20);
				panel.add(field);
			}
			frame.add(panel);
			frame.pack();
			frame.setVisible(true);
		});
		try {
			final JPopupMenu options = new JPopupMenu();
			options.add("option");
			SwingUtilities.invokeAndWait(() -> {
				// Eraser: a press on the right edge clears the text
				fields[0].setText("to erase");
				// getWidth is non-zero only after the frame is packed, which is why the presses
				// run after the frame is shown.
				press(fields[0], fields[0].getWidth() - 3);
				assertEquals("", fields[0].getText());

				// Search: a press on the magnifier opens the options popup, on the text it does not
				((JSearchTextField) fields[1]).setPopupMenu(options);
				// The middle of the field is text, and x 3 at the left edge is where the magnifier
				// is expected.
				press(fields[1], fields[1].getWidth() / 2);
				assertFalse(options.isVisible());
				press(fields[1], 3);
				assertTrue(options.isVisible());
				options.setVisible(false);

				fields[2].setText("ap");
				// The key release after setting ap is what the auto-complete is expected to react
				// to.
				key(fields[2], KeyEvent.KEY_RELEASED, KeyEvent.VK_P);
			});
			// Waits up to 40 times 25 ms for the callback to record a request.
			for (int i = 0; i < 40 && requests.isEmpty(); i++) {
				Thread.sleep(25);
			}
			SwingUtilities.invokeAndWait(() -> {
				// Auto-complete: a longer prefix is narrowed from the complete list already fetched
				fields[2].setText("apr");
				key(fields[2], KeyEvent.KEY_RELEASED, KeyEvent.VK_R);
			});
			// A short pause lets any narrowing from the second key settle before the popup is
			// used.
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> {
				// Down then Enter takes the first entry of the narrowed list, and apr leaves only
				// apricot.
				key(fields[2], KeyEvent.KEY_PRESSED, KeyEvent.VK_DOWN);
				key(fields[2], KeyEvent.KEY_PRESSED, KeyEvent.VK_ENTER);
			});
			// Only ap was requested. Had apr gone to the callback, it would be listed as well.
			assertEquals(Arrays.asList("ap"), requests);
			assertEquals("apricot", fields[2].getText());
		} finally {
			SwingUtilities.invokeAndWait(() -> frame.dispose());
		}
	}
}
