/*
 * Checks that a bug tracker built from a user name and password copies its issues into an issue
 * manager, asserting the count, a lookup by key and the status of the last issue by index.
 */
package garnelio.osgi.jexlib.common.util.bugtracking.jira;

import static org.junit.Assert.assertEquals;

import garnelio.osgi.jexlib.common.util.bugtracking.BugTracker;
import garnelio.osgi.jexlib.common.util.bugtracking.IssueDM;

import org.junit.Test;

public class JiraBugTrackerTest {

	@Test
	public void issuesLandInTheManager() {
		final IssueDM<String> issues = new IssueDM<String>();
		final BugTracker<String> tracker = new JiraBugTracker("user", "secret");
		tracker.addMyIssues(issues);
		assertEquals(10, issues.getDataObjectCount());
		assertEquals("issueSubject3", issues.getDataObject("issueId3").getSubject());
		assertEquals(JiraStatus.UNKNOWN, issues.getDataObjectAt(9).getStatus());
	}
}
