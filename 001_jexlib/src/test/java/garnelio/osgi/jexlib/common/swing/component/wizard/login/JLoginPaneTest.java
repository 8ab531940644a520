package garnelio.osgi.jexlib.common.swing.component.wizard.login;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.naming.AuthenticationException;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class JLoginPaneTest {

	@Test
	public void checkerDecidesSuccessOrFailure() throws Exception {
		final List<String> calls = new ArrayList<String>();
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				final JLoginPane<Integer> pane = new JLoginPane<Integer>(new PasswordChecker<Integer>() {
					@Override
					public Integer validate(String user, String password) throws Exception {
						if ("alice".equals(user) && "secret".equals(password)) {
							return 42;
						}
						throw new AuthenticationException("Wrong password for " + user);
					}

					@Override
					public boolean allowBlankPassword() {
						return false;
					}
				});
				pane.addLoginListener(new LoginAdapter<Integer>() {
					@Override
					public void onLoginSucces(Integer user, String password) {
						calls.add("success " + user + " " + password);
					}

					@Override
					public void onLoginFail(String userName, boolean authenticationError) {
						calls.add("fail " + userName + " " + authenticationError);
					}

					@Override
					public void onLoginGiveUp() {
						calls.add("give up");
					}
				});
				pane.setLogin("Alice");
				pane.setPassword("wrong");
				pane.validate();
				pane.setPassword("secret");
				pane.validate();
				pane.closeLoginDialog();
			}
		});
		assertEquals("[fail alice true, success 42 secret]", calls.toString());
	}
}
