package garnelio.osgi.jexlib.common.swing.table.header.filter.editor;

import garnelio.osgi.jexlib.common.swing.table.column.GarnelioTableColumn;
import garnelio.osgi.jexlib.common.swing.table.header.filter.AbstractFilterColumnHeader;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableColumn;

/**
 * Column filter editor that keeps rows whose text matches a case-insensitive regular expression,
 * anywhere in the value.
 */
public class RegExpFilterEditor extends AbstractFilterEditor {

    private Pattern regExpPattern;
    
    private final JTextField regExpTF = new JTextField();
    
    /**
     * Debounce timer: each edit restarts it, so the pattern is rebuilt only once typing pauses for
     * 350 ms. It runs once per restart.
     */
    private final Timer samplerTimer = new Timer(0, new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                internalRefresh();
                
            } catch (Exception calcE) {
                throw new RuntimeException("Unable to parse regexp for RegExpFilterEditor", calcE);
            }
        }
    });
    
    public RegExpFilterEditor(TableColumn column) {
        super(column);
        
        samplerTimer.setCoalesce(true);
        samplerTimer.setInitialDelay(350);
        samplerTimer.setRepeats(false);
        
        regExpTF.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changedUpdate(DocumentEvent e) {
                computeRegularExpression();
            }
            @Override
            public void insertUpdate(DocumentEvent e) {
                computeRegularExpression();
            }
            @Override
            public void removeUpdate(DocumentEvent e) {
                computeRegularExpression();
            }
        });
        
        panel.setLayout(new GridBagLayout());
        panel.add(regExpTF, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, 
                  GridBagConstraints.CENTER, GridBagConstraints.BOTH, 
                  new Insets(1,0,1,0), 0, 0));
        
    }    
    
    /**
     * Indique que l'on est en cours de compilation.
     */
    private void computeRegularExpression() {
        // The field shows the computing color until the timer fires and sets the final color.
        regExpTF.setBackground(AbstractFilterColumnHeader.COMPUTING_FILTER_COLOR);
        compile();
    }
    
    /**
     * Start the compilation of the new regexp.
     */
    private void compile() {
        samplerTimer.restart();
    }
    
    /**
     * Do the internal work and repaint.
     */
    private void internalRefresh() {
        String regExp = regExpTF.getText();
        // Invalid or blank input gives a null pattern, which means no filtering, so a half-typed
        // expression shows all rows.
        regExpPattern = buildRegExpPattern(regExp);
        
        fireOptimizedRefresh(regExpPattern);
        
        if (regExpPattern != null) {
            regExpTF.setBackground(AbstractFilterColumnHeader.EXISTING_FILTER_COLOR);
        } else {
            regExpTF.setBackground(UIManager.getColor("TextField.background"));    
        }
    }
    
    /**
     * Create the patter for regexp. If it's invalid, return null.
     */
    protected Pattern buildRegExpPattern(String regExp) {
        if (regExp.trim().length() != 0) {
            try {
                // The input is grouped and wrapped in .* on both sides so that matches() on the whole
                // string acts as a contains search. For example, "ab" becomes ".*(?:ab).*" and matches
                // "xaby".
                return Pattern.compile(".*(?:" + regExp + ").*", Pattern.CASE_INSENSITIVE);
            } catch (PatternSyntaxException e) {}
        }
        return null;
    }
    
    
    protected Pattern getRegExpPattern() {
        return regExpPattern;
    }
    
    /**
     * En fonction de la regexp et de l'item donnee, la regExp est compilee ou non, ce qui nous retourne true ou false
     */
    @Override
    public boolean isIncluded(GarnelioDataObject dataObject) {
        TableColumn tableColumn = getTableColumn();
        
        if (tableColumn instanceof GarnelioTableColumn) {
            Object value = ((GarnelioTableColumn)tableColumn).getValue(dataObject);
            return isValueIncluded(regExpPattern, value);
        }
        
        return true;
    }
    
    
    protected boolean isValueIncluded(Pattern regExpPattern, Object value) {
        // Si pas de regExp, on considere que c'est ok
        if (regExpPattern == null) {
            return true;
            
        // Sinon on vérifie si l'objet comprend au moins une fois la regexp
        } else if (value != null) {
            // With a pattern set, a null value never matches.
            return regExpPattern.matcher(value.toString()).matches();
        
        // Une valeur null n'est jamais inclue dans une regexp
        } else {
            return false;
        }
    }

    
    public Object getSelectedValue() {
        return regExpTF.getText();
    }

    
    public void setSelectedValue(Object value) {
        // A null value clears the field, which starts the usual debounced rebuild.
        regExpTF.setText(value != null ? value.toString() : null);
    }

    /**
     * Enlève les opérateurs et les valeurs utilisés pour le filtre.
     */
    @Override
    public void clearFilter() {
        regExpTF.setText(null);
    }

    /**
     * Demande le focus pour cet éditeur.
     */
    @Override
    public void requestFocus() {
        regExpTF.requestFocusInWindow();
    }
}
