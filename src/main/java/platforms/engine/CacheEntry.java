/*
 * Records a texture with its reference count and the creation time in milliseconds, set when the
 * entry is made.
 */
package platforms.engine;

import platforms.Android.tools.Texture;

final class CacheEntry {
    public long timestamp;
    public int refCount;
    public Texture texture;

    public CacheEntry(Texture tex, int count) {
        timestamp = System.currentTimeMillis();
        refCount = count;
        texture = tex;
    }
}
