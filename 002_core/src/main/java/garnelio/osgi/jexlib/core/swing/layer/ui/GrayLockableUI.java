package garnelio.osgi.jexlib.core.swing.layer.ui;

import garnelio.osgi.jexlib.core.swing.layer.effect.GrayBlurEffect;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

import org.jdesktop.jxlayer.plaf.effect.LayerEffect;
import org.jdesktop.jxlayer.plaf.ext.LockableUI;

/**
 * This class knows how to paint itself as disabled, by replacing the rendered
 * subcomponents with an animated grayscale blurred version of its current
 * state. <br>
 * The disabled image is animated using the setLocked() method.
 */
public class GrayLockableUI extends LockableUI implements ActionListener {

	private static final long serialVersionUID = 4089930407214640209L;
	private static final int TIMER_DELAY = 50;
	private static final float ANIMATION_FACTOR = 1000f;
	private static final float DEFAULT_DURATION = 500f;
	public static final String PROPERTYNAME_EFFECT_TRANSITION = "effectTransition";
	private final Timer timer;
	private long animationStart;
	private float durationMs;
	private final GrayBlurEffect effect = new GrayBlurEffect();

	/**
	 * Initialize with a default effect duration of 500 ms.
	 */
	public GrayLockableUI() {
		this((int) DEFAULT_DURATION);
	}

	/**
	 * Initialize with given animation duration
	 * 
	 * @param durationMs
	 *            Duration in milliseconds (default 500 ms is used in the
	 *            default constructor)
	 */
	public GrayLockableUI(int durationMs) {
		// The duration is kept in seconds, for example 500 ms becomes 0.5.
		this.durationMs = durationMs / ANIMATION_FACTOR;

		// Create effect
		setLockedEffects(new LayerEffect[] { effect });

		// Create timer
		timer = new Timer(TIMER_DELAY, this);
		timer.setInitialDelay(0);
		timer.setCoalesce(true);
		timer.setRepeats(true);
	}

	/**
	 * @param tintColor
	 *            color used instead of gray, null to restore gray
	 */
	public void setTint(Color tintColor) {
		effect.setGrayColor(tintColor);
	}

	/**
	 * Disable animation and blur filter
	 */
	public void setFastMode() {
		effect.setBlurEnabled(false);
		// With a zero duration the first timer tick goes straight to the end branch, so there is
		// no fade.
		durationMs = 0;
	}

	@Override
	public void setLocked(boolean newValue) {
		super.setLocked(newValue);

		// A running timer means a transition is in progress, so the start event is fired only
		// once.
		boolean currentLock = timer.isRunning();

		if (newValue) {
			// Starting the animation
			animationStart = System.currentTimeMillis();
			// The timer restarts with no initial delay, so the first frame is computed right away.
			timer.restart();

			// If no transition was running, fire a property change event
			if (!currentLock) {
				firePropertyChange(PROPERTYNAME_EFFECT_TRANSITION,
						Boolean.FALSE, Boolean.TRUE);
			}
		} else {
			// Stop the animation
			// Apply effect state
			timer.stop();
			setDirty(true);

			// Availability changed, fire a property change event
			if (currentLock) {
				firePropertyChange(PROPERTYNAME_EFFECT_TRANSITION,
						Boolean.TRUE, Boolean.FALSE);
			}

			// The snapshot is thrown away so that the next lock takes a fresh image of the current
			// content.
			effect.clear();
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Compute progression
		float state = (float) (System.currentTimeMillis() - animationStart) / ANIMATION_FACTOR;
		final Boolean lockState;
		float cTime = (float) effect.getComputeTime() / ANIMATION_FACTOR;

		// The compute time pushes the fade later. With 0.5 s and a 0.1 s compute, 0.35 s elapsed
		// gives state (0.35-0.1)/0.5 = 0.5.
		if (state < durationMs + cTime) {
			// Set state and ignore computation time
			effect.setAnimationState((state - cTime) / durationMs);
			// TRUE means still animating, and the event fired with it carries no change of value.
			lockState = Boolean.TRUE;
		} else {
			// end of animation ? Availability changed
			timer.stop();
			effect.finishAnimation();
			lockState = Boolean.FALSE;
		}

		// Updated define
		setDirty(true);

		// Availability changed while animating, fire a property change event
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				// Enable or disable the under layer
				firePropertyChange(PROPERTYNAME_EFFECT_TRANSITION,
						Boolean.TRUE, lockState);
			}
		});
	}

}
