/*
 * Filter editor for numeric values: a combo box picks a comparison operator and a text field takes
 * the number. Each edit to either control gives it the computing colour and restarts a one-shot
 * timer. 350 ms after the last edit, internalRefresh parses the text, passes the value to the
 * supplied Executable and recolours both controls. NumberComparatorObject is an immutable snapshot
 * of value and operator that decides whether a number passes. The panel's state can be saved to
 * and restored from PropertyData.
 */
package garnelio.osgi.jexlib.common.swing.component.container;

import com.jidesoft.combobox.ListComboBox;

import garnelio.osgi.jexlib.common.swing.table.header.filter.AbstractFilterColumnHeader;
import garnelio.osgi.jexlib.core.action.Executable;
import garnelio.osgi.jexlib.core.properties.PropertyData;
import garnelio.osgi.jexlib.core.properties.Propertyable;
import garnelio.osgi.jexlib.data.manager.filter.DataObjectFilter;
import garnelio.osgi.jexlib.data.manager.filter.DataObjectFilter.LogicalOperator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

public class NumberComparatorPanel extends JPanel implements Propertyable {

	private final Timer samplerTimer;

	private final ListComboBox operatorComboBox;
	private final JTextField comparatorTF;

	/**
	 * Holds the last successfully parsed number, or null when the field is blank; unparsable text
	 * leaves it unchanged.
	 */
	private Double filterValue;

	private final Executable<Double> comparatorExecutable;

