package garnelio.osgi.jexlib.common.swing.component.textfield;

import garnelio.osgi.jexlib.common.util.JexLibCommonStatic;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

/**
 * Adds a magnifier icon at the left edge that opens the search options popup on click; the left
 * margin is widened so text never runs under it.
 */
public class JSearchTextField extends JTextField {
    
    private static final long serialVersionUID = 4720114412593025135L;
    
    /**
     * Both images must be loaded: the margin and painting read their widths and heights.
     */
    private BufferedImage innerMagnifyingImage;
    private BufferedImage innerMagnifyingHoverImage;
    private JPopupMenu popupMenu;
    private boolean isCursorInMagnifyingArea = false;
    
    public JSearchTextField() {
        super();
        try {
            innerMagnifyingImage = ImageIO.read(getClass().getResource(JexLibCommonStatic.ICON_16_MAGNIFYING));
            innerMagnifyingHoverImage = ImageIO.read(getClass().getResource(JexLibCommonStatic.ICON_16_MAGNIFYING_OVER));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The left margin is the icon width plus 3 px, so a 16 px icon gives 19 px of margin
        // before the text.
        setMargin(new Insets(0, innerMagnifyingImage.getWidth() + 3, 0, 1));
        installListener();
    }
    
    /**
     * The popup opens below the field when the magnifier is clicked.
     */
    public void setPopupMenu(final JPopupMenu popupMenu) {
        this.popupMenu = popupMenu;
    }

    private void installListener() {
        this.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseExited(MouseEvent paramMouseEvent) {
                // Leaving the field clears the hover state, so the hover image does not stay
                // drawn.
                isCursorInMagnifyingArea = false;
                repaint();
            }
            
            @Override
            public void mousePressed(final MouseEvent paramMouseEvent) {
                // Without a popup, a press on the magnifier does nothing beyond the field's own
                // handling.
                if (popupMenu != null && isMagnifyingArea(paramMouseEvent.getPoint())) {
                    // The popup opens at the field's left edge, with y at the field height, so
                    // just below it.
                    popupMenu.show(JSearchTextField.this, 0, getHeight());
                }
            }
        });
        this.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(final MouseEvent e) {
                // The hover flag picks the image that paintComponent draws; repaint shows the
                // change.
                isCursorInMagnifyingArea = isMagnifyingArea(e.getPoint());
                if (isCursorInMagnifyingArea) {
                    // The arrow cursor marks the icon as a button; everywhere else the text cursor
                    // is used.
                    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                } else {
                    setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
                }
                repaint();
            }
        });
    }
    
    /**
     * @param p the mouse position
     * @return true if the point stands left of the text, over the magnifier
     */
    protected boolean isMagnifyingArea(final Point p) {
        // The area runs from the field's left edge to where the text begins, so it covers the
        // border as well as the icon.
        return p.x >= 0 && p.x < getInsets().left;
    }
    
    @Override
    protected void paintComponent(final Graphics g) {
        super.paintComponent(g);
        final BufferedImage image = isCursorInMagnifyingArea ? innerMagnifyingHoverImage : innerMagnifyingImage;
        // The icon is centred vertically and ends 2 px before the text.
        g.drawImage(image, getInsets().left - image.getWidth() - 2, (getHeight() - image.getHeight()) / 2, this);
    }
    
}
