/*
 * Package-private IssueType holding a name, description and an icon loaded from a URL string.
 * UNKNOWN, built with no icon, is the type JiraBugTracker gives its generated issues.
 */
package garnelio.osgi.jexlib.common.util.bugtracking.jira;

import garnelio.osgi.jexlib.common.util.bugtracking.IssueType;

import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

class JiraType implements IssueType {

	public static final JiraType UNKNOWN = new JiraType("Unknown", "Unknown Type", null);
	private final String name, description;
	/**
	 * No initializer, so this stays null unless an image is loaded.
	 */
	private Icon icon;

	public JiraType(final String name, final String description, final String icon) {
		this.name = name;
		this.description = description;
		try {
			// Null skips loading, and a malformed URL is ignored.
			if (icon != null) {
				this.icon = new ImageIcon(new URL(icon));
			}
		} catch (final MalformedURLException e) {
		}
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public Icon getIcon() {
		return icon;
	}

	@Override
	public String toString() {
		return getName();
	}

}
