/*
 * Callbacks a login pane fires on success, on failure, on giving up and when a user name is
 * selected.
 */
package garnelio.osgi.jexlib.common.swing.component.wizard.login;

public interface LoginListener<V> {

	public void onLoginSucces(V user, String password);
	
	public void onLoginFail(String userName, boolean authenticationError);
	
	public void onLoginGiveUp();
	
	public void onUserSelection(String userName);
}
