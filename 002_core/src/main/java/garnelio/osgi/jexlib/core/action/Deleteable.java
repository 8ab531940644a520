/*
 * Contract for an object that can remove or discard itself on request.
 */
package garnelio.osgi.jexlib.core.action;

public interface Deleteable {

	public void delete();
}
