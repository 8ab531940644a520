/*
 * Controls bold and italic on every table held by the controller, as two independent toggles. The
 * style is kept as one int made of the Font.BOLD and Font.ITALIC bits. Each toggle action flips
 * its own bit, keeps the other, and passes the result to setFontStyle. setFontStyle syncs both
 * actions' SELECTED_KEY, stores the style, and derives each table's font with it. The int is saved
 * and restored directly through PropertyData.
 */
package garnelio.osgi.jexlib.common.swing.table.controller.font;

import garnelio.osgi.jexlib.common.annotation.injector.ResourceInjector;
import garnelio.osgi.jexlib.common.swing.table.controller.AbstractTableController;
import garnelio.osgi.jexlib.common.swing.table.controller.DefaultTableControllerCategories;
import garnelio.osgi.jexlib.core.properties.PropertyData;
import garnelio.osgi.jexlib.core.properties.Propertyable;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JTable;

public class FontStyleTableController extends AbstractTableController implements Propertyable {
    private static final String FONTSTYLE_KEY = "fontStyle";

    /**
     * Font.PLAIN is 0, Font.BOLD is 1 and Font.ITALIC is 2, so the valid styles are 0 to 3.
     */
    private static final int DEFAULT_FONT_STYLE = Font.PLAIN;

    private AbstractAction act_fontStyleBold;
    private AbstractAction act_fontStyleItalic;

    /**
     * Global font style of all the tables
     */
    private int globalFontStyle;

    public FontStyleTableController () {
        super(DefaultTableControllerCategories.ItemCategory.FONT_STYLE);
        // setFontStyle writes to both action fields, so they must be built first.
        initActions();
        setFontStyle(DEFAULT_FONT_STYLE);
    }

    /**
     * Construct actions
     */
    private void initActions () {
        act_fontStyleBold = new AbstractAction() {
            {
                putValue(Action.NAME, ResourceInjector.getString(this, "garnelio/osgi/jexlib/common/properties/Messages", "TableController.FontStyle.BOLD"));
            }

            @Override
            public void actionPerformed (final ActionEvent e) {
                // Flips the bold bit and keeps italic. For example, from ITALIC (2): 1 + 2 = 3,
                // which is bold italic.
                final int style = (isGlobalFontBold() ? Font.PLAIN : Font.BOLD) + (isGlobalFontItalic() ? Font.ITALIC : 0);
                setFontStyle(style);
            }
        };

        act_fontStyleItalic = new AbstractAction() {
            {
                putValue(Action.NAME, ResourceInjector.getString(this, "garnelio/osgi/jexlib/common/properties/Messages", "TableController.FontStyle.ITALIC"));
            }

            @Override
            public void actionPerformed (final ActionEvent ev) {
                // Flips the italic bit and keeps bold. For example, from bold italic (3): 1 + 0 =
                // 1, which is bold only.
                final int style = (isGlobalFontBold() ? Font.BOLD : Font.PLAIN) + (isGlobalFontItalic() ? Font.PLAIN : Font.ITALIC);

                setFontStyle(style);
            }
        };
    }

    /**
     * Get the global font style of the tables
     * 
     * @return font style
     */
    public int getFontStyle () {
        return this.globalFontStyle;
    }

    /**
     * @return whether the global style is bold or not.
     */
    public boolean isGlobalFontBold () {
        // Tests only the bold bit, so it is true for both 1 and 3.
        if ((getFontStyle() & Font.BOLD) != 0) return true;
        else
            return false;
    }

    /**
     * @return whether the global style is italic or not.
     */
    public boolean isGlobalFontItalic () {
        if ((getFontStyle() & Font.ITALIC) != 0) return true;
        else
            return false;
    }

