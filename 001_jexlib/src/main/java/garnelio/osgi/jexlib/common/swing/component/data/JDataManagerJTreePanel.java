/*
 * Shows the objects of a ListableDataManager in a JTree below a search field and filters the tree
 * by a regular expression typed into that field. Objects reach the tree model through a
 * DataManagerProxy that holds a MultiRegexDataObjectFilter. Each edit restarts a one-shot timer.
 * When it fires, the text becomes currentFilterValue and executeFilter applies it, reloads the
 * model and expands every node.
 */
package garnelio.osgi.jexlib.common.swing.component.data;

import garnelio.osgi.jexlib.common.swing.component.data.model.DataManagerTreeModel;
import garnelio.osgi.jexlib.common.swing.component.popup.RegexpPopupMenu;
import garnelio.osgi.jexlib.common.swing.component.textfield.JSearchTextField;
import garnelio.osgi.jexlib.common.swing.tree.GarnelioTreeUtilities;
import garnelio.osgi.jexlib.core.action.Factoryable;
import garnelio.osgi.jexlib.data.manager.DataManagerProxy;
import garnelio.osgi.jexlib.data.manager.filter.simple.DataFilterAccessor;
import garnelio.osgi.jexlib.data.manager.filter.simple.MultiRegexDataObjectFilter;
import garnelio.osgi.jexlib.data.manager.properties.ListableDataManager;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.ParseException;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

import net.miginfocom.swing.MigLayout;

public class JDataManagerJTreePanel<K, V extends GarnelioDataObject<K>> extends JPanel {

    /**
     * Milliseconds of quiet after the last edit before the filter runs.
     */
    private static final Integer THROTTLE_DELAY = 200;

    //DM & DM Source

    private DataManagerProxy<K, V> dataManagerProxy;

    private ListableDataManager<K, V> dataManager;

    /**
     * Shared by the proxy, which holds it as its filter, and executeFilter, which resets its
     * expression on every run.
     */
    private MultiRegexDataObjectFilter<V> regexpDataObjectFilter;

    /**
     * Yields the strings of an object that the regular expression is tested against.
     */
    private final Factoryable<String[], V> dataObjectFieldsFactoryable;

    /**
     * Yields the path components under which the tree model places an object.
     */
    private final Factoryable<Comparable<?>[], V> treePathFinderFactoryable;

    // DM Tree

    private JScrollPane scrollPane;

    private JSearchTextField jSearchTextField;

    private RegexpPopupMenu regexpPopupMenu;

    private JTree tree;

    //Throttle

    private String currentFilterValue = new String();

    private Timer throttleTimer;

    public JDataManagerJTreePanel(
        final ListableDataManager<K, V> dataManager,
        final Factoryable<String[], V> dataObjectFieldsFactoryable,
        final Factoryable<Comparable<?>[], V> treePathFinderFactoryable
    ) {
        this.dataManager = dataManager;
        this.dataObjectFieldsFactoryable = dataObjectFieldsFactoryable;
        this.treePathFinderFactoryable = treePathFinderFactoryable;
        
        // The proxy must exist before initComponents hands it to the tree model. The timer must
        // exist before installListeners lets edits restart it. The timer reads jSearchTextField
        // only when it fires, which is after an edit, so the field exists by then.
        this.initDMProxy();
        this.initTimer();
        this.initComponents();
        this.installListeners();
    }

    private void initDMProxy() {
        dataManagerProxy = new DataManagerProxy<K, V>(this.dataManager);
        regexpDataObjectFilter = new MultiRegexDataObjectFilter<V>(new DataFilterAccessor<V, String[]>() {
            @Override
            public String[] getValue(final V dataObject) {
                return dataObjectFieldsFactoryable.create(dataObject);
            }
        });
        
        dataManagerProxy.setDataObjectFilter(regexpDataObjectFilter);
    }

