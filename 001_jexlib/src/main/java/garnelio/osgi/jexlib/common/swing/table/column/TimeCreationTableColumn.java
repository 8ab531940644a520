/*
 * Shows each row object's creation time as a Date column whose cells display only the time of day.
 * It passes no id or name, so its compute methods supply id "TimeCreationTableColumn" and name
 * "TimeCreation".
 */
package garnelio.osgi.jexlib.common.swing.table.column;

import garnelio.osgi.jexlib.common.swing.table.renderer.AbstractLabelCellRenderer;
import garnelio.osgi.jexlib.data.object.AbstractDataObject;

import java.awt.Component;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JTable;

public class TimeCreationTableColumn<V extends AbstractDataObject> extends AbstractGarnelioTableColumn<Date, V> {
	/** serialVersionUID. */
	private static final long serialVersionUID = 5206708650889343770L;

	/**
	 * Constructor.
	 */
	public TimeCreationTableColumn() {
		super();

		setCellRenderer(new AbstractLabelCellRenderer() {
			/** serialVersionUID. */
			private static final long serialVersionUID = -3139904941161200070L;

			@Override
			public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
				final JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				// Uses the default time style and locale; the Date cast matches what getValue
				// returns.
				label.setText(DateFormat.getTimeInstance().format((Date) value));
				return label;
			}
		});
	}

	@Override
	public Class<Date> getColumnClass() {
		return Date.class;
	}

	@Override
	public Date getValue(final V object) {
		// Date(long) reads the creation time as milliseconds since the epoch.
		return new Date(object.getObjectCreationTime());
	}

	@Override
	public boolean isUpdateNeeded(final Object oldValue, final Object newValue) {
		return true;
	}

	@Override
	public String computeDescription() {
		return "TimeCreation";
	}

	@Override
	public String computeId() {
		return TimeCreationTableColumn.class.getSimpleName();
	}

	@Override
	public String computeName() {
		return "TimeCreation";
	}

	@Override
	public String[] computeGroup() {
		// Runs while group is still null, so getGroup yields EMPTY_GROUP, which becomes the group.
		return getGroup();
	}

}
