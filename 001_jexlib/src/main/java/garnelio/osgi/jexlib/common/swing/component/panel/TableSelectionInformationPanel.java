/*
 * Shows the selected, visible and total row counts as three labels in a horizontal box. The
 * selected count is pushed in through setSelectedRowCount, while the total and visible counts are
 * read from the full and proxy data managers each time the labels are refreshed. Refreshes are
 * routed through a throttled executor that runs them on the EDT, and they are triggered by
 * selection changes and by inserts or deletes in the full source manager. The listener stays
 * registered on the full source manager until destroyListeners is called.
 */
package garnelio.osgi.jexlib.common.swing.component.panel;

import garnelio.osgi.jexlib.common.util.threading.ThreadPoolManager;
import garnelio.osgi.jexlib.data.manager.GarnelioDataManager;
import garnelio.osgi.jexlib.data.manager.listener.DataManagerListener;
import garnelio.osgi.jexlib.data.manager.properties.ListableDataManager;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;
import garnelio.osgi.jexlib.data.object.GarnelioDataType;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class TableSelectionInformationPanel extends JPanel {

	private final JLabel totalLabel;

	private final JLabel selectedLabel;

	private final JLabel visibleLabel;

	private final ListableDataManager fullSourceDM;

	private final ListableDataManager proxySourceDM;

	private int selectedRowCount;

	/**
	 * Held in a field so that destroyListeners can remove the same instance that installListeners
	 * added.
	 */
	private transient DataManagerListener dataManagerListener;

	/**
	 * A single executor shared by selection changes and data-manager events, so a burst of either
	 * collapses into fewer label refreshes.
	 */
	private final ThreadPoolManager.ThrottledExecutor countThrottleExecutor;

	private final Runnable countRunnable;

	public TableSelectionInformationPanel(ListableDataManager sourceDM, ListableDataManager proxyDM) {
		this.totalLabel = new JLabel();
		this.selectedLabel = new JLabel();
		this.visibleLabel = new JLabel();
		Box rightBox = Box.createHorizontalBox();
		rightBox.add(selectedLabel);
		rightBox.add(Box.createHorizontalStrut(5));
		rightBox.add(new JSeparator(SwingConstants.VERTICAL));
		rightBox.add(Box.createHorizontalStrut(5));
		rightBox.add(visibleLabel);
		rightBox.add(Box.createHorizontalStrut(5));
		rightBox.add(new JSeparator(SwingConstants.VERTICAL));
		rightBox.add(Box.createHorizontalStrut(5));
		rightBox.add(totalLabel);
		rightBox.add(Box.createHorizontalStrut(5));
		this.setLayout(new BorderLayout());
		this.add(rightBox);
		this.fullSourceDM = sourceDM;
		this.proxySourceDM = proxyDM;
		this.selectedRowCount = 0;
		this.countThrottleExecutor = ThreadPoolManager.getThrottledExecutor();
		// Bursts of refresh requests are coalesced using this delay value of 350.
		this.countThrottleExecutor.setDelay(350);
		this.countRunnable = new Runnable() {

			public void run() {
				updateLabels();
			}
		};
		// Fills the labels at once, so the panel never shows blank text before the first event
		// arrives.
		updateLabels();
		installListeners();
	}

	public void setSelectedRowCount(int rowCount) {
		this.selectedRowCount = rowCount;
		// Only the field is stored right away; the label text catches up when the throttled
		// runnable fires on the EDT.
		countThrottleExecutor.executeInEDT(this.countRunnable);
	}

	/**
	 * Refreshes synchronously on the calling thread, bypassing both the throttle and the EDT
	 * hand-off.
	 */
	public void updateCount() {
		countRunnable.run();
	}

	private void updateLabels() {
		totalLabel.setText("Total " + String.valueOf(fullSourceDM.getDataObjectCount()));
		selectedLabel.setText("Selected " + String.valueOf(selectedRowCount));
		visibleLabel.setText("Visible " + String.valueOf(proxySourceDM.getDataObjectCount()));
	}

	private void installListeners() {
		dataManagerListener = new DataManagerListener() {

			// Only the full source manager is observed, so the visible count is refreshed only
			// when a selection change or a full-source insert or delete triggers a refresh.
			public void onDataManagerDelete(GarnelioDataManager source, Integer index, GarnelioDataObject oldDataObject) {
				countThrottleExecutor.executeInEDT(countRunnable);
			}

			public void onDataManagerInsert(GarnelioDataManager source, Integer index, GarnelioDataObject newDataObject) {
				countThrottleExecutor.executeInEDT(countRunnable);
			}

			// Updates leave the labels untouched.
			public void onDataManagerUpdate(GarnelioDataManager source, Integer index, GarnelioDataType garnelioDataType, GarnelioDataObject sourceDataObject,
					Object oldObject, Object newObject) {
			}
		};
		fullSourceDM.addDataManagerListener(dataManagerListener);
	}

	public void destroyListeners() {
		fullSourceDM.removeDataManagerListener(dataManagerListener);
	}
}
