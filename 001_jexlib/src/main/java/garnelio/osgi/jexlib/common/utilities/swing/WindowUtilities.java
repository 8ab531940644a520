/*
 * Swing helpers for placing windows on the screen under the mouse pointer, walking component
 * trees, enabling or disabling them, and reporting exceptions. showError fills one shared,
 * always-on-top dialog. A volatile flag stops a second error from replacing the one on screen, and
 * the dialog's window listener clears that flag on dispose. Messages the user chose to mute go
 * into a small queue that is checked before each display.
 */
package garnelio.osgi.jexlib.common.utilities.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsDevice;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.MouseInfo;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

public class WindowUtilities {

	/**
	 * Cap on the muted-message queue; muting a third message drops the oldest.
	 */
	private static int MAXIMUM_ERROR_SKIPPED = 2;
	/**
	 * Characters of the message kept in the summary label before "..." is appended.
	 */
	private static int MAXIMUM_ERROR_SUMMARY_LENGTH = 100;
	/**
	 * Set by showError before it builds the dialog and cleared only in windowClosed, so errors
	 * raised while one is shown are dropped, not queued.
	 */
	private volatile static boolean visibleErrorDialog = false;
	/**
	 * Messages whose later occurrences showError skips, matched by equals on the message text.
	 */
	private volatile static Queue<String> doNotDisplayNextErrorsQueue = new LinkedList<String>();
	/**
	 * Created once and reused; each showError call replaces its content pane.
	 */
	private static JDialog errorDialog = new JDialog();

	static{
		errorDialog.setTitle("Java Exception");
		errorDialog.setAlwaysOnTop(true);
		// closing from the title bar must also fire windowClosed
		errorDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Disposing, whether from Continue or the title bar, fires windowClosed, which opens the
		// dialog to new errors again.
		errorDialog.addWindowListener(new WindowAdapter(){

			@Override
			public void windowClosed(WindowEvent e) {
				visibleErrorDialog = false;
			}
		});
	}

	public static Rectangle getCurrentScreenBounds(){
		// Uses the screen device that currently holds the mouse pointer, which need not be the
		// primary screen.
		GraphicsDevice gd = MouseInfo.getPointerInfo().getDevice();
		return gd.getDefaultConfiguration().getBounds();
	}

	public static Rectangle getScreenBounds(Window window){
		GraphicsDevice gd = MouseInfo.getPointerInfo().getDevice();
		return gd.getDefaultConfiguration().getBounds();
	}

	public static Rectangle getCenteredBounds(Rectangle screenBounds, Dimension dimension) {

		final int screenX = (int) screenBounds.getX();
		final int screenY = (int) screenBounds.getY();
		
		final int screenWidth = (int) screenBounds.getWidth();
		final int windowWidth = (int) dimension.getWidth();

		final int screenHeight = (int) screenBounds.getHeight();
		final int windowHeight = (int) dimension.getHeight();

		// Centers relative to the screen's own origin: for a screen at (1920,0,1920,1080) and an
		// 800x600 window, posX = 560+1920 = 2480 and posY = 240.
		int posX = (screenWidth - windowWidth) / 2 + screenX;
		int posY = (screenHeight - windowHeight) / 2 + screenY;

		// A window wider than the screen lands left of it, so it is placed a quarter of its width
		// in instead: 1200 wide on a 1024-wide screen at 0 gives -88, replaced by 300.
		if (posX < screenX || posX >= screenX + screenWidth){
			posX = screenX + windowWidth / 4;
		}
		if (posY < screenY || posY >= screenY + screenHeight){
			posY = screenY + windowHeight / 4;
		}

		return new Rectangle(posX, posY, windowWidth, windowHeight);
	}

	public static void centerWindowOnScreen(Window windowToBeCentered){
		// Keeps the window's size and uses the screen under the mouse pointer.
		windowToBeCentered.setBounds(WindowUtilities.getCenteredBounds(WindowUtilities.getCurrentScreenBounds(), windowToBeCentered.getSize()));
	}

	/**
	 * Components that hold others are only descended into, never added themselves; the leaves,
	 * such as buttons, labels and text fields, are returned.
	 */
	public static List<Component> getAllComponents(final Container container) {
		List<Component> list = new ArrayList<Component>();
		if (container != null){
			for (final Component component : container.getComponents()){
				if (component != null){
					// A container with no children, such as an empty JPanel, counts as a leaf and
					// is returned.
					if (component instanceof Container && ((Container) component).getComponentCount() > 0){
						list.addAll(getAllComponents((Container) component));
					}
					else{
						list.add(component);
					}
				}
			}
			return list;
		}
		return list;
	}

	/**
	 * Unlike getAllComponents, matches are collected at every depth, containers included, and a
	 * matching container is still searched; a parent comes before its descendants. A null
	 * container gives an empty list.
	 */
	public static <K> List<K> getAllFromClass(final Container container,Class<K> aClass) {
		List<K> list = new ArrayList<K>();
		if (container != null){
			for (final Component component : container.getComponents()){
				if (component != null){
					if (aClass.isAssignableFrom(component.getClass())){
						list.add(aClass.cast(component));
					}
					if (component instanceof Container) {
						list.addAll(getAllFromClass((Container) component,aClass));
					}
				}
			}
			return list;
		}
		return list;
	}

