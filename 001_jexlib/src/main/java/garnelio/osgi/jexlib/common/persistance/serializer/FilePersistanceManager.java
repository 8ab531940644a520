/*
 * Keeps string-keyed objects in a PropertyData cache mirrored to a single XML file. The
 * constructor checks that the file exists or can be created and is readable and writable, then
 * loads it into the cache. Failures are logged, and the manager then starts empty. Reads are
 * served only from the cache. Each save or delete first changes the cache and then rewrites the
 * whole file from it.
 */
package garnelio.osgi.jexlib.common.persistance.serializer;

import garnelio.osgi.jexlib.common.util.JexLibCommonStatic;
import garnelio.osgi.jexlib.core.properties.PropertyData;
import garnelio.osgi.jexlib.data.properties.PropertyDataUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

/**
 * The class {@link FilePersistanceManager}
 * is file-backed implementation of a {@link PersistanceManager}
 */
public class FilePersistanceManager
	extends AbstractPersistanceManager<String, Serializable> {

	private final File file;

	private final PropertyData cacheMap;

	private boolean available;

	public FilePersistanceManager(
		final File aFile) {
		// Auto-commit on, so save and delete reach immediateSave and immediateDelete at once
		// rather than being buffered.
		super(true);

		available = false;
		file = aFile;
		cacheMap = new PropertyData();

		try {
			setAvailable();
			loadCachedMap();
		} catch (FileNotFoundException e) {
			JexLibCommonStatic.getLogger().warn("Failed to find file:" + file.getName() + " due to " + e.getMessage());
		} catch (Exception e) {
			JexLibCommonStatic.getLogger().warn("Failed to load data from file:" + file.getName() + " due to " + e.getClass().getSimpleName() + ":"
				+ e.getMessage());
		}
	}

	/**
	 * Checks if persistance is available and if so,
	 * changes {@link #isAvailable()} status.
	 */
	public void setAvailable() {
		// Once available is true it is never reset, so later calls skip the file check.
		if (!available) {
			try {
				// createNewFile runs only for a missing file; a false result or missing read or
				// write permission leaves available false.
				if ((file.exists() || file.createNewFile()) && file.canRead()
					&& file.canWrite()) {
					available = true;
				}
			} catch (IOException e) {
				JexLibCommonStatic.getLogger().warn("Failed to create file:" + file.getName() + " due to " + e.getClass().getSimpleName() + ":"
					+ e.getMessage());
			}
		}
	}

	@Override
	public boolean isAvailable() {
		return available;
	}

	private void persistCachedMap()
		throws FileNotFoundException {
		// Opening a FileOutputStream truncates the file, so the export replaces all previous
		// content.
		final FileOutputStream fos = new FileOutputStream(file);
		PropertyDataUtilities.exportToXML(cacheMap, fos);
		try {
			fos.flush();
			fos.close();
		} catch (IOException e) {
			JexLibCommonStatic.getLogger().warn("Failed to write cached data to file:" + file.getName() + " due to " + e.getClass().getSimpleName()
				+ ":" + e.getMessage());
		}
	}

	private void loadCachedMap()
		throws FileNotFoundException {
		FileInputStream fis;
		fis = new FileInputStream(file);
		// Clearing first drops cached entries that are absent from the file.
		cacheMap.clearProperties();
		// A zero-length file, such as one just created by setAvailable, is not parsed and leaves
		// the cache empty.
		if (file.length() > 0) {
			PropertyDataUtilities.importFromXML(cacheMap, fis);
		}
		try {
			fis.close();
		} catch (IOException e) {
			JexLibCommonStatic.getLogger().warn("Failed to load cached data from file:" + file.getName() + " due to " + e.getClass().getSimpleName()
				+ ":" + e.getMessage());
		}
	}

	@Override
	public Serializable read(final String key) {
		return (Serializable)cacheMap.getObject(key);
	}

	@Override
	protected void immediateDelete(final Collection<String> keyCollection) {
		for (final String key : keyCollection) {
			cacheMap.removeProperty(key);
		}
		// The file is rewritten even when no key was removed.
		try {
			persistCachedMap();
		} catch (FileNotFoundException e) {
			JexLibCommonStatic.getLogger().warn("Failed to find file:" + file.getName() + " due to " + e.getMessage(), e);
		} catch (Exception e) {
			JexLibCommonStatic.getLogger().warn("Failed to write data to file:" + file.getName() + " due to " + e.getClass().getSimpleName() + ":"
				+ e.getMessage());
		}
	}

	@Override
	protected void immediateSave(final Map<String, Serializable> objectMap) {
		for (final Map.Entry<String, Serializable> entry : objectMap.entrySet()) {
			cacheMap.setObject(entry.getKey(), entry.getValue());
		}
		// Cache entries are updated before the write, so if the write fails, read still returns
		// the new values while the file keeps the old ones.
		try {
			persistCachedMap();
		} catch (FileNotFoundException e) {
			JexLibCommonStatic.getLogger().warn("Failed to find file:" + file.getName() + " due to " + e.getMessage(), e);
		} catch (Exception e) {
			JexLibCommonStatic.getLogger().warn("Failed to write data to file:" + file.getName() + " due to " + e.getClass().getSimpleName() + ":"
				+ e.getMessage());
		}
	}
}
