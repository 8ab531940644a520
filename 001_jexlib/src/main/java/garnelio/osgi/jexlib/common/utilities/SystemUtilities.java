package garnelio.osgi.jexlib.common.utilities;

public class SystemUtilities {

	/**
	 * The number of processors the JVM may use.
	 */
	public static int getProcessorCount() {
		// Never below 1, and it may change while the JVM runs, so it is read on each call.
		return Runtime.getRuntime().availableProcessors();
	}

}
