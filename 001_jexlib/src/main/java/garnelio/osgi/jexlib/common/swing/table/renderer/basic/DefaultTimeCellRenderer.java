package garnelio.osgi.jexlib.common.swing.table.renderer.basic;

import garnelio.osgi.jexlib.common.swing.table.renderer.AbstractLabelCellRenderer;

import java.awt.Component;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * la classe utilisé pour faire le rendu des dates
 * 
 */
public class DefaultTimeCellRenderer extends AbstractLabelCellRenderer {

	private static final long serialVersionUID = 1L;

	public static final String DATE_FORMAT_STRING = "yyyyMMdd";
	public static final String TIME_FORMAT_STRING = "HH:mm:ss";
	public static final String MS_FORMAT_STRING = ".SSS";

	private Format timeFormat;

	// date local pour ne pas re-instancier les dates a chaque render
	private final Date localDate;

	/** par defaut on aligne la date en début de ligne (LEADING) **/
	public DefaultTimeCellRenderer() {
		this(SwingConstants.LEADING);
	}

	/**
	 * @param horizontalAligment
	 *            l'espèce d'alignement qu'il faut avoir
	 */
	public DefaultTimeCellRenderer(final int horizontalAligment) {
		setHorizontalAlignment(horizontalAligment);
		// Shows only the time of day by default; setFormat can add DATE_FORMAT_STRING or
		// MS_FORMAT_STRING.
		setFormat(TIME_FORMAT_STRING);
		localDate = new Date();
	}

	/**
	 * @param format
	 *            le format de date pour l'affichage
	 */
	public void setFormat(final String format) {
		// Throws IllegalArgumentException on an invalid pattern, and leaves the previous format in
		// place.
		timeFormat = new SimpleDateFormat(format);
	}

	/**
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	@Override
	public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
		Component renderer;
		if (value instanceof Date) {
			renderer = super.getTableCellRendererComponent(table, timeFormat.format(value), isSelected, hasFocus, row, column);
		} else if (value instanceof Long) {
			// A Long is taken as milliseconds since the epoch.
			localDate.setTime(((Long) value).longValue());
			renderer = super.getTableCellRendererComponent(table, timeFormat.format(localDate), isSelected, hasFocus, row, column);
		} else {
			// Anything else, null included, goes through unformatted to the parent renderer.
			renderer = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
		return renderer;
	}

}
