/*
 * Read-only description of an issue priority: name, description, Swing icon and display color.
 */
package garnelio.osgi.jexlib.common.util.bugtracking;

import java.awt.Color;

import javax.swing.Icon;

public interface IssuePriority {
	
	public String getName();

	public String getDescription();

	public Icon getIcon();
	
	public Color getColor();

}
