/*
 * Stand-in for the Java Web Start host API (javax.jnlp), gone from the JDK since 11: the contents
 * of one stored muffin.
 */
package javax.jnlp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Only the streams here, unlike the JNLP interface, which also gives the name and length.
 */
public interface FileContents {
	InputStream getInputStream() throws IOException;

	/**
	 * @param overwrite true writes from the start of the muffin, false appends to what it holds
	 */
	OutputStream getOutputStream(boolean overwrite) throws IOException;
}
