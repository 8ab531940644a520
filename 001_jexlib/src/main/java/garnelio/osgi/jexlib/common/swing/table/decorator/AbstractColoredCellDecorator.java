package garnelio.osgi.jexlib.common.swing.table.decorator;

import garnelio.osgi.jexlib.common.swing.table.decorator.colormodel.ColorRuleModel;
import garnelio.osgi.jexlib.common.utilities.swing.ColorUtilities;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;

/**
 * Base class for colored cell decorators.
 */
public abstract class AbstractColoredCellDecorator implements GarnelioTableCellDecorator {
    /**
     * The color rule model used for the foreground color.
     */
    private ColorRuleModel foregroundColorRuleModel;

    /**
     * The color rule model used for the background color.
     */
    private ColorRuleModel backgroundColorRuleModel;

    /**
     * Creates a new abstract color decorator without any specified foreground or background color rule model.
     * 
     * @see #setForegroundColorRuleModel(ColorRuleModel)
     * @see #setBackgroundColorRuleModel(ColorRuleModel)
     */
    public AbstractColoredCellDecorator() {
        // Both models start null, so decorate changes nothing until a setter provides one.
        this(null, null);
    }

    /**
     * Creates a new abstract color decorator with the specified foreground and background color rule models.
     * 
     * @param foreGroundModel
     *            the foreground color rule model, or <code>null</code> for default foreground color
     * @param backGroundModel
     *            the background color rule model, or <code>null</code> for default background color
     * @see #setForegroundColorRuleModel(ColorRuleModel)
     * @see #setBackgroundColorRuleModel(ColorRuleModel)
     */
    public AbstractColoredCellDecorator(ColorRuleModel foreGroundModel, ColorRuleModel backGroundModel) {
        setForegroundColorRuleModel(foreGroundModel);
        setBackgroundColorRuleModel(backGroundModel);
    }

    /**
     * Sets the foreground color rule model used by this decorator.
     * 
     * @param model
     *            the color rule model, or <code>null</code> for default foreground color
     */
    public void setForegroundColorRuleModel(ColorRuleModel model) {
        this.foregroundColorRuleModel = model;
    }

    /**
     * Sets the background color rule model used by this decorator.
     * 
     * @param model
     *            the color rule model, or <code>null</code> for default background color
     */
    public void setBackgroundColorRuleModel(ColorRuleModel model) {
        this.backgroundColorRuleModel = model;
    }

    /**
     * {@inheritDoc}
     * 
     * The decoration only changes the component foreground and background colors, according to the color rules specified in the color rule models.
     * 
     * @see #setForegroundColorRuleModel(ColorRuleModel)
     * @see #setBackgroundColorRuleModel(ColorRuleModel)
     */
    @Override
    public Component decorate(Component component, JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Each side is skipped when its model is null, so a decorator may color only the
        // foreground or only the background.
        if (foregroundColorRuleModel != null) {
            Color foreground = foregroundColorRuleModel.getColor(table, value, isSelected, hasFocus, row, column);
            // A null color from the rule model leaves the renderer's own foreground untouched.
            if (foreground != null) {
                component.setForeground(foreground);
            }
        }
        if (backgroundColorRuleModel != null) {
            Color background = backgroundColorRuleModel.getColor(table, value, isSelected, hasFocus, row, column);
            // The selected shade is applied before the null check, so the rule model's null result
            // reaches ColorUtilities.darker too; only a non-null final color is set, otherwise the
            // renderer's background stays.
            if (isSelected && (getDecoratorType().isShaded())) {
                background = ColorUtilities.darker(background, 15);
            }
            if (background != null) {
                component.setBackground(background);
            }
        }
        return component;
    }

    /*
     * (non-Javadoc)
     * 
     * @see garnelio.osgi.jexlib.common.swing.table.decorator.GarnelioTableCellDecorator#useForEditing()
     */
    @Override
    public boolean useForEditing() {
        // Color rules also apply while a cell is being edited.
        return true;
    }
}
