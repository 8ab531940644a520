package garnelio.osgi.jexlib.common.swing.table;

/**
 * A cell named by its row key and its column id; two positions with the same row key and column
 * id are equal.
 */
public class CellPosition<K> {
	/**
	 * The fields are final, so the hash never changes while a position is a map key.
	 */
	private final K rowKey;
	private final String columnID;

	public CellPosition(final K rowKey, final String columnID) {
		this.rowKey = rowKey;
		this.columnID = columnID;
	}

	public K getRowKey() {
		return rowKey;
	}

	public String getColumnID() {
		return columnID;
	}

	@Override
	public int hashCode() {
		// A null part counts as 0, matching equals, where two nulls are equal.
		return 31 * (rowKey == null ? 0 : rowKey.hashCode()) + (columnID == null ? 0 : columnID.hashCode());
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		// instanceof ignores the key's generic type, so only the key values and column ids decide.
		if (!(obj instanceof CellPosition)) {
			return false;
		}
		final CellPosition<?> other = (CellPosition<?>) obj;
		return (rowKey == null ? other.rowKey == null : rowKey.equals(other.rowKey))
				&& (columnID == null ? other.columnID == null : columnID.equals(other.columnID));
	}
}
