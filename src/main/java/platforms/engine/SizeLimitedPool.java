package platforms.engine;

import platforms.Android.tools.EvictionPolicy;
import platforms.Android.tools.QuadBatch;

/**
 * Size is the running total of rect counts of tracked sprites, grown on add and shrunk on remove,
 * so every add must be paired with exactly one remove.
 */
final class SizeLimitedPool implements EvictionPolicy {
    private int size = 0;

    private static boolean isStale(Sprite value) {
        // A sprite whose cacheState is zero or negative may be evicted.
        return value.cacheState <= 0;
    }

    private void track(Sprite value) {
        size += value.rects.length;
    }

    private void release(Object key, QuadBatch value) {
        Sprite sprite = (Sprite) key;
        ResourceManager.releaseImage(sprite.imageId);
        value.dispose();
        size -= sprite.rects.length;
    }

    @Override
    public final void reset() {
        size = 0;
    }

    @Override
    public final void onAdd(Object key, Object value) {
        track((Sprite) key);
    }

    @Override
    public final boolean isEvictable(Object key) {
        return isStale((Sprite) key);
    }

    @Override
    public final void onRemove(Object key, Object value) {
        release(key, (QuadBatch) value);
    }

    @Override
    public final boolean shouldEvict() {
        // Eviction is requested once the total index count reaches 3339, not only when it exceeds
        // it.
        return size >= 3339;
    }
}
