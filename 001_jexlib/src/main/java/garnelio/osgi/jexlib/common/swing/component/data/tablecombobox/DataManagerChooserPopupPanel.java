package garnelio.osgi.jexlib.common.swing.component.data.tablecombobox;

import com.jidesoft.combobox.PopupPanel;
import com.jidesoft.combobox.TableChooserPanel;
import com.jidesoft.swing.JideScrollPane;
import com.jidesoft.swing.JideTabbedPane;

import garnelio.osgi.jexlib.common.annotation.JexAction;
import garnelio.osgi.jexlib.common.annotation.injector.ActionInjector;
import garnelio.osgi.jexlib.common.swing.component.popup.RegexpPopupMenu;
import garnelio.osgi.jexlib.common.swing.component.textfield.JSearchTextField;
import garnelio.osgi.jexlib.common.swing.table.GarnelioTableUtilities;
import garnelio.osgi.jexlib.common.swing.table.column.AbstractGarnelioTableColumn;
import garnelio.osgi.jexlib.common.swing.table.model.GarnelioTableModel;
import garnelio.osgi.jexlib.core.action.Executable;
import garnelio.osgi.jexlib.data.manager.filter.simple.MultiRegexDataObjectFilter;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import net.miginfocom.swing.MigLayout;

/**
 * The Class DataManagerChooserPopupPanel.
 * Extends the chooser panel of Jide to modifying the renderer for searching.
 * 
 * @param <V>
 *            the value type
 */
public class DataManagerChooserPopupPanel<V extends GarnelioDataObject> extends TableChooserPanel
{

    private static final long serialVersionUID = 1757676506627917242L;

    /** The Constant TEXT_FOUND_COLOR_HEXA. */
    private static final String TEXT_FOUND_COLOR_HEXA = "#0000FF"; //$NON-NLS-1$

    /** The Constant THROTTLE_DELAY. */
    private static final Integer THROTTLE_DELAY = 200;

    /** The icon. */
    private Icon icon;

    /** The title. */
    private String title = "";

    /** The tabbed panel. */
    private JideTabbedPane tabbedPanel;

    /** The is multi tab pop up. */
    private boolean isMultiTabPopUp = false;

    /** The throttle timer. */
    private Timer throttleTimer;

    /** The text field used to filter the table content. */
    private JSearchTextField jSearchTextField;

    /** The current filter value. */
    private String currentFilterValue = new String();

    /** The filter callback. */
    private Executable<String> filterExecutable;

    /** The refresh runnable. */
    private final Runnable refreshFilterRunnable;

    /** The Regexp popup menu. */
    private RegexpPopupMenu regexpPopupMenu;

    /** The table combo box the which the popup panel is linked to. */
    private final DataManagerTableComboBox tableComboBox;

    /**
     * Instantiates a new data manager chooser popup panel.
     * 
     * @param tableComboBox
     *            The table combo box the which the popup panel is linked to.
     * @param model
     *            the model
     * @param clazz
     *            the value class
     */
    public DataManagerChooserPopupPanel(final DataManagerTableComboBox tableComboBox, final TableModel model,
        final Class<?> clazz)
    {

        super(model, clazz);

        this.tableComboBox = tableComboBox;
        // Used by the regexp popup menu to re-run the current filter when match type or case
        // sensitivity changes; it also repaints because the highlight depends on those settings.
        refreshFilterRunnable = new Runnable()
        {
            // Callable that refresh the filter at each call
            @Override
            public void run()
            {
                if (filterExecutable != null)
                {
                    filterExecutable.execute(currentFilterValue);

                    // repaint as the renderer will change
                    getTable().revalidate();
                    getTable().repaint();
                }
            }
        };
        // Column widths come from the garnelio column definitions only when the model is an
        // GarnelioTableModel; the cast on each column assumes every column there is an
        // AbstractGarnelioTableColumn.
        if (getTable().getModel() instanceof GarnelioTableModel)
        {
            // Set the minimum and maximum column width according to the
            // column model
            for (int i = 0; i < getTable().getColumnModel().getColumnCount(); i++)
            {
                // First retrieve garnelio table model and column definition
                final GarnelioTableModel garnelioTableModel = ((GarnelioTableModel) getTable().getModel());
                final TableColumn col = getTable().getColumnModel().getColumn(i);
                final AbstractGarnelioTableColumn garnelioCol = (AbstractGarnelioTableColumn) garnelioTableModel.getColumn(i);

                // Set column width information
                col.setMaxWidth(garnelioCol.getColumnMaximumWidth());
                col.setMinWidth(garnelioCol.getColumnMinimumWidth());
                col.setPreferredWidth(garnelioCol.getColumnPreferredWidth());
                col.setCellRenderer(garnelioCol.getCellRenderer());
            }
        }

        initView();
    }

