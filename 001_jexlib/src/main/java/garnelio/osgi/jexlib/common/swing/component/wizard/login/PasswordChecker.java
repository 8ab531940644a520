/*
 * Validates credentials, returning a user or throwing, and also supplies the blank-password rule
 * and the offered user names, none by default.
 */
package garnelio.osgi.jexlib.common.swing.component.wizard.login;

import java.util.Collection;
import java.util.Collections;

public abstract class PasswordChecker<V> {
	
	public abstract V validate(String user, String password) throws Exception;
	
	public abstract boolean allowBlankPassword();
	
	public Collection<String> getAvailableUsersName() { return Collections.<String>emptyList(); }

}
