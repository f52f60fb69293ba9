/*
 * Animates a sprite made of several parts and draws it through the Android renderer. init picks a
 * texture sequence and loads an animation. Each frame part brings an image, a rect table and an
 * offset; their images are acquired from ResourceManager and released again when the animation is
 * replaced or released. update advances the frame from accumulated time, and when a one-shot
 * animation from playAnimation runs out it restores the stored animation and notifies
 * HeartsGameScreen. draw queues each part into GlRenderer's batch painter, and collidesWith
 * compares per-pixel masks that getMask builds once and caches per frame and rotation. init must
 * run before loadAnimation, setRotation, draw or collidesWith, which all read texture and sprites.
 */
package platforms.Android;

import android.graphics.Bitmap;

import app.engine.HeartsGameScreen;
import app.core.Actor;
import app.core.PixelMask;
import app.core.SceneLayer;
import platforms.Android.tools.BatchPainter;
import platforms.Android.tools.Texture;
import platforms.engine.Animation;
import platforms.engine.ResourceManager;
import platforms.engine.Sprite;
import platforms.engine.Updatable;

import java.io.IOException;

public final class AnimatedSprite implements Updatable {

	private int rotation;
	private int displayWidth, displayHeight;
	/**
	 * True while a one-shot animation from playAnimation runs and resumeAnimation is to be
	 * restored after its last frame.
	 */
	public boolean resumePending;
	private Animation animation;
	private Animation resumeAnimation;
	private Actor owner;
	/**
	 * Per-part draw offsets, indexed like sprites; they start as each sprite's raw offset and
	 * adjustSprite rewrites them for the current rotation.
	 */
	private int[] offsetX;
	private int[] offsetY;
	private int x, y;
	private platforms.engine.Texture texture;
	private Sprite[] sprites;
	private Texture[] textures;
	/**
	 * Time summed from update's delta since the last frame step; it goes back to zero on each
	 * step.
	 */
	private long elapsed;
	/**
	 * Becomes false after playAnimation with loop false; while false, playAnimation and
	 * setAnimation return at once until update resumes the stored animation or reset runs.
	 */
	private boolean active = true;
	private int frame;

	/**
	 * Releases the old parts' images before acquiring one texture per new part, so each loaded
	 * part holds exactly one acquire until the next load or release.
	 */
	private void loadAnimation(int index) {
		Animation anim = ResourceManager.getAnimation(texture.id, index);
		if(sprites != null)
			for (int i = 0; i < sprites.length; i++)
				ResourceManager.releaseImage(sprites[i].imageId);
		animation = anim;
		sprites = animation.frames;
		textures = new Texture[sprites.length];
		offsetX = new int[sprites.length];
		offsetY = new int[sprites.length];
		for (int i = 0; i < sprites.length; i++) {
			textures[i] = ResourceManager.acquireImage(sprites[i].imageId, "images");
			offsetX[i] = sprites[i].offsetX;
			offsetY[i] = sprites[i].offsetY;
		}
		displayWidth = texture.width;
		displayHeight = texture.height;
		// Must follow the offset copy above, because adjustSprite overwrites offsetX and offsetY
		// in place; it also replaces the display size just set.
		setRotation(rotation);
		setFrame(0);
	}

	/**
	 * Rebuilds part i's offset from the sprite's raw values, so repeated rotations never compound.
	 * Values are doubled going into the transform and halved coming out, e.g. offset 3 goes in as
	 * 6 and a result of 7 comes back as 3; only slots 1 and 2 are read back.
	 */
	private void adjustSprite(int i) {
		Sprite sprite = sprites[i];
		// Untransformed sprites keep their raw offsets.
		if (sprite.offsetX != 0 || sprite.offsetY != 0 || sprite.width != texture.width || sprite.height != texture.height) {
			int[] transform = new int[] { 0 , sprite.offsetX * 2, sprite.offsetY * 2, sprite.width * 2, sprite.height * 2 };
			SceneLayer.applyTransform(transform, rotation, texture.width, texture.height, null);
			offsetX[i] = transform[1] / 2;
			offsetY[i] = transform[2] / 2;
		}
	}

	private void setFrame(int frame) {
		this.frame = frame;
	}

