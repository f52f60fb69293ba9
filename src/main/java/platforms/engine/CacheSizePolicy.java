/*
 * Size-based eviction policy for Font's text-mesh cache. It sums the text lengths of added
 * MeshEntry values, subtracts a length and disposes its mesh on removal, and asks for eviction
 * while the sum is at least 500. Every key is evictable.
 */
package platforms.engine;

import platforms.Android.tools.EvictionPolicy;

final class CacheSizePolicy implements EvictionPolicy {

    private Font font;
    private int totalSize;

    CacheSizePolicy(Font f) {
        font = f;
        totalSize = 0;
    }

    private void addSize(MeshEntry entry) {
        totalSize += entry.length;
    }

    private void removeSize(MeshEntry entry) {
        // Null entries are ignored; an entry with a null mesh, from blank text, still gives back
        // its length.
        if (entry != null) {
            totalSize -= entry.length;
            if (entry.mesh != null) {
                entry.mesh.dispose();
            }
        }
    }

    @Override
    public final void reset() {
        totalSize = 0;
    }

    @Override
    public final void onAdd(Object key, Object value) {
        addSize((MeshEntry) value);
    }

    @Override
    public final boolean isEvictable(Object key) {
        return true;
    }

    @Override
    public final void onRemove(Object key, Object value) {
        removeSize((MeshEntry) value);
    }

    @Override
    public final boolean shouldEvict() {
        return totalSize >= 500;
    }
}
