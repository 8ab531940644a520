/*
 * Stand-in for the Java Web Start host API (javax.jnlp), gone from the JDK since 11: the muffin
 * store, small named data kept on the user's machine for the application.
 */
package javax.jnlp;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * No getTag or setTag, unlike the JNLP interface.
 */
public interface PersistenceService {
	/**
	 * Creates an empty muffin; fails when one of that name already exists.
	 *
	 * @return the size granted
	 */
	long create(URL url, long maxsize) throws MalformedURLException, IOException;

	FileContents get(URL url) throws MalformedURLException, IOException, FileNotFoundException;

	void delete(URL url) throws MalformedURLException, IOException;

	/**
	 * @return the names of the muffins below the URL, relative to it
	 */
	String[] getNames(URL url) throws MalformedURLException, IOException;
}
