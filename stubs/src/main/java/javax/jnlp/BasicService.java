/*
 * Stand-in for the Java Web Start host API (javax.jnlp), gone from the JDK since 11: the basic
 * service, giving the code base the muffin names hang from.
 */
package javax.jnlp;

import java.net.URL;

/**
 * Only getCodeBase here; the JNLP interface also has showDocument and isOffline.
 */
public interface BasicService {
	URL getCodeBase();
}
