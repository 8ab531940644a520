package garnelio.osgi.jexlib.common.persistance;

import java.util.Map;

/**
 * Marks that implementing class is able to persist its data using the framework.
 * 
 *
 */
@Deprecated
public interface PropertyRecordable extends Recordable<Map<String, String>> {
	
}
