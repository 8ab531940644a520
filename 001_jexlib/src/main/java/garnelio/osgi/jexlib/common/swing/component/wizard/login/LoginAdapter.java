/*
 * Base listener whose fail, give-up and selection callbacks do nothing, leaving only onLoginSucces
 * to implement.
 */
package garnelio.osgi.jexlib.common.swing.component.wizard.login;

public abstract class LoginAdapter<V> implements LoginListener<V>{

	@Override
	public void onLoginFail(String userName, boolean authenticationError) { }
	
	@Override
	public void onLoginGiveUp() { }

	@Override
	public void onUserSelection(String selectedUserName) { }
	
}
