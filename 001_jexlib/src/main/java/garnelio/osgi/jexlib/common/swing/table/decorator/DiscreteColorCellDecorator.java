package garnelio.osgi.jexlib.common.swing.table.decorator;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;

/**
 * Discret color cell decorator. <br>
 * Computes a new foreground and background color depending on the base rendered component foreground and background colors,
 * attenuating the decorator's background coloration by a constant factor.
 */
public class DiscreteColorCellDecorator implements GarnelioTableCellDecorator {

	private static final float ATTENUATION_FACTOR = 0.3f;

	private final Color backgroundColor;
	private final Color foregroundColor;

	/**
	 * Creates a discrete color cell decorator with the specified colors.
	 * 
	 * @param foregroundColor
	 *            the foreground coloration color
	 * @param backgroundColor
	 *            the background coloration color
	 */
	public DiscreteColorCellDecorator(Color foregroundColor, Color backgroundColor) {
		super();
		this.backgroundColor = backgroundColor;
		this.foregroundColor = foregroundColor;
	}

	/**
	 * 
	 * @param component
	 *            the component to decorate
	 * @param table
	 *            the base table
	 * @param value
	 *            the rendered value
	 * @param isSelected
	 *            if the cell is selected
	 * @param row
	 *            the cell row
	 * @param column
	 *            the cell column
	 * @return the component to render
	 */
	@Override
	public Component decorate(final Component component, final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
		final Color oldBackground = component.getBackground();
		//for background, we check the minimum between the base component and this decorator colors.
		int newBRed = Math.min(oldBackground.getRed(), backgroundColor.getRed());
		int newBGreen = Math.min(oldBackground.getGreen(), backgroundColor.getGreen());
		int newBBlue = Math.min(oldBackground.getBlue(), backgroundColor.getBlue());

		//and then we attenuate the min delta between this minimum and the baseColor
		newBRed = backgroundColor.getRed() + (int) ((newBRed - backgroundColor.getRed()) * ATTENUATION_FACTOR);
		newBGreen = backgroundColor.getGreen() + (int) ((newBGreen - backgroundColor.getGreen()) * ATTENUATION_FACTOR);
		newBBlue = backgroundColor.getBlue() + (int) ((newBBlue - backgroundColor.getBlue()) * ATTENUATION_FACTOR);
		final Color newBackground = new Color(newBRed, newBGreen, newBBlue);
		component.setBackground(newBackground);

		//for foreground, we explicitely take the minimum between the 2 components, so there is no absolute factor change.
		final Color oldForeground = component.getForeground();

		// The foreground takes the darker of the two channels with no attenuation.
		final int newFRed = Math.min(oldForeground.getRed(), foregroundColor.getRed());
		final int newFGreen = Math.min(oldForeground.getGreen(), foregroundColor.getGreen());
		final int newFBlue = Math.min(oldForeground.getBlue(), foregroundColor.getBlue());

		final Color newForeground = new Color(newFRed, newFGreen, newFBlue);
		component.setForeground(newForeground);

		return component;
	}

	/**
	 * Typically returns {@link DecoratorType#OVERLAY}
	 */
	@Override
	public DecoratorType getDecoratorType() {
		// The overlay type places it in its own group, so it runs on colors set by decorators of
		// earlier types.
		return DecoratorType.OVERLAY;
	}

	/**
	 * the discrete decorator is only for value rendering
	 */
	@Override
	public boolean useForEditing() {
		return false;
	}

}
