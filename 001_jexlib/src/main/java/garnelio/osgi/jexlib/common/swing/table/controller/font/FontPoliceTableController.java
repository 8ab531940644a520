/*
 * Offers a fixed list of font families as a radio choice that is applied to every table this
 * controller holds. Each enum constant gets one Swing action, kept in enum declaration order.
 * Buttons and menu items are all built from those shared actions, so a choice made in any of them
 * runs setFontPolice. That method moves the SELECTED_KEY mark to the chosen action and rewrites
 * each table's font. The chosen constant is saved and restored by its enum name through
 * PropertyData.
 */
package garnelio.osgi.jexlib.common.swing.table.controller.font;

import garnelio.osgi.jexlib.common.swing.table.controller.AbstractTableController;
import garnelio.osgi.jexlib.common.swing.table.controller.DefaultTableControllerCategories;
import garnelio.osgi.jexlib.core.properties.PropertyData;
import garnelio.osgi.jexlib.core.properties.Propertyable;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTable;

public class FontPoliceTableController extends AbstractTableController implements Propertyable {
    private static final String FONTPOLICE_KEY = "fontPolice";

    /**
     * Each constant pairs with the font family name passed to the Font constructor. That name is
     * also shown as the action label.
     */
    private enum FontPolice {
        ARIAL_NARROW ("Arial Narrow"),
        COMIC_SANS_MS ("Comic Sans MS"),
        COURIER_NEW ("Courier New"), 
        SANS_SERIF ("SansSerif"),
        TAHOMA("Tahoma"), 
        TIMES_NEW_ROMAN ("Times New Roman");
        
        private String fontName;
        
        private FontPolice (final String aFontName) {
            this.fontName = aFontName;
        }
        
        public String getFontName () {
            return this.fontName;
        }
    }    

    private static FontPolice DEFAULT_FONT_POLICE = FontPolice.SANS_SERIF;

    /**
     * A LinkedHashMap keeps the enum order, so the buttons and menu items appear in the same order
     * as the constants.
     */
    private final Map<FontPolice, AbstractAction> fontPoliceMap = new LinkedHashMap<FontPolice, AbstractAction>();

    /**
     * Global font police of all the tables
     */
    private FontPolice globalFontPolice;

    public FontPoliceTableController () {
        super(DefaultTableControllerCategories.ItemCategory.FONT_POLICE);
        // The actions must exist before setFontPolice runs, or the default could not be marked as
        // selected.
        initActions();
        setFontPolice(DEFAULT_FONT_POLICE);
    }

    /**
     * Construct actions
     */
    private void initActions () {
        // A family that is not installed locally gets a disabled action, so it can't be picked.
        // This check runs once, at construction.
        final GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        final List<String> fontNames = Arrays.asList(ge.getAvailableFontFamilyNames());
        
        for (final FontPolice fontPolice : FontPolice.values()) {
            this.fontPoliceMap.put(fontPolice, new AbstractAction(){
                {
                    putValue(NAME, fontPolice.getFontName());
                    setEnabled(fontNames.contains(fontPolice.getFontName()));                    
                }
                @Override
                public void actionPerformed (final ActionEvent ev) {
                    // Each action captures its own constant, so firing it selects that family.
                    setFontPolice(fontPolice);
                }
            });
        }
    }

    /**
     * Get the global font police of the tables
     * 
     * @return font police
     */
    public FontPolice getFontPolice () {
        return this.globalFontPolice;
    }

    /**
     * Set the global font police for all the tables
     * 
     * @param aFontPolice font police
     */
    public void setFontPolice (final FontPolice aFontPolice) {
        // A null choice is ignored and leaves the current family and marks unchanged.
        if (aFontPolice != null) {
            // Clears every mark first so that exactly one action ends up selected, and buttons
            // bound to these actions follow that mark.
            for (final Action otherActions : this.fontPoliceMap.values()) {
                otherActions.putValue(Action.SELECTED_KEY, Boolean.FALSE);
            }
            final Action action = this.fontPoliceMap.get(aFontPolice);
            if (action != null) {
                action.putValue(Action.SELECTED_KEY, true);          
            }

            /* Update tables */
            this.globalFontPolice = aFontPolice;
            for (final JTable table : this.tableCollection) {
                final Font tableFont = table.getFont();
                // Only the family changes: each table keeps its own current style and size.
                table.setFont(new Font(aFontPolice.getFontName(), tableFont.getStyle(), tableFont.getSize()));
            }
        }
    }

    @Override
    public List<JRadioButton> createButtons () {
        final List<JRadioButton> buttons = new ArrayList<JRadioButton>();
        // A ButtonGroup makes the radio buttons mutually exclusive. Each call gets a new group, so
        // the buttons stay separate from the menu items, though they share their selection state
        // through the actions.
        final ButtonGroup buttonGroup = new ButtonGroup();
        for (final Map.Entry<FontPolice, AbstractAction> entry : this.fontPoliceMap.entrySet()) {
            final JRadioButton button = new JRadioButton(entry.getValue());
            final Font font = button.getFont();
            // Each button is drawn in the family it stands for, so it works as a preview.
            button.setFont(new Font(entry.getKey().getFontName(), font.getStyle(), font.getSize()));
            buttons.add(button);
            buttonGroup.add(button);
        }
        return buttons;
    }

    @Override
    public List<JRadioButtonMenuItem> createMenuElements () {
        final List<JRadioButtonMenuItem> menuItems = new ArrayList<JRadioButtonMenuItem>();
        final ButtonGroup buttonGroup = new ButtonGroup();
        
        final GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        final List<String> fontNames = Arrays.asList(ge.getAvailableFontFamilyNames());
        
        for (final Map.Entry<FontPolice, AbstractAction> entry : this.fontPoliceMap.entrySet()) {
            
            final JRadioButtonMenuItem menuItem = new JRadioButtonMenuItem(entry.getValue());
            final Font font = menuItem.getFont();                        
            menuItem.setFont(new Font(entry.getKey().getFontName(), font.getStyle(), font.getSize()));
            menuItems.add(menuItem);
            buttonGroup.add(menuItem);
        }
        return menuItems;
    }

    @Override
    public void applyConfig () {
        // Re-applying the current value pushes the family onto every table now in the collection.
        setFontPolice(getFontPolice());
    }

    @Override
    public PropertyData getPropertyData () {
        final PropertyData pData = new PropertyData();
        // Stores the constant name, such as "SANS_SERIF", not the family name "SansSerif". The
        // default set in the constructor means the value is not null here.
        pData.setString(FONTPOLICE_KEY, getFontPolice().name());
        return pData;
    }

    @Override
    public void setPropertyData (final PropertyData propertyData) {
        final String policeFont = propertyData.getString(FONTPOLICE_KEY);
        if (policeFont != null) {
            // valueOf needs an exact constant name. Any other string throws
            // IllegalArgumentException, which this method does not catch.
            setFontPolice(FontPolice.valueOf(policeFont));
        }
    }

}
