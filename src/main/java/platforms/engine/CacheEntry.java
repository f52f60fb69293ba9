package platforms.engine;

import platforms.Android.tools.Texture;

/**
 * The timestamp is set at creation.
 */
final class CacheEntry {
    public long timestamp;
    public int slot;
    public Texture texture;

    public CacheEntry(Texture tex, int slotId) {
        timestamp = System.currentTimeMillis();
        slot = slotId;
        texture = tex;
    }
}
