/*
 * Sets GlRenderer's static GL handles to null before each test and restores them afterwards. Each
 * test calls one round-rectangle drawing method and passes as long as the call returns without
 * throwing.
 */
package platforms.Android;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Drawing before the GL surface is set up, when the renderer has no GL yet. */
@RunWith(RobolectricTestRunner.class)
public class GlRendererTest {
	private GL10 gl10;
	private GL11 gl11;

	@Before
	public void noSurfaceYet() {
		// The saved handles are put back in restoreGl, so later tests keep the GL they had.
		gl10 = GlRenderer.gl10;
		gl11 = GlRenderer.gl11;
		GlRenderer.gl10 = null;
		GlRenderer.gl11 = null;
	}

	@After
	public void restoreGl() {
		GlRenderer.gl10 = gl10;
		GlRenderer.gl11 = gl11;
	}

	@Test
	public void filledRoundRectangleWaitsForTheSurface() {
		GlRenderer.getInstance().fillRoundRect(10, 10, 100, 40, 16, 16);
	}

	@Test
	public void roundRectangleOutlineWaitsForTheSurface() {
		GlRenderer.getInstance().drawRoundRect(10, 10, 100, 40, 16, 16);
	}
}
