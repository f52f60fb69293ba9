/*
 * Map whose values are stored wrapped in TimedEntry records, so each put and get stamps the value
 * with the current time, while an EvictionPolicy is told of every add and removal. After a put, if
 * the policy asks for eviction, the least recently touched evictable entries are removed through
 * onRemove until the policy is satisfied or none remain. Lookups and views unwrap each TimedEntry
 * back to the caller's value.
 */
package platforms.Android.tools;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

public class EvictingMap
implements Map
{
	private static boolean assertionsDisabled = !EvictingMap.class.desiredAssertionStatus();
	private Comparator ageComparator = new AgeComparator(this);
	private HashMap entries = new HashMap();
	private EvictionPolicy policy;

	public EvictingMap(EvictionPolicy policy)
	{
		if (!assertionsDisabled && policy == null) {
			throw new AssertionError();
		}
		this.policy = policy;
	}

	public final void evict()
	{
		// An empty map has nothing to queue, so it returns before asking the policy.
		if (this.entries.size() == 0) {
			return;
		}
		if (!this.policy.shouldEvict()) {
			return;
		}
		// Evictable entries are queued oldest first; with CountingEvictionPolicy holding 50, one
		// poll removes the oldest, onRemove drops the count to 49, and the loop ends.
		PriorityQueue ageQueue = new PriorityQueue(this.entries.size(), this.ageComparator);
		for (Iterator iterator = this.entries.entrySet().iterator(); iterator.hasNext(); ) {
		        Map.Entry entry = (Map.Entry)iterator.next();
			if (!this.policy.isEvictable(entry.getKey())) {
				continue;
			}
			ageQueue.add(entry);
		}
		 // The empty-queue check ends the loop when the policy still wants eviction but no
		 // evictable entry is left.
		 while (this.policy.shouldEvict()) {
		       if (ageQueue.isEmpty()) {
		         break;
		 }
		         Map.Entry entry = (Map.Entry)ageQueue.poll();
		         this.policy.onRemove(entry.getKey(), ((TimedEntry)entry.getValue()).value);
		         this.entries.remove(entry.getKey());
        }
	}

	/**
	 * The policy counter is reset after onRemove has run for each entry, so it starts again at zero.
	 */
	public void clear()
	{
		for (Iterator i = this.entries.entrySet().iterator(); i.hasNext(); ) {
		        Map.Entry entry = (Map.Entry)i.next();
			this.policy.onRemove(entry.getKey(), ((TimedEntry)entry.getValue()).value);
		}
		this.policy.reset();
		this.entries.clear();
	}

	public boolean containsKey(Object key)
	{
		return this.entries.containsKey(key);
	}

	public boolean containsValue(Object value)
	{
		boolean result = true;
		for (Iterator i = this.entries.values().iterator(); i.hasNext(); ) {
		        TimedEntry entry = (TimedEntry)i.next();
			if (entry.value.equals(value))
				return result;
		}
		result = false;
		return result;
	}

	public Set entrySet()
	{
		// Returns a fresh set of KeyValueEntry copies holding unwrapped values, so changing that
		// set leaves this map as it was.
		HashSet entrySet = new HashSet(this.entries.size());
		for (Iterator i = this.entries.entrySet().iterator(); i.hasNext(); ) {
		        Map.Entry entry = (Map.Entry)i.next();
			entrySet.add(new KeyValueEntry(entry.getKey(), ((TimedEntry)entry.getValue()).value));
		}
		return entrySet;
	}

	public Object get(Object key)
	{
		TimedEntry valueEntry = (TimedEntry)this.entries.get(key);
		Object value = null;
		if (valueEntry != null)
		{
			// A read counts as use: the timestamp is refreshed, moving this entry to the back of
			// the eviction order.
			valueEntry.touch();
			value = valueEntry.value;
		}
		return value;
	}

	public boolean isEmpty()
	{
		return this.entries.isEmpty();
	}

	public Set keySet()
	{
		// Unlike entrySet and values, this returns the inner HashMap's own key view, not a copy.
		return this.entries.keySet();
	}

	/**
	 * A replaced value is removed through the policy before the new one is added.
	 */
	public Object put(Object key, Object value)
	{
		TimedEntry oldValue = (TimedEntry)this.entries.put(key, new TimedEntry(value));
		if (oldValue != null)
			this.policy.onRemove(key, oldValue.value);
		// For a replaced key, onRemove followed by onAdd leaves a counting policy's total
		// unchanged before the eviction check.
		this.policy.onAdd(key, value);
		if (this.policy.shouldEvict())
			evict();
		return oldValue != null ? oldValue.value : null;
	}

	public void putAll(Map extra)
	{
		for (Iterator i = extra.entrySet().iterator(); i.hasNext(); ) {
		        Map.Entry other = (Map.Entry)i.next();
			put(other.getKey(), other.getValue());
		}
	}

	public Object remove(Object key) {
		TimedEntry entry = (TimedEntry)this.entries.remove(key);
		// An absent key returns null without telling the policy.
		if (entry == null) {
			return null;
		}
		this.policy.onRemove(key, entry.value);
		return entry.value;
	}

	public int size() {
		return this.entries.size();
	}

	public Collection values() {
		LinkedList values = new LinkedList();
		for (Iterator i = this.entries.values().iterator(); i.hasNext(); ) {
			values.add(((TimedEntry)i.next()).value);
		}
		return values;
	}
}
