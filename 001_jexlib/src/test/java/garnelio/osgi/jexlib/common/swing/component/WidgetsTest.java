/*
 * Builds widgets of the component package on the event dispatch thread and checks how each lays
 * out, paints or reacts to a click, through assertions on labels, icons and pixels. The first test
 * fills shared lists and one-element arrays inside one invokeAndWait block. It then sleeps half a
 * second so work the widgets posted later on the EDT can run. A second invokeAndWait block checks
 * those delayed results. The labels helper flattens the text of every JLabel under a panel into
 * one string, which most label checks compare against.
 */
package garnelio.osgi.jexlib.common.swing.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import garnelio.osgi.jexlib.common.swing.component.container.JDetailPanel;
import garnelio.osgi.jexlib.common.swing.component.container.NumberComparatorPanel;
import garnelio.osgi.jexlib.common.swing.component.panel.JPanelBottomButtonForm;
import garnelio.osgi.jexlib.common.swing.component.panel.JPanelButtonForm.ButtonType;
import garnelio.osgi.jexlib.common.swing.component.panel.JPanelHeader;
import garnelio.osgi.jexlib.common.swing.component.panel.TableSelectionInformationPanel;
import garnelio.osgi.jexlib.common.swing.component.popup.RegexpPopupMenu;
import garnelio.osgi.jexlib.common.swing.component.popup.TransparentPopupMenu;
import garnelio.osgi.jexlib.common.swing.component.separator.JTitledSeparator;
import garnelio.osgi.jexlib.common.swing.component.slider.JColoredSlider;
import garnelio.osgi.jexlib.common.swing.component.splitpane.JCustomSplitPane;
import garnelio.osgi.jexlib.common.swing.component.wizard.JStatusBar;
import garnelio.osgi.jexlib.common.swing.plaf.basic.BasicTitledSeparatorUI;
import garnelio.osgi.jexlib.common.util.bugtracking.IssueDM;
import garnelio.osgi.jexlib.common.util.bugtracking.IssueDO;
import garnelio.osgi.jexlib.common.utilities.swing.WindowUtilities;
import garnelio.osgi.jexlib.core.properties.PropertyData;
import garnelio.osgi.jexlib.data.manager.filter.DataObjectFilter.LogicalOperator;
import garnelio.osgi.jexlib.data.manager.filter.simple.MultiRegexDataObjectFilter.RegexpMatchType;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.Test;

public class WidgetsTest {

	/**
	 * Joins label texts in the order getAllFromClass returns them, each followed by '|', so labels
	 * "a" and "b" give "a|b|"; a label with null text is appended as "null", as the JPanelHeader
	 * check below relies on.
	 */
	private static String labels(JPanel panel) {
		final StringBuilder text = new StringBuilder();
		for (JLabel label : WindowUtilities.getAllFromClass(panel, JLabel.class)) {
			text.append(label.getText()).append('|');
		}
		return text.toString();
	}

