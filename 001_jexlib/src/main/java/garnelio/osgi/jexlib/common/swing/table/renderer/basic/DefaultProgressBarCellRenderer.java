/*
 * Renders a ProgressValue cell as a progress bar. Its painted string comes from the value's
 * message or, when there is none, from the chosen ProgressInfo mode plus an optional percentage.
 * One component is reused for every cell, so getTableCellRendererComponent first resets string
 * painting, value and opacity, then applies the new value. Layout, repaint and most
 * property-change methods are overridden to do nothing. Its look comes from DefaultProgressBarUI,
 * installed by updateUI and reached by setColor.
 */
package garnelio.osgi.jexlib.common.swing.table.renderer.basic;

import garnelio.osgi.jexlib.core.type.ProgressValue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.text.NumberFormat;

import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

@SuppressWarnings("serial")
public class DefaultProgressBarCellRenderer extends JProgressBar implements TableCellRenderer {
	/**
	 * NONE adds no count, CURRENT_ONLY the current value, CURRENT_AND_MAX "current / max", and
	 * REMAINING max minus current only when that is positive.
	 */
	public static enum ProgressInfo {
		NONE,CURRENT_ONLY, CURRENT_AND_MAX, REMAINING
	}

	// afficher la barre meme si la valeur courante est nulle
	private boolean showEmptyValue;
	// Faut il afficher le % (si progressbar large je suggère oui sinon je suggère non !)
	private boolean displayPercentage;
	// les informations a afficher
	private ProgressInfo progressInfo;

	/**
	 * default value : show empty values true, display percentage false,
	 * progress : current only
	 */
	public DefaultProgressBarCellRenderer() {
		super();

		setStringPainted(true);
		setBorderPainted(false);
		setBorder(null);
		setMinimum(0);

		showEmptyValue = true;
		displayPercentage = false;
		progressInfo = ProgressInfo.CURRENT_ONLY;
	}

	public boolean isShowEmptyValue() {
		return showEmptyValue;
	}

	public void setShowEmptyValue(final boolean showEmptyValue) {
		this.showEmptyValue = showEmptyValue;
	}

	public boolean isDisplayPercentage() {
		return displayPercentage;
	}

	public void setDisplayPercentage(final boolean displayPercentage) {
		this.displayPercentage = displayPercentage;
	}

	public ProgressInfo getProgressInfo() {
		return progressInfo;
	}

	public void setProgressInfo(final ProgressInfo progressInfo) {
		this.progressInfo = progressInfo;
	}

	@Override
	public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
		// Reset first because the same component stamps every cell; otherwise the previous cell's
		// text and fill would leak into an empty or skipped cell.
		setStringPainted(false);
		getModel().setValue(0);
		setOpaque(false);

		if (value instanceof ProgressValue) {
			final ProgressValue progressBarValue = (ProgressValue) value;
			// With showEmptyValue off, a current value of zero or less returns after the reset: an
			// empty bar with string painting off.
			if (!showEmptyValue && progressBarValue.getCurrent() <= 0) {
				return this;
			}
			setStringPainted(true);
			setMaximum(progressBarValue.getMaximum());
			getModel().setValue(progressBarValue.getCurrent());
			// Opaque only while not full, so a cell where current equals max does not paint its
			// background.
			setOpaque(getModel().getValue() != progressBarValue.getMaximum());

			StringBuilder sb = new StringBuilder();
			// A message replaces both the ProgressInfo text and the percentage.
			if (progressBarValue.getMessage() != null) {
				sb.append(progressBarValue.getMessage()); // $NON-NLS-1$
			} else {
				switch (progressInfo) {
				case CURRENT_ONLY:
									sb.append(String.valueOf(progressBarValue.getCurrent()));
									break;
				case CURRENT_AND_MAX:
									sb.append(String.valueOf(progressBarValue.getCurrent() + " / " + progressBarValue.getMaximum())); //$NON-NLS-1$
									break;
				case REMAINING:
									// Example: max 10 and current 10 append nothing, leaving an
									// empty string unless a percentage follows.
									if (progressBarValue.getMaximum() - progressBarValue.getCurrent() > 0) {
										sb.append(String.valueOf(progressBarValue.getMaximum() - progressBarValue.getCurrent())); // $NON-NLS-1$
									}
									break;
				default:
									break;
				}
			
				
				
				// Example: CURRENT_AND_MAX with current 3 and max 4 gives "3 / 4 (75%)" in an
				// English locale; with NONE the parentheses are dropped, giving "75%". A max of
				// zero or less counts as 100%.
				if (displayPercentage) {
					if (progressInfo != ProgressInfo.NONE) {
						sb.append(" (");
					}
					double percent;
					if (progressBarValue.getMaximum() > 0) {
						percent = (double) progressBarValue.getCurrent() / (double) progressBarValue.getMaximum();
					} else {
						percent = 1d;
					}
					sb.append(NumberFormat.getPercentInstance().format(percent));
					if (progressInfo != ProgressInfo.NONE) {
						sb.append(")");
					}
				}
			}
			
			setString(sb.toString()); 
		}

