/*
 * Checks IntList's deferred removal, in which remove leaves -1 in the slot and lowers count, and
 * flushRemovals later closes the gaps. Also checks that a clone keeps its own values.
 */
package app.core;

import static org.junit.Assert.*;

import org.junit.Test;

public class IntListTest {

	@Test
	public void removalLeavesVacantSlotUntilCompacted() {
		IntList list = new IntList(2);
		list.addAll(new int[] {7, 8, 9});
		// From {7, 8, 9}, removing 8 keeps size at 3 with -1 in the middle slot, while count drops
		// to 2.
		list.remove(8);
		assertArrayEquals(new int[] {7, -1, 9}, java.util.Arrays.copyOf(list.values, list.size));
		assertEquals(2, list.count);
		assertFalse(list.contains(8));

		list.flushRemovals();
		assertArrayEquals(new int[] {7, 9}, java.util.Arrays.copyOf(list.values, list.size));
		assertEquals(2, list.count);
	}

	@Test
	public void cloneIsIndependentOfTheOriginal() {
		IntList list = new IntList();
		list.add(1);
		IntList copy = list.clone();
		// The copy still holds 1 after the original removes it and adds 2.
		list.remove(1);
		list.add(2);
		assertEquals(1, copy.get(0));
		assertEquals(1, copy.size);
	}
}
