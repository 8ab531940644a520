package garnelio.osgi.jexlib.common.utilities.swing;

import java.awt.Color;

public class ColorUtilities {

	/**
	 * Produces a rgb html code from a Color.
	 *
	 */
	public static String colorToHTMLCode(Color color){
		// Packs RGB as red*65536 + green*256 + blue; alpha is ignored.
		final int colorInt = color.getRed() * (int)Math.pow(256, 2) + color.getGreen() * (int)Math.pow(256, 1) + color.getBlue();
		final String colorCode =  Integer.toHexString(colorInt).toUpperCase();
		// Left-pads to six hex digits, so red 0, green 0, blue 255 gives "0000FF".
		return "000000".substring(0, 6 - colorCode.length())+colorCode;
	}

	/**
	 * Produces a Color from a rgb html code.
	 *
	 */
	public static Color colorFromHTMLCode(String colorStr) {
		// Only a seven-character string loses its leading '#'; other forms go to Color.decode
		// unchanged.
		if (colorStr.length()==7 && colorStr.startsWith("#")){
			colorStr = colorStr.substring(1);
		}
		try{
			return Color.decode("0x"+colorStr);
		}catch (NumberFormatException nfe) {
			// Invalid hex yields null, not an exception.
			return null;
		}
	}
	
	/**
	 * Produces a darker Color from the specified Color and intensity levels.
	 */
	public static Color darker(Color color,int intensity){
		if (color!=null){
			// Intensity is clamped to 0..255, so negatives act as 0.
			final int intensitynorm = Math.abs(Math.max(0, Math.min(intensity, 255)));
			// Each channel is floored at 0, so subtracting 100 from 60 gives 0.
			return new Color(
					Math.max(color.getRed()-intensitynorm,0),
					Math.max(color.getGreen()-intensitynorm,0),
					Math.max(color.getBlue()-intensitynorm,0)
			);
		}
		return null;
	}
	
	/**
	 * Produces a brighter Color from the specified Color and intensity levels.
	 */
	public static Color brighter(Color color,int intensity){
		if (color!=null){
			final int intensitynorm = Math.abs(Math.max(0, Math.min(intensity, 255)));
			// Each channel is capped at 255, so adding 100 to 200 gives 255.
			return new Color(
					Math.min(color.getRed()+intensitynorm,255),
					Math.min(color.getGreen()+intensitynorm,255),
					Math.min(color.getBlue()+intensitynorm,255)
			);
		}
		return null;
	}
	
	/**
	 * Produces a Color with the specified alpha.
	 */
	public static Color setAlpha(Color color,float alpha){
		// Alpha is scaled from 0..1 to 0..255 and clamped, so 0.5 gives 127 and 2.0 gives 255.
		return new Color(color.getRed(), color.getGreen(), color.getBlue(),Math.max(0, Math.min(255, (int)(alpha*255f))));
	}

}
