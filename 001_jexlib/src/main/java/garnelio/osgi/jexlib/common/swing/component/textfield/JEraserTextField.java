/*
 * Extends the placeholder field with an eraser icon drawn inside its right edge once real text has
 * been entered. A document listener turns displayEraser on and off. The mouse listeners use
 * isEraserArea to clear the text and to track hover, and paintComponent draws the plain or hover
 * image from those two flags. The right margin is widened so typed text stays clear of the icon.
 */
package garnelio.osgi.jexlib.common.swing.component.textfield;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public class JEraserTextField extends JEmptyValueTextField {
    
    private static final long serialVersionUID = -1933558996247656825L;
    
    private BufferedImage innerEraserImage;
    private BufferedImage innerEraserHoverImage;
    private transient DocumentListener documentListener;
    /**
     * Right inset of the look-and-feel's text field border, measured on a fresh JTextField.
     */
    private final int shiftXRight;
    private boolean isCursorInEraserArea = false;
    private boolean displayEraser;
    
    public JEraserTextField() {
        this("");
    }
    
    public JEraserTextField(final String emptyValue) {
        super(emptyValue);
        displayEraser = false;
        URL urlEraser = getClass().getResource("/garnelio/osgi/jexlib/common/icons/16/eraser_16.png");
        URL urlEraserHover = getClass().getResource("/garnelio/osgi/jexlib/common/icons/16/eraser_over_16.png");
        // look for text field border thickness
        final Border border = UIManager.getBorder("TextField.border");
        shiftXRight = border.getBorderInsets(new JTextField()).right;

        try {
            innerEraserImage = ImageIO.read(urlEraser);
            innerEraserHoverImage = ImageIO.read(urlEraserHover);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reserves the border inset, the icon width and 3 more pixels on the right; with a 2-pixel
        // inset and a 16-pixel icon, the margin is 21.
        setMargin(new Insets(0, 1, 0, shiftXRight + innerEraserImage.getWidth() + 3));
        installListener();
    }

    private void installListener() {
        this.addMouseListener(new MouseAdapter() {
            private void handleMouseEvent(final MouseEvent e) {
                final Point p = e.getPoint();
                // Press, release and click in the area each clear the text, whether or not the
                // icon is currently drawn.
                if (isEraserArea(p)) {
                    setText("");
                }
            }
            
            @Override
            public void mouseExited(MouseEvent paramMouseEvent) {
                isCursorInEraserArea = false;
                repaint();
            }
            
            @Override
            public void mouseReleased(final MouseEvent paramMouseEvent) {
                handleMouseEvent(paramMouseEvent);
            }
            
            @Override
            public void mouseClicked(final MouseEvent paramMouseEvent) {
                handleMouseEvent(paramMouseEvent);
            }
            
            @Override
            public void mousePressed(final MouseEvent paramMouseEvent) {
                handleMouseEvent(paramMouseEvent);
            }
        });
        this.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(final MouseEvent e) {
                isCursorInEraserArea = isEraserArea(e.getPoint());
                // The arrow cursor appears over the icon only while it is drawn; the repaint swaps
                // in the hover image.
                if (isCursorInEraserArea && displayEraser) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                } else {
                    setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
                }
                repaint();
            }
        });
        this.getDocument().addDocumentListener(documentListener = new DocumentListener() {

            @Override
            public void removeUpdate(DocumentEvent paramDocumentEvent) {
                // Deleting down to empty text hides the icon; clearing the placeholder on focus
                // gain also comes through here.
                if (getText().length() == 0) {
                    displayEraser = false;
                }
            }
            
            @Override
            public void insertUpdate(DocumentEvent paramDocumentEvent) {
                // Inserting the placeholder itself on focus loss leaves the icon hidden; any other
                // text shows it.
                if (!displayEraser && getEmptyValue() != null && !getEmptyValue().equals(getText())) {
                    displayEraser = true;
                }
            }
            
            @Override
            public void changedUpdate(DocumentEvent paramDocumentEvent) {}
        });
    }

    @Override
    public void setDocument(final Document doc) {
        // Moves the listener to the new document so edits there still drive displayEraser; the
        // null check covers the case where no document is installed yet.
        if (this.getDocument() != null) {
            this.getDocument().removeDocumentListener(documentListener);
        }
        super.setDocument(doc);
        this.getDocument().addDocumentListener(documentListener);
    }
    
    /**
     * 
     * @param p the mouse position
     * @return a boolean. true is the point stands in eraser area. false if not
     */
    protected boolean isEraserArea(final Point p) {
        // keep a 5px insets
        if (p.x <= getWidth() && p.x > getWidth() - shiftXRight - innerEraserImage.getWidth() - 5) {
            // Example: width 200, inset 2 and icon 16 give 200 - 2 - 16 - 5 = 177, so x from 178
            // to 200 counts as the eraser area.
            return true;
        }
        return false;
    }
    
    @Override
    protected void paintComponent(final Graphics g) {
        super.paintComponent(g);
        // Centres the icon vertically: a 24-pixel field and a 16-pixel image give y = 4, drawn at
        // 5 after the extra pixel.
        int y = (this.getHeight() - innerEraserImage.getHeight()) / 2;
        
        if (displayEraser) {
            if (!isCursorInEraserArea) {
                // Drawn 5 pixels from the right edge, inside the margin reserved in the
                // constructor.
                g.drawImage(innerEraserImage, this.getWidth() - innerEraserImage.getWidth() - 5, y + 1, this);
            } else {
                g.drawImage(innerEraserHoverImage, this.getWidth() - innerEraserHoverImage.getWidth() - 5, y + 1, this);
            }
        }
    }

    protected int getEraserImageWidth() {
        return this.innerEraserImage.getWidth();
    }
    
}
