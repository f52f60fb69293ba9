/*
 * Hash table keyed by int with separate chaining, where the key itself serves as the hash. Each
 * operation finds a bucket as the non-negative key modulo the table length and walks that bucket's
 * HashEntry chain. Inserting a new key once count has reached threshold first grows the table to
 * 2n+1 buckets. keys and elements hand out IntHashMapEnumerator walkers over the current bucket
 * array.
 */
package app.core;

import java.util.Enumeration;

public final class IntHashMap {
  private HashEntry table[];

  private int count;

  private int threshold;

  /**
   * A percentage: threshold is capacity * loadFactor / 100, so the default 101 buckets at 75 give
   * a threshold of 75.
   */
  private int loadFactor;

  private void rehash() {
    int oldCapacity = this.table.length;
    HashEntry oldTable[] = this.table;
    // Growth is 2n+1, e.g. 101 becomes 203 with a threshold of 152.
    int newCapacity = oldCapacity * 2 + 1;
    HashEntry newTable[] = new HashEntry[newCapacity];
    this.threshold = this.loadFactor * newCapacity / 100;
    this.table = newTable;
    while (oldCapacity-- > 0)
      for (HashEntry old = oldTable[oldCapacity]; old != null; ) {
        HashEntry e = old;
        old = old.next;
        // Indices are recomputed because the modulus changed. Entries are pushed onto chain heads,
        // so the order within a chain can reverse.
        int index = (e.hash & Integer.MAX_VALUE) % newCapacity;
        e.next = newTable[index];
        newTable[index] = e;
      }
  }

  public final int getCount() {
    return this.count;
  }

  public final boolean containsKey(int key) {
    HashEntry tab[] = this.table;
    int hash = key;
    // Masking with MAX_VALUE clears the sign bit so negative keys still give a valid index, e.g.
    // -1 maps to MAX_VALUE % 101.
    int index = (hash & Integer.MAX_VALUE) % tab.length;
    for (HashEntry e = tab[index]; e != null; e = e.next) {
      if (e.hash == hash && e.key == key)
        return true;
    }
    return false;
  }

  public final Object put(int key, Object value) {
    // Because nulls are refused, a null from get or remove always means the key is absent.
    if (value == null)
      throw new NullPointerException();
    HashEntry tab[] = this.table;
    int hash = key;
    int index = (hash & Integer.MAX_VALUE) % tab.length;
    HashEntry e = tab[index];
    for (; e != null; e = e.next) {
      if (e.hash == hash && e.key == key) {
        Object old = e.value;
        e.value = value;
        return old;
      }
    }
    // Growth is checked only for a key not already present. After rehash, tab and index refer to
    // the old table, so put recurses once on the new one.
    if (this.count >= this.threshold) {
      rehash();
      return put(key, value);
    }
    e = new HashEntry();
    e.hash = hash;
    e.key = key;
    e.value = value;
    // New entries go to the head of their bucket's chain.
    e.next = tab[index];
    tab[index] = e;
    this.count++;
    return null;
  }

  public final IntHashMapEnumerator keys() {
    return new IntHashMapEnumerator(this, this.table, true);
  }

  public final Object get(int key) {
    HashEntry tab[] = this.table;
    int hash = key;
    int index = (hash & Integer.MAX_VALUE) % tab.length;
    for (HashEntry e = tab[index]; e != null; e = e.next) {
      if (e.hash == hash && e.key == key)
        return e.value;
    }
    return null;
  }

  public final Object remove(int key) {
    HashEntry tab[] = this.table;
    int hash = key;
    int index = (hash & Integer.MAX_VALUE) % tab.length;
    HashEntry e = tab[index];
    HashEntry prev = null;
    while (e != null) {
      if (e.hash == hash && e.key == key) {
        if (prev != null) {
          prev.next = e.next;
        } else {
          tab[index] = e.next;
        }
        this.count--;
        return e.value;
      }
      prev = e;
      e = e.next;
    }
    return null;
  }

  public final Enumeration elements() {
    return new IntHashMapEnumerator(this, this.table, false);
  }

  public final void clear() {
    HashEntry tab[] = this.table;
    // The table keeps its size; only the bucket references are dropped.
    int index = tab.length;
    while (--index >= 0)
      tab[index] = null;
    this.count = 0;
  }

  @Override
  public final String toString() {
    int maxIndex = getCount() - 1;
    StringBuffer buf = new StringBuffer();
    // Keys and values line up because both enumerators walk the same table in the same order; each
    // key comes back as an Integer.
    Enumeration k = keys();
    Enumeration e = elements();
    buf.append("{");
    for (int i = 0; i <= maxIndex; i++) {
      String key = k.nextElement().toString();
      String value = e.nextElement().toString();
      buf.append(key + "=" + value);
      if (i < maxIndex)
        buf.append(", ");
    }
    buf.append("}");
    return buf.toString();
  }

  public IntHashMap(int initialCapacity, int loadFactor) {
    if (initialCapacity <= 0 || loadFactor <= 0)
      throw new IllegalArgumentException();
    this.loadFactor = loadFactor;
    this.table = new HashEntry[initialCapacity];
    // A small table can start with threshold 0. For example, capacity 1 at 75 gives 0, so the
    // first put grows the table to 3 buckets with a threshold of 2.
    this.threshold = initialCapacity * loadFactor / 100;
  }

  public IntHashMap(int initialCapacity) {
    this(initialCapacity, 75);
  }

  public IntHashMap() {
    this(101, 75);
  }
}
