/*
 * Static GL helpers: checkError reads, and so clears, the current GL error flag, and
 * isSoftwareRenderer reports whether the renderer string contains PixelFlinger.
 */
package platforms.Android.tools;

import javax.microedition.khronos.opengles.GL10;

import platforms.Android.GlRenderer;

public final class GlUtils
{
	private static boolean rendererChecked = false;
	private static boolean softwareRenderer = false;
	private static Boolean softwareRendererCache = null;

	public static void checkError()
	{
		GlRenderer.gl11.glGetError();
	}

	public static boolean isSoftwareRenderer()
	{
		if (GlRenderer.gl10 == null) {
			throw new RuntimeException("Fatal Error: Attempted to use isSoftwareRenderer() before initializing GLGraphicsEx.GL!");
		}
		// The renderer string is read once, on the first call after GL is set; later calls return
		// the stored answer.
		if (!rendererChecked) {
		   softwareRenderer = GlRenderer.gl10.glGetString(GL10.GL_RENDERER).contains("PixelFlinger");
		   rendererChecked = true;
		}
		return softwareRenderer;
	}
}
