/*
 * Drives a login pane with stub password checkers and records each listener callback as a string
 * in a list. The first test expects a wrong password to give a fail callback flagged as an
 * authentication error, and the right one a success carrying the checker's returned value. The
 * second expects a validation with a blank password not to reach the checker when blanks are not
 * allowed. It also expects that, with no login set, the first name the checker offers is used.
 */
package garnelio.osgi.jexlib.common.swing.component.wizard.login;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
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
						// Accepts only the lowercase "alice", yet the pane is given "Alice" and
						// the second validation succeeds, so the checker receives the login in
						// lowercase.
						if ("alice".equals(user) && "secret".equals(password)) {
							return 42;
						}
						// The expected "fail alice true" shows that this exception gives
						// onLoginFail with authenticationError set to true.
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
				// One pane, two validations: the wrong password first, then the right one, so the
				// log order is fail then success.
				pane.setLogin("Alice");
				pane.setPassword("wrong");
				pane.validate();
				pane.setPassword("secret");
				pane.validate();
				pane.closeLoginDialog();
			}
		});
		// The success entry carries 42, the checker's return value, and the password as typed.
		assertEquals("[fail alice true, success 42 secret]", calls.toString());
	}

	@Test
	public void checkerSetsBlankPasswordRuleAndLogins() throws Exception {
		final List<String> calls = new ArrayList<String>();
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				final JLoginPane<Integer> pane = new JLoginPane<Integer>(new PasswordChecker<Integer>() {
					@Override
					public Integer validate(String user, String password) throws Exception {
						calls.add(user + " [" + password + "]");
						return 1;
					}

					@Override
					public boolean allowBlankPassword() {
						return false;
					}

					@Override
					public Collection<String> getAvailableUsersName() {
						return Arrays.asList("bob", "carol");
					}
				});
				// The password is still blank and blanks are not allowed, so the checker is not
				// called and nothing is logged.
				pane.validate();
				pane.setPassword("pw");
				pane.validate();
				pane.closeLoginDialog();
			}
		});
		// Only the second validation reached the checker, with "bob", the first of the offered
		// names, as the login.
		assertEquals("[bob [pw]]", calls.toString());
	}
}
