/*
 * Builds a Swing login window that takes a user name from an editable combo box and a password,
 * checks them with a PasswordChecker, and reports the outcome to registered LoginListeners. The
 * constructor sets up one JFrame with all its components, key bindings and window listener.
 * showLoginDialog then packs the frame and shows it on the event thread. Pressing Logon runs the
 * check synchronously. On success the window closes and listeners get onLoginSucces; on failure
 * the status line shows the error and listeners get onLoginFail. Cancel, Escape or closing the
 * window send onLoginGiveUp; success and give-up both clear the listener set, and closing disposes
 * the frame and drops the reference.
 */
package garnelio.osgi.jexlib.common.swing.component.wizard.login;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Collection;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.naming.AuthenticationException;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JLoginPane<T> {

	public static enum ActionType{
		/**
		 * Used as a key in the root pane's input and action maps for the lock-key warning refresh.
		 */
		KEY_LOCK_CHECK,
		/**
		 * Action-map key for closing the pane as a give-up.
		 */
		DISPOSE,
		EXECUTE;
	}

	private final static Logger LOGGER = LoggerFactory.getLogger(JLoginPane.class);

	/**
	 * Becomes null once closeLoginDialog has run; the Logon action checks for this and returns
	 * early from then on.
	 */
	private JFrame loginDialog;
	private final JLabel topImageLabel;
	private final JComboBox<String> loginField;
	private final JPasswordField passwordField;
	private final JPanel optionPane;
	private final JLabel warningLabel;
	private final JButton okButton;
	private final JButton cancelButton;
	private final JLabel statusLabel;
	/**
	 * When false, an empty password field keeps the Logon button disabled; set through
	 * setBlankPasswordAllowed.
	 */
	private boolean blankPassword = false;

	//Application Info Settings
	private int applicationHA = SwingConstants.LEFT;
	/**
	 * These alignments place the applicationInfo text over the top image and take SwingConstants
	 * values; unknown values fall back to left and top, and a null applicationInfo draws no text.
	 */
	private int applicationVA = SwingConstants.TOP;
	private String applicationInfo;

	/**
	 * Copy-on-write set, so a listener may add or remove listeners while being notified, and a
	 * listener added twice is notified once.
	 */
	private final Set<LoginListener<T>> loginListeners;

	/**
	 * Shared by every instance and installed by setTopImage whenever it is given null.
	 */
	private final static Icon DEFAULT_LOGIN_ICON = new LoginIcon();

	/**
	 * The checker validates on Logon; its allowBlankPassword and getAvailableUsersName set the
	 * blank password rule and the login list.
	 */
	public JLoginPane(final PasswordChecker<T> passwordChecker) {
		loginDialog = new JFrame();
		loginListeners = new CopyOnWriteArraySet<>();
		// This label paints its icon first, then draws applicationInfo over it as white text with
		// a black outline at the chosen alignment.
		topImageLabel = new JLabel() {
			@Override
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				if(applicationInfo != null) {
					Graphics2D g2 = (Graphics2D)g;
					float originalFont = g2.getFont().getSize2D();
					float zoomFactor = 1.2f;
					g2.setFont(g2.getFont().deriveFont(Font.BOLD));
					// The bold font is scaled by 1.2, so a 12 point font is drawn at 14.4 points.
					g2.setFont(g2.getFont().deriveFont(originalFont*zoomFactor));
					
					int xMargin = 5;
					int strWidth = SwingUtilities.computeStringWidth(getFontMetrics(g2.getFont()), applicationInfo);
					int xShift, yShift;
					switch(applicationHA) {
						case SwingConstants.CENTER:
							// For a 400 pixel wide label and 100 pixel wide text, centre starts at
							// x=150 and right at 400-100-5=295.
							xShift = (getWidth()-strWidth) / 2;
							break;
						case SwingConstants.RIGHT:
							xShift = getWidth()-strWidth-xMargin;
							break;
						case SwingConstants.LEFT:
						default:
							xShift = xMargin;
						break;
					}
					switch(applicationVA) {
						case SwingConstants.CENTER:
							// These values are text baselines: for a 60 pixel high label, centre
							// gives (60+15)/2=37, bottom gives 55 and top uses a fixed 14.
							yShift = (getHeight()+15) / 2;
							break;
						case SwingConstants.BOTTOM:
							yShift = getHeight()-5;
							break;
						case SwingConstants.TOP:
						default:
							yShift = 14;
						break;
					}

					g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
					// Black outline: draw the text shifted by one pixel in every direction
					for(int i=0; i<9; i++) {
						// The offsets i%3-1 and i/3-1 walk a 3x3 grid: i=0 draws at (-1,-1), i=4
						// at (0,0) and i=8 at (1,1), and the white pass then covers the middle.
						g2.setPaint(Color.BLACK);
						g2.drawString(applicationInfo, xShift+i%3-1, yShift+i/3-1);
					}
					g2.setPaint(Color.WHITE);
					g2.drawString(applicationInfo, xShift, yShift);
				}
			}
		};
		
		loginField = new JComboBox<>();
		loginField.setEditable(true);
		loginField.setFont(loginField.getFont().deriveFont(Font.BOLD));
		loginField.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// Passes the combo editor's current text rather than the model's selected item, so
				// a typed name is reported as typed.
				for(LoginListener<T> loginListener : loginListeners)
					loginListener.onUserSelection(loginField.getEditor().getItem().toString());
			}
		});
		
		passwordField = new JPasswordField();
		optionPane = new JPanel(new BorderLayout(0, 10));
		warningLabel = new JLabel();
		statusLabel = new JLabel(" ");
		statusLabel.setFont(statusLabel.getFont().deriveFont(Font.BOLD));
		statusLabel.setOpaque(false);
		

		// Every edit checks again whether Logon may be enabled.
		passwordField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void removeUpdate(DocumentEvent e) {
				checkPasswordValidity();
			}
			
			@Override
			public void insertUpdate(DocumentEvent e) {
				checkPasswordValidity();
			}
			
			@Override
			public void changedUpdate(DocumentEvent e) {
				checkPasswordValidity();
			}
		});
		
		//Listen for dispose
		final WindowListener wl = new WindowAdapter(){
			// windowClosed fires after the frame is disposed, including through the title-bar
			// close under DISPOSE_ON_CLOSE, and reports a give-up. If Cancel or Escape already
			// closed the pane, this second closeLoginDialog call finds no listeners and a null
			// frame, so it does nothing.
			@Override
			public void windowClosed(WindowEvent e) {
				closeLoginDialog(true);
			}
		};

		okButton = new JButton(new AbstractAction("Logon") {
			
			@Override
			public void actionPerformed(ActionEvent actionevent) {
				// After the pane has been closed, no frame is left to read from.
				if(loginDialog==null) {
					return;
				}
				
				// Disabled while validate runs synchronously below, so another Enter or click
				// cannot start a second check; it is re-enabled only on failure.
				okButton.setEnabled(false);
				// The name is lower-cased before validation, so 'Admin' is checked as 'admin'.
				final String userName = loginField.getEditor().getItem().toString().toLowerCase();
				final String password = String.valueOf(passwordField.getPassword());
				loginDialog.getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		        try {
		        	T user = passwordChecker.validate(userName, password);
		        	// The window listener comes off first, so disposing the frame does not trigger
		        	// windowClosed and a give-up after a successful login.
		        	loginDialog.removeWindowListener(wl);
		        	closeLoginDialog(false);
		        	// Listeners hear of success only after the window is gone, each inside its own
		        	// try so one failing listener does not stop the rest; the set is then cleared
		        	// so later closes notify nobody.
		        	for(LoginListener<T> loginListener : loginListeners)
		        		try {
		        			loginListener.onLoginSucces(user, password);
		        		}catch(Throwable t)  {
		        			LOGGER.error("Unable to succesfully notify login success", t);
		        		}
		        	loginListeners.clear();
				} catch (Throwable ldapT) {
					// Any Throwable from validate counts as a failed login; only a javax.naming
					// AuthenticationException is reported to listeners as an authentication error.
					LOGGER.error("Unable to connect through LDAP - " + ldapT.getMessage(), ldapT);
					loginDialog.getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					setStatus(ldapT.getMessage(), Color.RED);
					boolean authenticationError = ldapT instanceof AuthenticationException;
					for(LoginListener<T> loginListener : loginListeners)
						loginListener.onLoginFail(userName, authenticationError);
					okButton.setEnabled(true);
				}
			}
		});
		// Not focusable, so focus stays in the text fields; Enter still reaches this button
		// because it is the root pane's default button.
		okButton.setFocusable(false);
		cancelButton = new JButton(new AbstractAction("Cancel") {
			@Override
			public void actionPerformed(ActionEvent actionevent) {
	        	closeLoginDialog(true);
			}
		});
		cancelButton.setFocusable(false);



		loginDialog.setTitle(null);
		loginDialog.setResizable(false);
		// Disposal on close is what triggers the windowClosed handler above.
		loginDialog.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);


		ActionMap actionMap = loginDialog.getRootPane().getActionMap();
		Action keyLockCheck = new AbstractAction(){
			@Override
			public void actionPerformed(ActionEvent e) {
				updateKeyLockStatus();
			}
		};
		Action dispose = new AbstractAction(){
			@Override
			public void actionPerformed(ActionEvent e) {
				closeLoginDialog(true);
			}
		};
		// Bound WHEN_IN_FOCUSED_WINDOW so these keys work whichever component has focus; Num Lock,
		// Caps Lock and Shift refresh the lock warning, and Escape gives up.
		loginDialog.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_NUM_LOCK, 0), ActionType.KEY_LOCK_CHECK);
		loginDialog.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_CAPS_LOCK, 0), ActionType.KEY_LOCK_CHECK);
		loginDialog.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_SHIFT, KeyEvent.SHIFT_DOWN_MASK), ActionType.KEY_LOCK_CHECK);
		loginDialog.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,  0), ActionType.DISPOSE);
		actionMap.put(ActionType.KEY_LOCK_CHECK, keyLockCheck);
		actionMap.put(ActionType.DISPOSE, dispose);

		//Components layout
		JPanel loginPane = new JPanel(new GridBagLayout());
		JLabel fillInfo = new JLabel("Enter your username and password");
		fillInfo.setFont(fillInfo.getFont().deriveFont(Font.BOLD));
		//Events
		loginDialog.getRootPane().setDefaultButton(okButton);
		loginDialog.addWindowListener(wl);

		//Composants styles
		warningLabel.setForeground(Color.RED);

		//Placement des composants
		loginPane.add(new JLabel("Login"), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.PAGE_START, GridBagConstraints.BOTH, new Insets(5, 0, 5, 10), 0, 0));
		loginPane.add(new JLabel("Password"), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.PAGE_START, GridBagConstraints.BOTH, new Insets(5, 0, 5, 10), 0, 0));
		loginPane.add(loginField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0, GridBagConstraints.PAGE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0, 0));
		loginPane.add(passwordField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0, GridBagConstraints.PAGE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0, 0));
		// The option panel spans both columns under the fields and takes the spare vertical
		// weight.
		loginPane.add(optionPane, new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0, 0));

		JPanel bottomPane = new JPanel(new GridBagLayout());
		// The warning label takes the spare width, which keeps OK and Cancel at the right.
		bottomPane.add(warningLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.LAST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		bottomPane.add(okButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LAST_LINE_END, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
		bottomPane.add(cancelButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LAST_LINE_END, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		loginDialog.getContentPane().setLayout(new GridBagLayout());
		// Content rows from top to bottom: banner, instructions, an empty spacer label beside the
		// field grid, warning and buttons, separator, status line.
		loginDialog.getContentPane().add(topImageLabel, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.PAGE_START, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		loginDialog.getContentPane().add(fillInfo, new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0, GridBagConstraints.PAGE_START, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
		loginDialog.getContentPane().add(new JLabel(), new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(5, 10, 5, 10), 0, 0));
		loginDialog.getContentPane().add(loginPane, new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.PAGE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 5, 10), 0, 0));
		loginDialog.getContentPane().add(bottomPane, new GridBagConstraints(0, 3, 2, 1, 1.0, 0.0, GridBagConstraints.LINE_END, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 10, 10), 0, 0));
		loginDialog.getContentPane().add(new JSeparator(), new GridBagConstraints(0, 4, 2, 1, 1.0, 0.0, GridBagConstraints.LINE_END, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		loginDialog.getContentPane().add(statusLabel, new GridBagConstraints(0, 5, 2, 1, 1.0, 0, GridBagConstraints.LINE_END, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 5), 0, 0));

		// Runs after okButton exists because checkPasswordValidity toggles it; with blanks
		// disallowed and an empty field, Logon starts disabled.
		setBlankPasswordAllowed(passwordChecker.allowBlankPassword());
		// Fills the combo box from the checker, whose default list is empty.
		setAvailableLogins(passwordChecker.getAvailableUsersName());

		setTopImage(null);
	}

	public void setTitle(String title) {
		// Null gives 'Login', and 'Tools' gives 'Login [Tools]'.
		loginDialog.setTitle("Login" + (title==null ? "" : " [" + title + "]"));
	}

	public void setLogin(String login) {
		loginField.setSelectedItem(login);
	}

	public void setAvailableLogins(String... logins) {
		// Replaces the whole list; adding to an empty list selects the first entry, which fires
		// the item listener and so onUserSelection.
		loginField.removeAllItems();
		for(String login : logins)
			loginField.addItem(login);
	}

	public void setAvailableLogins(Collection<String> logins) {
		// Works the same way as the varargs form, for a collection such as the checker's user
		// list.
		loginField.removeAllItems();
		for(String login : logins)
			loginField.addItem(login);
	}

	public void setPassword(String password) {
		passwordField.setText(password);
	}

	public void setBlankPasswordAllowed(boolean password) {
		blankPassword = password;
		checkPasswordValidity();
	}
	
	private void checkPasswordValidity() {
		// Logon is disabled only when blanks are not allowed and the field is empty; every other
		// state enables it.
		if(!blankPassword && passwordField.getPassword().length==0)
			okButton.setEnabled(false);
		else
			okButton.setEnabled(true);
	}

	public void setOptions(Container container) {
		// Null just clears the panel; otherwise the container is shown under a separator.
		optionPane.removeAll();
		if(container != null) {
			optionPane.add(new JSeparator(), BorderLayout.PAGE_START);
			optionPane.add(container, BorderLayout.CENTER);
		}
	}

	public void setLoginIcon(ImageIcon icon) {
		loginDialog.setIconImage(icon.getImage());
	}

	public void setTopImage(Icon icon) {
		// Null restores the default banner.
		if(icon == null)
			topImageLabel.setIcon(DEFAULT_LOGIN_ICON);
		else
			topImageLabel.setIcon(icon);
	}

	public void setStatus(String status) {
		// Plain status messages are blue, while failures from Logon use red.
		setStatus(status, Color.BLUE);
	}

	public void setStatus(String status, Color color) {
		statusLabel.setText(status);
		statusLabel.setForeground(color);
		// The tooltip repeats the text so a message too long for the label can still be read.
		statusLabel.setToolTipText(status);
	}

	public void setApplicationInfo(int horizontalAlignment, int verticalAlignment, String appInfo) {
		applicationHA = horizontalAlignment;
		applicationVA = verticalAlignment;
		// A null appInfo removes the overlay text on the next repaint.
		applicationInfo = appInfo;
		topImageLabel.repaint();
	}

	public synchronized void showLoginDialog() {
    	// Nothing happens while the window is visible; otherwise showing it is posted to the event
    	// thread.
    	if(!loginDialog.isVisible())
    		SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
			    	// The lock status is set before pack, so the warning label's two-line text
			    	// counts toward the window size.
			    	updateKeyLockStatus();
					loginDialog.pack();
			        // Null centres the window on the screen.
			        loginDialog.setLocationRelativeTo(null);
			        loginDialog.setVisible(true);
			    	// Posted again so focus is requested after the window is shown.
			    	EventQueue.invokeLater(new Runnable(){
						@Override
						public void run() {
							// Focus goes to the login when nothing is selected, else to an empty
							// password field; otherwise it is left where it is.
							if(loginField.getSelectedItem() == null)
								loginField.requestFocusInWindow();
							else if(passwordField.getPassword() == null || passwordField.getPassword().length==0)
								passwordField.requestFocusInWindow();
						}
			    	});
				}
			});
	}

	public synchronized void closeLoginDialog() {
    		closeLoginDialog(true);
	}

	private void closeLoginDialog(boolean giveUp) {
		// A give-up notifies every current listener once and then empties the set, so a repeated
		// close notifies nobody.
		if(giveUp) {
			for(LoginListener<T> loginListener : loginListeners)
				loginListener.onLoginGiveUp();
			loginListeners.clear();
		}
		// Hides, disposes and empties the frame, then drops it; getLoginWindow returns null from
		// then on.
		if (loginDialog != null) {
			loginDialog.setVisible(false);
			loginDialog.dispose();
			loginDialog.getContentPane().removeAll();
			loginDialog = null;
		}
	}

	public void addLoginListener(LoginListener<T> listener) {
		loginListeners.add(listener);
	}

	public void removeLoginListener(LoginListener<T> listener) {
		loginListeners.remove(listener);
	}

	public Window getLoginWindow() {
		// Returns null once the pane has been closed.
		return loginDialog;
	}

	private void updateKeyLockStatus() {
		StringBuilder sb = new StringBuilder();
		sb.append("<HTML><b>");
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		// Caps Lock on with Num Lock off shows both lines; Caps Lock alone or Num Lock off alone
		// shows one line followed by a break.
		if(!toolkit.getLockingKeyState(KeyEvent.VK_NUM_LOCK) && toolkit.getLockingKeyState(KeyEvent.VK_CAPS_LOCK))
			sb.append("CapsLock enabled<BR>NumLock disabled");
		else if(toolkit.getLockingKeyState(KeyEvent.VK_CAPS_LOCK)) {
			sb.append("CapsLock enabled<BR>");
		}else if(!toolkit.getLockingKeyState(KeyEvent.VK_NUM_LOCK)) {
			sb.append("NumLock disabled<BR>");
		}else {
			// With no warning, two blank lines are kept so the label's height does not change.
			sb.append("&nbsp<BR>&nbsp");
		}
		sb.append("</b></HTML>");
		warningLabel.setText(sb.toString());
	}

	public void setLoginEnabled(boolean enabled) {
		loginField.setEnabled(enabled);
	}

	public void setPasswordEnabled(boolean enabled) {
		passwordField.setEnabled(enabled);
	}

	public void validate() {
		// Presses Logon programmatically; a disabled button ignores the click, for example during
		// validation or with a disallowed empty password.
		okButton.doClick();
	}

	/**
	 * Default 400x60 banner: a dark blue band, a light-to-dark gradient arch and lower band, and
	 * the word Login in white.
	 */
	private static class LoginIcon implements Icon{
		@Override
		public int getIconHeight() {
			return 60;
		}
		@Override
		public int getIconWidth() {
			return 400;
		}
		@Override
		public void paintIcon(Component c, Graphics g, int x, int y) {
			Graphics2D g2 = (Graphics2D)g;
			Color blueCD = new Color(0x3F,0x7F,0xFF);
			Color blueCL = new Color(0x8F,0xBF,0xFF);
			g2.setColor(blueCD);
			// The solid band covers y 0 to 35, the half-ellipse from y=20 with height 30 arches up
			// over it, and the gradient rectangle fills y 35 to 60.
			g2.fillRect(0, 0, getIconWidth(), 35);
			g2.setPaint(new GradientPaint(0, 20, blueCL, 0, 60, blueCD));
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.fillArc(0, 20, getIconWidth(), getIconHeight()/2, 0, 180);
			g2.fillRect(0, 35, getIconWidth(), getIconHeight()-35);

			g2.setColor(Color.WHITE);
			g2.setFont(g.getFont().deriveFont(35f));
			g2.drawString("Login", 20,40);
		}
	}
}
