package garnelio.osgi.jexlib.common.swing.pivot.outline;

import java.awt.Color;

import javax.swing.Icon;

/**
 * Supplies per-node display data for the outline; a null return from most methods means the
 * default rendering is used.
 */
public interface RenderDataProvider {

    /**
     * Get text to display for a node in the tree
     * portion of the outline.
     *
     * @param o The object
     *
     * @return The display text, or null to delegate to
     * toString()
     */
    public String getDisplayName(Object o);

    /**
     * Determine if the text returned by getDisplayName()
     * should be html rendered or not.
     *
     * @param o The object
     *
     * @return whether or not the text is to be used as html
     */
    public boolean isHtmlDisplayName(Object o);

    /**
     * Get a background color to use for rendering the
     * row located under the passed object.
     *
     * @param o The object
     *
     * @return The background color or null
     */
    public Color getBackground(Object o);

    /**
     * Get a foreground color to use for the tree cell
     * or row for a given object.
     *
     * @param o The object
     *
     * @return The foreground color or null to use the default
     * color for the component and look and feel
     */
    public Color getForeground(Object o);

    /**
     * Get tooltip text to display for the node
     * or row which contains the passed object;
     *
     * @param o The object
     *
     * @return The tooltip text or null
     */
    public String getTooltipText(Object o);

    /**
     * Get an icon to use for rendering the tree
     * cell for the passed object.
     *
     * @param o The object
     *
     * @return The icon or null
     */
    public Icon getIcon(Object o);
}
