package platforms.engine;

import static org.junit.Assert.assertEquals;

import app.engine.HeartsGameScreen;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import platforms.Android.GlRenderer;
import robohost.GlDevice;

@RunWith(RobolectricTestRunner.class)
public class FontTest {

	@After
	public void restoreFonts() throws Exception {
		TestFont.restore();
		// Cleared so the recording proxy does not reach later tests.
		GlRenderer.gl10 = null;
		GlRenderer.gl11 = null;
	}

	/** The host's GL device, keeping the x of each glTranslatef (where each cached mesh is drawn). */
	private static List<Float> recordTranslations() {
		List<Float> moves = new ArrayList<>();
		Object gl = Proxy.newProxyInstance(FontTest.class.getClassLoader(), new Class<?>[] {GL10.class, GL11.class},
				(proxy, method, args) -> {
					if (method.getName().equals("glTranslatef"))
						moves.add((Float) args[0]);
					// Every call still reaches the device, so drawing works as usual.
					return method.invoke(GlDevice.gl(), args);
				});
		GlRenderer.gl10 = (GL10) gl;
		GlRenderer.gl11 = (GL11) gl;
		return moves;
	}

	@Test
	public void measuresFirstAndLastByTheirInkAndTheMiddleByAdvance() throws Exception {
		// For "ab a": 9 + 7 + 4 puts the last 'a' at 20. Its ink brings the total to 27, so it
		// counts 7.
		Font font = TestFont.install();
		// a: advance 8 + offset 1, b: width 5 + offset 0
		assertEquals(14, font.getWidth("ab"));
		// the middle 'b' and the space count their advances, 7 and 4
		assertEquals(27, font.getWidth("ab a"));
	}

	@Test
	public void wrapsAtSpacesToTheGivenWidth() throws Exception {
		// A width of 33 fits one row of 10. At 32 it wraps to two rows, 20 high, the widest being
		// "ab" at 14.
		Font font = TestFont.install();
		// "ab ab" is 33 wide
		assertEquals(10, font.getWrappedHeight("ab ab", 33));
		assertEquals(20, font.getWrappedHeight("ab ab", 32));
		assertEquals(14, font.getWrappedWidth("ab ab", 32));
	}

	@Test
	public void digitsAreDrawnAtTheirAdvancesAsTheirMeshesHoldTheOffset() throws Exception {
		Font font = TestFont.install();
		// The first '1' moves to originX, not originX + 1, since its mesh holds the offset. The
		// second moves one advance, 8, further.
		List<Float> moves = recordTranslations();
		// "11" is drawn digit by digit; the mesh of '1' already places it at offset 1
		font.drawText("11", 0, 0);
		float x = HeartsGameScreen.originX;
		assertEquals(Arrays.asList(x, x + 8), moves);
	}
}
