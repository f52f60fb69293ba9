package platforms.engine;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FontTest {

	@After
	public void restoreFonts() throws Exception {
		TestFont.restore();
	}

	@Test
	public void measuresFirstAndLastByTheirInkAndTheMiddleByAdvance() throws Exception {
		Font font = TestFont.install();
		// a: advance 8 + offset 1, b: width 5 + offset 0
		assertEquals(14, font.getWidth("ab"));
		// the middle 'b' and the space count their advances, 7 and 4
		assertEquals(27, font.getWidth("ab a"));
	}

	@Test
	public void wrapsAtSpacesToTheGivenWidth() throws Exception {
		Font font = TestFont.install();
		// "ab ab" is 33 wide
		assertEquals(10, font.getWrappedHeight("ab ab", 33));
		assertEquals(20, font.getWrappedHeight("ab ab", 32));
		assertEquals(14, font.getWrappedWidth("ab ab", 32));
	}
}
