package garnelio.osgi.jexlib.core.type;

import java.util.Objects;

/**
 * A key with a value; equality and hashing use the key only, so an entry can be found again
 * by its key whatever its value.
 */
public class KeyValue<K, V> {

	private final K key;
	private final V value;

	public KeyValue(final K key, final V value) {
		this.key = key;
		this.value = value;
	}

	public K getKey() {
		return this.key;
	}

	public V getValue() {
		return this.value;
	}

	@Override
	public int hashCode() {
		// Hashing the key only keeps hashCode consistent with equals; a null key hashes to 0.
		return Objects.hashCode(this.key);
	}

	@Override
	public boolean equals(final Object obj) {
		// With instanceof, a subclass with the same key compares equal; null is never equal.
		return obj instanceof KeyValue<?, ?> && Objects.equals(this.key, ((KeyValue<?, ?>) obj).key);
	}

	@Override
	public String toString() {
		return this.key + "=" + this.value;
	}
}
