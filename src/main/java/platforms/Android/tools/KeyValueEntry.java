/*
 * Simple Map.Entry holding a key and a value, used for the copies that EvictingMap.entrySet
 * returns.
 */
package platforms.Android.tools;

import java.util.Map;

final class KeyValueEntry
implements Map.Entry
{
	private Object key;
	private Object value;

	public KeyValueEntry(Object key, Object value)
	{
		this.key = key;
		this.value = value;
	}

	public final boolean equals(Object other)
	{
		boolean retval;
		if (other instanceof Map.Entry) {
			Map.Entry entry = (Map.Entry)other;
			// Keys, and values likewise, match when both are null or when equals holds, called on
			// whichever side is non-null.
			boolean keyMatches = this.key == null && entry.getKey() == null ? true
			    : this.key != null ? this.key.equals(entry.getKey()) : entry.getKey().equals(this.key);
			boolean valueMatches = this.value == null && entry.getValue() == null ? true
			    : this.value != null ? this.value.equals(entry.getValue()) : entry.getValue().equals(this.value);
			retval = keyMatches && valueMatches;
		}
		else {
			retval = false;
		}
		return retval;
	}

	public final Object getKey()
	{
		return this.key;
	}

	public final Object getValue() {
		return this.value;
	}

	public final int hashCode()
	{
		// Hashes the key only, so equal entries hash alike; entries that share a key but not a
		// value collide yet stay unequal.
		return this.key != null ? this.key.hashCode() : 0;
	}

	public final Object setValue(Object newValue)
	{
		Object oldValue = this.value;
		this.value = newValue;
		return oldValue;
	}
}
