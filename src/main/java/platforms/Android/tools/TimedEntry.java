/*
 * Wraps a map value with the time, in milliseconds, at which it was created or last touched;
 * compareTimestamp orders older entries first, and the hash follows the wrapped value.
 */
package platforms.Android.tools;

final class TimedEntry
implements Comparable
{
	public Object value;
	private long timestamp;

	public TimedEntry(Object v)
	{
		this.value = v;
		touch();
	}

	public final int compareTimestamp(TimedEntry entry)
	{
		return (int)(this.timestamp - entry.timestamp);
	}

	public final void touch() {
		this.timestamp = System.currentTimeMillis();
	}

	public final int compareTo(Object entry) {
		return compareTimestamp((TimedEntry)entry);
	}

	public final int hashCode() {
		return this.value.hashCode();
	}
}
