/*
 * Installs a proxy over the host's GL device as both GlRenderer handles, counting glGenBuffers
 * calls minus glDeleteBuffers calls. It checks how many buffers QuadBatch holds after a re-upload,
 * and that invalidating a texture that was never uploaded leaves ResourceManager.memoryUsed
 * unchanged. The previous handles are restored after each test.
 */
package platforms.Android.tools;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.core.GameData;
import platforms.Android.GlRenderer;
import platforms.Android.SolonGame;
import platforms.engine.ResourceManager;
import robohost.GlDevice;

/** GL objects and the memory they count, through the host's GL device with its buffer objects counted. */
@RunWith(RobolectricTestRunner.class)
public class GlResourcesTest {
	private GL10 gl10;
	private GL11 gl11;
	private int liveBuffers;

	/** The game's data and assets come with SolonGame.onCreate. */
	@Before
	public void countBuffers() {
		if (GameData.levels == null)
			Robolectric.buildActivity(SolonGame.class).create();
		gl10 = GlRenderer.gl10;
		gl11 = GlRenderer.gl11;
		GL device = GlDevice.gl();
		GlRenderer.gl11 = (GL11) (GlRenderer.gl10 = (GL10) Proxy.newProxyInstance(GlDevice.class.getClassLoader(),
				new Class<?>[] {GL10.class, GL11.class}, (proxy, method, args) -> {
					// Each call counts as one whatever number of buffers it asks for, so
					// liveBuffers counts calls, not buffer names.
					if (method.getName().equals("glGenBuffers"))
						liveBuffers++;
					else if (method.getName().equals("glDeleteBuffers"))
						liveBuffers--;
					// Every call, counted or not, goes on to the device, so its GL state stays
					// consistent.
					return method.invoke(device, args);
				}));
	}

	@After
	public void restoreGl() {
		GlRenderer.gl10 = gl10;
		GlRenderer.gl11 = gl11;
	}

	@Test
	public void batchUploadedAgainAfterMarkDirtyKeepsTwoBuffers() {
		QuadBatch batch = new QuadBatch(1, (byte) 0);
		batch.addQuad(0, 0, 8, 8);
		batch.flush();
		batch.markDirty();
		batch.flush();
		// After flush, markDirty and a second flush, the count is still two, so the re-upload
		// neither adds a third buffer nor drops one.
		assertEquals(2, liveBuffers);
		batch.dispose();
	}

	@Test
	public void invalidatingATextureNeverUploadedLeavesMemoryUseAlone() throws Exception {
		Texture texture = Texture.load("/fonts/0.png");
		int used = ResourceManager.memoryUsed;
		// The texture was only loaded and never drawn, so invalidating it must not subtract memory
		// it never added.
		texture.invalidate();
		assertEquals(used, ResourceManager.memoryUsed);
	}
}
