/*
 * Package-private IssueStatus with a name, description and optional icon loaded from a URL string.
 * Its public UNKNOWN constant is reachable only inside this package, because the class itself is
 * not public.
 */
package garnelio.osgi.jexlib.common.util.bugtracking.jira;

import garnelio.osgi.jexlib.common.util.bugtracking.IssueStatus;

import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

class JiraStatus implements IssueStatus {

	public static final JiraStatus UNKNOWN = new JiraStatus("Unknown", "Unknown Status", null);
	private final String name, description;
	private Icon icon = null;

	public JiraStatus(final String name, final String description, final String icon) {
		this.name = name;
		this.description = description;

		try {
			// A null string skips loading and a malformed URL is swallowed, so icon stays null in
			// both cases.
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
