/*
 * Contract for a tracker that holds login details and fills an IssueDM with issues.
 */
package garnelio.osgi.jexlib.common.util.bugtracking;

public interface BugTracker<K> {

	public abstract String getUser();

	public abstract String getPassword();

	public abstract void addMyIssues(IssueDM<K> issueManager);

}
