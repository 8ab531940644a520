/*
 * Builds a panel that holds an inner button panel with one button per requested type. Subclasses
 * choose the inner layout and where it is docked. Callers then attach behaviour through setAction,
 * naming the button by its type. The button fields double as the record of which types were built.
 * A field stays null for any type not requested, and both setAction and getAction treat that as
 * "no such button".
 */
package garnelio.osgi.jexlib.common.swing.component.panel;

import java.awt.LayoutManager;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Keeps the outer panel separate from the button panel so subclasses can add separators or other
 * parts around the buttons.
 */
public class JPanelButtonForm extends JPanel {
	
	public enum ButtonType {
		OK, CLOSE, SAVE, EDIT, CANCEL, NEXT, PREVIOUS;
	}
	
	/**
	 * Each field is set only when its type is passed to the constructor; if a type is listed
	 * twice, the field keeps the second button while both stay on screen.
	 */
	private JButton					saveButton, okButton, nextButton, prevButton, cancelButton, editButton, closeButton;
	private final JPanel			buttonPanel;
	
	public JPanelButtonForm(LayoutManager layout, ButtonType... types) {
		
		// The outer layout has no insets or gaps and lets its column fill and grow, so the docked
		// button panel spans the full width.
		setLayout(new MigLayout("ins 0, gap 0", "fill, grow"));
		
		buttonPanel = new JPanel(layout);
		
		// Buttons are added in the order the types are given; the "gapright 5" constraint spaces
		// them only when the layout passed in is a MigLayout that reads it.
		for (ButtonType type : types) {
			
			switch (type) {
				case OK:
					// Buttons start empty; their text, icon and handler come from the Action later
					// given to setAction.
					buttonPanel.add(okButton = new JButton(), "gapright 5");
					break;
				
				case CLOSE:
					buttonPanel.add(closeButton = new JButton(), "gapright 5");
					break;
				
				case SAVE:
					buttonPanel.add(saveButton = new JButton(), "gapright 5");
					break;
				
				case EDIT:
					buttonPanel.add(editButton = new JButton(), "gapright 5");
					break;
				
				case CANCEL:
					buttonPanel.add(cancelButton = new JButton(), "gapright 5");
					break;
				
				case NEXT:
					buttonPanel.add(nextButton = new JButton(), "gapright 5");
					break;
				
				case PREVIOUS:
					buttonPanel.add(prevButton = new JButton(), "gapright 5");
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * Does nothing when the named button was not created, so callers may set actions for types the
	 * form does not show.
	 */
	public void setAction(ButtonType type, Action action) {
		switch (type) {
			case OK:
				if (okButton != null) {
					okButton.setAction(action);
				}
				break;
			
			case CLOSE:
				if (closeButton != null) {
					closeButton.setAction(action);
				}
				break;
			
			case SAVE:
				if (saveButton != null) {
					saveButton.setAction(action);
				}
				break;
			
			case EDIT:
				if (editButton != null) {
					editButton.setAction(action);
				}
				break;
			
			case CANCEL:
				if (cancelButton != null) {
					cancelButton.setAction(action);
				}
				break;
			
			case NEXT:
				if (nextButton != null) {
					nextButton.setAction(action);
				}
				break;
			
			case PREVIOUS:
				if (prevButton != null) {
					prevButton.setAction(action);
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Returns null both when the button is missing and when it exists but has no action set.
	 */
	public Action getAction(ButtonType type) {
		switch (type) {
			case OK:
				if (okButton != null) {
					return okButton.getAction();
				}
				break;
			
			case SAVE:
				if (saveButton != null) {
					return saveButton.getAction();
				}
				break;
			
			case NEXT:
				if (nextButton != null) {
					return nextButton.getAction();
				}
				break;
			
			case PREVIOUS:
				if (prevButton != null) {
					return prevButton.getAction();
				}
				break;
			
			case CANCEL:
				if (cancelButton != null) {
					return cancelButton.getAction();
				}
				break;
			
			case EDIT:
				if (editButton != null) {
					return editButton.getAction();
				}
				break;
			
			case CLOSE:
				if (closeButton != null) {
					return closeButton.getAction();
				}
				break;
			default:
				break;
		}
		
		return null;
	}
	
	public JPanel getButtonPanel() {
		return buttonPanel;
	}
	
	/**
	 * Swaps the inner layout and revalidates so the buttons are laid out again at once.
	 */
	public void setButtonPanelLayout(LayoutManager layout) {
		
		buttonPanel.setLayout(layout);
		buttonPanel.validate();
	}
}
