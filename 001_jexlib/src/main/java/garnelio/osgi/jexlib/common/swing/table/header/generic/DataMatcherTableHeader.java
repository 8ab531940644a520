/*
 * Incremental search bar shown as a header section above a JTable and driven by keys typed into
 * the table itself. Typing '/' shows the bar. Printable keys and Backspace edit the search text
 * held in searchLabel, and once that text has two or more non-blank characters a one-shot timer
 * runs internalRefresh 350 ms after the last key. The refresh collects the rendered text of each
 * visible row, keeps the identifiers of rows that contain the search text (ignoring case) in view
 * order, and selects the first of them. Enter and Alt+Enter then walk that list forward and
 * backward with wraparound, selecting each row and scrolling it to the center.
 */
package garnelio.osgi.jexlib.common.swing.table.header.generic;

import garnelio.osgi.jexlib.common.annotation.JexResource;
import garnelio.osgi.jexlib.common.annotation.injector.ResourceInjector;
import garnelio.osgi.jexlib.common.swing.table.GarnelioTableUtilities;
import garnelio.osgi.jexlib.common.swing.table.model.GarnelioDataManagerTableModel;
import garnelio.osgi.jexlib.common.swing.table.renderer.MetaTableCellRenderer;
import garnelio.osgi.jexlib.common.swing.table.renderer.basic.DefaultDoubleCellRenderer;
import garnelio.osgi.jexlib.core.action.Factoryable;
import garnelio.osgi.jexlib.data.manager.properties.ListableDataManager;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class DataMatcherTableHeader implements GarnelioTableHeader {


    /**
     * Filled by ResourceInjector.inject in the constructor; this class has no other assignment to
     * it.
     */
    @JexResource(source = "/garnelio/osgi/jexlib/common/icons/16/magnifying_16.png")
    private Icon searchIcon;

    private final JLabel searchLabel;
    private final JLabel resultLabel;
    private final Timer samplerTimer;
    private String textFilter;
    private final JPanel contentPanel;
    private final DecimalFormat decimalFormat;
    /**
     * Identifiers of matching rows, in view order at the time of the last refresh; the iterator
     * walks this list for Enter navigation and is null whenever the list has been reset or came
     * out empty.
     */
    private final LinkedList<Object> matchObjectSet;
    private ListIterator<Object> matchObjectIterator;
    /**
     * Mirrors whether the header section is shown; apart from '/', keys are ignored while it is
     * false.
     */
    private boolean active;
    private final JTable table;
    private final GarnelioDataManagerTableModel tableModel;
    private final MultiTableHeader multiTableHeader;
    /**
     * Null means every column is searched; otherwise a column is searched only if its TableColumn
     * class, not the class of its values, is in the set.
     */
    private final Set<Class<?>> columnClassesToMatch;
    private final ListableDataManager dataManager;
    private final Factoryable<String, Object> resultToStringFactoryable;

    public DataMatcherTableHeader(JTable table, MultiTableHeader multiTableHeader) {
        this(table, multiTableHeader, null, null);
    }

    public DataMatcherTableHeader(JTable table, MultiTableHeader multiTableHeader, Factoryable<String, Object> resultToStringFactoryable) {
        this(table, multiTableHeader, null, resultToStringFactoryable);
    }

    public DataMatcherTableHeader(JTable table, MultiTableHeader multiTableHeader, Set<Class<?>> columnClassesToMatch, Factoryable<String, Object> resultToStringFactoryable) {

        // The model is cast below and its data manager maps identifiers back to model rows, so any
        // other model is rejected up front.
        if (!(table.getModel() instanceof GarnelioDataManagerTableModel)) {
            throw new RuntimeException("DataMatcherTableHeader only works with GarnelioDataManagerTableModel");
        }

        this.table = table;
        this.multiTableHeader = multiTableHeader;
        this.tableModel = (GarnelioDataManagerTableModel) table.getModel();
        this.dataManager = tableModel.getDataManager();
        this.columnClassesToMatch = columnClassesToMatch;
        this.resultToStringFactoryable = resultToStringFactoryable;

        samplerTimer = new Timer(0, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    internalRefresh();
                } catch (Exception calcE) {
                    throw new RuntimeException("Unable to parse regexp for RegExpFilterEditor", calcE);
                }
            }
        });
        samplerTimer.setCoalesce(true);
        samplerTimer.setInitialDelay(350);
        samplerTimer.setRepeats(false);


        this.table.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {

                // By operator precedence this reads '/' || (Escape && active): '/' opens or closes
                // the bar at any time and so can never be typed into the search, while Escape only
                // closes it.
                if (e.getKeyChar() == '/' || e.getKeyCode() == KeyEvent.VK_ESCAPE && active) {
                    toggleSearchTableHeader();

                } else if (active) {

                    // Only a bare Enter or exactly Alt+Enter navigates, and consumes the key so the
                    // table's own Enter binding does not move on; Enter with any other modifier
                    // falls through and adds no text.
                    if (e.getModifiers() == 0 && e.getKeyCode() == KeyEvent.VK_ENTER) {
                        selectNext();
                        e.consume();

                    } else if (e.getModifiers() == KeyEvent.ALT_MASK && e.getKeyCode() == KeyEvent.VK_ENTER) {
                        selectPrevious();
                        e.consume();

                    } else {
                        // The search text lives in the label itself and starts as " ", so typed
                        // characters follow a leading space that the trimming in compile and
                        // internalRefresh ignores.
                        String text = searchLabel.getText();

                        if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
                            if (text.length() > 0) {
                                searchLabel.setText(searchLabel.getText().substring(0, searchLabel.getText().length() - 1));
                            }
                            compile();

                        } else if (e.getKeyChar() >= ' ' && e.getKeyChar() <= '~') {
                            searchLabel.setText(searchLabel.getText() + e.getKeyChar());
                            compile();
                        }
                    }
                }

            }
        });

        matchObjectSet = new LinkedList<>();

        // Runs before searchLabel is built because setIcon below reads the injected searchIcon.
        ResourceInjector.inject(this);


        searchLabel = new JLabel(" ");
        searchLabel.setIcon(searchIcon);
        searchLabel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(1, 2, 1, 1)));
        searchLabel.setHorizontalAlignment(SwingConstants.LEFT);
        searchLabel.setIconTextGap(2);
        searchLabel.setFont(searchLabel.getFont().deriveFont(Font.BOLD, 12));
        searchLabel.setPreferredSize(new Dimension(150, searchLabel.getPreferredSize().height));

        resultLabel = new JLabel();
        resultLabel.setFont(searchLabel.getFont().deriveFont(Font.ITALIC));
        resultLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        resultLabel.setToolTipText("Press ENTER to select next result");

        contentPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        contentPanel.setBorder(BorderFactory.createEtchedBorder());
        contentPanel.add(searchLabel);
        contentPanel.add(resultLabel);

        decimalFormat = new DecimalFormat();

        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        decimalFormatSymbols.setDecimalSeparator('.');
        decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
        decimalFormat.setGroupingUsed(false);

        // The bar starts hidden; the first '/' shows it through multiTableHeader.
        Component headerComponent = this.getHeaderComponent();
        active = false;
        headerComponent.setVisible(false);

    }

    private void toggleSearchTableHeader() {
        // Showing and hiding both reset the search, so reopening the bar starts with empty text
        // and no matches.
        multiTableHeader.setHeaderSectionVisibility(this, active = !active);
        matchObjectSet.clear();
        matchObjectIterator = null;
        searchLabel.setText(" ");
        searchLabel.setForeground(UIManager.getColor("Label.foreground"));
        resultLabel.setText(null);
    }

    private void compile() {
        resultLabel.setText(null);
        matchObjectSet.clear();
        matchObjectIterator = null;
        searchLabel.setForeground(UIManager.getColor("Label.foreground"));
        // Matches are always discarded at once, but the timer is restarted only when the trimmed
        // text has two or more characters.
        if (searchLabel.getText().trim().length() >= 2)
            samplerTimer.restart();
    }

    private void internalRefresh() {
        textFilter = searchLabel.getText();

        // Blank text ends here; compile has already cleared the matches and the result label.
        if (textFilter.trim().length() == 0) {
            textFilter = null;
            return;
        }

        textFilter = textFilter.trim();

        Map<Object, List<String>> objectValues = new LinkedHashMap<>();

        // (1) build identifier to displayed values mapping
        for (int viewRowIndex = 0; viewRowIndex < table.getRowCount(); viewRowIndex++) {
            int modelRowIndex = table.convertRowIndexToModel(viewRowIndex);
            GarnelioDataObject dataObject = tableModel.getObjectAt(modelRowIndex);

            List<String> values = new ArrayList<>();

            for (int viewColIndex = 0; viewColIndex < table.getColumnCount(); viewColIndex++) {

                TableColumn column = table.getColumnModel().getColumn(viewColIndex);

                if (columnClassesToMatch == null || columnClassesToMatch.contains(column.getClass())) {
                    // Uses what the renderer shows rather than the raw model value, so a cell is
                    // found by its displayed text.
                    Object value = getCellValue(table, viewRowIndex, viewColIndex);
                    if (value != null) {
                        if (!value.toString().isEmpty())
                            values.add(value.toString());
                    }
                }
            }

            objectValues.put(dataObject.getIdentifier(), values);
        }

        // (1.1) for each line
        valuesLoop: for (Map.Entry<Object, List<String>> objectValueEntry : objectValues.entrySet()) {

            // (2) if value matches, then add the identifier to matching set
            for (String value : objectValueEntry.getValue()) {
                // Case-insensitive substring test that moves on to the next row after the first
                // hit, so each identifier is added once; for example "ab" matches a row showing
                // "Cabin".
                if (value.toLowerCase().contains(textFilter.toLowerCase()) && !matchObjectSet.contains(objectValueEntry.getKey())) {
                    matchObjectSet.add(objectValueEntry.getKey());
                    continue valuesLoop;
                }
            }
        }

        if (resultToStringFactoryable != null) {
            resultLabel.setText(buildResultLabel());
        } else {
            resultLabel.setText(matchObjectSet.size() + " results");
        }

        // Red search text signals no match; otherwise a fresh iterator starts at the first match
        // in view order.
        if (matchObjectSet.size() == 0) {
            searchLabel.setForeground(Color.RED);
            matchObjectIterator = null;
        } else {
            searchLabel.setForeground(UIManager.getColor("Label.foreground"));
            matchObjectIterator = matchObjectSet.listIterator();
            // Selects the first match, or the second one when the first is already the selected
            // row.
            selectNext();
        }


    }

    private void selectPrevious() {
        if (matchObjectIterator != null) {
            // At the start of the list, runs to the end and selects the last match, which wraps
            // backward navigation; the iterator is left past the end, so the next previous()
            // returns that same last match.
            if (!matchObjectIterator.hasPrevious()) {
                Object lastElement = null;
                while (matchObjectIterator.hasNext()) {
                    lastElement = matchObjectIterator.next();
                }

                int modelIndex = dataManager.getDataObjectKeyIndex(lastElement);
                final int viewIndex = table.convertRowIndexToView(modelIndex);

                table.getSelectionModel().setSelectionInterval(viewIndex, viewIndex);
                GarnelioTableUtilities.scrollToCenter(table, viewIndex, 0);
                return;
            }

            int modelIndex = dataManager.getDataObjectKeyIndex(matchObjectIterator.previous());
            int viewIndex = table.convertRowIndexToView(modelIndex);

            // A ListIterator returns the same element again when direction changes from next to
            // previous, so a match equal to the current selection is skipped by recursing.
            // Example: with matches [A, B, C] and A selected after the refresh, previous() yields
            // A again, A is skipped, and the wrap selects C.
            if (viewIndex == table.getSelectionModel().getMinSelectionIndex()) {
                selectPrevious();
            } else {
                table.getSelectionModel().setSelectionInterval(viewIndex, viewIndex);
                GarnelioTableUtilities.scrollToCenter(table, viewIndex, 0);

            }
        }
    }

    private void selectNext() {
        if (matchObjectIterator != null) {

            if (matchObjectIterator.hasNext()) {
                int modelIndex = dataManager.getDataObjectKeyIndex(matchObjectIterator.next());
                int viewIndex = table.convertRowIndexToView(modelIndex);

                // Skip the current selection, unless it is the only match
                if (viewIndex == table.getSelectionModel().getMaxSelectionIndex() && matchObjectSet.size() > 1) {
                    selectNext();
                } else {
                    table.getSelectionModel().setSelectionInterval(viewIndex, viewIndex);
                    GarnelioTableUtilities.scrollToCenter(table, viewIndex, 0);
                }

            } else {
                matchObjectIterator = matchObjectSet.listIterator();
                selectNext();
            }
        }

    }

    @Override
    public Component getHeaderComponent() {
        return contentPanel;
    }


    // Private helper
    private Object getCellValue(JTable table, int row, int col) {
        Object value = table.getValueAt(row, col);

        // Get the value displayed by the renderer... Not the value from the table

        TableCellRenderer renderer;

        // A MetaTableCellRenderer is unwrapped so the checks below see the inner renderer, such as
        // a DefaultDoubleCellRenderer.
        if (table.getCellRenderer(row, col) instanceof MetaTableCellRenderer) {
            renderer = ((MetaTableCellRenderer) table.getCellRenderer(row, col)).getRenderer();
        } else {
            renderer = table.getCellRenderer(row, col);
        }

        // Rendered as unselected and unfocused only to read the text the component would show; the
        // component is never displayed.
        Component cmp = renderer.getTableCellRendererComponent(table, value, false, false, row, col);

        if (value != null) {
            if (cmp instanceof JLabel) {
                JLabel label = (JLabel) cmp;
                // Numbers are re-formatted with '.' as the decimal separator and no grouping, so
                // 1234.5 becomes "1234.5". When the renderer is a DefaultDoubleCellRenderer, its
                // fraction-digit limit is copied first, and because decimalFormat is shared that
                // limit stays set for later numeric cells.
                if (value instanceof Number && label.getText() != null && !label.getText().isEmpty()) {
                    if (renderer instanceof DefaultDoubleCellRenderer) {
                        decimalFormat.setMaximumFractionDigits(((DefaultDoubleCellRenderer) renderer).getDecimalFormat().getMaximumFractionDigits());
                    }
                    value = decimalFormat.format(value);
                } else if (value instanceof Boolean && (label.getToolTipText() == null || label.getText() == null)) {
                    value = Boolean.toString((Boolean) value);
                } else if (label.getText() != null && !label.getText().isEmpty()) {
                    value = label.getText();
                } else if (label.getText() == null || label.getText().isEmpty()) {
                    // Try tooltip
                    if (label.getToolTipText() != null)
                        value = label.getToolTipText();
                    else
                        value = "";
                }
            } else {

                // For non-label renderers, a Double uses the same decimal format and any other
                // value uses its toString.
                if (value instanceof Double) {
                    value = decimalFormat.format(value);
                } else {
                    value = value.toString();
                }
            }
        }

        return value;
    }

    /**
     * Builds "N results (a, b, ...)" from resultToStringFactoryable and stops once the next value
     * no longer fits in the visible table width minus the search label width, the "(+k)" suffix
     * and 5 pixels.
     */
    private String buildResultLabel() {
        FontMetrics metrics = resultLabel.getFontMetrics(resultLabel.getFont());

        int maxWidth = table.getVisibleRect().width;

        if (matchObjectSet.size() > 0) {
            StringBuilder sb = new StringBuilder(matchObjectSet.size() + " results (");
            int remaining = matchObjectSet.size();

            for (Object value : matchObjectSet) {
                String valueStr = resultToStringFactoryable.create(value);

                int resultWidth = SwingUtilities.computeStringWidth(metrics, sb.toString());
                int valueWidth = SwingUtilities.computeStringWidth(metrics, valueStr);
                int remainingWidth = SwingUtilities.computeStringWidth(metrics, "(+" + remaining + ")");

                // Example with 3 matches where only the first fits: "a, " is appended and
                // remaining drops to 2, the second value fails, and "(+2)" is added, giving "3
                // results (a, (+2))". When every value fits, no suffix is added and the last value
                // gets no comma.
                if (resultWidth + valueWidth > (maxWidth - (searchLabel.getWidth() + remainingWidth + 5))) {
                    sb.append("(+" + remaining + ")");
                    break;
                } else {
                    remaining--;
                    if (remaining > 0)
                        sb.append(valueStr + ", ");
                    else
                        sb.append(valueStr);
                }
            }

            sb.append(")");

            return sb.toString();
        } else {
            return "No results";
        }

    }


}
