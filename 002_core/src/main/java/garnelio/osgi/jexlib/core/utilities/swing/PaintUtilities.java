package garnelio.osgi.jexlib.core.utilities.swing;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Robot;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executor;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Utility class used to store general methods specific to painting.
 * <p>
 * For example, you can get a scaled image, a scaled icon, an icon to image conversion, or a icon from an image.
 */
public class PaintUtilities {

    /**
     * Takes a screenshot of the Window with the dimensions and location on screen of the component.
     * Prints the screenshot in a file of the given sFilePath.
     * @param oExecutor - The Executor used to write the file.
     * @param oWindow - The Window of which we want a screenshot.
     * @param sFilePath - The base path of the file like "filename" without ".png".
     * @param bWriteFileName - true to write the sFilePath in the top left corner, false otherwise.
     * @return true if it was a success, false if the component was not visible.
     */
    public static boolean captureScreenShot(Executor oExecutor, Window oWindow, String sFilePath, boolean bWriteFileName) {
        // getLocationOnScreen needs a showing component, so a hidden Window returns false and no
        // capture is taken.
        if (oWindow.isVisible()) {

            Rectangle oRect = new Rectangle(oWindow.getLocationOnScreen(), oWindow.getSize());
            PaintUtilities.captureScreenShot(oExecutor, oRect, sFilePath, bWriteFileName);

            return true;

        } else {
            return false;
        }
    }

