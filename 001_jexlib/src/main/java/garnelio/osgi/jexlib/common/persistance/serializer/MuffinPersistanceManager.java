package garnelio.osgi.jexlib.common.persistance.serializer;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import javax.jnlp.BasicService;
import javax.jnlp.FileContents;
import javax.jnlp.PersistenceService;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;

/**
 * The class {@link MuffinPersistanceManager}
 * it is {@link PersistanceManager} implementation using
 * java web start Muffin models
 */
public class MuffinPersistanceManager
	extends AbstractPersistanceManager<String, Serializable> {

	private URL rootURL;
	private PersistenceService ps;
	private BasicService bs;

	/**
	 * Constructor:
	 * Prepares services and root url for reading and
	 * saving Muffin objects.
	 */
	public MuffinPersistanceManager() {
		// Muffin storage starts in auto-commit mode, so each save or delete reaches the service at
		// once.
		super(true);

		try {
			ps = (PersistenceService)ServiceManager
				.lookup("javax.jnlp.PersistenceService");
			bs = (BasicService)ServiceManager
				.lookup("javax.jnlp.BasicService");
			rootURL = bs.getCodeBase();
		} catch (UnavailableServiceException e) {
			ps = null;
			bs = null;
			rootURL = null;
		}
	}

	/**
	 * Checks if the JNLP services and the root url are available.
	 * 
	 * @return TRUE if muffins can be used
	 */
	@Override
	public boolean isAvailable() {
		if (ps != null && bs != null && rootURL != null) {
			return true;
		}
		return false;
	}

	/**
	 * Returns all muffins, currently stored on target system.
	 * 
	 * @return a {@link Collection} of sequential ids,
	 *         representing names of stored muffins.
	 */
	public Collection<String> getAllMuffins() {
		if (!isAvailable()) {
			return Collections.<String>emptyList();
		}
		try {
			final String[] muffins = ps.getNames(rootURL);

			return Arrays.asList(muffins);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return Collections.<String>emptyList();
	}

	/**
	 * Stores instance of Serializable to a muffin with
	 * name aItemURL.
	 * Any existing muffins with the same name will be overwritten.
	 * 
	 * @param aItemURL - the name under which any new instances will be stored.
	 * @param serializableObject - the instance to store
	 * @return TRUE if and only if successful, otherwise FALSE
	 */
	public boolean saveMuffin(final String aItemURL,
							  final Serializable serializableObject) {
		if (!isAvailable()) {
			return false;
		}
		try {
			final URL itemURL = createURL(aItemURL);

			// remove any existing muffin with this name first
			try {
				// Any old muffin is removed first, because create needs a name that does not yet
				// exist; an IOException here, such as when there was no old muffin, is ignored.
				ps.delete(itemURL);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			catch (IOException e) {
				// ignore
			}

			// The object is serialized into memory first, so its exact byte size is known for the
			// create call.
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			final ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(serializableObject);
			oos.close();
			// The muffin is created with exactly the serialized size; a larger payload would not
			// fit.
			ps.create(itemURL, baos.size());
			final FileContents fc = ps.get(itemURL);
			final OutputStream os = fc.getOutputStream(false);
			os.write(baos.toByteArray());
			os.close();
			return true;

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Reads the instance of Serializable stored in a muffin named aItemURL,
	 * retuning null if there is no such muffin.
	 * 
	 * @param aItemURL - the name under which the muffin exists.
	 * @return the object from the muffin or null if there is none.
	 */
	public Serializable readMuffin(final String aItemURL) {
		if (!isAvailable()) {
			return null;
		}
		try {
			final URL itemURL = createURL(aItemURL);

			final FileContents fc = ps.get(itemURL);
			final InputStream is = fc.getInputStream();
			final ObjectInputStream ois = new ObjectInputStream(is);
			final Serializable readObject = (Serializable)ois.readObject();
			ois.close();

			return readObject;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			// ignore
		}
		catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Deletes the muffin stored at the root url.
	 * 
	 * @return TRUE if and only if successful, otherwise FALSE
	 */
	public boolean deleteAllMuffins() {
		// A null name resolves to the root URL in createURL, so this deletes the root entry.
		return deleteMuffin(null);
	}

	/**
	 * Deletes muffin aItemURL.
	 * 
	 * @param aItemURL - the muffin name
	 * @return TRUE if and only if successful, otherwise FALSE
	 */
	public boolean deleteMuffin(final String aItemURL) {
		if (!isAvailable()) {
			return false;
		}
		try {
			ps.delete(createURL(aItemURL));
			return true;
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Create the URL of a muffin, relative to the root url.
	 * 
	 * @param aItemURL - the muffin name; the root url is used if it is null or blank
	 * @return the URL
	 * @throws MalformedURLException
	 */
	protected URL createURL(final String aItemURL)
		throws MalformedURLException {
		URL itemURL;
		// A null or blank name, or a missing root, falls back to the root URL itself.
		if (aItemURL != null && aItemURL.trim().length() > 0 && rootURL != null) {
			// The name is appended straight to the codebase string, so "a" under a root ending in
			// "/" gives root + "a".
			itemURL = new URL(rootURL + aItemURL);
		} else {
			itemURL = rootURL;
		}
		return itemURL;
	}

	@Override
	public Serializable read(final String key) {
		return readMuffin(key);
	}

	@Override
	public void immediateDelete(final Collection<String> keyCollection) {
		for (final String key : keyCollection) {
			// Each key is handled alone; a failure on one is only printed and does not stop the
			// rest.
			deleteMuffin(key);
		}
	}

	@Override
	public void immediateSave(final Map<String, Serializable> objectMap) {
		for (final Map.Entry<String, Serializable> entry : objectMap.entrySet()) {
			saveMuffin(entry.getKey(), entry.getValue());
		}
	}
}