	/**
	 * A sprite with a single coords entry uses it for every frame; otherwise frame indexes coords
	 * and must be below its length. On a cache miss the whole image is decoded, one width×height
	 * cell is copied out, and the mask is stored with putCell so later calls skip the decode.
	 */
	private final PixelMask getMask(int i) {
		Sprite s = sprites[i];
		int frameIndex;
		if (s.coords.length > 1)
			frameIndex = s.coords[frame];
		else
			frameIndex = s.coords[0];
		PixelMask mask = ResourceManager.getCell(s, frameIndex, rotation);
		if (mask == null) {
			// This acquire is paired with the releaseImage after the pixel copy.
			Texture png = ResourceManager.acquireImage(s.imageId, "images");
			int[] cell = new int[s.width * s.height];
			// Rects are cell coordinates scaled to 0..512, e.g. 256 on a 1024-pixel-wide image
			// gives x = 512.
			int cellx = png.getWidth() * s.rects[frameIndex][0] / 512;
			int celly = png.getHeight() * s.rects[frameIndex][1] / 512;
			// Read the cell's pixels to build a collision mask
			try {
				Bitmap bitmap = png.decodeBitmap();
				// With stride s.width, row r of the cell lands at cell[r * s.width].
				bitmap.getPixels(cell, 0, s.width, cellx, celly, s.width, s.height);
				bitmap.recycle();
			} catch (IOException e) {
				throw new RuntimeException();
			}
			ResourceManager.releaseImage(s.imageId);
			mask = new PixelMask(cell, s.width, s.height, rotation);
			ResourceManager.putCell(s, frameIndex, rotation, mask);
		}
		return mask;
	}

	/**
	 * When SceneLayer.needsRotation is true for the new rotation, the display size swaps, e.g. a
	 * 32×64 texture then reports 64×32.
	 */
	public final void setRotation(int rotation) {
		this.rotation = rotation;
		for (int i = 0; i < sprites.length; i++)
			adjustSprite(i);
		if (SceneLayer.needsRotation(rotation)) {
			displayWidth = texture.height;
			displayHeight = texture.width;
		} else {
			displayWidth = texture.width;
			displayHeight = texture.height;
		}
	}

