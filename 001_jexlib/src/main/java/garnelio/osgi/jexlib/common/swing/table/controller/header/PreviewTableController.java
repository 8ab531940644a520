/*
 * Offers one action that turns all controlled tables into a single HTML string and hands that
 * string to the executable supplied at construction. What happens to the HTML, such as showing it
 * in a preview area, is left entirely to that executable. The controller keeps no user state, so
 * there is nothing to save or restore.
 */
package garnelio.osgi.jexlib.common.swing.table.controller.header;

import garnelio.osgi.jexlib.common.annotation.JexAction;
import garnelio.osgi.jexlib.common.annotation.injector.ActionInjector;
import garnelio.osgi.jexlib.common.swing.table.controller.AbstractTableController;
import garnelio.osgi.jexlib.common.swing.table.controller.DefaultTableControllerCategories;
import garnelio.osgi.jexlib.common.util.table.TableHTMLBuilder;
import garnelio.osgi.jexlib.core.action.Executable;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JButton;
import javax.swing.JMenuItem;

public class PreviewTableController extends AbstractTableController {

    private final DecimalFormat decimalFormat = new DecimalFormat();
    private Action act_previewTable;

    private final Executable<String> tablePreviewExecutable;
    private final String pageTitle;

    public PreviewTableController(Executable<String> executable, String title) {
        super(DefaultTableControllerCategories.ItemCategory.PREVIEW_HTML);
        tablePreviewExecutable = executable;
        pageTitle = title;

        initAction();
    }

    private void initAction() {
        ActionMap am = new ActionMap();
        ActionInjector.inject(this, am);
        // The injector registers the action under the annotated method's name, previewHTML.
        act_previewTable = am.get("previewHTML");// NOSONAR action injected by name
    }

    /**
     * Generate an HTML Page of the table in the preview zone
     */
    @JexAction(source = "garnelio/osgi/jexlib/common/properties/Actions", prefix = "TableController.Table")
    private void previewHTML() {
        // The whole table collection is passed, so one HTML string covers every table of this
        // controller.
        TableHTMLBuilder tableHTMLCreator = new TableHTMLBuilder(tableCollection);

        String htmlBuffer = tableHTMLCreator.buildTable();
        // The result is passed on directly; this controller neither shows nor stores it.
        tablePreviewExecutable.execute(htmlBuffer);

    }

    /**
     * <i>previewHTML</i><br />
     */
    @Override
    public List<? extends JMenuItem> createMenuElements() {
        // singletonList returns an immutable one-element list, so callers can't add items to it.
        return Collections.singletonList(new JMenuItem(act_previewTable));
    }

    /**
     * <i>previewHTML</i><br />
     */
    @Override
    public List<? extends AbstractButton> createButtons() {
        // A plain push button, since the action has no selected state.
        JButton toggleButton = new JButton(act_previewTable);
        return Collections.singletonList(toggleButton);
    }

    /**
     * Nothing to restore, because the preview is produced only on demand.
     */
    @Override
    public void applyConfig() {
        // do nothing
    }
}
