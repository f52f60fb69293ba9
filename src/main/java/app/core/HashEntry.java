/*
 * Chain node for IntHashMap buckets; clone recurses down next, so it copies the rest of the chain
 * but shares the value objects.
 */
package app.core;

final class HashEntry {
  int hash;

  int key;

  Object value;

  HashEntry next;

  @Override
  protected final Object clone() {
    HashEntry entry = new HashEntry();
    entry.hash = this.hash;
    entry.key = this.key;
    entry.value = this.value;
    entry.next = (this.next != null) ? (HashEntry)this.next.clone() : null;
    return entry;
  }

  HashEntry() {
  }
}