	public final void setOffset(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Rotation and position are reset before loadAnimation, which applies the current rotation to
	 * the new offsets.
	 */
	public final void init(int textureIndex, int animationIndex, Actor owner) {
		texture = ResourceManager.getSequence(textureIndex);
		this.owner = owner;
		rotation = 0;
		setOffset(0, 0);
		loadAnimation(animationIndex);
	}

	/**
	 * Only the first call in a pending chain stores the running animation, so nested plays return
	 * to the one active before the first. resumePending is set after setAnimation because
	 * setAnimation clears it; active takes the loop flag.
	 */
	public final void playAnimation(int index, boolean loop) {
		if (!active)
			return;
		if (!resumePending)
			resumeAnimation = animation;
		setAnimation(index);
		resumePending = true;
		active = loop;
	}

	public final boolean isActive() {
		return active;
	}
	
	/**
	 * Returns false only when a resumed animation has a single frame.
	 */
	public final boolean update(long delta) {
		boolean shouldContinue = true;
		elapsed += delta;
		int frameTime = animation.frameTime;
		if (frameTime <= elapsed) {
			// The cast applies to elapsed before dividing, and frameTime must be positive. E.g.
			// frameTime 100 and elapsed 250 advance two frames, and the leftover 50 is dropped
			// because elapsed resets.
			int frameDelta = (int) elapsed / frameTime;
			setFrame(frame + frameDelta);
			elapsed = 0;
			// Past the last frame: a pending one-shot restores the stored animation; otherwise the
			// frame wraps, e.g. frame 7 of 5 becomes 2.
			if (frame >= animation.frameCount) {
				if (resumePending) {
					if (resumeAnimation != null) {
						// Set before setAnimation, which returns at once while active is false.
						active = true;
						// Resumes the stored animation by its index.
						setAnimation(resumeAnimation.index);
						resumeAnimation = null;
						resumePending = false;
						shouldContinue = getFrameCount() > 1;
						// Notified only after the swap, so the callback sees the resumed animation
						// loaded.
						HeartsGameScreen.animationFinished(owner);
					} else {
						throw new RuntimeException("Finished running once with no animation to resume to!");
					}
				} else {
					setFrame(frame % animation.frameCount);
				}
			}
		}
		return shouldContinue;
	}

	/**
	 * Checks every part pair, each placed at its sprite position plus its part offset, and stops
	 * at the first overlap. The part further left is the receiver, so the x distance passed is
	 * never negative while y may be; e.g. tx 10 and ox 4 call m2.overlaps(m1, 6, ty - oy).
	 */
	public final boolean collidesWith(AnimatedSprite other) {
		boolean collided = false;
		for (int i = 0; i < sprites.length; i++) {
			PixelMask m1 = getMask(i);
			int tx = x + offsetX[i];
			int ty = y + offsetY[i];
			for (int i2 = 0; i2 < other.sprites.length; i2++) {
				int ox = other.x + other.offsetX[i2];
				int oy = other.y + other.offsetY[i2];
				PixelMask m2 = other.getMask(i2);
				if (tx > ox) {
					if (m2.overlaps(m1, tx - ox, ty - oy)) {
						collided = true;
						break;
					}
				} else if (m1.overlaps(m2, ox - tx, oy - ty)) {
					collided = true;
					break;
				}
			}
			if (collided)
				break;
		}
		return collided;
	}

	@Override
	public final void reset() {
		resumePending = false;
		owner = null;
		rotation = 0;
		texture = null;
		textures = null;
		sprites = null;
		animation = null;
		elapsed = 0;
		frame = 0;
		active = true;
		resumeAnimation = null;
		displayWidth = displayHeight = 0;
		offsetX = offsetY = null;
	}

	public final int getFrameCount() {
		return animation.frameCount;
	}

	/**
	 * Clearing resumePending here means a direct call drops any pending return to resumeAnimation.
	 */
	public final void setAnimation(int index) {
		if (!active)
			return;
		loadAnimation(index);
		elapsed = 0;
		resumePending = false;
	}

	/**
	 * Flushes queued batch draws before giving back one acquire per part, matching loadAnimation.
	 */
	public final void release() {
		GlRenderer.batchPainter.flush();
		for (int i = 0; i < sprites.length; i++)
			ResourceManager.releaseImage(sprites[i].imageId);
		animation = null;
		offsetX = offsetY = null;
		sprites = null;
		sprites = null;
		textures = null;
		owner = null;
	}

	/**
	 * Resets the current GL matrix, then queues each part at its position plus the screen origin
	 * and its offset, using the current frame's rect as getMask does. Rotation codes 1 to 7 each
	 * choose an angle and a last argument of 0 or 2; any other value draws with 0f and 0.
	 */
	public final void draw() {
		GlRenderer.gl10.glLoadIdentity();
		BatchPainter batchPainter = GlRenderer.batchPainter;
		for (int i = 0; i < sprites.length; i++) {
			Sprite sprite = sprites[i];
			Texture image = textures[i];
			int cellx, celly;
			int frameIndex;
			if (sprite.coords.length > 1)
				frameIndex = sprite.coords[frame];
			else
				frameIndex = sprite.coords[0];
			cellx = x + HeartsGameScreen.originX + offsetX[i];
			celly = y + HeartsGameScreen.originY + offsetY[i];
			short[] rect = sprite.rects[frameIndex];
			switch (rotation) {
				case 1:
					batchPainter.draw(image, cellx, celly, sprite.width, sprite.height, rect[0], rect[1], rect[2], rect[3], 180f, 2);
					break;
				case 2:
					batchPainter.draw(image, cellx, celly, sprite.width, sprite.height, rect[0], rect[1], rect[2], rect[3], 0f, 2);
					break;
				case 3:
					batchPainter.draw(image, cellx, celly, sprite.width, sprite.height, rect[0], rect[1], rect[2], rect[3], 180f, 0);
					break;
				case 4:
					batchPainter.draw(image, cellx, celly, sprite.width, sprite.height, rect[0], rect[1], rect[2], rect[3], 270f, 2);
					break;
				case 5:
					batchPainter.draw(image, cellx, celly, sprite.width, sprite.height, rect[0], rect[1], rect[2], rect[3], 90f, 0);
					break;
				case 6:
					batchPainter.draw(image, cellx, celly, sprite.width, sprite.height, rect[0], rect[1], rect[2], rect[3], 270f, 0);
					break;
				case 7:
					batchPainter.draw(image, cellx, celly, sprite.width, sprite.height, rect[0], rect[1], rect[2], rect[3], 90f, 2);
					break;
				default:
					batchPainter.draw(image, cellx, celly, sprite.width, sprite.height, rect[0], rect[1], rect[2], rect[3], 0f, 0);
					break;
			}
		}
	}
}