	public NumberComparatorPanel(Executable<Double> comparatorExecutable) {
		super();
		this.comparatorExecutable = comparatorExecutable;

		this.comparatorTF = new JTextField();
		// The leading empty string stands for no operator; getOperator maps it to null.
		this.operatorComboBox = new ListComboBox(new Object[] { "", LogicalOperator.GREATER, LogicalOperator.GREATER_OR_EQUAL, LogicalOperator.EQUAL, LogicalOperator.LESS, LogicalOperator.LESS_OR_EQUAL });

		this.samplerTimer = new Timer(0, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					internalRefresh();
				} catch (Exception calcE) {
					// Any failure inside the refresh is rethrown unchecked on the event dispatch
					// thread.
					throw new RuntimeException("Unable to parse regexp for RegExpFilterEditor", calcE);
				}
			}
		});
		this.samplerTimer.setCoalesce(true);
		// Non-repeating with a 350 ms initial delay, so together with restart in compile it
		// debounces: typing 1, 2, 5 quickly yields one refresh for 125, 350 ms after the last key.
		this.samplerTimer.setInitialDelay(350);
		this.samplerTimer.setRepeats(false);

		this.operatorComboBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				operatorComboBox.setBackground(AbstractFilterColumnHeader.COMPUTING_FILTER_COLOR);
				NumberComparatorPanel.this.compile();
			}
		});

		// All three document events restart the same timer, so inserts, removals and attribute
		// changes are treated alike.
		this.comparatorTF.getDocument().addDocumentListener(new DocumentListener() {

			public void changedUpdate(DocumentEvent e) {
				comparatorTF.setBackground(AbstractFilterColumnHeader.COMPUTING_FILTER_COLOR);
				NumberComparatorPanel.this.compile();
			}

			public void insertUpdate(DocumentEvent e) {
				comparatorTF.setBackground(AbstractFilterColumnHeader.COMPUTING_FILTER_COLOR);
				NumberComparatorPanel.this.compile();
			}

			public void removeUpdate(DocumentEvent e) {
				comparatorTF.setBackground(AbstractFilterColumnHeader.COMPUTING_FILTER_COLOR);
				NumberComparatorPanel.this.compile();
			}
		});

		// No side insets, no gap between columns, the operator column fixed at 45 px and the text
		// column growing to fill the rest.
		this.setLayout(new MigLayout("ins 1 0 1 0, fillx", "[]0px[fill, grow]", "fill, grow"));

		this.add(operatorComboBox, "width 45px!");
		this.add(comparatorTF, "grow");
	}

	private void compile() {
		// restart discards any pending delay, so each change pushes the refresh further out.
		samplerTimer.restart();
	}

	protected void internalRefresh() {
		String regExp = this.comparatorTF.getText();
		// Whitespace-only text counts as blank and clears the filter value.
		if (regExp.trim().length() > 0) {
			try {
				this.filterValue = Double.parseDouble(regExp);
			} catch (NumberFormatException e) {
				// unparsable input keeps the previous value
			}
		} else {
			this.filterValue = null; //no filter wanted
		}
		// The executable gets only the value, not the operator, and is called even when parsing
		// failed; typing 12 and then 12x passes 12.0 both times.
		this.comparatorExecutable.execute(this.filterValue);
		//check for existing/none not active filter
		if (this.filterValue == null || this.operatorComboBox.getSelectedItem() == null) {
			// Backgrounds return to look-and-feel defaults when there is no value or no selected
			// item; otherwise both controls show the existing-filter colour.
			this.comparatorTF.setBackground(UIManager.getColor("TextField.background"));
			this.operatorComboBox.setBackground(UIManager.getColor("ComboBox.background"));
		} else {
			this.comparatorTF.setBackground(AbstractFilterColumnHeader.EXISTING_FILTER_COLOR);
			this.operatorComboBox.setBackground(AbstractFilterColumnHeader.EXISTING_FILTER_COLOR);
		}
	}

	public Double getFilterValue() {
		return this.filterValue;
	}

	public DataObjectFilter.LogicalOperator getOperator() {
		// Maps the empty entry to null; any other selection is cast to the operator enum.
		return "".equals(this.operatorComboBox.getSelectedItem()) ? null : (DataObjectFilter.LogicalOperator) this.operatorComboBox.getSelectedItem();
	}

	public void setText(String text) {
		this.comparatorTF.setText(text);
	}

	public void focusTextField() {
		this.comparatorTF.requestFocusInWindow();
	}

	public NumberComparatorObject getNumberComparatorObject() {
		// Takes a snapshot of the current value and operator for use away from the panel.
		return new NumberComparatorObject(this.getFilterValue(), this.getOperator());
	}

	/**
	 * Immutable pair of value and operator; either may be null, and it is active only when both
	 * are set.
	 */
	public static class NumberComparatorObject {
		private final Double value;
		private final DataObjectFilter.LogicalOperator operator;

		public NumberComparatorObject() {
			this.value = null;
			this.operator = null;
		}

		public NumberComparatorObject(Double value, LogicalOperator operator) {
			this.value = value;
			this.operator = operator;
		}

		public Double getValue() {
			return this.value;
		}

		public DataObjectFilter.LogicalOperator getOperator() {
			return this.operator;
		}

		public boolean isActive() {
			if (this.operator == null || this.value == null) {
				return false;
			}
			return true;
		}

		/**
		 * An inactive comparator lets every value through. EQUAL compares primitive doubles and
		 * excludes a null objectValue. With filter 5.0 and GREATER_OR_EQUAL, 5.0 and 7.5 are
		 * included but 4.9 is not.
		 */
		public static boolean isNumberIncluded(NumberComparatorObject comparatorObject, Double objectValue) {
			boolean included = true;
			if (!comparatorObject.isActive()) {
				return included;
			}
			LogicalOperator operator = comparatorObject.getOperator();
			Double filterValue = comparatorObject.getValue();
			switch (operator) {
				case EQUAL:
					included = objectValue != null && objectValue.doubleValue() == filterValue.doubleValue();
					break;
				case GREATER:
					included = objectValue > filterValue;
					break;
				case GREATER_OR_EQUAL:
					included = objectValue >= filterValue;
					break;
				case LESS:
					included = objectValue < filterValue;
					break;
				case LESS_OR_EQUAL:
					included = objectValue <= filterValue;
					break;
				default:
					break;
			}
			return included;
		}

		@Override
		public int hashCode() {
			// Combines operator and value with the usual 31 multiplier, using 0 for null, which is
			// consistent with equals.
			final int prime = 31;
			int result = 1;
			result = prime * result + ((this.operator == null) ? 0 : this.operator.hashCode());
			result = prime * result + ((this.value == null) ? 0 : this.value.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (this.getClass() != obj.getClass()) {
				return false;
			}
			NumberComparatorObject other = (NumberComparatorObject) obj;
			// Operators are enum constants, so comparing by identity is enough.
			if (this.operator != other.operator) {
				return false;
			}
			if (this.value == null) {
				if (other.value != null) {
					return false;
				}
			} else if (!this.value.equals(other.value)) {
				return false;
			}
			return true;
		}
	}

	@Override
	public PropertyData getPropertyData() {
		// Keys are written only for fields that are set, so a panel with no operator and no value
		// yields empty data.
		PropertyData propertyData = new PropertyData();
		if (this.getOperator() != null) {
			propertyData.setString("operator", this.getOperator().name());
		}
		if (this.getFilterValue() != null) {
			propertyData.setDouble("value", this.getFilterValue());
		}
		return propertyData;
	}

	@Override
	public void setPropertyData(PropertyData propertyData) {
		if (propertyData != null) {
			// Missing keys reset the combo to the empty entry and the text to blank.
			this.operatorComboBox.setSelectedItem(propertyData.isString("operator") ? LogicalOperator.valueOf(propertyData.getString("operator")) : "");
			// Setting the text fires the document listener, so the value is parsed again and the
			// executable is called after the timer delay; a stored 5 comes back as the text 5.0.
			this.comparatorTF.setText(propertyData.isDouble("value") ? String.valueOf(propertyData.getDouble("value")) : "");
		}
	}

}
