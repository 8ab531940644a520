/*
 * Shows a header block with a bold title, a description line below it and an icon to the right,
 * with a horizontal separator underneath. The labels are built once in the constructor and exposed
 * through getters and setters.
 */
package garnelio.osgi.jexlib.common.swing.component.panel;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import net.miginfocom.swing.MigLayout;

public class JPanelHeader extends JPanel {
	
	private static final long	serialVersionUID	= -8319945648063467080L;
	
	private JLabel				title, description, icon;
	
	public JPanelHeader() {
		// Empty title and description with a null icon give a label that shows no image.
		this("", "", null);
	}
	
	public JPanelHeader(String title, String description, Icon icon) {
		setLayout(new BorderLayout());
		
		// The first column takes all spare width so the icon column stays at its own size on the
		// right; rows align to the top.
		final JPanel headerPanel = new JPanel(new MigLayout("insets 5", "[fill, 100%][]", "[top]"));
		
		this.title = new JLabel(title);
		// Bold is derived from the label's current font, so size and family follow the look and
		// feel.
		this.title.setFont(this.title.getFont().deriveFont(Font.BOLD));
		
		this.description = new JLabel(description);
		this.icon = new JLabel(icon);
		
		headerPanel.add(this.title, "gapleft 2, gaptop 2");
		// "wrap" ends the first row after the icon, and the span lets the icon occupy both the
		// title and description rows.
		headerPanel.add(this.icon, "wrap, span 0 2, gaptop 8, gapright 10");
		headerPanel.add(this.description, "gapleft 12, wrap");
		
		// The text block sits at the top edge of the BorderLayout, with the separator filling the
		// rest under it.
		add(headerPanel, BorderLayout.NORTH);
		add(new JSeparator(JSeparator.HORIZONTAL), BorderLayout.CENTER);
	}
	
	public JLabel getTitle() {
		return title;
	}
	
	public void setTitle(JLabel title) {
		this.title = title;
		validate();
	}
	
	public JLabel getDescription() {
		return description;
	}
	
	public void setDescription(JLabel description) {
		this.description = description;
		validate();
	}
	
	public JLabel getIcon() {
		return icon;
	}
	
	public void setIcon(JLabel icon) {
		this.icon = icon;
		validate();
	}
}
