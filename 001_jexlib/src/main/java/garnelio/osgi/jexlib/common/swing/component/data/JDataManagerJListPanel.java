/*
 * Shows the objects of a listable data manager in a JList, reading them through a DataManagerProxy
 * that feeds a DataManagerListModel. In the search variant, each edit of the text field restarts a
 * 200 ms one-shot timer. When the timer fires it commits the text, binds or unbinds Escape, turns
 * ordering off or on, and pushes a regular expression into the filter attached to the proxy. When
 * orderable, Ctrl+Up/Down and drag-and-drop inside the list pass the selected objects' keys to
 * moveElementToIndex, which reinserts them into the OrderableDataManager and restores the
 * selection. Moves are refused while filter text is committed.
 */
package garnelio.osgi.jexlib.common.swing.component.data;

import garnelio.osgi.jexlib.common.swing.component.data.model.DataManagerListModel;
import garnelio.osgi.jexlib.common.swing.component.popup.RegexpPopupMenu;
import garnelio.osgi.jexlib.common.swing.component.textfield.JSearchTextField;
import garnelio.osgi.jexlib.common.swing.transfer.BasicDataFlavor;
import garnelio.osgi.jexlib.core.action.Factoryable;
import garnelio.osgi.jexlib.data.manager.DataManagerProxy;
import garnelio.osgi.jexlib.data.manager.filter.simple.DataFilterAccessor;
import garnelio.osgi.jexlib.data.manager.filter.simple.MultiRegexDataObjectFilter;
import garnelio.osgi.jexlib.data.manager.filter.simple.MultiRegexDataObjectFilter.RegexpMatchType;
import garnelio.osgi.jexlib.data.manager.properties.ListableDataManager;
import garnelio.osgi.jexlib.data.manager.properties.OrderableDataManager;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.text.ParseException;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

/**
 * JList panel wrapping a DataManager.
 *
 * @param <K>
 *            The key type for the given DataObject type
 * @param <V>
 *            The DataObject type
 */
public class JDataManagerJListPanel<K, V extends GarnelioDataObject<K>> extends JPanel
{
	/**
	 * Delay in milliseconds after the last edit before the filter runs; restarting the timer on
	 * every edit collapses fast typing into one run.
	 */
	private static final Integer THROTTLE_DELAY = 200;

	/**
	 * Created only by the search constructor; stays null when the panel is built with a title.
	 */
	private MultiRegexDataObjectFilter<V> regexpDataObjectFilter;
	/**
	 * Sits between the source manager and the list model; the list reads through it and the regex
	 * filter is attached to it.
	 */
	private DataManagerProxy<K, V> dataManagerProxy;
	/**
	 * Moves write straight into this manager; the proxy is then re-pointed at it.
	 */
	private ListableDataManager<K, V> dataManager;

	private JScrollPane scrollPane;
	private JList list;

	// search
	private JSearchTextField jSearchTextField;
	private RegexpPopupMenu regexpPopupMenu;
	/**
	 * Holds the text last committed by the timer, not the live field text; the move actions and
	 * the Escape action test this value.
	 */
	private String currentFilterValue = new String();

	/**
	 * Created only in the search constructor, by initTimer.
	 */
	private Timer throttleTimer;

	// drag N drop
	private ListDragListener listDragListener;
	/**
	 * One handler instance is reused each time ordering is installed again.
	 */
	private final ListDropHandler listDropHandler = new ListDropHandler();
	/**
	 * Guards installOrdering and uninstallOrdering so repeated calls from the timer do nothing.
	 */
	private boolean orderingIsInstalled = false;
	/**
	 * Fixed at construction; when true, the source manager must also be an OrderableDataManager.
	 */
	private final boolean orderable;

	/**
	 * Produces, for each object, the strings the regex filter is tested against.
	 */
	private Factoryable<String[], V> dataObjectFieldsFactoryable;
	/**
	 * True only through the factoryable constructor; it decides between a search field and a title
	 * label, and whether keys, timer and listeners are set up for search.
	 */
	private final boolean searchActive;

