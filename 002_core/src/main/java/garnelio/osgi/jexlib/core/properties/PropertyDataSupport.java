/*
 * Change-event support that PropertyData creates lazily and fires its per-key updates through.
 */
package garnelio.osgi.jexlib.core.properties;

import java.beans.PropertyChangeSupport;

public class PropertyDataSupport extends PropertyChangeSupport
{
	public PropertyDataSupport(Object paramObject)
	{
		super(paramObject);
	}

}
