package platforms.engine;

/**
 * One image of a tile map: the map's global segments firstSegment to firstSegment + segmentCount - 1
 * are cut from it, and texCoords holds each one's rectangle, indexed from firstSegment.
 */
public final class TileSet {
    public final int firstSegment;
    public final int segmentCount;
    public final short imageName;
    /**
     * Segment s is at texCoords[s - firstSegment]; with firstSegment 5, segment 7 is texCoords[2].
     */
    public final short[][] texCoords;

    public TileSet(int first, int count, short image, short[][] coords) {
        firstSegment = first;
        segmentCount = count;
        imageName = image;
        texCoords = coords;
    }
}
