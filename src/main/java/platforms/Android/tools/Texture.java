/*
 * Represents an image asset as a GL texture that is created on first use: construction only reads
 * the image size, and the first bind decodes the pixels, uploads them and keeps the GL name. A
 * static record of the last bound texture lets bind skip repeated glBindTexture calls; invalidate
 * and dispose clear it when the name goes away. ResourceManager.memoryUsed rises by the uploaded
 * pixel count and falls by width times height when the name is dropped.
 */
package platforms.Android.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

import platforms.Android.GlRenderer;
import platforms.Android.SolonGame;
import platforms.engine.ResourceManager;

public final class Texture
{
	private static BitmapFactory.Options decodeOptions;
	private static int[] glIds = new int[1];
	private static int[] glCrop = new int[4];
	private final String path;
	private int textureId = -1;
	private Bitmap bitmap = null;
	private boolean disposed;
	/**
	 * Texture last bound through bind; null makes the next bind call GL.
	 */
	private static Texture boundTexture;
	private int width;
	private int height;
	private static final byte[] decodeBuffer = new byte[16384];
	private static BitmapFactory.Options boundsOptions;
	static Bitmap pendingBitmap = null;

	private Texture(String assetPath)
	throws IOException
	{
		if (boundsOptions == null) {
			boundsOptions = new BitmapFactory.Options();
			boundsOptions.inJustDecodeBounds = true;
			boundsOptions.inTempStorage = decodeBuffer;
		}
		InputStream inputStream = SolonGame.openAsset(assetPath);
		BitmapFactory.decodeStream(inputStream, null, boundsOptions);
		inputStream.close();
		width = boundsOptions.outWidth;
		height = boundsOptions.outHeight;
		path = assetPath;
		disposed = false;
	}
	
	public static Texture load(String assetPath) throws IOException
	{
		return new Texture(assetPath);
	}

        private void upload() 
        {
		if (disposed) {
	                throw new RuntimeException("load() was called on a disposed texture! (" + path +")");
	        }
		GL10 gl = GlRenderer.gl10;
		gl.glGenTextures(1, glIds, 0);
		textureId = glIds[0];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		// Nearest filtering and edge clamping: texels are sampled without blending, and
		// coordinates outside 0 to 1 take the border texels.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
		pendingBitmap = null;
		// Without a kept bitmap, a BitmapLoader is handed to ResourceManager.tryAllocate along
		// with width times height, and the decoded image is then read from pendingBitmap.
		if (bitmap == null) {
			ResourceManager.tryAllocate("Texture.getBitmap()", width * height,
			    new BitmapLoader(this), false);
		}
		else {
		        pendingBitmap = bitmap;
		}
		ResourceManager.memoryUsed += pendingBitmap.getWidth() * pendingBitmap.getHeight();
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, pendingBitmap, 0);
		int error = gl.glGetError();
		if (error != GL10.GL_NO_ERROR) {
			throw new RuntimeException("Unable to load texture " + path + " (GL error " + error + ")");
		}
		// A bitmap decoded only for this upload is recycled once GL has taken the pixels.
		if (bitmap == null) {
			pendingBitmap.recycle();
			pendingBitmap = null;
		}
		// The crop starts at row height with height -height, so drawing through the OES crop
		// rectangle shows the image flipped vertically.
		glCrop[0] = 0;
		glCrop[1] = height;
		glCrop[2] = width;
		glCrop[3] = (-height);
		((GL11)gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, glCrop, 0);
        }

	public final void bind() 
	{
		// upload binds the new name itself without recording it, so boundTexture is cleared and
		// the check below rebinds and records this texture.
		if (this.textureId == -1) {
			upload();
			boundTexture = null;
		}
		if ((boundTexture == this) || (this.textureId == -1)) {
			return;
		}
		GlRenderer.gl10.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		boundTexture = this;
	}

        /**
         * Drops the GL name without deleting it, for when the GL context itself was lost; the next
         * bind uploads again. Memory use is lowered only when a GL texture existed.
         */
        public final void invalidate() {
            if (textureId != -1) {
                ResourceManager.memoryUsed -= width * height;
            }
            textureId = -1;
            Texture.boundTexture = null;
        }

	public final Bitmap decodeBitmap()
	throws IOException
	{ 
		if (decodeOptions == null) {
			decodeOptions = new BitmapFactory.Options();
			decodeOptions.inTempStorage = decodeBuffer;
		}
		InputStream inputStream = SolonGame.openAsset(path);
		Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, decodeOptions);
		inputStream.close();
		return bitmap;
	}

	public final int getHeight()
	{
		return height;
	}

	public final int getWidth()
	{
		return width;
	}

	public final void dispose()
	{
		// Deletes the GL name only if one exists, and marks the texture disposed so a later bind
		// throws in upload.
		GL10 gl10 = GlRenderer.gl10;
		ResourceManager.removeImageListener(this); 
		if (textureId != -1) {
			glIds[0] = textureId;
			gl10.glDeleteTextures(1, glIds, 0);
			textureId = -1;
			boundTexture = null;
		        ResourceManager.memoryUsed -= width * height;
		}
		disposed = true;
	}
}
