/*
 * Orders map entries by the timestamp in each entry's TimedEntry value, so a priority queue built
 * with it hands out the least recently touched entry first.
 */
package platforms.Android.tools;

import java.util.Comparator;
import java.util.Map;

final class AgeComparator
    implements Comparator
{
    private EvictingMap owner;

    AgeComparator(EvictingMap owner)
    {
	this.owner = owner;
    }

	private static int compareEntries(Map.Entry left, Map.Entry right)
	{
		return ((TimedEntry)left.getValue()).compareTimestamp((TimedEntry)right.getValue());
	}

	public int compare(Object left, Object right)
	{
		return compareEntries((Map.Entry)left, (Map.Entry)right);
	}
}
