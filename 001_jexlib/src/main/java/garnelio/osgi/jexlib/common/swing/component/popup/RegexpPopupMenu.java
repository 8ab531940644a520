/*
 * Offers a popup menu for choosing how a regular-expression filter matches: case sensitive or not,
 * and whether the pattern matches anywhere, from the start, or exactly. Each item's listener
 * updates the stored choice through setCaseSensitive or setMatchType and then runs the caller's
 * runnable. The runnable can therefore read the new state with isCaseSensitive and getMatchType.
 * The setters also move the selection mark and the highlight colour, so setting a choice in code
 * keeps the menu display in step.
 */
package garnelio.osgi.jexlib.common.swing.component.popup;

import garnelio.osgi.jexlib.common.swing.component.popup.menuitem.TransparentCheckboxMenuItem;
import garnelio.osgi.jexlib.data.manager.filter.simple.MultiRegexDataObjectFilter.RegexpMatchType;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

public class RegexpPopupMenu extends JPopupMenu {
	
	/**
	 * Background painted behind the chosen option in each group; the other options are reset to
	 * null so they take the menu's normal background.
	 */
	private static final Color								SELECTED_OPTION_BACKGROUND	= new Color(90, 135, 160);
	private static final RegexpMatchType					DEFAULT_REGEXP_MATCH_TYPE	= RegexpMatchType.MATCH_START;
	private static final boolean							DEFAULT_CASE_SENSITIVE		= false;
	
	private final JMenuItem									caseSensitiveCheckboxMenu	= new TransparentCheckboxMenuItem("Case sensitive");
	private final JMenuItem									caseInsensitiveCheckboxMenu	= new TransparentCheckboxMenuItem("Case insensitive");
	private final JMenuItem									matchAnywhereCheckboxMenu	= new TransparentCheckboxMenuItem("Match from anywhere");
	private final JMenuItem									matchStartCheckboxMenu		= new TransparentCheckboxMenuItem("Match from start");
	private final JMenuItem									matchExactlyCheckboxMenu	= new TransparentCheckboxMenuItem("Match exactly");
	
	private Boolean											caseSensitive;
	private RegexpMatchType									matchType;
	
