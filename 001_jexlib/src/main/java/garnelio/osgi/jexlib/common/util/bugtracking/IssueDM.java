/*
 * Issue collection keyed by K with IssueDO values, reporting the BUGTRACKER data type.
 */
package garnelio.osgi.jexlib.common.util.bugtracking;

import garnelio.osgi.jexlib.common.util.JexLibDataType;
import garnelio.osgi.jexlib.data.manager.AbstractMutableListMapDM;
import garnelio.osgi.jexlib.data.object.GarnelioDataType;

public class IssueDM<K> extends AbstractMutableListMapDM<K, IssueDO<K>> {

	@Override
	public GarnelioDataType getDataType() {
		// Same value as IssueDO returns, so the collection and its items report one type.
		return JexLibDataType.BUGTRACKER;
	}

}