    private void initTimer() {
        throttleTimer = new Timer(THROTTLE_DELAY, new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent event) {
                // Yellow marks an applied, non-empty filter; with empty text the Escape key maps
                // to "none" and the default background returns.
                if (jSearchTextField.getText().length() > 0) {
                    jSearchTextField.setBackground(Color.YELLOW);
                    jSearchTextField.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),  new AbstractAction() {

                        @Override
                        public void actionPerformed(final ActionEvent e) {
                            if (currentFilterValue.length() > 0) {
                                jSearchTextField.requestFocusInWindow();
                                currentFilterValue = "";
                                jSearchTextField.setText(currentFilterValue);
                            }
                        }
                    });
                } else {
                    jSearchTextField.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "none");
                    jSearchTextField.setBackground(null);
                }

                // The text becomes the filter value only here, so getCurrentFilterValue lags
                // behind typing until the timer fires.
                final String value = jSearchTextField.getText();
                currentFilterValue = value;
                executeFilter();
            }
        });
        // Non-repeating, so there is one run per restart. For example, keys typed at 0, 100 and
        // 150 ms give a single run at about 350 ms with the full text.
        throttleTimer.setCoalesce(true);
        throttleTimer.setRepeats(false);
    }

    private void initComponents() {
        regexpPopupMenu = new RegexpPopupMenu(new Runnable() {
            @Override
            public void run() {
                executeFilter();
            }
        });
        // executeFilter reads the match type and case flag from this menu on every run, including
        // runs triggered by the menu's own callback.
        regexpPopupMenu.setMatchType(MultiRegexDataObjectFilter.RegexpMatchType.MATCH_ANYWHERE);
        jSearchTextField = new JSearchTextField();
        jSearchTextField.setPopupMenu(regexpPopupMenu);
        final DataManagerTreeModel<K, V> treeModel = new DataManagerTreeModel<K, V>();
        treeModel.setTreePathFinder(new Factoryable<Comparable<?>[], V>() {
            @Override
            public Comparable<?>[] create(final V source) {
                return treePathFinderFactoryable.create(source);
            }
        });
        treeModel.setRoot(new DefaultMutableTreeNode());

        treeModel.setDataManager(dataManagerProxy);
        tree = new JTree(treeModel);
        tree.setRootVisible(false);
        tree.setShowsRootHandles(false);
        tree.setBorder(null);
        GarnelioTreeUtilities.expandAll(tree);

        // A single column fills the width, and only the tree row grows. The scroll pane wraps this
        // whole panel, so the search field scrolls together with the tree.
        final JPanel panel = new JPanel(new MigLayout("insets 0", "[fill, grow]", "[top][top][fill, grow]"));
        panel.setBackground(Color.WHITE);

        // Components

        panel.add(jSearchTextField, "gapright 5px, wrap");
        panel.add(new JSeparator(JSeparator.HORIZONTAL), "gapright 5px, wrap");
        panel.add(tree);

        scrollPane = new JScrollPane(panel);
        // The text-field border plus 5 pixels of padding around the scrolled content.
        scrollPane.setBorder(BorderFactory.createCompoundBorder(
                UIManager.getBorder("TextField.border"),
                BorderFactory.createEmptyBorder(5, 5, 5, 5))
        );
        scrollPane.setBackground(tree.getBackground());

        this.setLayout(new MigLayout("ins 0", "fill, grow", "fill, grow"));
        this.add(scrollPane);
    }

    private void installListeners() {

        jSearchTextField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void removeUpdate(final DocumentEvent e) {
                updateTree();
            }

            @Override
            public void insertUpdate(final DocumentEvent e) {
                updateTree();
            }

            @Override
            public void changedUpdate(final DocumentEvent e) {
                updateTree();
            }

            // Orange marks text not yet applied; each restart pushes the run back while typing
            // goes on.
            private void updateTree() {
                jSearchTextField.setBackground(Color.ORANGE);
                throttleTimer.restart();
            }
        });
    }

    /**
     * Uses currentFilterValue, not the field's live text. The tree is reloaded and expanded only
     * after the expression is accepted; if it fails to parse, the stack trace is printed and no
     * reload happens.
     */
    private void executeFilter() {

        try {
            regexpDataObjectFilter.setRegexpExpression(currentFilterValue, regexpPopupMenu.getMatchType(), regexpPopupMenu.isCaseSensitive());
            regexpDataObjectFilter.fireDataObjectFilterUpdated();
            ((DataManagerTreeModel<K, V>) tree.getModel()).reload();
            GarnelioTreeUtilities.expandAll(tree);
        } catch (final ParseException e) {
            //If Regexp parsing fail, return
            e.printStackTrace();
            return;
        }
    }


    public void setTreeCellRenderer(final TreeCellRenderer renderer) {
        tree.setCellRenderer(renderer);
    }

    public void setScrollPanePreferredSize(final Dimension dimension) {
        scrollPane.setPreferredSize(dimension);
    }

    /**
     * Swaps the source behind the proxy while the filter stays installed, then reloads and expands
     * the tree. The dataManager field is updated too, so getDataManager returns the new source.
     */
    public void setDataManagerSource(final ListableDataManager<K, V> dataManagerSource, final boolean enabled) {
        dataManager = dataManagerSource;
        dataManagerProxy.setDataManagerSource(dataManagerSource, enabled);
        ((DataManagerTreeModel<K, V>) tree.getModel()).reload();
        GarnelioTreeUtilities.expandAll(tree);
    }

    public Dimension getScrollPanePreferredSize() {
        return scrollPane.getPreferredSize();
    }

    public JScrollPane getScrollPane() {
        return scrollPane;
    }

    public JTree getTree() {
        return tree;
    }

    public String getCurrentFilterValue() {
        return currentFilterValue;
    }

    public ListableDataManager<K, V> getDataManager() {
        return dataManager;
    }

    public RegexpPopupMenu getRegexpPopupMenu() {
        return regexpPopupMenu;
    }
}
