/*
 * Loads images from the classpath below a fixed icon root and decodes each one with ImageIO. Each
 * decoded image is kept in a static map keyed by its relative path, and getIcon wraps it as a
 * Swing icon; getIcon calls getImage, so both share that cache. getEmptyIcon builds imageless
 * icons of a chosen size.
 */
package garnelio.osgi.jexlib.common.swing.tools.resources;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class ImageResourceManager {

	public static final String ROOT_ICON_PATH = "/garnelio/osgi/jexlib/common/icons/";

	/**
	 * Keyed by the path exactly as passed to getImage. Only successful loads are stored, so a path
	 * with no resource is looked up again on every call.
	 */
	private static final HashMap<String, BufferedImage> imagesCache = new HashMap<String, BufferedImage>();

	private ImageResourceManager() {
	};

	/**
	 * Resolves path against ROOT_ICON_PATH: "16/help_16.png" becomes
	 * "/garnelio/osgi/jexlib/common/icons/16/help_16.png". Returns null when no such resource
	 * exists and rethrows a read IOException as an unchecked RuntimeException.
	 */
	public static BufferedImage getImage(String path) {
		BufferedImage image = imagesCache.get(path);
		if (image == null) {
			try {
				URL resource = ImageResourceManager.class
						.getResource(ROOT_ICON_PATH + path);
				if (resource != null) {
					image = ImageIO.read(resource);
					imagesCache.put(path, image);
				}
			} catch (IOException ex) {
				throw new RuntimeException(ex);
			}
		}
		return image;
	}

	public static ImageIcon getIcon(String path) {
		Image image = getImage(path);
		if (image != null) {
			return new ImageIcon(image);
		}
		return null;
	}

	/**
	 * Holds no image and only reports the given width and height, so layout reserves that much
	 * space for it.
	 */
	public static ImageIcon getEmptyIcon(final int width, final int height) {
		return new ImageIcon() {
			@Override
			public int getIconHeight() {
				return height;
			}

			@Override
			public int getIconWidth() {
				return width;
			}
		};
	}

}
