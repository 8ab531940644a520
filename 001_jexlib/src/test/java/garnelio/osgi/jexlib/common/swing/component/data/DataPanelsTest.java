/*
 * Drives the data-bound Swing panels on the event dispatch thread. The list and tree panels are
 * narrowed by their search fields. A tabbed pane and a check-box list follow a manager's
 * selection. An external filter panel reports its selection and restores it through PropertyData.
 * A tree model moves an updated object, and a list panel moves rows up. Each test creates its
 * manager and components inside onEdt and reads results back through onEdt, so they are touched
 * from one thread only. Where filtering is throttled, awaitCount polls instead of reading once.
 */
package garnelio.osgi.jexlib.common.swing.component.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import garnelio.osgi.jexlib.common.swing.component.data.model.DataManagerTreeModel;
import garnelio.osgi.jexlib.common.swing.component.list.AbstractCheckBoxListSelection;
import garnelio.osgi.jexlib.common.swing.component.panel.JExternalFilterPanel;
import garnelio.osgi.jexlib.common.swing.component.panel.JExternalFilterPanel.FilterSelectionType;
import garnelio.osgi.jexlib.common.swing.component.textfield.JSearchTextField;
import garnelio.osgi.jexlib.common.util.JexLibDataType;
import garnelio.osgi.jexlib.common.util.bugtracking.IssueDM;
import garnelio.osgi.jexlib.common.util.bugtracking.IssueDO;
import garnelio.osgi.jexlib.common.utilities.swing.WindowUtilities;
import garnelio.osgi.jexlib.core.properties.PropertyData;
import garnelio.osgi.jexlib.data.manager.AbstractSelectableDataManager;
import garnelio.osgi.jexlib.data.object.AbstractDataObject;
import garnelio.osgi.jexlib.data.object.GarnelioDataType;
import garnelio.osgi.jexlib.data.object.properties.CloneableDataObject;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.jidesoft.swing.CheckBoxList;

public class DataPanelsTest {

	/**
	 * Builds three issues whose identifiers come from the running count before each add. They are
	 * id-0, id-1 and id-2 for crash on start, crash on exit and slow table, and later tests rely
	 * on these keys.
	 */
	private static IssueDM<String> issues() {
		final IssueDM<String> issues = new IssueDM<String>();
		for (String subject : new String[] { "crash on start", "crash on exit", "slow table" }) {
			issues.addDataObject(new IssueDO<String>("id-" + issues.getDataObjectCount(), subject, null, null, null, null));
		}
		return issues;
	}

	/**
	 * Runs the callable through invokeAndWait and hands its result back to the calling thread. A
	 * checked exception is wrapped in a RuntimeException, which invokeAndWait reports to the
	 * caller as an InvocationTargetException.
	 */
	private static <T> T onEdt(final Callable<T> call) throws Exception {
		// The AtomicReference carries the result out of the lambda, which can only capture
		// effectively final locals.
		final AtomicReference<T> result = new AtomicReference<T>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(call.call());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return result.get();
	}

	/** Polls on the EDT until the count settles on the expected value, the filter being throttled. */
	private static void awaitCount(int expected, Callable<Integer> count) throws Exception {
		// Polls up to 40 times, 50 ms apart, about two seconds in all, and stops early once the
		// count matches. The final assert reports the last value if the count never settles.
		for (int i = 0; i < 40 && onEdt(count) != expected; i++) {
			Thread.sleep(50);
		}
		assertEquals(expected, (int) onEdt(count));
	}

