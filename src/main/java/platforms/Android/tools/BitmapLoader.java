/*
 * Decodes a texture's bitmap as a Runnable and leaves the result in the static
 * Texture.pendingBitmap, where Texture.upload reads it.
 */
package platforms.Android.tools;

import java.io.IOException;

final class BitmapLoader
implements Runnable
{
	private Texture texture;

	BitmapLoader(Texture texture)
	{
		this.texture = texture;
	}

	public final void run()
	{
		try {
			Texture.pendingBitmap = this.texture.decodeBitmap();
		}
		catch (IOException e) {
			throw new RuntimeException();
		}
	}
}