		else {
			// String painting is still off from the reset, so DefaultProgressBarUI.paintString
			// does not draw this, though toString returns it.
			setString("???"); 
		}
		return this;
	}

	// **************************************************************
	// Overridden methods for performance reasons
	// **************************************************************

	@Override
	public void invalidate() {
	}

	@Override
	public void validate() {
	}

	@Override
	public void revalidate() {
	}

	@Override
	public void repaint(final long tm, final int x, final int y, final int width, final int height) {
	}

	@Override
	public void repaint(final Rectangle r) {
	}

	@Override
	public void repaint() {
	}

	/**
	 * Only text, labelFor and displayedMnemonic are forwarded, plus font or foreground when the
	 * value changed and an HTML view is set; names are compared by reference, relying on interned
	 * literals.
	 */
	@Override
	protected void firePropertyChange(final String propertyName, final Object oldValue, final Object newValue) {
		// Strings get interned...
		if (propertyName == "text" || propertyName == "labelFor" || propertyName == "displayedMnemonic" || ((propertyName == "font" || propertyName == "foreground") && oldValue != newValue && getClientProperty(javax.swing.plaf.basic.BasicHTML.propertyKey) != null))
		{

			super.firePropertyChange(propertyName, oldValue, newValue);
		}
	}

	/**
	 * Boolean property changes are dropped entirely.
	 */
	@Override
	public void firePropertyChange(final String propertyName, final boolean oldValue, final boolean newValue) {
	}

	// **************************************************************

	public void setUI(final DefaultProgressBarUI ui) {
		super.setUI(ui);
	}

	@Override
	public void updateUI() {

		// We rely on the true "UI-ness" as opposed to runtime property differences.
		if (UIManager.get(getUIClassID()) != null) {
			// Whatever UIManager maps to "DefaultProgressBarUI" must be a DefaultProgressBarUI, or
			// this cast throws; with no mapping, a new instance is used.
			setUI((DefaultProgressBarUI) UIManager.getUI(this));
		} else {
			setUI(new DefaultProgressBarUI());
		}
	}

	public void setColor(final Color color) {
		// Changes the gradient colors of the installed UI, which getUI casts to
		// DefaultProgressBarUI.
		getUI().setColor(color);
	}

	@Override
	public DefaultProgressBarUI getUI() {
		return (DefaultProgressBarUI) ui;
	}

	/**
	 * @see JComponent#getUIClassID
	 * @see UIDefaults#getUI
	 */
	@Override
	public String getUIClassID() {
		return uiClassID;
	}

	private static final String uiClassID = "DefaultProgressBarUI"; // $NON-NLS-1$

	// **************************************************************
	@Override
	public String toString() {
		// Returns the bar string built for the last rendered cell.
		return getString();
	}

}
