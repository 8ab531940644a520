/*
 * Stand-in for the Java Web Start host API (javax.jnlp), gone from the JDK since 11. This host
 * keeps the muffins as files in one folder, named by the system property "jnlp.muffin.dir"
 * (default: "jnlp-muffins" under java.io.tmpdir); the code base is that folder's URL.
 */
package javax.jnlp;

import java.io.File;
import java.net.MalformedURLException;

/**
 * No getServiceNames or setServiceManagerStub, unlike the JNLP class.
 */
public final class ServiceManager {
	/** System property naming the folder that holds the muffins. */
	private static final String MUFFIN_DIR_PROPERTY = "jnlp.muffin.dir";

	private ServiceManager() {
	}

	/**
	 * Gives "javax.jnlp.PersistenceService" and "javax.jnlp.BasicService"; the folder is read from
	 * the system property at each call.
	 */
	public static Object lookup(final String name) throws UnavailableServiceException {
		final File folder = new File(System.getProperty(MUFFIN_DIR_PROPERTY,
				new File(System.getProperty("java.io.tmpdir"), "jnlp-muffins").getPath())).getAbsoluteFile();
		if ("javax.jnlp.PersistenceService".equals(name)) {
			return new FilePersistenceService(folder);
		}
		if ("javax.jnlp.BasicService".equals(name)) {
			try {
				return new FolderBasicService(folder.toURI().toURL());
			} catch (final MalformedURLException e) {
				throw new UnavailableServiceException(e.getMessage());
			}
		}
		throw new UnavailableServiceException("Service not offered: " + name);
	}
}
