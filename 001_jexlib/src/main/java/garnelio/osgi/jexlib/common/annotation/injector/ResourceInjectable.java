/*
 * Implemented by types that fill their own state from a ResourceBundleAccessor.
 */
package garnelio.osgi.jexlib.common.annotation.injector;

public interface ResourceInjectable {
	void inject(ResourceBundleAccessor rba);
}