	@Test
	public void widgetsBuildAndReact() throws Exception {
		// Results set in the first EDT block are read by the second one, so they live in final
		// lists and one-element arrays that the lambdas may fill.
		final List<Double> compared = new ArrayList<Double>();
		final NumberComparatorPanel[] comparator = new NumberComparatorPanel[1];
		final TableSelectionInformationPanel[] information = new TableSelectionInformationPanel[1];
		final IssueDM<String> issues = new IssueDM<String>();
		SwingUtilities.invokeAndWait(() -> {
			final JTitledSeparator separator = new JTitledSeparator("A long section title");
			assertTrue(separator.getUI() instanceof BasicTitledSeparatorUI);
			// The title must make the separator's preferred width larger than that of a plain
			// JSeparator.
			assertTrue(separator.getPreferredSize().width > new JSeparator().getPreferredSize().width);

			final JDetailPanel detail = new JDetailPanel();
			final JLabel content = new JLabel("content");
			final JLabel header = new JLabel("Details");
			detail.add(content);
			detail.setExpandContainer(header);
			// The trigger label is taken as the second child of the container that holds the
			// header after setExpandContainer.
			final JLabel trigger = (JLabel) header.getParent().getComponent(1);
			assertTrue(detail.isExpanded());
			assertSame(UIManager.getIcon("Tree.openIcon"), trigger.getIcon());
			detail.togglePane();
			assertFalse(detail.isExpanded());
			// Once collapsed, the content label must no longer be anywhere in the panel's
			// component tree.
			assertFalse(WindowUtilities.getAllFromClass(detail, JLabel.class).contains(content));
			assertSame(UIManager.getIcon("Tree.closedIcon"), trigger.getIcon());

			final JColoredSlider slider = new JColoredSlider(0, 100, 50);
			slider.setMinColor(Color.GREEN);
			slider.setMaxColor(Color.RED);
			slider.setSize(200, 24);
			final BufferedImage image = new BufferedImage(200, 24, BufferedImage.TYPE_INT_RGB);
			slider.paint(image.getGraphics());
			// On the 200 px wide slider, x=195 lies at the max end and must be the max colour red,
			// while x=40, left of the thumb for value 50, must still be the min colour green.
			assertEquals(Color.RED.getRGB(), image.getRGB(195, 2));
			assertEquals(Color.GREEN.getRGB(), image.getRGB(40, 2));

			final JCustomSplitPane split = new JCustomSplitPane();
			split.add(new JPanel());
			split.add(new JPanel());
			split.setSize(300, 100);
			split.setDividerLocation(80);
			split.doLayout();
			// Layout runs again after a paint, so the check below fails if painting moves the
			// divider; the location set at 80 must survive both layouts.
			split.paint(new BufferedImage(300, 100, BufferedImage.TYPE_INT_RGB).getGraphics());
			split.doLayout();
			assertEquals(80, split.getDividerLocation(0));

			final JStatusBar status = new JStatusBar();
			// Although a constraint string is passed here, the bar must still hold exactly the two
			// labels, in adding order.
			status.add(new JLabel("ready"), "ignored");
			status.add(new JLabel("42 rows"));
			assertEquals(2, status.getComponentCount());
			assertEquals("ready|42 rows|", labels(status));
			// Comparing all components with only the labels shows the bar adds no children of its
			// own, such as separators.
			assertEquals(WindowUtilities.getAllFromClass(status, JLabel.class), WindowUtilities.getAllComponents(status));

			final JPanelBottomButtonForm form = new JPanelBottomButtonForm(ButtonType.OK, ButtonType.CANCEL);
			final Action ok = new AbstractAction("OK") {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
				}
			};
			form.setAction(ButtonType.OK, ok);
			// SAVE is not among the buttons the form was built with, so its action must stay unset
			// and the button panel must keep only the OK and CANCEL buttons.
			form.setAction(ButtonType.SAVE, ok);
			assertSame(ok, form.getAction(ButtonType.OK));
			assertNull(form.getAction(ButtonType.SAVE));
			assertEquals(2, form.getButtonPanel().getComponentCount());
			// The header's second label has null text here because the third constructor argument
			// is null.
			assertEquals("Orders|null|Open orders of the day|", labels(new JPanelHeader("Orders", "Open orders of the day", null)));

			final List<String> options = new ArrayList<String>();
			// The callback runs once per toggled option, so the two clicks below must add two
			// entries.
			final RegexpPopupMenu regexp = new RegexpPopupMenu(() -> options.add("changed"));
			for (JMenuItem item : WindowUtilities.getAllFromClass(regexp, JMenuItem.class)) {
				if ("Match exactly".equals(item.getText()) || "Case sensitive".equals(item.getText())) {
					item.doClick();
				}
			}
			assertEquals(RegexpMatchType.MATCH_EXACTLY, regexp.getMatchType());
			assertTrue(regexp.isCaseSensitive());
			assertEquals(2, options.size());
			assertFalse(new TransparentPopupMenu().isOpaque());

			// One issue in the manager gives 1 visible and 1 total row before any selection.
			issues.addDataObject(new IssueDO<String>("1", "s", null, null, null, null));
			information[0] = new TableSelectionInformationPanel(issues, issues);
			assertEquals("Selected 0|Visible 1|Total 1|", labels(information[0]));
			// The new selected count is checked only after the wait, since the panel's label is
			// not expected to change at once.
			information[0].setSelectedRowCount(1);

			comparator[0] = new NumberComparatorPanel(value -> compared.add(value));
			final PropertyData filter = new PropertyData();
			filter.setString("operator", LogicalOperator.GREATER.name());
			filter.setDouble("value", 3.0);
			// GREATER with 3.0 must report 3.0 to the listener and yield a rule that includes 4.0
			// but not 3.0; both are checked after the wait.
			comparator[0].setPropertyData(filter);
		});
		// Gives updates the widgets posted later on the EDT time to run before the second block
		// reads their results.
		Thread.sleep(500);
		SwingUtilities.invokeAndWait(() -> {
			assertEquals("Selected 1|Visible 1|Total 1|", labels(information[0]));
			assertEquals("[3.0]", compared.toString());
			final NumberComparatorPanel.NumberComparatorObject rule = comparator[0].getNumberComparatorObject();
			assertTrue(NumberComparatorPanel.NumberComparatorObject.isNumberIncluded(rule, 4.0));
			assertFalse(NumberComparatorPanel.NumberComparatorObject.isNumberIncluded(rule, 3.0));
		});
	}

	@Test
	public void splitPaneKeepsItsLayoutWithoutAPresetDivider() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			final JCustomSplitPane split = new JCustomSplitPane();
			split.add(new JPanel());
			split.add(new JPanel());
			split.setSize(300, 100);
			split.doLayout();
			split.paint(new BufferedImage(300, 100, BufferedImage.TYPE_INT_RGB).getGraphics());
			split.doLayout();
			// With no divider location set, the divider must still sit past x=100 of the 300 px
			// width after a layout, a paint and another layout.
			assertTrue(split.getDividerLocation(0) > 100);
		});
	}
}