	/**
	 * Set only by the title constructor and shown in place of the search field.
	 */
	private JLabel titleLabel;

	/**
	 *
	 * @param dataManager
	 *            The source dataManager
	 * @param title
	 *            The Panel title
	 * @param orderable
	 *            This component will be ordered
	 */
	public JDataManagerJListPanel(ListableDataManager<K, V> dataManager, String title, boolean orderable)
	{
		// Title variant: no filter, timer or document listener is created.
		this.searchActive = false;
		this.dataManager = dataManager;
		this.orderable = orderable;
		this.titleLabel = new JLabel(title);
		this.titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, 15f));

		// Checked before any component is built, because moveElementToIndex casts the manager to
		// OrderableDataManager.
		if (isOrderable() && !(dataManager instanceof OrderableDataManager))
		{
			throw new RuntimeException("source dataManager must be an instance of OrderableDataManager to enable ordering");
		}

		// init components
		initDMProxy();
		// initDMProxy must run first because the list model is built on the proxy;
		// registerKeyboardActions comes after because it binds actions on the list.
		initComponents();
		registerKeyboardActions();
	}

	/**
	 *
	 * @param dataManager
	 *            The source dataManager
	 * @param dataObjectFieldsFactoryable
	 *            A factoryable wrapper giving Strings that are concerned by the filter
	 * @param orderable
	 *            This component will be ordered
	 */
	public JDataManagerJListPanel(ListableDataManager<K, V> dataManager, Factoryable<String[], V> dataObjectFieldsFactoryable, boolean orderable)
	{
		this.searchActive = true;
		this.dataManager = dataManager;
		this.dataObjectFieldsFactoryable = dataObjectFieldsFactoryable;
		this.orderable = orderable;

		if (isOrderable() && !(dataManager instanceof OrderableDataManager))
		{
			throw new RuntimeException("source dataManager must be an instance of OrderableDataManager to enable ordering");
		}

		// init components
		initDMProxy();
		// The timer must exist before installListeners, whose document listener restarts it.
		initTimer();
		initComponents();
		registerKeyboardActions();

		// install listeners
		installListeners();
	}

	private void initDMProxy()
	{
		dataManagerProxy = new DataManagerProxy<K, V>(dataManager);

		// init filter (only if search is active)
		if (this.searchActive)
		{
			// The accessor calls the factoryable for each object, so the filter matches against
			// whatever strings it returns.
			regexpDataObjectFilter = new MultiRegexDataObjectFilter<V>(new DataFilterAccessor<V, String[]>()
			{
				@Override
				public String[] getValue(V dataObject)
				{
					return dataObjectFieldsFactoryable.create(dataObject);
				}
			});

			dataManagerProxy.setDataObjectFilter(regexpDataObjectFilter);
		}
	}

	private void initTimer()
	{
		throttleTimer = new Timer(THROTTLE_DELAY, new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				// Non-empty text: Escape is bound at window level to clearFilter. Emptying the
				// field fires the document listener again, and the next timer run takes the else
				// branch, which turns ordering back on.
				if (jSearchTextField.getText().length() > 0)
				{
					// Action ESCAPE
					jSearchTextField.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "clearFilter");
					jSearchTextField.getActionMap().put("clearFilter", //
							new AbstractAction()
							{
								@Override
								public void actionPerformed(ActionEvent e)
								{
									// Tests the committed value rather than the field text, so
									// Escape does nothing until a non-empty filter has actually
									// been applied.
									if (currentFilterValue.length() > 0)
									{
										jSearchTextField.requestFocusInWindow();
										currentFilterValue = "";
										jSearchTextField.setText(currentFilterValue);
									}
								}
							});

					// uninstall ordering if a search is in act
					uninstallOrdering();

					// Yellow marks an applied filter; the document listener sets orange while a
					// run is pending.
					jSearchTextField.setBackground(Color.YELLOW);
				}
				else
				{
					// disable ESCAPE
					jSearchTextField.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "none");
					// install ordering again when no search is in act
					installOrdering();

					jSearchTextField.setBackground(null);
				}

				// Runs for empty text as well, so the filter receives the empty expression when
				// the field is cleared.
				String value = jSearchTextField.getText();
				currentFilterValue = value;
				executeFilter();
			}
		});

		throttleTimer.setCoalesce(true);
		// One-shot timer; restart resets the countdown. Example: edits at 0, 100 and 150 ms give a
		// single run at about 350 ms.
		throttleTimer.setRepeats(false);
	}

	@SuppressWarnings("unchecked")
	private void initComponents()
	{
		if (searchActive)
		{
			// The runnable given to the popup calls executeFilter, which reads the popup's current
			// match type and case flag.
			regexpPopupMenu = new RegexpPopupMenu(new Runnable()
			{

				@Override
				public void run()
				{
					executeFilter();
				}

			});

			regexpPopupMenu.setMatchType(RegexpMatchType.MATCH_ANYWHERE);

			jSearchTextField = new JSearchTextField();
			jSearchTextField.setPopupMenu(regexpPopupMenu);
		}

		// The model reads the proxy, so the list shows the proxy's filtered view.
		DataManagerListModel<K, V> listModel = new DataManagerListModel<K, V>(dataManagerProxy);

		list = new JList(listModel);
		list.setBorder(null);
		list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		// The search text starts empty, so ordering starts installed.
		if (isOrderable())
		{
			installOrdering();
		}

		// One column that fills the width; rows for the header, the separator and a growing list.
		JPanel panel = new JPanel(new MigLayout("insets 0", "[fill, grow]", "[top][top][fill, grow]"));
		panel.setBackground(Color.WHITE);

		if (searchActive)
		{
			panel.add(jSearchTextField, "gapright 5px, wrap");
			panel.add(new JSeparator(SwingConstants.HORIZONTAL), "gapright 5px, wrap");
		}
		else
		{
			panel.add(titleLabel, "gapright 5px, wrap");
			panel.add(new JSeparator(SwingConstants.HORIZONTAL), "gapright 5px, wrap");
		}

		// The list sits inside a panel that the scroll pane wraps, so the header scrolls together
		// with the rows.
		panel.add(list);

		scrollPane = new JScrollPane(panel);
		scrollPane.setBorder(BorderFactory.createCompoundBorder(UIManager.getBorder("TextField.border"), //
				BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		scrollPane.setBackground(list.getBackground());

		setInheritsPopupMenu(true);
		setLayout(new MigLayout("ins 0", "fill, grow", "fill, grow"));
		add(scrollPane);
	}

	private void installOrdering()
	{
		// Only orderable panels ever install; the flag makes repeated calls from the timer no-ops.
		if (isOrderable() && !orderingIsInstalled)
		{
			list.setDragEnabled(true);
			// USE_SELECTION gives drop locations on existing rows; the index is -1 off any row,
			// which canImport rejects.
			list.setDropMode(DropMode.USE_SELECTION);
			list.setTransferHandler(listDropHandler);
			// Each install creates a fresh drag listener with its own gesture recognizer, which
			// uninstallOrdering removes.
			listDragListener = new ListDragListener(list);

			orderingIsInstalled = true;
		}
	}

	private void uninstallOrdering()
	{
		if (orderingIsInstalled)
		{
			list.setDragEnabled(false);
			list.setTransferHandler(null);
			// Removes this panel's listener from the recognizer before dropping the reference.
			listDragListener.uninstall();
			listDragListener = null;

			orderingIsInstalled = false;
		}
	}

	private void registerKeyboardActions()
	{
		if (searchActive)
		{
			// Action down arrow
			jSearchTextField.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke("DOWN"), "goDown");
			jSearchTextField.getActionMap().put("goDown", new AbstractAction()
			{

				@Override
				public void actionPerformed(ActionEvent e)
				{
					// Down from the search field moves focus into the list and selects row 0, but
					// only when the list has rows.
					if (list.getModel().getSize() > 0)
					{
						list.requestFocusInWindow();
						list.getSelectionModel().setSelectionInterval(0, 0);
					}
				}
			});
		}

		// UP, CTRL UP & CTRL DOWN ACTIONS
		final ActionListener actionKeyStrokeUP = list.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0));

		list.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "goUp");
		list.getActionMap().put("goUp", new AbstractAction()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				// With search on, Up on row 0 returns focus to the search field and clears the
				// selection.
				if (searchActive && list.getSelectedIndex() == 0)
				{
					jSearchTextField.requestFocusInWindow();
					list.clearSelection();
				}
				else
				{
					actionKeyStrokeUP.actionPerformed(e);
				}
			}
		});

		list.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, KeyEvent.CTRL_DOWN_MASK), "moveUp");
		list.getActionMap().put("moveUp", new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// order is already done by a filter (no move allowed)
				if (!isOrderable() || currentFilterValue.length() > 0)
				{
					return;
				}

				final int[] selectedIndices = list.getSelectedIndices();

				if (selectedIndices.length > 0)
				{
					// LinkedHashSet keeps the keys in selection order, so moveElementToIndex
					// reinserts them in that order.
					Set<Object> dataKeysSet = new LinkedHashSet<Object>();

					for (Object selected : list.getSelectedValues())
					{
						dataKeysSet.add(((GarnelioDataObject<Object>) selected).getIdentifier());
					}

					// Destination is one row above the first selected row; with row 0 selected
					// this is -1, and the move returns at once.
					moveElementToIndex(dataKeysSet, list.getMinSelectionIndex() - 1, true);
				}
			}
		});

		list.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, KeyEvent.CTRL_DOWN_MASK), "moveDown");
		list.getActionMap().put("moveDown", new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// order is already done by a filter (no move allowed)
				if (!isOrderable() || currentFilterValue.length() > 0)
				{
					return;
				}

				final int[] selectedIndices = list.getSelectedIndices();

				if (selectedIndices.length > 0)
				{
					Set<Object> dataKeysSet = new LinkedHashSet<Object>();

					for (Object selected : list.getSelectedValues())
					{
						dataKeysSet.add(((GarnelioDataObject<Object>) selected).getIdentifier());
					}

					// Destination is one row past the last selected row; for rows 2 and 3 that is
					// 4, and each key is inserted at 4.
					moveElementToIndex(dataKeysSet, list.getMaxSelectionIndex() + 1, false);
				}
			}
		});
	}

	private void installListeners()
	{
		jSearchTextField.getDocument().addDocumentListener(new DocumentListener()
		{

			@Override
			public void removeUpdate(DocumentEvent e)
			{
				// All three document events lead to the same pending state and a timer restart.
				updateList();
			}

			@Override
			public void insertUpdate(DocumentEvent e)
			{
				updateList();
			}

			@Override
			public void changedUpdate(DocumentEvent e)
			{
				updateList();
			}

			private void updateList()
			{
				// Orange marks a pending run; the timer replaces it with yellow or the default
				// background.
				jSearchTextField.setBackground(Color.ORANGE);

				throttleTimer.restart();
			}

		});
	}

	private void executeFilter()
	{
		try
		{
			// An invalid pattern throws ParseException before the filter is fired, so the list
			// keeps its previous filtered content.
			regexpDataObjectFilter.setRegexpExpression(currentFilterValue, regexpPopupMenu.getMatchType(), regexpPopupMenu.isCaseSensitive());
			regexpDataObjectFilter.fireDataObjectFilterUpdated();
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Sets a new DataManager Source.
	 *
	 * @param dataManagerSource
	 *            The DataManager source
	 * @param enabled
	 *            Flag forwarded to the proxy
	 */
	public void setDataManagerSource(ListableDataManager<K, V> dataManagerSource, boolean enabled)
	{
		// Stored so that later moves and getDataManager use the new source; the flag is passed to
		// the proxy unchanged.
		this.dataManager = dataManagerSource;
		dataManagerProxy.setDataManagerSource(dataManagerSource, enabled);
	}

	/**
	 * Sets the list cell renderer.
	 *
	 * @param renderer
	 */
	public void setListCellRenderer(@SuppressWarnings("rawtypes") ListCellRenderer renderer)
	{
		list.setCellRenderer(renderer);
	}

	/**
	 * Sets the perfered size of the scroll pane.
	 *
	 * @param dimension
	 *            The perfered size
	 */
	public void setScrollPanePreferedSize(Dimension dimension)
	{
		scrollPane.setPreferredSize(dimension);
	}

	/**
	 * Returns the managed jlist.
	 *
	 * @return the jlist
	 */
	public JList getList()
	{
		return list;
	}

	/**
	 * Returns the regex popup manager. (Null if search is not active)
	 *
	 * @return The popup menu manager
	 */
	public RegexpPopupMenu getRegexpPopupMenu()
	{
		return regexpPopupMenu;
	}

	/**
	 * Returns the current filter value.
	 *
	 * @return the filter string
	 */
	public String getCurrentFilterValue()
	{
		return currentFilterValue;
	}

	/**
	 * Returns the current managed dataManager.
	 *
	 * @return The dataManager
	 */
	public ListableDataManager<K, V> getDataManager()
	{
		return dataManager;
	}

	/**
	 * Returns true if this Panel is orderable, false otherwize.
	 *
	 * @return true if orderable or false otherwise
	 */
	public boolean isOrderable()
	{
		return orderable;
	}

	/**
	 * Moves elements to a specified destination index.
	 *
	 * @param selectedKeys
	 *            The source DataObject keys collection
	 * @param destIndex
	 *            The destination index
	 * @param up
	 *            A boolean specifying if the given elements have been moved up (true) or down (false)
	 */
	public void moveElementToIndex(Collection<Object> selectedKeys, int destIndex, boolean up)
	{
		// -1 means there is no slot above row 0.
		if (destIndex == -1)
		{
			return;
		}

		int offset = 0;
		for (Object key : selectedKeys)
		{
			// The keys come from a LinkedHashSet, so they are moved in list order. When
			// moving up, each key goes one slot further down (destIndex + offset), keeping them
			// together. When moving down, every key is inserted at destIndex.
			V dataObject = dataManager.getDataObject((K) key);
			((OrderableDataManager) dataManager).addDataObject(dataObject, up ? (destIndex + offset) : destIndex);
			offset++;
		}

		// Indices are read back from the manager after all inserts, so the selection follows the
		// moved objects to their new rows.
		int newIndices[] = new int[selectedKeys.size()];

		int i = 0;
		for (Object key : selectedKeys)
		{
			newIndices[i] = dataManager.getDataObjectKeyIndex((K) key);
			i++;
		}

		// The proxy is given the updated manager again, with enabled true, before the new
		// selection is applied.
		dataManagerProxy.setDataManagerSource(dataManager, true);
		// set new indices
		list.setSelectedIndices(newIndices);
	}

	private class ListTransferable implements Transferable
	{
		/**
		 * Carries only the objects' keys; the drop side looks the objects up again in the manager.
		 */
		protected Collection<Object> dataObjectKeys;
		/**
		 * Only one flavor is offered: a JVM-local collection.
		 */
		private final DataFlavor[] dataObjectFlavors = new DataFlavor[] { BasicDataFlavor.COLLECTION_JVM.getDataFlavor() };

		public ListTransferable(Collection<Object> dataObjectKeys)
		{
			this.dataObjectKeys = dataObjectKeys;
		}

		@Override
		public DataFlavor[] getTransferDataFlavors()
		{
			return dataObjectFlavors;
		}

		@Override
		public boolean isDataFlavorSupported(DataFlavor flavor)
		{
			DataFlavor[] flavors = getTransferDataFlavors();

			for (DataFlavor candidate : flavors)
			{
				if (candidate.equals(flavor))
				{
					return true;
				}
			}

			return false;
		}

		@Override
		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
		{
			if (this.isDataFlavorSupported(flavor))
			{
				// A null key collection is delivered as an empty list.
				Collection<Object> data = dataObjectKeys == null ? Collections.emptyList() : dataObjectKeys;

				// we only support Collection.class at this time
				if (Collection.class.equals(flavor.getRepresentationClass()))
				{
					return data;
				}
			}

			throw new UnsupportedFlavorException(flavor);
		}
	}

	private class ListDropHandler extends TransferHandler
	{
		@Override
		public boolean canImport(TransferSupport support)
		{
			// we only import key collections
			if (!support.isDataFlavorSupported(BasicDataFlavor.COLLECTION_JVM.getDataFlavor()))
			{
				return false;
			}

			JList.DropLocation dl = (JList.DropLocation) support.getDropLocation();

			// A drop that is not on a row gives index -1 and is refused.
			if (dl.getIndex() == -1)
			{
				return false;
			}

			return true;
		}

		@SuppressWarnings("unchecked")
		@Override
		public boolean importData(TransferSupport support)
		{
			if (!canImport(support))
			{
				return false;
			}

			Collection<Object> selectedKeys;
			Transferable transferable = support.getTransferable();

			// fetch the data or bail if this fails
			try
			{
				// Any failure while reading the keys makes the drop fail instead of throwing.
				selectedKeys = (Collection<Object>) transferable.getTransferData(BasicDataFlavor.COLLECTION_JVM.getDataFlavor());
			}
			catch (Exception e)
			{
				return false;
			}

			// fetch the drop location
			JList.DropLocation dl = (JList.DropLocation) support.getDropLocation();
			int dropTargetIndex = dl.getIndex();

			// The move counts as upward when the drag started below the drop row. Example: dragged
			// from row 5 and dropped on row 2, so up is true.
			moveElementToIndex(selectedKeys, dropTargetIndex, listDragListener.draggedIndex > dropTargetIndex);

			return true;
		}
	}

	private class ListDragListener implements DragSourceListener, DragGestureListener
	{
		private DragSource dragSource;
		private final JList jlist;
		private DragGestureRecognizer dragGestureRecognizer;
		/**
		 * Row where the current drag began; -1 outside a drag.
		 */
		private int draggedIndex = -1;

		public ListDragListener(JList list)
		{
			jlist = list;
			dragSource = new DragSource();
			// Listens for move gestures on the panel's list and sends them to this listener.
			dragGestureRecognizer = dragSource.createDefaultDragGestureRecognizer(JDataManagerJListPanel.this.list, DnDConstants.ACTION_MOVE, this);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void dragGestureRecognized(DragGestureEvent dge)
		{
			// Keys are collected in selection order, as for the keyboard moves.
			Set<Object> dataKeysSet = new LinkedHashSet<Object>();

			for (Object selected : jlist.getSelectedValues())
			{
				dataKeysSet.add(((GarnelioDataObject<Object>) selected).getIdentifier());
			}

			Transferable transferable = new ListTransferable(dataKeysSet);
			dragSource.startDrag(dge, DragSource.DefaultMoveDrop, transferable, this);
			// The origin row is recorded after startDrag returns; importData reads it to choose
			// the move direction.
			draggedIndex = JDataManagerJListPanel.this.list.locationToIndex(dge.getDragOrigin());
		}

		public void uninstall()
		{
			dragGestureRecognizer.removeDragGestureListener(this);
			dragGestureRecognizer = null;
			dragSource = null;
		}

		@Override
		public void dragEnter(DragSourceDragEvent dsde)
		{
		}

		@Override
		public void dragOver(DragSourceDragEvent dsde)
		{
		}

		@Override
		public void dropActionChanged(DragSourceDragEvent dsde)
		{
		}

		@Override
		public void dragExit(DragSourceEvent dse)
		{
		}

		@Override
		public void dragDropEnd(DragSourceDropEvent dsde)
		{
			// Reset once the drag ends, whether or not it was dropped.
			draggedIndex = -1;
		}

	}
}
