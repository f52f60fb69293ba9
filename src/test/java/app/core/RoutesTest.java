package app.core;

import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class RoutesTest {

	/** The scripts compare random numbers with stored whole values, such as a level number. */
	@Test
	public void randomNumbersAreWholeAndCoverTheRange() {
		Set<Long> seen = new HashSet<Long>();
		for (int i = 0; i < 400; i++) {
			// A range of 20160 gives seven values, 0, 2880 up to 17280; 400 draws should hit all
			// seven.
			Routes.setRange(23040L - 2880L);
			long value = Routes.nextValue();
			assertTrue(value >= 0 && value < 20160L && value % 2880L == 0);
			seen.add(value);
		}
		assertEquals(7, seen.size());
	}
}
