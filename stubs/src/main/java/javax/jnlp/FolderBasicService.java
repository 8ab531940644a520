/*
 * Stand-in for the Java Web Start host API (javax.jnlp), gone from the JDK since 11: the basic
 * service of this host, whose code base is the muffin folder's URL.
 */
package javax.jnlp;

import java.net.URL;

final class FolderBasicService implements BasicService {
	private final URL codeBase;

	FolderBasicService(final URL codeBase) {
		this.codeBase = codeBase;
	}

	@Override
	public URL getCodeBase() {
		return codeBase;
	}
}
