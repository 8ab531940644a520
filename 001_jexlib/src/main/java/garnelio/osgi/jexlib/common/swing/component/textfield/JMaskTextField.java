/*
 * Formatted text field driven by a MaskFormatter that uses '_' for unfilled positions and an
 * optional placeholder string. An italic font marks the empty or placeholder state, and a plain
 * font marks focus or a set value. Enter commits the text and passes the value to the optional
 * executor, while Escape clears the value and then runs the same execute path. When
 * executeOnFocusLost is set, leaving the field also commits and notifies the executor. The actions
 * come from the @JexAction methods via ActionInjector and are bound to keys in initActions.
 */
package garnelio.osgi.jexlib.common.swing.component.textfield;

import garnelio.osgi.jexlib.common.annotation.JexAction;
import garnelio.osgi.jexlib.common.annotation.injector.ActionInjector;
import garnelio.osgi.jexlib.core.action.Executable;

import java.awt.Font;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.text.ParseException;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.KeyStroke;
import javax.swing.text.MaskFormatter;

public class JMaskTextField extends JFormattedTextField {

	private static final long serialVersionUID = -4924657623985190386L;
	private final Executable<Object> executor;

	public JMaskTextField(String mask) {
		this(mask, null, null, false);
	}

	public JMaskTextField(String mask, Executable<Object> executor, boolean executeOnFocusLost){
		this(mask, null, executor, executeOnFocusLost);
	}
	
	public JMaskTextField(String mask, String placeholder) {
		this(mask, placeholder, null, false);
	}
	
	public JMaskTextField(String mask, String placeholder, Executable<Object> executor, boolean executeOnFocusLost) {
		// If the mask fails to parse, createMaskFormatter prints the stack trace and returns null.
		super(createMaskFormatter(mask, placeholder));

		this.executor = executor;
		initActions();
		// With COMMIT, a valid edit is committed when focus leaves the field, and invalid text
		// stays displayed.
		this.setFocusLostBehavior(JFormattedTextField.COMMIT);

		this.setFont(this.getFont().deriveFont(Font.ITALIC));

		this.addFocusListener(new FocusAdapter() {

			public void focusGained(FocusEvent e) {
				// Dropping the placeholder on focus shows the '_' characters, so the user types
				// into the bare mask.
				if (placeholder != null)
					((MaskFormatter) JMaskTextField.this.getFormatter()).setPlaceholder(null);
				JMaskTextField.this.setFont(JMaskTextField.this.getFont().deriveFont(Font.PLAIN));
			}

			public void focusLost(FocusEvent e) {
				if(executeOnFocusLost) {
					commitOrReset();
					// A null value means the text was empty or failed to parse, so the placeholder
					// and italic font come back.
					if (JMaskTextField.this.getValue() == null) {
						if (placeholder != null)
							((MaskFormatter) JMaskTextField.this.getFormatter()).setPlaceholder(placeholder);
						JMaskTextField.this.setFont(JMaskTextField.this.getFont().deriveFont(Font.ITALIC));
					}
					// The executor is called even when the value is null.
					if (executor != null)
						executor.execute(getValue());
				}
			}
		});
	}

	private void initActions() {
		ActionInjector.inject(this);

		this.getActionMap().put("reset", this.getActionMap().get("reset"));
		// Escape triggers the action stored under "reset", and Enter triggers the one under
		// "execute"; both apply only while this field has focus.
		this.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "reset");

		this.getActionMap().put("execute", this.getActionMap().get("execute"));
		this.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "execute");
	}

	private void commitOrReset() {
		try {
			commitEdit();
		} catch (Exception e) {
			// Any failure, such as a partly filled mask, clears the value to null instead of
			// keeping stale text.
			setValue(null);
		}
	}

	private static MaskFormatter createMaskFormatter(String mask, String placeholder) {
		try {
			MaskFormatter formatter = new MaskFormatter(mask);
			formatter.setOverwriteMode(true);
			if (placeholder != null)
				formatter.setPlaceholder(placeholder);
			formatter.setPlaceholderCharacter('_');
			return formatter;
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	public void setValue(Object value) {
		super.setValue(value);
		// A null value leaves the font unchanged, so the italic state is handled only by the focus
		// listener.
		if (value != null) {
			this.setFont(this.getFont().deriveFont(Font.PLAIN));
		}
	}

	@JexAction(source = "garnelio/osgi/jexlib/common/properties/Actions")
	private void execute() {
		// With no executor, Enter does nothing, not even a commit.
		if (executor != null) {
			commitOrReset();
			executor.execute(getValue());
		}
	}

	@JexAction(source = "garnelio/osgi/jexlib/common/properties/Actions")
	private void reset() {
		// Clears the value before executing, so a bound executor is notified after the field is
		// reset.
		setValue(null);
		execute();
	}
}
