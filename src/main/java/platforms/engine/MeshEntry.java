/*
 * A cached Font mesh, null for blank text, plus the text length that CacheSizePolicy sums.
 */
package platforms.engine;

import platforms.Android.tools.QuadBatch;

final class MeshEntry {
    public int length;
    public QuadBatch mesh;

    public MeshEntry(int len, QuadBatch m) {
        length = len;
        mesh = m;
    }
}
