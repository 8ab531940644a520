/*
 * Filter editor for one table column, driven by a text field with a debounced refresh. Each edit
 * paints the field with the computing color and restarts a one-shot timer. When the timer fires,
 * internalRefresh stores the text as the active filter, or null when the field is empty, passes it
 * to fireOptimizedRefresh and recolors the field. isIncluded then tests each data object's cell
 * value against that filter using the three match flags, and each flag's setter calls
 * fireDataObjectFilterUpdated only when the flag actually changes.
 */
package garnelio.osgi.jexlib.common.swing.table.header.filter.editor;

import garnelio.osgi.jexlib.common.swing.table.column.GarnelioTableColumn;
import garnelio.osgi.jexlib.common.swing.table.header.filter.AbstractFilterColumnHeader;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableColumn;

public class TextFilterEditor extends AbstractFilterEditor {

    private final JTextField textTF;
    /**
     * Last text read by internalRefresh, with null meaning no filter; it lags the field by the
     * timer delay.
     */
    private String textFilter;
    /**
     * Match mode: onlyComplete, when true, wins over onlyStartWith; with both false a substring
     * match is used.
     */
    private boolean onlyStartWith = true;
    private boolean onlyComplete = false;
    private boolean ignoreCase = true;


    private final Timer samplerTimer;

    public TextFilterEditor(TableColumn column) {
        super(column);

        textTF = new JTextField();

        // One-shot debounce: every edit restarts the timer, so the refresh runs 350 ms after the
        // last keystroke rather than once per character; typing "abc" quickly gives a single
        // refresh with "abc".
        samplerTimer = new Timer(0, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    internalRefresh();
                } catch (Exception calcE) {
                    throw new RuntimeException("Unable to parse regexp for RegExpFilterEditor", calcE);
                }
            }
        });
        samplerTimer.setCoalesce(true);
        samplerTimer.setInitialDelay(350);
        samplerTimer.setRepeats(false);


        // All three callbacks show the computing color and restart the timer; internalRefresh
        // replaces that color when it runs.
        textTF.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void changedUpdate(DocumentEvent e) {
                textTF.setBackground(AbstractFilterColumnHeader.COMPUTING_FILTER_COLOR);
                compile();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                textTF.setBackground(AbstractFilterColumnHeader.COMPUTING_FILTER_COLOR);
                compile();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                textTF.setBackground(AbstractFilterColumnHeader.COMPUTING_FILTER_COLOR);
                compile();
            }
        });

        panel.setLayout(new GridBagLayout());
        panel.add(textTF, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(1, 0, 1, 0), 0, 0));
    }

    public void setText(String txt) {
        textTF.setText(txt);
    }

    public String getText() {
        return textTF.getText();
    }

    private void compile() {
        // restart resets the pending delay, which keeps the refresh waiting until typing pauses.
        samplerTimer.restart();
    }

    private void internalRefresh() {
        textFilter = textTF.getText();

        // An empty field becomes null, the no-filter state that isIncluded and the background
        // color both test.
        if (textFilter.length() == 0) {
            textFilter = null;

        }

        fireOptimizedRefresh(textFilter);

        if (textFilter != null) {
            textTF.setBackground(AbstractFilterColumnHeader.EXISTING_FILTER_COLOR);

        } else {
            textTF.setBackground(UIManager.getColor("TextField.background"));
        }
    }

    /**
     * Rows of columns that are not GarnelioTableColumn, and all rows while no filter is set, are
     * always included; a null cell value never matches an active filter.
     */
    public boolean isIncluded(GarnelioDataObject dataObject) {

        if (getTableColumn() instanceof GarnelioTableColumn) {
            Object object = ((GarnelioTableColumn) getTableColumn()).getValue(dataObject);

            if (textFilter == null)
                return true;

            if (object != null) {

                //On ignore la casse si la configuration l'impose
                String casedTextFilter = ignoreCase ? textFilter.toLowerCase() : textFilter;
                // With ignoreCase set, both sides are lower-cased: filter "Ab" and value "abc"
                // compare as "abc" against "ab", which passes in start-with mode; a value of "cab"
                // would pass only in substring mode.
                String casedTextObject = ignoreCase ? object.toString().toLowerCase() : object.toString();

                // The order of the checks sets precedence, so onlyStartWith has no effect while
                // onlyComplete is true.
                if (onlyComplete) {
                    return casedTextObject.equals(casedTextFilter);
                } else if (onlyStartWith) {
                    return casedTextObject.startsWith(casedTextFilter);
                } else {
                    return casedTextObject.contains(casedTextFilter);
                }

            } else {
                return false;
            }

        } else {
            return true;
        }
    }

    public boolean isOnlyStartWith() {
        return onlyStartWith;
    }

    public void setOnlyStartWith(boolean anOnlyStartWith) {
        // Notifies only on a real change, so setting the same value again triggers no filter
        // update.
        if (anOnlyStartWith != onlyStartWith) {
            this.onlyStartWith = anOnlyStartWith;
            fireDataObjectFilterUpdated();
        }
    }

    public boolean isOnlyComplete() {
        return onlyComplete;
    }

    public void setOnlyComplete(boolean anOnlyComplete) {
        if (anOnlyComplete != onlyComplete) {
            this.onlyComplete = anOnlyComplete;
            fireDataObjectFilterUpdated();
        }
    }

    public boolean isIgnoreCase() {
        return ignoreCase;
    }

    public void setIgnoreCase(boolean anIgnoreCase) {
        if (anIgnoreCase != ignoreCase) {
            this.ignoreCase = anIgnoreCase;
            fireDataObjectFilterUpdated();
        }
    }

    @Override
    public void clearFilter() {
        // Goes through the document listener like a user edit, so the filter is dropped after the
        // timer delay, not at once.
        textTF.setText(null);
    }


    @Override
    public void requestFocus() {
        textTF.requestFocusInWindow();
    }
}
