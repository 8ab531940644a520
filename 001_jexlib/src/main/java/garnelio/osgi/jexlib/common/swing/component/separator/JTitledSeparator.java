/*
 * A separator that carries a title and a title position, drawn by BasicTitledSeparatorUI, which is
 * registered with UIManager under a custom UI class ID. updateUI registers that mapping, then
 * resolves the delegate while the look-and-feel class loader entry is absent. The title setters
 * fire "title" and "titlePosition" property changes and repaint, so a delegate or other listener
 * can react to them.
 */
package garnelio.osgi.jexlib.common.swing.component.separator;

import garnelio.osgi.jexlib.common.swing.plaf.basic.BasicTitledSeparatorUI;

import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.plaf.SeparatorUI;

public class JTitledSeparator extends JSeparator {
	/**
	 * Reports the separator role to assistive technologies.
	 */
	protected class AccessibleTitledSeparator extends JSeparator.AccessibleJSeparator {
		final JSeparator separator = JTitledSeparator.this;

		AccessibleTitledSeparator() {
			super();
		}

		@Override
		public AccessibleRole getAccessibleRole() {
			return AccessibleRole.SEPARATOR;
		}
	}

	private String label;
	private int position;

	public JTitledSeparator() {
		super();

		// SwingConstants.LEFT is the default title position for every constructor that takes no
		// title position.
		this.position = SwingConstants.LEFT;
	}

	public JTitledSeparator(final int orientation) {
		super(orientation);

		this.position = SwingConstants.LEFT;
	}

	public JTitledSeparator(final String title) {
		this();
		this.label = title;
	}

	public JTitledSeparator(final String title, final int orientation) {
		this(orientation);
		this.label = title;
	}

	@Override
	public void updateUI() {
		this.initialize();

		// The look and feel class loader is removed while the UI delegate is resolved, then restored
		final Object currentClassLoader = UIManager.getLookAndFeelDefaults().get("ClassLoader");
		// UIDefaults falls back to the component's own class loader when this entry is missing, so
		// the delegate class is loaded by the loader that loaded this separator.
		UIManager.getLookAndFeelDefaults().remove("ClassLoader");

		this.setUI((SeparatorUI) UIManager.getUI(this));

		UIManager.getLookAndFeelDefaults().put("ClassLoader", currentClassLoader);
	}

	@Override
	public SeparatorUI getUI() {
		return super.getUI();
	}

	@Override
	public void setUI(final SeparatorUI ui) {
		super.setUI(ui);
	}

	/**
	 * The superclass constructor calls updateUI before this initializer runs, so the flag is reset
	 * to false afterwards and the mapping is registered again on the next updateUI; the repeated
	 * put stores the same value.
	 */
	private boolean initialized = false;

	private void initialize() {
		if(!this.initialized) {
			UIManager.getDefaults().put("BasicTitledSeparatorUI", BasicTitledSeparatorUI.class.getName());

			this.initialized = true;
		}
	}

	@Override
	public String getUIClassID() {
		// Must match the key put into UIManager by initialize, or UIManager.getUI finds no
		// delegate for this component.
		return "BasicTitledSeparatorUI";
	}

	public void setTitle(final String title) {
		final String oldTitle = this.label;
		this.label = title;
		this.firePropertyChange("title", oldTitle, title);
		// The layout is revalidated because the title text can change the separator's preferred
		// size; a position change below only repaints.
		this.revalidate();
		this.repaint();
	}

	public String getTitle() {
		return this.label;
	}

	public void setTitlePosition(final int position) {
		final int oldPosition = this.position;
		this.position = position;
		this.firePropertyChange("titlePosition", oldPosition, position);
		this.repaint();
	}

	public int getTitlePosition() {
		return this.position;
	}

	@Override
	public AccessibleContext getAccessibleContext() {
		// Created on first request and cached in the inherited field, so every later call returns
		// the same object.
		if(this.accessibleContext == null) {
			this.accessibleContext = new AccessibleTitledSeparator();
		}
		return this.accessibleContext;
	}
}
