package garnelio.osgi.jexlib.core.swing.layer.ui;

import garnelio.osgi.jexlib.core.swing.layer.effect.GrayBlurEffect;

import java.awt.Cursor;

import org.jdesktop.jxlayer.plaf.effect.LayerEffect;
import org.jdesktop.jxlayer.plaf.ext.LockableUI;

/**
 * Disable a form and make it gray.
 * 
 * The background is immediately grayed and the mouse cursor is kept to default.
 */
public class DisabledFormUI extends LockableUI {
	private static final long serialVersionUID = -3141154856514635365L;

	// Gray visual effect
	private final GrayBlurEffect lEffect = new GrayBlurEffect();

	/**
	 * Create a new disabled form effect.
	 */
	public DisabledFormUI() {
		// Full opacity from the start, so the form shows gray at once with no fade.
		lEffect.setAnimationState(1f);
		setLockedEffects(new LayerEffect[] { lEffect });

		// Keep the default cursor
		setLockedCursor(Cursor.getDefaultCursor());
	}

	@Override
	public void setLocked(boolean isLocked) {
		if (!isLocked) {
			// The snapshot is thrown away so that the next lock shows the current content.
			lEffect.clear();
			lEffect.setAnimationState(1f);
		}
		super.setLocked(isLocked);
	}
}
