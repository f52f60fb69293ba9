package app.core;

import app.engine.SpriteWorld;
import platforms.engine.ResourceManager;

/**
 * Flat array of objId/serial pairs; a pair's index into that array is handed out, so compaction can
 * shift indices and is put off while locked.
 */
public final class IndexedList {
  private SpriteWorld store;

  private int slots[];

  private int entryCount;

  private boolean dirty;

  private int used;

  public int lockDepth;

  private final int initialCapacity;

  // Compacts stale pairs when possible, otherwise doubles the slot array.
  private void grow() {
    // Compacting is tried only when some pairs are dead or destroyed, and only while no lock is held;
    // otherwise it is flagged for release.
    if (countLive() < this.entryCount) {
      this.dirty = true;
      if (this.lockDepth == 0) {
        compact();
        // If compaction freed room the array is kept; otherwise it is still grown below.
        if (this.slots.length > this.used)
          return;
      }
    }
    // Doubles the pair capacity, e.g. 4 pairs in 8 ints grow to 16 ints.
    int tmp[] = new int[this.entryCount * 2 * 2];
    for (int i = 0; i < this.entryCount * 2; i++)
      tmp[i] = this.slots[i];
    this.slots = tmp;
  }

  private void compact() {
    int writePos = 0;
    for (int i = 0; i < this.entryCount * 2; i += 2) {
      // Keeps pairs whose object still has the same serial, preserving their order.
      if (this.slots[i] != -1 &&
          this.store.hasSerial(this.slots[i], this.slots[i + 1])) {
        if (writePos != i) {
          this.slots[writePos] = this.slots[i];
          this.slots[writePos + 1] = this.slots[i + 1];
        }
        writePos += 2;
      }
    }
    this.dirty = false;
    this.used = writePos;
    this.entryCount = writePos / 2;
  }

  private int findOrAddPair(int objId, int serial) {
    int result = 0;
    for (result = 0; result < this.entryCount * 2; result += 2) {
      // An objId listed with an old serial is marked -1 and a new pair is added instead.
      if (this.slots[result] == objId)
        if (this.slots[result + 1] == serial) {
          return result;
        } else {
          this.slots[result] = -1;
        }
    }
    // Unknown ids get a new pair, so a lookup can grow the list.
    return addPair(objId, serial);
  }

  private int addPair(int objId, int serial) {
    if (this.slots.length == this.used)
      grow();
    this.slots[this.used] = objId;
    this.slots[this.used + 1] = serial;
    this.used += 2;
    this.entryCount++;
    return this.used - 2;
  }

  private void initSlots() {
    this.slots = new int[8];
    this.used = 0;
    this.entryCount = 0;
    this.dirty = false;
  }

  private int countLive() {
    int alive = 0;
    int pos = 0;
    while (pos < this.entryCount * 2) {
      // Destroyed sprites are not counted as live, so they also make compaction worth trying.
      if (this.slots[pos] != -1 &&
          this.store
              .hasSerial(this.slots[pos], this.slots[pos + 1]) && !this.store
          .getSprite(this.slots[pos]).destroyed)
        alive++;
      pos += 2;
    }
    return alive;
  }

  public final boolean isLive(int i) {
    // i counts pairs, while the array holds two ints per pair.
    int pos = i * 2;
    if (this.slots[pos] != -1 &&
        this.store
            .hasSerial(this.slots[pos], this.slots[pos + 1]) && !this.store
        .getSprite(this.slots[pos]).destroyed) {
      return true;
    }
    return false;
  }

  public final int getKeyAt(int i) {
    return this.slots[i * 2];
  }

  public final void acquire() {
    this.lockDepth++;
  }

  public final int add(int objId) {
    Actor npc = this.store.getSprite(objId);
    // Returns -1 when the store has no sprite for the id.
    return  (npc == null) ? -1 : findOrAddPair(objId, npc.id);
  }

  public final void release() {
    // Releasing without a matching acquire throws.
    if (this.lockDepth == 0)
      throw new RuntimeException(ResourceManager.strings[125]);
    this.lockDepth--;
    // Compaction flagged during a lock runs when the last lock is released.
    if (this.lockDepth == 0 && this.dirty)
      compact();
  }

  @Override
  public final IndexedList clone() {
    return new IndexedList(this);
  }

  public final int getEntryCount() {
    return this.entryCount;
  }

  public final void clear() {
    initSlots();
  }

  private IndexedList(IndexedList other) {
    // The copy starts unlocked whatever the source's lockDepth.
    this.initialCapacity = 4;
    this.store = other.store;
    this.slots = new int[other.slots.length];
    System.arraycopy(other.slots, 0, this.slots, 0, this.slots.length);
    this.used = other.used;
    this.entryCount = other.entryCount;
    this.dirty = other.dirty;
  }

  public IndexedList(SpriteWorld core) {
    this.initialCapacity = 4;
    this.store = core;
    initSlots();
  }
}