    /**
     * Inits the view.
     * Initialize the graphical elements.
     */
    private void initView()
    {
        // Creates the popup menu
        regexpPopupMenu = new RegexpPopupMenu(refreshFilterRunnable);

        // Set the search field parameter
        jSearchTextField = new JSearchTextField();
        jSearchTextField.setPopupMenu(regexpPopupMenu);

        // Inject all swing action into this object
        ActionInjector.inject(this);

        // Retrieve and place pre set action in the upper right corner
        final JButton resetButton = new JButton(getActionMap().get("reset"));
        // A zero left margin keeps the button narrow enough to fit the corner above the scroll
        // bar.
        resetButton.setMargin(new Insets(2, 0, 2, 2));

        // Always show the vertical scroll bar
        final JideScrollPane scrollPane = ((JideScrollPane) _table.getParent().getParent());
        // The reset button sits in the scroll pane's upper right corner, which is only painted
        // while the vertical scroll bar shows, so the next line keeps it visible even when all
        // rows fit.
        scrollPane.setCorner(JideScrollPane.UPPER_RIGHT_CORNER, resetButton);
        scrollPane.setVerticalScrollBarPolicy(JideScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

        // Configure the layout of the panel

        setLayout(new MigLayout("insets 2 1 0 0", "[fill, grow]", "[::22][fill, grow]"));

        // Add the search text field
        setDefaultFocusComponent(jSearchTextField);
        // Index 0 places the search field above the table's scroll pane already added by the
        // superclass, matching the row constraints where the first row is capped at 22 pixels.
        add(jSearchTextField, "wrap, grow", 0);

        // Layout initialization
        registerKeyboardActions();
        installListener();
        installRenderer();
        installTimer();

        // Sets the best width of all the table columns
        GarnelioTableUtilities.setAllTableColumnBestWidth(getTable());
    }

    /**
     * Reset the selection of the table
     */
    @JexAction(prefix = "DataManagerTableComboBox", source = "garnelio/osgi/jexlib/common/properties/Actions")
    private void reset()
    {

        // Clearing the selection closes the popup too, so a reset always ends with the popup
        // hidden.
        tableComboBox.setSelectedItem(null);
        tableComboBox.hidePopup();
    }

    /**
     * Adds the tab.
     * 
     * @param tabContent
     *            the tab content
     * @param tabTitle
     *            the tab title
     * @param tabIcon
     *            the tab icon
     */
    public void addTab(final JComponent tabContent, final String tabTitle, final Icon tabIcon)
    {
        // Clear layout
        if (!isMultiTabPopUp)
        {
            setupTabbedPanel();
        }

        tabbedPanel.addTab(tabTitle, tabIcon, tabContent);

        // Update layout
        revalidate();
    }

    /**
     * Sets the title.
     * 
     * @param title
     *            the new title
     */
    public void setTitle(final String title)
    {
        this.title = title;
    }

    /**
     * Sets the icon.
     * 
     * @param icon
     *            the new icon
     */
    public void setIcon(final Icon icon)
    {
        this.icon = icon;
    }

    /**
     * Setup tabbed panel.
     */
    private void setupTabbedPanel()
    {
        // Clear layout
        setLayout(new MigLayout("insets 2 1 0 0", "[fill, grow]", "[fill, grow]"));
        // Components are copied first because removing them while reading getComponents would
        // change what the panel holds during the walk.
        final List<Component> components = new ArrayList<Component>();
        for (final Component component : getComponents())
        {
            // Save component
            components.add(component);

            // Remove from the parent
            remove(component);
        }
        tabbedPanel = new JideTabbedPane();

        // Setup main panel
        final PopupPanel panel = new PopupPanel(new MigLayout("insets 0", "[fill, grow]", "[::22][fill, grow]"));
        for (int i = 0; i < components.size(); i++)
        {
            // Every component but the last ends its row, giving one component per row in the new
            // panel.
            panel.add(components.get(i), ((i + 1) < components.size() ? "wrap" : ""));
        }
        tabbedPanel.addTab(title, icon, panel);

        add(tabbedPanel, "center");

        isMultiTabPopUp = true;
    }

    /**
     * Installation of the renderer.
     */
    private void installRenderer()
    {
        // Each column gets a renderer that bolds and colours the part of the text matching
        // currentFilterValue; this overrides the renderer taken from the column definition in the
        // constructor.
        for (int j = 0; j < getTable().getColumnCount(); j++)
        {
            getTable().getColumnModel().getColumn(j).setCellRenderer(new DefaultTableCellRenderer()
            {

                private static final long serialVersionUID = -3407206379128610165L;

                @Override
                public Component getTableCellRendererComponent(final JTable table, final Object value,
                    final boolean isSelected, final boolean hasFocus, final int row, final int column)
                {
                    // Set the default color for cell
                    final JLabel label = ((JLabel) super.getTableCellRendererComponent(table, value, isSelected,
                        hasFocus, row, column));

                    if (value == null)
                    {
                        return label;
                    }

                    // Prepare for comparaison
                    final String valueString = String.valueOf(value);
                    String objectValue = valueString;
                    String filterValue = currentFilterValue;
                    // When the match is not case sensitive both sides are lowered only for the
                    // comparison; the substrings shown are taken from valueString, so the original
                    // case is kept in the highlight.
                    if (!regexpPopupMenu.isCaseSensitive())
                    {
                        objectValue = valueString.toLowerCase();
                        filterValue = filterValue.toLowerCase();
                    }
                    // An empty filter leaves the label as the default renderer produced it.
                    if (filterValue.length() > 0)
                    {
                        final StringBuilder sb = new StringBuilder("<html>"); //$NON-NLS-1$

                        switch (regexpPopupMenu.getMatchType())
                        {
                            case MATCH_START:
                                if (objectValue.startsWith(filterValue))
                                {
                                    sb.append("<b style=\"color:" + TEXT_FOUND_COLOR_HEXA + ";\">"); //$NON-NLS-1$ //$NON-NLS-2$
                                    // Example: value "Paris", filter "pa" not case sensitive,
                                    // gives "<html><b ...>Pa</b>ris</html>".
                                    sb.append(valueString.substring(0, filterValue.length()));
                                    sb.append("</b>"); //$NON-NLS-1$
                                    sb.append(valueString.substring(filterValue.length(), valueString.length()));
                                    sb.append("</html>"); //$NON-NLS-1$

                                    label.setText(sb.toString());
                                }
                                else
                                {
                                    // Labels are reused between cells, so a non-matching cell is
                                    // reset to a plain font rather than keeping what an earlier
                                    // cell left.
                                    label.setFont(getFont().deriveFont(Font.PLAIN));
                                }
                                break;
                            case MATCH_ANYWHERE:
                                if (objectValue.contains(filterValue))
                                {
                                    // The index is searched in objectValue, which may be lowered,
                                    // but used to cut valueString; the two have equal length here
                                    // only while lowering keeps the length unchanged.
                                    final int firstIndexMatching = objectValue.indexOf(filterValue);
                                    final int lastIndexMatching = firstIndexMatching + filterValue.length();

                                    // Example: value "Le Paris", filter "par" gives first index 3
                                    // and last index 6, so "Le " plain, "Par" highlighted, "is"
                                    // plain.
                                    if (firstIndexMatching == 0)
                                    {
                                        sb.append("<b style=\"color:" + TEXT_FOUND_COLOR_HEXA + ";\">"); //$NON-NLS-1$ //$NON-NLS-2$
                                        sb.append(valueString.substring(firstIndexMatching, lastIndexMatching));
                                        sb.append("</b>"); //$NON-NLS-1$
                                        sb.append(valueString.substring(lastIndexMatching, valueString.length()));
                                    }
                                    else
                                    {
                                        sb.append(valueString.substring(0, firstIndexMatching));
                                        sb.append("<b style=\"color:" + TEXT_FOUND_COLOR_HEXA + ";\">"); //$NON-NLS-1$ //$NON-NLS-2$
                                        sb.append(valueString.substring(firstIndexMatching, lastIndexMatching));
                                        sb.append("</b>"); //$NON-NLS-1$
                                        sb.append(valueString.substring(lastIndexMatching, valueString.length()));
                                    }
                                    sb.append("</html>"); //$NON-NLS-1$

                                    label.setText(sb.toString());
                                }
                                else
                                {
                                    label.setFont(getFont().deriveFont(Font.PLAIN));
                                }
                                break;
                        }

                    }

                    return label;
                }
            });
        }
    }

    /**
     * Installation of the typing timer.
     */
    private void installTimer()
    {
        // Refresh the filter once typing has paused for THROTTLE_DELAY ms
        throttleTimer = new Timer(THROTTLE_DELAY, new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent event)
            {
                if (jSearchTextField.getText().length() > 0)
                {
                    // Yellow marks an active non-empty filter once applied; orange, set while
                    // typing, marks a pending one.
                    jSearchTextField.setBackground(Color.YELLOW);
                }
                else
                {
                    jSearchTextField.setBackground(UIManager.getColor("TextField.background")); //$NON-NLS-1$
                }

                final String value = jSearchTextField.getText();
                // currentFilterValue is read by the renderer, so it is only updated when the
                // throttled filter runs, keeping highlights in step with the filtered rows.
                currentFilterValue = value;

                if (filterExecutable != null)
                {
                    filterExecutable.execute(currentFilterValue);
                }
            }
        });
        throttleTimer.setCoalesce(true);
        throttleTimer.setRepeats(false);
    }

    /**
     * Registration of the keyboard action.
     */
    private void registerKeyboardActions()
    {
        // DOWN
        jSearchTextField.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("DOWN"), "goDown"); //$NON-NLS-1$ //$NON-NLS-2$
        jSearchTextField.getActionMap().put("goDown", new AbstractAction() //$NON-NLS-1$
            {
                @Override
                public void actionPerformed(final ActionEvent e)
                {
                    // With no rows there is nothing to select, so focus stays in the search field.
                    if (getTable().getRowCount() > 0)
                    {
                        getTable().requestFocusInWindow();
                        // Selects the first row when focus moves from the search field down into
                        // the table.
                        getTable().changeSelection(0, 0, false, false);
                    }
                }
            });

        // ENTER
        jSearchTextField.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ENTER"), "select"); //$NON-NLS-1$ //$NON-NLS-2$
        jSearchTextField.getActionMap().put("select", new AbstractAction() //$NON-NLS-1$
            {
                @Override
                public void actionPerformed(final ActionEvent e)
                {
                    // Enter selects the only remaining row automatically, but only on a
                    // non-editable combo box; with no rows left the typed text becomes a custom
                    // value.
                    if (!tableComboBox.isEditable() && (getTable().getRowCount() == 1))
                    {
                        V localDataObject;

                        // Assumes the table model is an GarnelioTableModel holding objects of type V.
                        localDataObject = (V) (((GarnelioTableModel) getTable().getModel()).getObjectAt(0));
                        tableComboBox.setSelectedItem(localDataObject);

                        tableComboBox.hidePopup();
                    }
                    else if (getTable().getRowCount() == 0)
                    {
                        tableComboBox.setCustomStringValue(jSearchTextField.getText());
                    }
                }
            });

        // UP
        final ActionListener actionKeyStrokeUP = getTable().getActionForKeyStroke(KeyStroke.getKeyStroke("UP")); //$NON-NLS-1$
        getTable().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("UP"), "goUp"); //$NON-NLS-1$ //$NON-NLS-2$
        getTable().getActionMap().put("goUp", new AbstractAction() //$NON-NLS-1$
            {
                @Override
                public void actionPerformed(final ActionEvent ae)
                {
                    // Pressing UP on the first row returns focus to the search field and drops the
                    // selection.
                    if (getTable().getSelectedRow() == 0)
                    {
                        jSearchTextField.requestFocusInWindow();
                        getTable().clearSelection();
                    }
                    else
                    {
                        actionKeyStrokeUP.actionPerformed(ae);
                    }
                }
            });
    }

    /**
     * Individual listener for the search textbox.
     */
    private void installListener()
    {
        // TextBox event
        jSearchTextField.getDocument().addDocumentListener(new DocumentListener()
        {

            @Override
            public void removeUpdate(final DocumentEvent event)
            {
                updateTable();
            }

            @Override
            public void insertUpdate(final DocumentEvent event)
            {
                updateTable();
            }

            @Override
            public void changedUpdate(final DocumentEvent event)
            {
                updateTable();
            }

            /**
             * Update the table value and renderer.
             */
            private void updateTable()
            {
                // Orange shows the text has changed but the filter has not run yet; the timer
                // fires after typing pauses.
                jSearchTextField.setBackground(Color.ORANGE);
                throttleTimer.restart();
            }
        });
    }

    /**
     * Gets the object displayed at the given row.
     * 
     * @param rowIndex
     *            the row index
     * @return the object at the row, or null if the index is -1
     */
    protected Object getValueAtRowIndex(final int rowIndex)
    {
        // Row -1 means no row is selected and yields null instead of a model lookup.
        return rowIndex != -1 ? ((GarnelioTableModel) getTable().getModel()).getObjectAt(rowIndex) : null;
    }

    /**
     * Sets the filter callback.
     * 
     * @param filterExecutable
     *            the new filter callback
     */
    public void setFilterExecutable(final Executable<String> filterExecutable)
    {
        this.filterExecutable = filterExecutable;
    }

    /**
     * Gets the filter callback.
     * 
     * @return the filter callback
     */
    public Executable<String> getFilterExecutable()
    {
        return filterExecutable;
    }

    /**
     * Gets the match type.
     * 
     * @return the match type
     */
    public MultiRegexDataObjectFilter.RegexpMatchType getMatchType()
    {
        return regexpPopupMenu.getMatchType();
    }

    /**
     * Checks if is case sensitive match.
     * 
     * @return true, if is case sensitive match
     */
    public boolean isCaseSensitiveMatch()
    {
        return regexpPopupMenu.isCaseSensitive();
    }

    /**
     * Sets the match type.
     * 
     * @param type
     *            the new match type
     */
    public void setMatchType(final MultiRegexDataObjectFilter.RegexpMatchType type)
    {
        regexpPopupMenu.setMatchType(type);
    }

    /**
     * Sets the case sensitive match.
     * 
     * @param caseSensitive
     *            the new case sensitive match
     */
    public void setCaseSensitiveMatch(final boolean caseSensitive)
    {
        regexpPopupMenu.setCaseSensitive(caseSensitive);
    }

    /**
     * Sets the search text.
     * 
     * @param text
     *            the new search text
     */
    public void setSearchText(final String text)
    {
        jSearchTextField.setText(text);
    }

    /**
     * Gets the search text field.
     * 
     * @return the search text field
     */
    public JTextField getSearchTextField()
    {
        return jSearchTextField;
    }

}
