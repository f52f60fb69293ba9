package platforms.engine;

import platforms.Android.tools.GlTexture;

/**
 * The timestamp is set at creation.
 */
final class CacheEntry {
    public long timestamp;
    public int slot;
    public GlTexture texture;

    public CacheEntry(GlTexture tex, int slotId) {
        timestamp = System.currentTimeMillis();
        slot = slotId;
        texture = tex;
    }
}
