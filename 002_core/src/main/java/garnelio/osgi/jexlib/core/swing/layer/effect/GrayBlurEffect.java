package garnelio.osgi.jexlib.core.swing.layer.effect;

import org.jdesktop.swingx.image.ColorTintFilter;
import org.jdesktop.swingx.image.StackBlurFilter;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;

import org.jdesktop.jxlayer.plaf.effect.AbstractLayerEffect;

/**
 * Layer effect painting a blurred, gray or tinted snapshot of the layer
 * content with an animated opacity.
 */
public class GrayBlurEffect extends AbstractLayerEffect {
	private BufferedImage effectImage;
	private float animationState;

	private boolean animationStarted = false;

	private long computeTime;

	private Color tintColor = null;

	private boolean blurEnabled = true;

	/**
	 * Defined color used to override the gray mode. Set to null to restore gray
	 * and update.
	 * 
	 * @param tint
	 */
	public void setGrayColor(Color tint) {
		this.tintColor = tint;
	}

	public void clear() {
		setAnimationState(0f);
		effectImage = null;
	}

	public void setBlurEnabled(boolean blurEnabled) {
		this.blurEnabled = blurEnabled;
	}

	/**
	 * 
	 * @param state
	 *            a number between 0 and 1
	 */
	public void setAnimationState(float state) {
		this.animationState = Math.min(Math.max(state, 0f), 1f);
		animationStarted = true;
	}

	public void finishAnimation() {
		this.animationState = 1f;
		animationStarted = true;
	}

	private void computeImage(BufferedImage src) {
		// The snapshot is built once and reused until clear() sets it back to null, so later
		// changes to the content are not shown until then.
		if (effectImage == null) {
			// Take a snapshot for the blur effect
			long startTime = System.currentTimeMillis();

			// Create static image
			effectImage = new BufferedImage(src.getWidth(), src.getHeight(),
					src.getType());
			effectImage.getGraphics().drawImage(src, 0, 0, null);

			if (blurEnabled) {
				// Apply blur effect
				StackBlurFilter blurFilter = new StackBlurFilter(1, 2);
				// The blur writes into the image it reads from, so the snapshot has to be copied
				// out of src first.
				blurFilter.filter(effectImage, effectImage);
			}

			if (tintColor != null) {
				// Apply overriding color
				ColorTintFilter tintFilter = new ColorTintFilter(tintColor,
						0.5f);
				tintFilter.filter(effectImage, effectImage);
			} else {
				// Apply gray color
				BufferedImage grayImage = new BufferedImage(
						effectImage.getWidth(), effectImage.getHeight(),
						BufferedImage.TYPE_BYTE_GRAY);
				Graphics grayg = grayImage.getGraphics();
				grayg.drawImage(effectImage, 0, 0, null);
				// A one by one kernel of 0.8 scales every channel, so a gray level of 200 becomes
				// 160 and the gray image comes out darker.
				Kernel kernel = new Kernel(1, 1, new float[] { .8f });
				ConvolveOp op = new ConvolveOp(kernel);
				// The gray pixels are converted back into the snapshot's own image type so they
				// can be drawn over src.
				op.filter(grayImage, effectImage);
				grayg.dispose();
			}

			// Includes the blur and tint cost; GrayLockableUI moves the start of its animation
			// forward by this time.
			computeTime = System.currentTimeMillis() - startTime;
		}
	}

	public long getComputeTime() {
		return computeTime;
	}

	@Override
	public void apply(BufferedImage src, Shape clip) {
		computeImage(src);

		// Until a state is set the snapshot is prepared but not drawn, so the content shows
		// unchanged.
		if (animationStarted) {
			Graphics g = src.getGraphics();

			Graphics2D g2 = (Graphics2D) g;
			Composite old_composite = g2.getComposite();
			// animationState is the opacity, from 0 for invisible to 1 for a fully covering
			// snapshot.
			g2.setComposite(AlphaComposite.getInstance(
					AlphaComposite.SRC_OVER, animationState));
			// Compute bound
			g.drawImage(effectImage, 0, 0, Math.max(src.getWidth(),
					effectImage.getWidth()), Math.max(src.getHeight(),
					effectImage.getHeight()), 0, 0, effectImage.getWidth(),
					effectImage.getHeight(), null);
			g2.setComposite(old_composite);

			g.dispose();
		}
	}
}
