package app.core;

/**
 * A growable list of ints. A removed entry is marked -1 in place, so indices stay valid while a
 * loop runs over the list; flushRemovals later closes the holes.
 */
public final class IntList {
    /** The entries; slots from size on are unused. */
    public int[] values;
    /** Slots in use, vacant (-1) ones included. */
    public int size;
    /** Live entries, vacant slots not counted. */
    public int count;

    public IntList() {
        this(16);
    }

    public IntList(int capacity) {
        // A zero or negative capacity becomes 1, so the doubling in add always makes room.
        values = new int[capacity > 0 ? capacity : 1];
    }

    public final void add(int value) {
        if (size == values.length) {
            // The array doubles (16, 32, 64), so adds take constant time on average.
            int[] grown = new int[values.length * 2];
            System.arraycopy(values, 0, grown, 0, size);
            values = grown;
        }
        values[size++] = value;
        count++;
    }

    public final void addAll(int[] entries) {
        for (int i = 0; i < entries.length; i++)
            add(entries[i]);
    }

    /** Marks the first slot holding value vacant; no index moves. */
    public final boolean remove(int value) {
        for (int i = 0; i < size; i++) {
            if (values[i] == value) {
                // -1 is the vacancy mark, so a stored -1 cannot be told from a vacant slot.
                values[i] = -1;
                count--;
                return true;
            }
        }
        return false;
    }

    /** Takes the slot out at once, moving the later entries down. */
    public final void removeAt(int index) {
        if (values[index] != -1)
            count--;
        // Unlike remove, this shifts every later index down by one. A loop running over the list
        // by index would skip an entry.
        System.arraycopy(values, index + 1, values, index, size - index - 1);
        size--;
    }

    public final boolean contains(int value) {
        for (int i = 0; i < size; i++) {
            if (values[i] == value)
                return true;
        }
        return false;
    }

    public final int get(int index) {
        return values[index];
    }

    public final void clear() {
        // The array is kept; later adds overwrite the old values.
        size = 0;
        count = 0;
    }

    /** Additions are stored at once by add, so there is nothing left to apply here. */
    public final void flushAdditions() {
    }

    /** Closes the vacant slots, keeping the order of the live entries. */
    public final void flushRemovals() {
        // With no vacant slots there is nothing to move.
        if (count == size)
            return;
        int target = 0;
        for (int i = 0; i < size; i++) {
            if (values[i] != -1)
                values[target++] = values[i];
        }
        size = target;
        count = target;
    }

    public final IntList clone() {
        // The copy gets the same capacity, and vacant slots are copied as they stand.
        IntList copy = new IntList(values.length);
        System.arraycopy(values, 0, copy.values, 0, size);
        copy.size = size;
        copy.count = count;
        return copy;
    }
}
