/*
 * Walks the bucket array it was given from the last index down, following each chain and yielding
 * boxed keys or values; nextKey gives the primitive key. It keeps the array it was built with, so
 * after a rehash it still walks the old array.
 */
package app.core;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public final class IntHashMapEnumerator implements Enumeration {
  private HashEntry[] buckets;

  private int index;

  private HashEntry current;

  private boolean keysOnly;

  private IntHashMap owner;

  @Override
  public final boolean hasMoreElements() {
    if (this.current == null) {
      // Steps back to the next non-empty bucket and leaves it in current, so a later nextElement
      // takes it without searching.
      do {
        if (this.index-- <= 0)
          return false;
      } while ((this.current = this.buckets[this.index]) == null);
    }
    return true;
  }

  @Override
  public final Object nextElement() {
    if (this.current == null)
      while (this.index-- > 0 && (this.current = this.buckets[this.index]) == null);
    if (this.current == null)
      throw new NoSuchElementException("IntHashtableEnumerator");
    HashEntry entry = this.current;
    this.current = entry.next;
    // The key is boxed as an Integer for the Enumeration interface.
    return this.keysOnly ? new Integer(entry.key) : entry.value;
  }

  public final int nextKey() {
    if (this.current == null)
      while (this.index-- > 0 && (this.current = this.buckets[this.index]) == null);
    if (this.current == null)
      throw new NoSuchElementException("IntHashtableEnumerator");
    HashEntry entry = this.current;
    this.current = entry.next;
    return entry.key;
  }

  IntHashMapEnumerator(IntHashMap map, HashEntry[] buckets, boolean keysOnly) {
    this.owner = map;
    this.buckets = buckets;
    this.keysOnly = keysOnly;
    this.index = buckets.length;
  }
}
