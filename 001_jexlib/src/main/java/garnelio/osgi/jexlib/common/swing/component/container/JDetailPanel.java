/*
 * Collapsible panel with a clickable header row at the top and a content panel below it, which
 * shows only while the panel is expanded. The header holds an optional caller-supplied container
 * and an icon label. A click on either calls togglePane, which switches between expandPane and
 * reducePane. Those two rebuild the outer layout and keep the expanded flag in step with the icon
 * shown. Every public add and remove overload goes to the inner panel, so callers fill the content
 * area as if it were this panel, while the header layout is built through the superclass methods.
 */
package garnelio.osgi.jexlib.common.swing.component.container;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.LayoutManager;
import java.awt.MenuComponent;
import java.awt.PopupMenu;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import javax.swing.UIManager;

public class JDetailPanel extends JPanel {

	//=====================================================================
	//Component
	//=====================================================================
	private final JPanel innerPanel;
	private final JPanel clickToExpand;
	private final JSeparator separator;

	private final JLabel expandTrigger;
	private Icon expandIcon;
	private Icon reduceIcon;

	//=====================================================================
	//Data
	//=====================================================================
	private boolean expanded;

	public JDetailPanel(LayoutManager layout, boolean isDoubleBuffered) {

		// The outer panel always uses BorderLayout, with the header in NORTH and the content in
		// CENTER; the layout argument applies only to the inner content panel.
		super(new BorderLayout(), true);
		this.innerPanel = new JPanel(layout, isDoubleBuffered);

		// The defaults are the look and feel's tree folder icons; setReduceIcon and setExpandIcon
		// replace them by UIManager key.
		this.reduceIcon = UIManager.getIcon("Tree.closedIcon");
		this.expandIcon = UIManager.getIcon("Tree.openIcon");

		this.clickToExpand = new JPanel(new BorderLayout());
		this.clickToExpand.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

		this.expandTrigger = new JLabel();
		this.expandTrigger.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		this.expandTrigger.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 2));

		this.separator = new JSeparator(JSeparator.HORIZONTAL);

		// One listener is shared by the header panel and the label, so a click on either toggles.
		MouseListener mouseToggle = new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				JDetailPanel.this.togglePane();
			}
		};

		this.clickToExpand.addMouseListener(mouseToggle);
		this.expandTrigger.addMouseListener(mouseToggle);

		// expanded starts false, so isReduced is true here and this call performs the first
		// layout, leaving the panel open.
		this.expandPane();
	}

	public JDetailPanel() {
		this(true);
	}

	public JDetailPanel(boolean isDoubleBuffered) {
		this(new BorderLayout(), isDoubleBuffered);
	}

	public JDetailPanel(LayoutManager layout) {
		this(layout, true);
	}

	/**
	 * Replaces the header contents: the container fills the header centre, because BorderLayout
	 * places it there with no constraint, and the toggle label goes at the line start.
	 */
	public void setExpandContainer(Container container) {
		this.clickToExpand.removeAll();
		this.clickToExpand.add(container);
		this.clickToExpand.add(this.expandTrigger, BorderLayout.BEFORE_LINE_BEGINS);
		// Once added, the container's parent is the header panel, so it copies the header's
		// current background; a later setExpandPanelBackground does not reach it.
		container.setBackground(container.getParent().getBackground());
	}

	public void setExpandPanelBackground(Color color) {
		this.clickToExpand.setBackground(color);
	}

	public void setExpandPanelTooltip(String text) {
		this.clickToExpand.setToolTipText(text);
		this.expandTrigger.setToolTipText(text);

	}

	/**
	 * The new icon appears only when expandPane or reducePane next sets the label icon; the icon
	 * shown now is left as is.
	 */
	public void setReduceIcon(String key) {
		this.reduceIcon = UIManager.getIcon(key);
	}

	public void setExpandIcon(String key) {
		this.expandIcon = UIManager.getIcon(key);
	}

	public void togglePane() {
		// Passing isReduced means a closed panel opens and an open panel closes.
		this.setExpandedPane(this.isReduced());
	}

	public void setExpandedPane(boolean isExpanded) {
		if (isExpanded) {
			this.expandPane();
		} else {
			this.reducePane();
		}
	}

	public void expandPane() {
		// The layout is rebuilt only on a real state change; repeated calls just reset the icon
		// and the flag.
		if (this.isReduced()) {
			// super.removeAll is needed here, because the overridden removeAll below only clears
			// the inner panel.
			super.removeAll();
			// The separator sits at the bottom of the header and divides it from the content.
			this.clickToExpand.add(separator, BorderLayout.PAGE_END);
			super.add(this.clickToExpand, BorderLayout.NORTH);
			super.add(innerPanel, BorderLayout.CENTER);
			revalidate();
			repaint();
		}
		this.expandTrigger.setIcon(this.expandIcon);
		this.expanded = true;
	}

	public void reducePane() {
		if (this.isExpanded()) {
			super.removeAll();
			// The separator lives in the header, so it is removed there; the inner panel is simply
			// not added back and keeps its children.
			this.clickToExpand.remove(separator);
			super.add(this.clickToExpand, BorderLayout.NORTH);
			revalidate();
			repaint();
		}
		this.expandTrigger.setIcon(this.reduceIcon);
		this.expanded = false;
	}

	public boolean isExpanded() {
		return this.expanded;
	}

	public boolean isReduced() {
		return !this.expanded;
	}

	//=====================================================================
	//Panel IMPL
	//=====================================================================
	@Override
	public Component add(Component comp, int index) {
		// Every add and remove overload below forwards to the inner panel, so callers' children
		// land in the content area that reducePane hides.
		return this.innerPanel.add(comp, index);
	}

	@Override
	public void add(Component comp, Object constraints, int index) {
		this.innerPanel.add(comp, constraints, index);
	}

	@Override
	public void add(Component comp, Object constraints) {
		this.innerPanel.add(comp, constraints);
	}

	@Override
	public Component add(Component comp) {
		return this.innerPanel.add(comp);
	}

	@Override
	public void add(PopupMenu popup) {
		this.innerPanel.add(popup);
	}

	@Override
	public Component add(String name, Component comp) {
		return this.innerPanel.add(name, comp);
	}

	@Override
	public void remove(Component comp) {
		this.innerPanel.remove(comp);
	}

	@Override
	public void remove(int index) {
		this.innerPanel.remove(index);
	}

	@Override
	public void remove(MenuComponent popup) {
		this.innerPanel.remove(popup);
	}

	@Override
	public void removeAll() {
		this.innerPanel.removeAll();
	}

	
}