    /**
     * @deprecated use captureScreenShot(Executor oExecutor, ...) instead.
     */
    @Deprecated
    public static boolean captureScreenShot(Container oContainer, String sFilePath, boolean bWriteFileName) {
        if (oContainer.isVisible()) {
            Rectangle oRect = new Rectangle(oContainer.getLocationOnScreen(), oContainer.getSize());
            // This Executor runs the task at once on the calling thread, so the file is written
            // before this method returns.
            PaintUtilities.captureScreenShot(new Executor() {
                @Override
                public void execute(Runnable oRun) {
                    oRun.run();
                }
            }, oRect, sFilePath, bWriteFileName);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Takes a screenshot of the Container with the dimensions and location on screen of the component.
     * Prints the screenshot in a file of the given sFilePath.
     * @param oExecutor - The Executor used to write the file.
     * @param oContainer - The Container of which we want a screenshot.
     * @param sFilePath - The base path of the file like "filename" without ".png".
     * @param bWriteFileName - true to write the sFilePath in the top left corner, false otherwise.
     * @return true if it was a success, false if the component was not visible.
     */
    public static boolean captureScreenShot(Executor oExecutor, Container oContainer, String sFilePath, boolean bWriteFileName) {
        if (oContainer.isVisible()) {
            Rectangle oRect = new Rectangle(oContainer.getLocationOnScreen(), oContainer.getSize());
            PaintUtilities.captureScreenShot(oExecutor, oRect, sFilePath, bWriteFileName);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Takes a screenshot of the given location and print a file.
     */
    public static void captureScreenShot(Executor oExecutor, Rectangle oRect, String sFilePath, boolean bWriteFileName) {
        try {
            // Robot creation throws AWTException where screen capture is not allowed; it is only
            // printed, and no file is written.
            Robot oRobot = new Robot();
            // The capture is taken on the calling thread; only the drawing and writing go to the
            // Executor, so the screen contents are those at call time.
            BufferedImage oScreenShot = oRobot.createScreenCapture(oRect);

            oExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    Graphics oGraph = oScreenShot.getGraphics();

                    if (bWriteFileName) {
                        // This mechanism write the file name in the top left corner.
                        oGraph.setColor(Color.BLACK);
                        // Draws the text nine times at offsets 4 to 6 by 14 to 16 in black, an
                        // outline around the white text drawn at (5, 15), so it stays readable on
                        // any background.
                        for (int i = 0 ; i < 9 ; i++) {
                            oGraph.drawString(sFilePath, 4 + i % 3, 14 + i / 3);
                        }
                        oGraph.setColor(Color.WHITE);
                        oGraph.drawString(sFilePath, 5, 15);
                    }

                    // Write the file to the disk.
                    File oFile= new File(sFilePath + ".png");
                    // This creates the target path itself as a directory, not only its parents.
                    oFile.mkdirs();
                    try {
                        // A write failure is only printed; the caller already got its result and
                        // is not told.
                        ImageIO.write(oScreenShot, "png", oFile);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            });

        } catch (AWTException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates an ARGB image with the given interpolation method.
     * The interpolation can be RenderingHints.VALUE_INTERPOLATION_BICUBIC (used for image quality),
     * RenderingHints.VALUE_INTERPOLATION_BILINEAR or RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR (used for speed).<br><br>
     */
    private static Image createScaledImage(Image oImage, 
                                           int nWidth, 
                                           int nHeight, 
                                           Object oInterpolationMethod) {
        // Null input gives null rather than an exception, as in the public methods.
        if (oImage == null) {
            return null;
        }

        // Renders the image at the new dimension with the given interpolation method.
        BufferedImage oTmp = new BufferedImage(nWidth, 
                                               nHeight, 
                                               BufferedImage.TYPE_INT_ARGB);
        Graphics2D oGraphics2D = oTmp.createGraphics();
        oGraphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, oInterpolationMethod);

        oGraphics2D.drawImage(oImage, 
                              0, 
                              0, 
                              nWidth, 
                              nHeight, 
                              null);
        // Releases the Graphics resources; oTmp stays usable after this.
        oGraphics2D.dispose();

        return oTmp;
    }

    /**
     * Creates an image scaled from the given Image.
     * If the quality parameter is true and one dimension at least is smaller, then SCALE_AREA_AVERAGING method is used.
     * If the parameter is true and both dimensions are larger, the bicubic interpolation method is used to resize an image.
     * If the parameter is false, the nearest neighbor interpolation method is used to resize an image.
     * @param oImage - The Image to scale
     * @param nWidth - new width of the image
     * @param nHeight - new height of the image
     * @param bOptimizeQuality - true to optimize the image quality, with a cost in performance, false to optimize the speed
     */
    public static Image getScaledImage(Image oImage, int nWidth, int nHeight, boolean bOptimizeQuality) {
        if (oImage == null) {
            return null;
        }

        // Test if need to compute an image
        if (nWidth != oImage.getWidth(null) || nHeight != oImage.getHeight(null)) {

            if (bOptimizeQuality) {

                // # if both dimensions are smaller, use SCALE_AREA_AVERAGING
                if (nWidth < oImage.getWidth(null) && nHeight < oImage.getHeight(null)) {
                    return oImage.getScaledInstance(nWidth, 
                                                    nHeight, 
                                                    Image.SCALE_AREA_AVERAGING);

                    // # if one dimension is smaller, use SCALE_AREA_AVERAGING then BICUBIC interpolation if needed
                } else if (nWidth < oImage.getWidth(null) && nHeight >= oImage.getHeight(null)) {
                    Image oScaledImage = oImage.getScaledInstance(nWidth, 
                                                                  nHeight, 
                                                                  Image.SCALE_AREA_AVERAGING);
                    if (nHeight == oImage.getHeight(null)) {
                        return oScaledImage;
                    } else {
                        return PaintUtilities.createScaledImage(oScaledImage, 
                                                                nWidth, 
                                                                nHeight, 
                                                                RenderingHints.VALUE_INTERPOLATION_BICUBIC);
                    }
                } else if (nWidth >= oImage.getWidth(null) && nHeight < oImage.getHeight(null)) {
                    Image oScaledImage = oImage.getScaledInstance(nWidth, 
                                                                  nHeight, 
                                                                  Image.SCALE_AREA_AVERAGING);
                    if (nWidth == oImage.getWidth(null)) {
                        return oScaledImage;
                    } else {
                        return PaintUtilities.createScaledImage(oScaledImage, 
                                                                nWidth, 
                                                                nHeight, 
                                                                RenderingHints.VALUE_INTERPOLATION_BICUBIC);
                    }

                    // # if both dimensions are larger, use BICUBIC interpolation
                } else {
                    return PaintUtilities.createScaledImage(oImage, 
                                                            nWidth, 
                                                            nHeight, 
                                                            RenderingHints.VALUE_INTERPOLATION_BICUBIC);
                }

            } else {
                // Without quality, every size change, shrinking or growing, uses nearest neighbor.
                return PaintUtilities.createScaledImage(oImage, 
                                                        nWidth, 
                                                        nHeight, 
                                                        RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
            }

        } else {
            return oImage;
        }
    }

    /**
     * Returns the scaled icon of the corresponding parameters.
     * Uses the method getScaledImage(Image oImage, int nWidth, int nHeight, boolean bOptimizeQuality).
     */
    public static Icon getScaledIcon(Image oImage, int nWidth, int nHeight) {
        if (oImage == null) {
            return null;
        }
        // Always scales with quality enabled.
        return new ImageIcon(PaintUtilities.getScaledImage(oImage, nWidth, nHeight, true));
    }

    /**
     * Converts the given <code>Icon</code> to have an <code>Image</code>.
     * If the Icon is an instance of ImageIcon, you will need to copy the Image for modifications. To do it,
     * you could use PaintUtilities.iconToImage(...) and PaintUtilities.getScaledImage(...).
     * @param oIcon - the Icon to convert.
     * @return the Image corresponding to the Icon, or null if the Icon is null.
     */
    public static Image iconToImage(Icon oIcon) {
        if (oIcon == null) {
            return null;
        }

        // Check if the Icon is an instance of ImageIcon.
        if (oIcon instanceof ImageIcon) {
            // Returns the Image held by the ImageIcon itself, so changes to it show in the icon
            // too.
            return ((ImageIcon) oIcon).getImage();
        } else {
            // TYPE_INT_RGB has no alpha, so transparent parts of the icon come out with the
            // image's default fill. A zero icon width or height makes BufferedImage throw.
            BufferedImage nImage = new BufferedImage(oIcon.getIconWidth(), 
                                                     oIcon.getIconHeight(), 
                                                     BufferedImage.TYPE_INT_RGB);
            // A null component is passed to paintIcon, so icons that need a component to paint may
            // fail here.
            oIcon.paintIcon(null, nImage.getGraphics(), 0, 0);
            return nImage;
        }
    }

}
