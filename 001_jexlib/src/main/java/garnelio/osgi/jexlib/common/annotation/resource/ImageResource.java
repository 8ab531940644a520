/*
 * Defines standard icon edge lengths in pixels, from 8 to 128, with SMALL (16) as the default,
 * next to three getImageIcon overloads that take either a size constant or a raw pixel count
 * together with a resize flag.
 */
package garnelio.osgi.jexlib.common.annotation.resource;

import javax.swing.ImageIcon;

public class ImageResource
{

  public enum IconSize
  {
    VERY_SMALL(8), SMALL(16), SMALL_MEDIUM(24), MEDIUM(32), MEDIUM_LARGE(48), LARGE(64), VERY_LARGE(128);

    private final int iconSize;

    private IconSize(int size)
    {
      this.iconSize = size;
    }

    public int getIconSize()
    {
      return iconSize;
    }

  }

  public static final IconSize DEFAULT_ICON_SIZE = IconSize.SMALL;

  public ImageIcon getImageIcon()
  {
    return null;
  }

  public ImageIcon getImageIcon(IconSize iconSize, boolean resized)
  {
    return null;
  }

  public ImageIcon getImageIcon(int definedIconSize, boolean resized)
  {
    return null;
  }

}
