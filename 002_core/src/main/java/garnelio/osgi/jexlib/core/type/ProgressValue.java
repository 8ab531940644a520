/*
 * An immutable snapshot of progress holding a minimum, current and maximum value plus an optional
 * message. Equality, hashing and ordering use only current and maximum, so the minimum and the
 * message never affect them. toString shows the message when one is set and "current / maximum"
 * otherwise.
 */
package garnelio.osgi.jexlib.core.type;

public class ProgressValue implements Comparable<ProgressValue> {

	private final int minimum;	
	private final int current;
	private final int maximum;
	private final String msg;
	
	public ProgressValue(final int current, final int maximum) {
		// The minimum defaults to 0. For example, (3, 10) gives minimum 0, current 3 and maximum
		// 10.
		this(0, current, maximum);
	}

	public ProgressValue(final int minimum, final int current, final int maximum) {
		this(minimum, current, maximum, null);
	}
	
	public ProgressValue(final int minimum, final int current, final int maximum, final String msg) {
		super();
		this.minimum = minimum;
		this.current = current;
		this.maximum = maximum;
		this.msg = msg;
	}
	
	public int getMinimum() {
		return this.minimum;
	}

	public int getCurrent() {
		return this.current;
	}
	
	public int getMaximum() {
		return this.maximum;
	}
	
	public String getMessage() {
		return this.msg;
	}
	
	@Override
	public int compareTo(final ProgressValue o) {
		// A null argument sorts below any instance.
		if(o == null) return 1;
		// Orders by current first and falls back to maximum only on a tie. For example, 3/10
		// against 3/20 gives -10.
		final int compA = this.getCurrent() - o.getCurrent();
		return compA == 0 ? this.getMaximum() - o.getMaximum() : compA;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + this.current;
		result = prime * result + this.maximum;
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if(this == obj)
			return true;
		if(obj == null)
			return false;
		if(this.getClass() != obj.getClass())
			return false;
		final ProgressValue other = (ProgressValue) obj;
		if(this.current != other.current)
			return false;
		if(this.maximum != other.maximum)
			return false;
		return true;
	}

	@Override
	public String toString() {
		// With no message, current 3 and maximum 10 print as "3 / 10".
		return this.msg == null ? this.current + " / " + this.maximum : this.msg;
	}
	
}
