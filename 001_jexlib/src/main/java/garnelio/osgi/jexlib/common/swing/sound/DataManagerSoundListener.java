/*
 * Plays a sound in response to data manager events: insert, delete and update notifications each
 * trigger their own optional SoundRenderer, and the event details are ignored. Renderers can be
 * given at construction or replaced later through the setters, and a null renderer leaves that
 * kind of event silent.
 */
package garnelio.osgi.jexlib.common.swing.sound;

import garnelio.osgi.jexlib.data.manager.GarnelioDataManager;
import garnelio.osgi.jexlib.data.manager.listener.DataManagerListener;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;
import garnelio.osgi.jexlib.data.object.GarnelioDataType;

public class DataManagerSoundListener implements DataManagerListener {

	private SoundRenderer insertSoundRenderer;
	private SoundRenderer deleteSoundRenderer;
	private SoundRenderer updateSoundRenderer;

	/**
	 * Starts with no renderers, so every event stays silent until a setter supplies one.
	 */
	public DataManagerSoundListener() {
		this(null, null, null);
	}

	public DataManagerSoundListener(	SoundRenderer insertSoundRenderer,
										SoundRenderer deleteSoundRenderer,
										SoundRenderer updateSoundRenderer) {
		setInsertSoundRenderer(insertSoundRenderer);
		setDeleteSoundRenderer(deleteSoundRenderer);
		setUpdateSoundRenderer(updateSoundRenderer);
	}

	public void setInsertSoundRenderer(SoundRenderer soundRenderer) {
		this.insertSoundRenderer = soundRenderer;
	}

	public void setDeleteSoundRenderer(SoundRenderer soundRenderer) {
		this.deleteSoundRenderer = soundRenderer;
	}

	public void setUpdateSoundRenderer(SoundRenderer soundRenderer) {
		this.updateSoundRenderer = soundRenderer;
	}

	@Override
	public void onDataManagerInsert(GarnelioDataManager source, Integer index, GarnelioDataObject newDataObject) {
		// The null check lets an event kind stay silent, and index and newDataObject play no part.
		if (this.insertSoundRenderer != null) {
			this.insertSoundRenderer.play();
		}

	}

	@Override
	public void onDataManagerDelete(GarnelioDataManager source, Integer index, GarnelioDataObject oldDataObject) {
		if (this.deleteSoundRenderer != null) {
			this.deleteSoundRenderer.play();
		}
	}

	@Override
	public void onDataManagerUpdate(GarnelioDataManager source,
									Integer index,
									GarnelioDataType garnelioDataType,
									GarnelioDataObject sourceDataObject,
									Object oldObject,
									Object newObject) {

		// Which field changed and its old and new values are ignored, so every update plays the
		// same sound.
		if (this.updateSoundRenderer != null) {
			updateSoundRenderer.play();
		}
	}
}