	/**
	 * The runnable is called after every user choice and must not be null, as each listener calls
	 * it unguarded.
	 */
	public RegexpPopupMenu(final Runnable onOptionSelectRunnable) {
		
		super();
		
		caseInsensitiveCheckboxMenu.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent paramActionEvent) {
				// In a ButtonGroup a click leaves the clicked item selected, so clicking the
				// insensitive option yields false here.
				setCaseSensitive(!caseInsensitiveCheckboxMenu.isSelected());
				onOptionSelectRunnable.run();
			}
		});
		
		caseSensitiveCheckboxMenu.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent paramActionEvent) {
				setCaseSensitive(caseSensitiveCheckboxMenu.isSelected());
				onOptionSelectRunnable.run();
			}
			
		});
		
		matchAnywhereCheckboxMenu.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent paramActionEvent) {
				setMatchType(RegexpMatchType.MATCH_ANYWHERE);
				onOptionSelectRunnable.run();
			}
		});
		
		matchStartCheckboxMenu.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent paramActionEvent) {
				setMatchType(RegexpMatchType.MATCH_START);
				onOptionSelectRunnable.run();
			}
			
		});
		
		matchExactlyCheckboxMenu.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent paramActionEvent) {
				setMatchType(RegexpMatchType.MATCH_EXACTLY);
				onOptionSelectRunnable.run();
			}
		});
		
		// The groups make each pair or trio mutually exclusive, so selecting one item clears the
		// others in its group.
		final ButtonGroup caseSensitiveGroup = new ButtonGroup();
		caseSensitiveGroup.add(caseSensitiveCheckboxMenu);
		caseSensitiveGroup.add(caseInsensitiveCheckboxMenu);
		final ButtonGroup matchingGroup = new ButtonGroup();
		matchingGroup.add(matchExactlyCheckboxMenu);
		matchingGroup.add(matchStartCheckboxMenu);
		matchingGroup.add(matchAnywhereCheckboxMenu);
		
		add(caseInsensitiveCheckboxMenu);
		add(caseSensitiveCheckboxMenu);
		add(new JSeparator());
		add(matchStartCheckboxMenu);
		add(matchExactlyCheckboxMenu);
		add(matchAnywhereCheckboxMenu);
		
		// Setting the defaults with setSelected does not fire action events, so the runnable is
		// not called while the menu is being built.
		setMatchType(DEFAULT_REGEXP_MATCH_TYPE);
		setCaseSensitive(DEFAULT_CASE_SENSITIVE);
		
	}
	
	/**
	 * Only the chosen item is selected here; its ButtonGroup clears the other. Example: passing
	 * true selects the sensitive item, highlights it and clears the insensitive item's highlight.
	 */
	public void setCaseSensitive(boolean caseSensitive) {
		
		this.caseSensitive = caseSensitive;
		
		if (caseSensitive) {
			caseSensitiveCheckboxMenu.setSelected(this.caseSensitive);
			caseSensitiveCheckboxMenu.setBackground(SELECTED_OPTION_BACKGROUND);
			caseInsensitiveCheckboxMenu.setBackground(null);
		} else {
			caseInsensitiveCheckboxMenu.setSelected(!this.caseSensitive);
			caseInsensitiveCheckboxMenu.setBackground(SELECTED_OPTION_BACKGROUND);
			caseSensitiveCheckboxMenu.setBackground(null);
		}
	}
	
	public void setMatchType(RegexpMatchType type) {
		
		matchType = type;
		
		// The default branch treats any other match type as match anywhere.
		switch (matchType) {
			case MATCH_START:
				matchStartCheckboxMenu.setSelected(true);
				matchStartCheckboxMenu.setBackground(SELECTED_OPTION_BACKGROUND);
				matchExactlyCheckboxMenu.setBackground(null);
				matchAnywhereCheckboxMenu.setBackground(null);
				break;
			
			case MATCH_ANYWHERE:
				matchAnywhereCheckboxMenu.setSelected(true);
				matchAnywhereCheckboxMenu.setBackground(SELECTED_OPTION_BACKGROUND);
				matchExactlyCheckboxMenu.setBackground(null);
				matchStartCheckboxMenu.setBackground(null);
				break;
			
			case MATCH_EXACTLY:
				matchExactlyCheckboxMenu.setSelected(true);
				matchExactlyCheckboxMenu.setBackground(SELECTED_OPTION_BACKGROUND);
				matchStartCheckboxMenu.setBackground(null);
				matchAnywhereCheckboxMenu.setBackground(null);
				break;
			
			default:
				matchAnywhereCheckboxMenu.setSelected(true);
				matchAnywhereCheckboxMenu.setBackground(SELECTED_OPTION_BACKGROUND);
				matchExactlyCheckboxMenu.setBackground(null);
				matchStartCheckboxMenu.setBackground(null);
				
				break;
		}
	}
	
	/**
	 * The null check covers the case where no value has been stored yet and falls back to case
	 * insensitive.
	 */
	public Boolean isCaseSensitive() {
		
		if (caseSensitive == null) {
			caseSensitive = DEFAULT_CASE_SENSITIVE;
		}
		
		return caseSensitive;
	}
	
	/**
	 * Falls back to match from start when no type has been stored yet.
	 */
	public RegexpMatchType getMatchType() {
		
		if (matchType == null) {
			matchType = DEFAULT_REGEXP_MATCH_TYPE;
		}
		
		return matchType;
	}
	
	/**
	 * Shows the menu at x and y in the invoker's coordinate space.
	 */
	public void showPopup(Component invoker, int x, int y) {
		show(invoker, x, y);
	}
	
	public void hidePopup() {
		setVisible(false);
	}
}
