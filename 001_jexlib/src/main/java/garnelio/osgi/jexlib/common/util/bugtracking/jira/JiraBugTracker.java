/*
 * Stores a user and password and fills a given IssueDM with generated sample issues keyed by
 * String; the credentials are returned by the getters but not used when issues are added.
 */
package garnelio.osgi.jexlib.common.util.bugtracking.jira;

import garnelio.osgi.jexlib.common.util.bugtracking.BugTracker;
import garnelio.osgi.jexlib.common.util.bugtracking.IssueDM;
import garnelio.osgi.jexlib.common.util.bugtracking.IssueDO;

public class JiraBugTracker implements BugTracker<String> {

	private final String user, password;

	public JiraBugTracker(final String user, final String password) {
		this.user = user;
		this.password = password;
	}

	@Override
	public String getUser() {
		return user;
	}

	@Override
	public String getPassword() {
		return password;
	}

	@Override
	public void addMyIssues(final IssueDM<String> jiraManager) {
		// Adds ten issues, i from 0 to 9; for i = 3 the id is "issueId3", the subject
		// "issueSubject3" and the message "issueMessage3", each with UNKNOWN type, priority and
		// status.
		for (int i = 0; i < 10; i++) {
			final IssueDO<String> jiraIssue = new IssueDO<String>(new StringBuilder("issueId").append(i).toString(), new StringBuilder("issueSubject").append(i).toString(),
					new StringBuilder("issueMessage").append(i).toString(), JiraType.UNKNOWN, JiraPriority.UNKNOWN, JiraStatus.UNKNOWN);
			jiraManager.addDataObject(jiraIssue);
		}
	}

}