	public static JDialog getErrorDialog(){
		return errorDialog;
	}

	public static void showError(Throwable throwed){

		if (throwed==null){
			return;
		}

		final String throwedMessage;
		// The placeholder also serves as the muting key, so muting one message-less exception
		// mutes all of them.
		if (throwed.getMessage() == null){
			throwedMessage = "No error message, please check exception details.";
		}
		else{
			throwedMessage = throwed.getMessage();
		}

		// Muted messages are dropped first; otherwise an error arriving while the dialog is on
		// screen is dropped.
		if (doNotDisplayNextErrorsQueue.contains(throwedMessage)){
			return;
		}
		else if (visibleErrorDialog){
			return;
		}
		else{
			visibleErrorDialog = true;
		}

		final StringWriter sw = new StringWriter();
		throwed.printStackTrace(new PrintWriter(sw));

		final JTextArea textArea = new JTextArea(sw.toString(),20,80);
		textArea.setEditable(false);
		textArea.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("<html><b>Exception details</b></html>"),BorderFactory.createEmptyBorder(2,2,2,2)));
		textArea.setFont(new Font("Courier New", Font.PLAIN, 13));

		final JScrollPane scrollPane = new JScrollPane(textArea);
		// Hidden until Details is pressed; MigLayout's hidemode 3 gives it no space while hidden.
		scrollPane.setVisible(false);

		final JCheckBox doNotDisplayNextErrorsCB = new JCheckBox("Do not display next errors");

		final JButton details = new JButton("Details");
		details.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {

				scrollPane.setVisible(!scrollPane.isVisible());

				// The dialog is found through the button's root pane; pack resizes it to show or
				// hide the trace, and it is then re-centred on screen.
				final JDialog dialog = (JDialog) ((JComponent)e.getSource()).getRootPane().getParent();
				dialog.pack();
				dialog.setLocationRelativeTo(null);
			}

		});

		final JButton ok = new JButton("Continue");
		ok.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {

				final JDialog dialog = (JDialog) ((JComponent)e.getSource()).getRootPane().getParent();
				dialog.dispose();

				if (doNotDisplayNextErrorsCB.isSelected()){
					// Muting happens only through Continue, so closing from the title bar never
					// mutes; the loop then keeps only the newest MAXIMUM_ERROR_SKIPPED entries.
					doNotDisplayNextErrorsQueue.offer(throwedMessage);
				}			
				while(doNotDisplayNextErrorsQueue.size() > MAXIMUM_ERROR_SKIPPED){
					doNotDisplayNextErrorsQueue.poll();
				}
			}

		});

		final JButton clipboard = new JButton("Copy to Clipboard");
		clipboard.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {

				StringSelection stringSelection = new StringSelection(sw.toString());
				Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
				clipboard.setContents(stringSelection, null);
			}

		});

		final JPanel buttonsPanel = new JPanel(new GridBagLayout());
		// Row 0 holds the three buttons; row 1 holds the check box, spanning all three columns.
		buttonsPanel.add(ok,new GridBagConstraints(0, 0, 1, 1, 0.0 , 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE , new Insets(10,10,0,10), 0 , 0));
		buttonsPanel.add(details,new GridBagConstraints(1, 0, 1, 1, 0.0 , 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE , new Insets(10,0,0,0), 0 , 0));
		buttonsPanel.add(clipboard,new GridBagConstraints(2, 0, 1, 1, 0.0 , 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE , new Insets(10,10,0,10), 0 , 0));
		buttonsPanel.add(doNotDisplayNextErrorsCB,new GridBagConstraints(0, 1, 3, 1, 0.0 , 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE , new Insets(10,0,0,0), 0 , 0));

		final StringBuilder errorMessage = new StringBuilder(throwedMessage);
		// A 150-character message becomes its first 100 characters plus "...".
		if (errorMessage.length()>MAXIMUM_ERROR_SUMMARY_LENGTH){
			errorMessage.setLength(MAXIMUM_ERROR_SUMMARY_LENGTH);
			errorMessage.append("...");
		}
		final JLabel errorLabel = new JLabel("<html><b>Error</b> : "+ errorMessage.toString() +"</html>");
		errorLabel.setIcon(UIManager.getIcon("OptionPane.errorIcon"));
		errorLabel.setIconTextGap(8);
		errorLabel.setFont(errorLabel.getFont().deriveFont(12F));

		// With a single column, wrap puts each child on its own row; only the middle row, the
		// trace, grows.
		final JPanel mainPanel = new JPanel(new MigLayout("wrap, hidemode 3","fill, grow","[][fill, grow][]"));
		mainPanel.add(errorLabel);
		mainPanel.add(scrollPane);
		mainPanel.add(buttonsPanel);

		// Replacing the content pane discards the previous error's components before the reused
		// dialog is shown.
		errorDialog.setContentPane(mainPanel);
		errorDialog.pack();
		errorDialog.setLocationRelativeTo(null);
		errorDialog.setVisible(true);
	}


	public static void enabledContainer(Container container, boolean enabled){
		// Children are handled before the container itself; JLabels keep their enabled state at
		// every level.
		for(Component cmp : container.getComponents()){
			if(cmp instanceof Container){
				enabledContainer((Container)cmp, enabled);
			}
			if (!(cmp instanceof JLabel)){
				cmp.setEnabled(enabled);
			}
		}
	}

}
