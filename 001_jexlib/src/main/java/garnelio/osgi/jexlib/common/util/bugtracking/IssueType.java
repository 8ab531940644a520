/*
 * Read-only description of an issue type: name, description and Swing icon.
 */
package garnelio.osgi.jexlib.common.util.bugtracking;

import javax.swing.Icon;

public interface IssueType {

	public String getName();

	public String getDescription();

	public Icon getIcon();

}
