/*
 * Exercises the table combo box that DataManagerTableComboBuilder builds from a caller-supplied
 * wrapper. A key typed on the closed combo opens the popup with that key as the search text, and
 * the table model narrows to the matching issues. The search field's select action then puts the
 * remaining row into the combo and closes the popup. The test fills the wrapper's data manager and
 * table model on the EDT before building, and reads row counts back from that same model. Finally,
 * convertStringToElement must map the chosen subject back to the selected issue.
 */
package garnelio.osgi.jexlib.common.swing.component.data.tablecombobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import garnelio.osgi.jexlib.common.swing.component.textfield.JSearchTextField;
import garnelio.osgi.jexlib.common.swing.table.column.ReflectedTableColumn;
import garnelio.osgi.jexlib.common.swing.table.model.GarnelioDataManagerTableModel;
import garnelio.osgi.jexlib.common.util.bugtracking.IssueDM;
import garnelio.osgi.jexlib.common.util.bugtracking.IssueDO;
import garnelio.osgi.jexlib.common.utilities.swing.WindowUtilities;
import garnelio.osgi.jexlib.core.action.Factoryable;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class TableComboBoxTest {

	/** What a caller hands the builder: the issues shown by subject. */
	static class IssueWrapper implements IDataManagerTableComboBoxWrapper<String, IssueDO<String>, IssueDM<String>> {
		/**
		 * Set by the test before the builder is called, and handed back unchanged by the getters.
		 */
		private IssueDM<String> issues;
		private GarnelioDataManagerTableModel<IssueDO<String>> tableModel;

		@Override
		public Factoryable<String, IssueDO<String>> getConverter() {
			// Turns an issue into the text the combo shows. The last assertion expects
			// convertStringToElement to map that same subject back to the issue.
			return issue -> issue.getSubject();
		}

		@Override
		public Comparator<IssueDO<String>> getComparator() {
			// A null comparator asks the builder for no particular ordering.
			return null;
		}

		@Override
		public String[] getDataFilterAcessor(IssueDO<String> dataObject) {
			// Only the subject is searched. With S typed, the test expects one of the three
			// issues, slow table, to remain.
			return new String[] { dataObject.getSubject() };
		}

		@Override
		public void setDataManager(IssueDM<String> dataManager) {
			issues = dataManager;
		}

		@Override
		public void setTableModel(GarnelioDataManagerTableModel<IssueDO<String>> model) {
			tableModel = model;
		}

		@Override
		public GarnelioDataManagerTableModel<IssueDO<String>> getTableModel() {
			return tableModel;
		}

		@Override
		public IssueDM<String> getDataManager() {
			return issues;
		}
	}

	/**
	 * Returns the first JSearchTextField of the first showing window that holds any, or null when
	 * none does. The test uses it to reach the popup's search field.
	 */
	private static JSearchTextField searchField() {
		for (Window window : Window.getWindows()) {
			final List<JSearchTextField> fields = WindowUtilities.getAllFromClass(window, JSearchTextField.class);
			if (window.isShowing() && !fields.isEmpty()) {
				return fields.get(0);
			}
		}
		return null;
	}

	@Test
	public void typingFiltersAndPickingSetsTheValue() throws Exception {
		final JFrame frame = new JFrame();
		final IssueWrapper wrapper = new IssueWrapper();
		final AtomicReference<DataManagerTableComboBox<IssueDO<String>>> combo = new AtomicReference<DataManagerTableComboBox<IssueDO<String>>>();
		SwingUtilities.invokeAndWait(() -> {
			wrapper.setDataManager(new IssueDM<String>());
			for (String subject : new String[] { "crash on start", "crash on exit", "slow table" }) {
				// Identifiers come from subject lengths: 14, 13 and 10 characters give id-14,
				// id-13 and id-10, so the keys stay distinct.
				wrapper.getDataManager().addDataObject(new IssueDO<String>("id-" + subject.length(), subject, null, null, null, null));
			}
			// The model is set on the wrapper before the builder runs, and the polling below reads
			// row counts from this same model.
			wrapper.setTableModel(new GarnelioDataManagerTableModel<IssueDO<String>>(wrapper.getDataManager()));
			wrapper.getTableModel().addColumn(new ReflectedTableColumn<String, IssueDO<String>>("Subject", String.class));
			combo.set(new DataManagerTableComboBuilder<String, IssueDO<String>>(wrapper, false).getTableComboBox());
			frame.add(combo.get());
			frame.setSize(400, 300);
			// The frame is shown so the popup can appear on screen for the isPopupVisible checks
			// and for the searchField lookup, which skips windows that are not showing.
			frame.setVisible(true);
			// A letter typed on the closed combo opens the popup and seeds its search
			combo.get().dispatchEvent(new KeyEvent(combo.get(), KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'S'));
		});
		try {
			// Starts at 3, the full count, and polls up to 40 times, 50 ms apart, until the model
			// shows one row. The one-element array lets the EDT lambda write the count back.
			final int[] rows = { 3 };
			for (int i = 0; i < 40 && rows[0] != 1; i++) {
				Thread.sleep(50);
				SwingUtilities.invokeAndWait(() -> rows[0] = wrapper.getTableModel().getRowCount());
			}
			SwingUtilities.invokeAndWait(() -> {
				assertTrue(combo.get().isPopupVisible());
				assertEquals(1, wrapper.getTableModel().getRowCount());
				final JSearchTextField search = searchField();
				assertEquals("S", search.getText());
				// The select action on the search field must pick the remaining row, set it on the
				// combo and close the popup.
				search.getActionMap().get("select").actionPerformed(new ActionEvent(search, 0, null));
				assertEquals("slow table", ((IssueDO<?>) combo.get().getSelectedItem()).getSubject());
				assertFalse(combo.get().isPopupVisible());
				// convertStringToElement must resolve the subject text back to the same issue that
				// is selected.
				assertEquals(combo.get().getSelectedItem(), combo.get().convertStringToElement("slow table"));
			});
		} finally {
			// Disposed on the EDT even when an assertion fails, so the frame and its popup do not
			// linger into later tests.
			SwingUtilities.invokeAndWait(() -> frame.dispose());
		}
	}
}
