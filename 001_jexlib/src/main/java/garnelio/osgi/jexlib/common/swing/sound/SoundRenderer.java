package garnelio.osgi.jexlib.common.swing.sound;

/**
 * Plays one sound each time it is asked to.
 */
public interface SoundRenderer {

	void play();
}