	@Test
	public void listAndTreeNarrowAsYouType() throws Exception {
		// Managers answer only to the thread that first used them: everything lives on the EDT
		final IssueDM<String> issues = onEdt(() -> issues());
		// The lambda gives the text each issue is searched by, here only its subject.
		final JDataManagerJListPanel<String, IssueDO<String>> listPanel = onEdt(
				() -> new JDataManagerJListPanel<String, IssueDO<String>>(issues, issue -> new String[] { issue.getSubject() }, false));
		// The path lambda puts each issue under the first word of its subject and then its
		// identifier, which makes two groups, crash and slow.
		final JDataManagerJTreePanel<String, IssueDO<String>> treePanel = onEdt(() -> new JDataManagerJTreePanel<String, IssueDO<String>>(issues,
				issue -> new String[] { issue.getSubject() }, issue -> new Comparable<?>[] { issue.getSubject().split(" ")[0], issue.getIdentifier() }));
		// Each search field is found by walking the panel's component tree, and the first one
		// found is used.
		final JSearchTextField listSearch = WindowUtilities.getAllFromClass(listPanel, JSearchTextField.class).get(0);
		final JSearchTextField treeSearch = WindowUtilities.getAllFromClass(treePanel, JSearchTextField.class).get(0);
		assertEquals(3, (int) onEdt(() -> listPanel.getList().getModel().getSize()));
		// two groups ("crash", "slow") and three leaves, all expanded
		assertEquals(5, (int) onEdt(() -> treePanel.getTree().getRowCount()));

		// CRASH in upper case is matched against lowercase subjects, so the list is expected to
		// match case-insensitively. In the tree, exit keeps one leaf, which with its crash group
		// makes two rows.
		onEdt(() -> {
			listSearch.setText("CRASH");
			treeSearch.setText("exit");
			return null;
		});
		// The counts are polled because the narrowing can land after setText returns.
		awaitCount(2, () -> listPanel.getList().getModel().getSize());
		awaitCount(2, () -> treePanel.getTree().getRowCount());
	}

	/**
	 * Data object holding only a key. The tests label and compare notes by getIdentifier, which is
	 * expected to return that key.
	 */
	static class Note extends AbstractDataObject<String> implements CloneableDataObject<Note> {
		Note(String key) {
			super(key);
		}

		@Override
		public GarnelioDataType getDataType() {
			return JexLibDataType.BUGTRACKER;
		}

		@Override
		public Note doClone() throws CloneNotSupportedException {
			return (Note) clone();
		}
	}

	/**
	 * Selectable manager for Note. getDefaultDataObject returns null, so the manager offers no
	 * default note.
	 */
	static class Notes extends AbstractSelectableDataManager<String, Note> {
		Notes() {
			super(true, false);
		}

		@Override
		public GarnelioDataType getDataType() {
			return JexLibDataType.BUGTRACKER;
		}

		@Override
		public Note getDefaultDataObject() {
			return null;
		}
	}

	@Test
	public void tabsFollowTheSelection() throws Exception {
		// Notes are added out of key order, c then a then b, so the tab order asserted later must
		// come from the comparator and not from insertion.
		final Notes notes = onEdt(() -> {
			final Notes created = new Notes();
			for (String key : new String[] { "c", "a", "b" }) {
				created.addDataObject(new Note(key));
			}
			return created;
		});
		final Map<Note, Container> windows = new HashMap<Note, Container>();
		// The pane gets three things: a comparator that orders tabs by identifier, a content
		// factory that keeps one panel per note through computeIfAbsent so a note reuses its
		// panel, and a tab header JLabel with the identifier, which tabTitles reads back.
		final JDataManagerTabbedPane<String, Note> tabs = onEdt(() -> new JDataManagerTabbedPane<String, Note>(notes,
				(left, right) -> left.getIdentifier().compareTo(right.getIdentifier()), note -> windows.computeIfAbsent(note, n -> new JPanel()),
				note -> new JLabel(note.getIdentifier())));
		onEdt(() -> {
			// Selecting c and a must open exactly two tabs, sorted a then c.
			notes.setSelectedDataObjectKey("c", "a");
			return null;
		});
		assertEquals("a c", onEdt(() -> tabTitles(tabs)));
		onEdt(() -> {
			// Narrowing the selection to b must close the other tabs. setDrivingTab then marks b,
			// and getDrivingObjectIdentifier has to return it.
			notes.setSelectedDataObjectKey("b");
			tabs.setDrivingTab("b");
			return null;
		});
		assertEquals("b", onEdt(() -> tabTitles(tabs)));
		assertEquals("b", onEdt(() -> tabs.getDrivingObjectIdentifier()));
	}

