/*
 * Declares an empty public class with no members beyond the default constructor.
 */
package garnelio.osgi.jexlib.common.util.bugtracking.jira;

public class JiraIssueItemFactory {

}