    /**
     * Set the global font style for all the tables
     * 
     * @param aFontStyle font style
     */
    public void setFontStyle (int aFontStyle) {
        // Sets both check marks to match the style's bits, so the toggles show the table state
        // even when the style comes from saved properties.
        switch (aFontStyle) {
            case Font.PLAIN:
                this.act_fontStyleBold.putValue(Action.SELECTED_KEY, false);
                this.act_fontStyleItalic.putValue(Action.SELECTED_KEY, false);
                break;

            case Font.BOLD:
                this.act_fontStyleBold.putValue(Action.SELECTED_KEY, true);
                this.act_fontStyleItalic.putValue(Action.SELECTED_KEY, false);

                break;

            case Font.ITALIC:
                this.act_fontStyleBold.putValue(Action.SELECTED_KEY, false);
                this.act_fontStyleItalic.putValue(Action.SELECTED_KEY, true);

                break;

            case Font.ITALIC + Font.BOLD:
                this.act_fontStyleBold.putValue(Action.SELECTED_KEY, true);
                this.act_fontStyleItalic.putValue(Action.SELECTED_KEY, true);

                break;

            default:
                this.act_fontStyleBold.putValue(Action.SELECTED_KEY, false);
                this.act_fontStyleItalic.putValue(Action.SELECTED_KEY, false);
                // Any value outside 0 to 3 clears both marks and falls back to plain. The fallback
                // is what gets stored and applied.
                aFontStyle = DEFAULT_FONT_STYLE;
        }
        /* Update tables */
        this.globalFontStyle = aFontStyle;
        for (final JTable table : this.tableCollection) {
            // deriveFont with an int changes only the style and keeps each table's family and
            // size.
            table.setFont(table.getFont().deriveFont(aFontStyle));
        }

    }

    @Override
    public List<JCheckBox> createButtons () {
        // No ButtonGroup is used, because bold and italic can both be on at once.
        final List<JCheckBox> buttons = new ArrayList<JCheckBox>();
        final JCheckBox boldFontStyle = new JCheckBox(this.act_fontStyleBold);
        final Font boldFont = boldFontStyle.getFont();
        // Each check box is drawn in the style it controls, as a preview.
        boldFontStyle.setFont(boldFont.deriveFont(Font.BOLD));
        final JCheckBox italicFontStyle = new JCheckBox(this.act_fontStyleItalic);
        final Font italicFont = italicFontStyle.getFont();
        italicFontStyle.setFont(italicFont.deriveFont(Font.ITALIC));
        buttons.add(boldFontStyle);
        buttons.add(italicFontStyle);

        return buttons;
    }

    @Override
    public List<JCheckBoxMenuItem> createMenuElements () {
        final List<JCheckBoxMenuItem> menuItems = new ArrayList<JCheckBoxMenuItem>();
        final JCheckBoxMenuItem boldFontStyle = new JCheckBoxMenuItem(this.act_fontStyleBold);
        final Font boldFont = boldFontStyle.getFont();
        boldFontStyle.setFont(boldFont.deriveFont(Font.BOLD));
        final JCheckBoxMenuItem italicFontStyle = new JCheckBoxMenuItem(this.act_fontStyleItalic);
        final Font italicFont = italicFontStyle.getFont();
        italicFontStyle.setFont(italicFont.deriveFont(Font.ITALIC));
        menuItems.add(boldFontStyle);
        menuItems.add(italicFontStyle);
        return menuItems;
    }

    @Override
    public void applyConfig () {
        setFontStyle(getFontStyle());
    }

    @Override
    public PropertyData getPropertyData () {
        final PropertyData pData = new PropertyData();
        pData.setInt(FONTSTYLE_KEY, getFontStyle());
        return pData;
    }

    @Override
    public void setPropertyData (final PropertyData propertyData) {
        // A null result leaves the current style. A stored value outside 0 to 3 becomes plain
        // through setFontStyle.
        final Integer fontStyle = propertyData.getInt(FONTSTYLE_KEY);
        if (fontStyle != null) {
            setFontStyle(fontStyle);
        }
    }

}