	/**
	 * Joins the header labels of all tabs with single spaces, so tabs a and c give "a c". Each
	 * header is cast to JLabel because the factory above creates one.
	 */
	private static String tabTitles(JDataManagerTabbedPane<String, Note> tabs) {
		final StringBuilder titles = new StringBuilder();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			titles.append(i == 0 ? "" : " ").append(((JLabel) tabs.getTabComponentAt(i)).getText());
		}
		return titles.toString();
	}

	@Test
	public void checksFollowTheSelection() throws Exception {
		final Notes notes = onEdt(() -> {
			final Notes created = new Notes();
			for (String key : new String[] { "a", "b", "c" }) {
				created.addDataObject(new Note(key));
			}
			// The selection is set before the check list exists, so the list must show it from
			// construction with only b checked.
			created.setSelectedDataObjectKey("b");
			return created;
		});
		final AbstractCheckBoxListSelection<String, Note> checks = onEdt(() -> new AbstractCheckBoxListSelection<String, Note>(notes));
		final CheckBoxList list = WindowUtilities.getAllFromClass(checks, CheckBoxList.class).get(0);
		assertEquals("[b]", onEdt(() -> Arrays.toString(list.getCheckBoxListSelectedValues())));
		// The selectAllSelected action is expected to be disabled here, before any list row is
		// highlighted.
		assertFalse(checks.getActionMap().get("selectAllSelected").isEnabled());
		onEdt(() -> {
			// Highlighting row 2, which is note c, and running selectAllSelected must check c as
			// well as b, giving [b, c]. selectAll then checks all three.
			list.setSelectedIndex(2);
			checks.getActionMap().get("selectAllSelected").actionPerformed(new ActionEvent(checks, 0, null));
			return null;
		});
		assertEquals("[b, c]", onEdt(() -> Arrays.toString(list.getCheckBoxListSelectedValues())));
		onEdt(() -> {
			checks.getActionMap().get("selectAll").actionPerformed(new ActionEvent(checks, 0, null));
			return null;
		});
		assertEquals(3, (int) onEdt(() -> list.getCheckBoxListSelectedValues().length));
	}

	@Test
	public void externalFilterReportsAndRestoresSelection() throws Exception {
		final IssueDM<String> issues = onEdt(() -> issues());
		// Collects every key set handed to the select callback, in call order.
		final List<Set<String>> reported = new ArrayList<Set<String>>();
		// Retriever whose create and get pass the key through unchanged, with a cast back to
		// String.
		final JExternalFilterPanel.FilterPropertyRetriever<String> sameKey = new JExternalFilterPanel.FilterPropertyRetriever<String>() {
			@Override
			public Object create(String key) {
				return key;
			}

			@Override
			public String get(Object o) {
				return (String) o;
			}
		};
		final PropertyData saved = onEdt(() -> {
			final JExternalFilterPanel<String> filter = new JExternalFilterPanel<String>("Issues", FilterSelectionType.MULTIPLE_SELECTION, issues);
			filter.setOnSelectExecutable(keys -> reported.add(keys));
			filter.setPropertyRetriever(sameKey);
			// The steps are: select id-0, add id-2, select all, clear all, then select id-2 again.
			// Only the first two reports are asserted, [id-0] and then a set of two keys.
			filter.setSelectedItem("id-0");
			filter.setSelectedItem("id-2");
			filter.setSelectAll(true);
			filter.setSelectAll(false);
			filter.setSelectedItem("id-2");
			// Taken after the last step, so the saved state holds only id-2.
			return filter.getSetPropertyData();
		});
		assertEquals("[id-0]", reported.get(0).toString());
		assertEquals(2, reported.get(1).size());
		final JExternalFilterPanel<String> restored = onEdt(() -> {
			final JExternalFilterPanel<String> filter = new JExternalFilterPanel<String>("Issues", FilterSelectionType.MULTIPLE_SELECTION, issues);
			filter.setOnSelectExecutable(keys -> { });
			filter.setPropertyRetriever(sameKey);
			// Restoring on a new panel over the same manager must reselect only id-2, and the
			// selection is read back as IssueDO objects.
			filter.setSetPropertyData(saved);
			return filter;
		});
		assertEquals(1, (int) onEdt(() -> restored.getSelectedItemCount()));
		assertEquals("id-2", onEdt(() -> ((IssueDO<?>) restored.getSelectedItems()[0]).getIdentifier()));
	}

	@Test
	public void treeMovesAnUpdatedObjectToItsNewPath() throws Exception {
		// Issue 2 starts in group slow. After its map entry changes to crash, fireObjectUpdated
		// must make the model move it under crash, leaving one group that holds both leaves.
		final String rows = onEdt(() -> {
			final IssueDM<String> issues = new IssueDM<String>();
			final IssueDO<String> two = new IssueDO<String>("2", "slow table", null, null, null, null);
			issues.addDataObject(new IssueDO<String>("1", "crash on start", null, null, null, null));
			issues.addDataObject(two);
			final Map<String, String> group = new HashMap<String, String>();
			group.put("1", "crash");
			group.put("2", "slow");
			final DataManagerTreeModel<String, IssueDO<String>> model = new DataManagerTreeModel<String, IssueDO<String>>();
			model.setTreePathFinder(issue -> new Comparable<?>[] { group.get(issue.getIdentifier()), issue.getIdentifier() });
			model.setDataManager(issues);
			final JTree tree = new JTree(model);
			// With the root hidden, the rows are groups and leaves. The loop rereads getRowCount
			// on every pass, so the children of a row expanded now are visited later in the same
			// loop.
			tree.setRootVisible(false);
			group.put("2", "crash");
			two.fireObjectUpdated();
			final StringBuilder shown = new StringBuilder();
			for (int i = 0; i < tree.getRowCount(); i++) {
				tree.expandRow(i);
				shown.append(tree.getPathForRow(i).getLastPathComponent()).append('|');
			}
			return shown.toString();
		});
		// Traced: row crash, then its leaves 1 and 2, with no slow group left.
		assertEquals("crash|1|2|", rows);
	}

	@Test
	public void movingRowsUpKeepsTheirOrder() throws Exception {
		final String order = onEdt(() -> {
			final IssueDM<String> issues = new IssueDM<String>();
			// Trace: the rows are x z a y w. Selecting rows 1 and 2 (z and a) and moving up swaps
			// the block with x, giving z a x y w with z still before a.
			for (String key : new String[] { "x", "z", "a", "y", "w" }) {
				issues.addDataObject(new IssueDO<String>(key, key, null, null, null, null));
			}
			final JDataManagerJListPanel<String, IssueDO<String>> panel = new JDataManagerJListPanel<String, IssueDO<String>>(issues, "Issues", true);
			panel.getList().setSelectedIndices(new int[] { 1, 2 });
			panel.getList().getActionMap().get("moveUp").actionPerformed(new ActionEvent(panel.getList(), 0, null));
			final StringBuilder keys = new StringBuilder();
			for (int i = 0; i < panel.getList().getModel().getSize(); i++) {
				keys.append(((IssueDO<?>) panel.getList().getModel().getElementAt(i)).getIdentifier());
			}
			return keys.toString();
		});
		assertEquals("zaxyw", order);
	}

	@Test
	public void addingTheFirstItemSelectsNothing() throws Exception {
		assertEquals(0, (int) onEdt(() -> {
			// A single-selection filter built without a manager. The first item added must not
			// become selected by itself.
			final JExternalFilterPanel<String> filter = new JExternalFilterPanel<String>("Issues", FilterSelectionType.SINGLE_SELECTION);
			filter.addItem("a");
			return filter.getSelectedItemCount();
		}));
	}
}
