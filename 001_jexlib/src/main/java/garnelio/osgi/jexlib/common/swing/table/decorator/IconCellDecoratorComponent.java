/*
 * Paints an image in a strip at the left edge of a cell, then paints a wrapped renderer component
 * into the remaining width. The strip is first filled with the wrapped component's background. The
 * image is either scaled to the cell height with its aspect ratio kept, or drawn at natural size
 * and centered vertically. setInternalComponent must be called before each paint, since
 * paintComponent reads the wrapped component without a null check. Invalidation, repaint and most
 * property-change calls are no-ops, which keeps per-cell rendering cheap because the component is
 * only ever painted as a stamp.
 */
package garnelio.osgi.jexlib.common.swing.table.decorator;

import garnelio.osgi.jexlib.core.utilities.swing.PaintUtilities;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Component that paints an icon in front of a wrapped cell component.
 * Implentation is jsut a renderer, so not resusable as a fully fletched renderercomponent
 */
public class IconCellDecoratorComponent extends JComponent {
    private static final long serialVersionUID = -73206023538818648L;
    /**
     * Gap in pixels between the image strip and the wrapped component.
     */
    private final int margin = 3;
    private final Image image;
    private final int imageHeight;
    private final int imageWidth;
    private final boolean allowImageScalling;
    /**
     * Reused for every paint to hold the wrapped component's area, avoiding a new Rectangle per
     * cell.
     */
    private final Rectangle bounds = new Rectangle();
    private Component internalComponent;
    private Container rendererPane;
    private Rectangle localBounds;
    //Scallded Image Cache
    private Image lastScaledImage;
    private int lastScaledImageWidth;
    private int lastScaledImageHeight;


    public IconCellDecoratorComponent(Image anImage, boolean allowImageScalling) {
        image = anImage;
        // AWT reports -1 for a dimension that isn't known yet, so the image must already be loaded
        // for the width and height math in paintComponent to hold.
        imageHeight = image.getHeight(null);
        imageWidth = image.getWidth(null);
        this.allowImageScalling = allowImageScalling;
        setDoubleBuffered(true);
        setOpaque(false);
        setBorder(null);
    }

    /**
     * Copies the wrapped component's tooltip so the table shows it when hovering over the
     * decorated cell.
     */
    public void setInternalComponent(Component comp){
        internalComponent =comp;
        if (comp instanceof JComponent){
            setToolTipText(((JComponent)comp).getToolTipText());
        }
    }





    @Override
    public void invalidate() {
    }

    @Override
    public void validate() {
    }

    @Override
    public void revalidate() {
    }

    @Override
    public void repaint(long tm, int x, int y, int width, int height) {
    }

    @Override
    public void repaint(Rectangle r) {
    }

    @Override
    public void repaint() {
    }

    @Override
    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        // Only events for text, labelFor and displayedMnemonic are forwarded. Font and foreground
        // events are forwarded too, but only when the value actually changed and an HTML view is
        // set as a client property; everything else is dropped.
        if (propertyName != "text" && propertyName != "labelFor" && propertyName != "displayedMnemonic" && ((propertyName != "font" && propertyName != "foreground") || oldValue == newValue || getClientProperty(javax.swing.plaf.basic.BasicHTML.propertyKey) == null)) {
            return;
        }
        super.firePropertyChange(propertyName, oldValue, newValue);
    }

    @Override
    public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
    }

    @Override
    protected void paintComponent(Graphics g) {
        rendererPane = this.getParent();
        localBounds = getBounds();
        rendererPane.removeAll();
        g.setColor(internalComponent.getBackground());
        // With scaling, width follows the cell height at the image's aspect ratio: a 16x16 image
        // in a 20-pixel-high cell gives 16*20/16 = 20, so the filled strip is 23 wide. Without
        // scaling, the width stays 16.
        int localImageWidth = (int) (allowImageScalling ? (double) imageWidth * localBounds.height / imageHeight : imageWidth);
        g.fillRect(0, 0, localImageWidth + margin, localBounds.height);
        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        if (allowImageScalling) {
            if(lastScaledImage == null){
                lastScaledImage = PaintUtilities.getScaledImage(image,localImageWidth,localBounds.height,true);
                g.drawImage(lastScaledImage, 0, 0, null);
            } else  if (lastScaledImageWidth == localImageWidth && lastScaledImageHeight == imageHeight){
                g.drawImage(lastScaledImage, 0, 0, null);
            }else{
                g.drawImage(image, 0, 0, localImageWidth, localBounds.height, null);
            }
        } else {
            // The unscaled image is centered vertically: a 16-pixel image in a 20-pixel cell is
            // drawn at y = (20-16)/2 = 2.
            g.drawImage(image, 0, (localBounds.height - imageHeight) / 2, null);
        }
        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
        // The wrapped component's border moves onto this wrapper and is removed from the inner
        // one. JComponent paints the border after paintComponent, so it surrounds the whole cell,
        // icon included, and isn't drawn twice.
        if (internalComponent instanceof JComponent) {
            setBorder(((JComponent) internalComponent).getBorder());
            setBackground(((JComponent) internalComponent).getBackground());
            ((JComponent) internalComponent).setBorder(null);
        }
        // The wrapped component starts right after the strip. In a 100-pixel-wide cell with a
        // 20-pixel image, it gets x = 23 and width 100-20-3 = 77.
        bounds.setBounds(localImageWidth + margin, 0, localBounds.width - localImageWidth - margin, localBounds.height);
        SwingUtilities.paintComponent(g, internalComponent, rendererPane, bounds);
    }

    @Override
    public String toString(){
        // Returns the wrapped component's text form when one is set, and the default JComponent
        // string before any component has been wrapped.
        if (internalComponent != null){
            return internalComponent.toString();
        }else{
            return super.toString();
        }
    }
}
