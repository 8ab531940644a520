/*
 * Shows a placeholder text in italics while the field is empty and unfocused. A focus listener
 * swaps between the placeholder and empty text. Escape is mapped to the "reset" action key, whose
 * annotated method clears the field.
 */
package garnelio.osgi.jexlib.common.swing.component.textfield;

import garnelio.osgi.jexlib.common.annotation.JexAction;
import garnelio.osgi.jexlib.common.annotation.injector.ActionInjector;

import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * Componant Swing for text editing, with the possibility to customize the initial text value
 */
public class JEmptyValueTextField extends JTextField {
    
    /**
     * Sets the initial text value of the text field
     * 
     * @param emptyValue - Default value of the text field (empty by default)
     */
    public JEmptyValueTextField(final String emptyValue) {
        super(emptyValue);
        this.emptyValue = emptyValue;
        // A null or empty placeholder leaves the font plain at the start.
        if (emptyValue != null && !emptyValue.isEmpty()) {
            setFont(getFont().deriveFont(Font.ITALIC));
        }
        this.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(final FocusEvent e) {
                // On focus loss, an empty field gets the placeholder back in italics, with the
                // caret at its start.
                if (getText() == null || getText().isEmpty()) {
                    setFont(getFont().deriveFont(Font.ITALIC));
                    setText(emptyValue);
                    setCaretPosition(0);
                }
            }
            @Override
            public void focusGained(final FocusEvent e) {
                // Text equal to the placeholder counts as empty, even if the user typed it, and is
                // cleared when focus returns.
                if (emptyValue != null && emptyValue.equals(getText())) {
                    setFont(getFont().deriveFont(Font.PLAIN));
                    setText("");
                }
            }
        });
        initActions();
    }
    
    public String getEmptyValue() {
        return this.emptyValue;
    }
    
    //-------------- Field section --------------
    
    private final String emptyValue;

    //-------------- Action section --------------
    
    /**
     * Initializes actions
     */
    private void initActions() {
        ActionInjector.inject(this);
        
        this.getActionMap().put("reset", this.getActionMap().get("reset"));
        this.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "reset");
        
    }
    
    @JexAction(source="garnelio/osgi/jexlib/common/properties/Actions")
    private void reset() {
        // Clears to empty text, not to the placeholder; the placeholder comes back on the next
        // focus loss.
        this.setText("");
    }

}
