/*
 * IssuePriority built from text: the color string is decoded into a Color and the icon string is
 * loaded as an image from a URL. A failure in either step leaves that field at its default.
 * UNKNOWN is built with null for both strings, so its color stays LIGHT_GRAY.
 */
package garnelio.osgi.jexlib.common.util.bugtracking.jira;

import garnelio.osgi.jexlib.common.util.bugtracking.IssuePriority;

import java.awt.Color;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class JiraPriority implements IssuePriority {

	public static final JiraPriority UNKNOWN = new JiraPriority("Unknown", "Unknown Priority", null, null);
	private final String name, description;
	/**
	 * Default kept when color is null or not a number Color.decode accepts.
	 */
	private Color color = Color.LIGHT_GRAY;
	private Icon icon = null;

	public JiraPriority(final String name, final String description, final String icon, final String color) {
		this.name = name;
		this.description = description;

		if (color != null) {
			try {
				// Color.decode reads a 24-bit integer, so "#FF0000" gives Color(255, 0, 0), while
				// "red" throws NumberFormatException and leaves LIGHT_GRAY.
				this.color = Color.decode(color);
			} catch (final NumberFormatException e) {
			}
		}

		// A string that new URL rejects is swallowed here and leaves icon null.
		try {
			this.icon = new ImageIcon(new URL(icon));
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
	public Color getColor() {
		return color;
	}

	@Override
	public Icon getIcon() {
		return icon;
	}

	@Override
	public String toString() {
		// The string form is the name, e.g. "Unknown" for UNKNOWN.
		return getName();
	}

}
