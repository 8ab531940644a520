/*
 * Registers a sound listener on an issue manager, with fake renderers that log their names, and
 * expects one sound per insert, update and delete. The listener starts with no update renderer, so
 * the first update plays nothing; setting one later makes the second update play.
 */
package garnelio.osgi.jexlib.common.swing.sound;

import static org.junit.Assert.assertEquals;

import garnelio.osgi.jexlib.common.util.bugtracking.IssueDM;
import garnelio.osgi.jexlib.common.util.bugtracking.IssueDO;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class DataManagerSoundListenerTest {

	@Test
	public void playsOncePerEventKind() {
		final List<String> played = new ArrayList<String>();
		final IssueDM<String> issues = new IssueDM<String>();
		// The update renderer starts as null, so the first fireObjectUpdated adds nothing to the
		// log.
		final DataManagerSoundListener listener = new DataManagerSoundListener(renderer(played, "insert"), renderer(played, "delete"), null);
		issues.addDataManagerListener(listener);

		final IssueDO<String> issue = new IssueDO<String>("1", "subject", "message", null, null, null);
		issues.addDataObject(issue);
		issue.fireObjectUpdated();
		listener.setUpdateSoundRenderer(renderer(played, "update"));
		issue.fireObjectUpdated();
		issues.removeDataObject(issue);
		assertEquals("[insert, update, delete]", played.toString());
	}

	/**
	 * Each play appends the renderer's name to the shared list, so the list shows which events
	 * played and in what order.
	 */
	private static SoundRenderer renderer(final List<String> played, final String name) {
		return new SoundRenderer() {
			@Override
			public void play() {
				played.add(name);
			}
		};
	}
}
