package platforms.engine;

/**
 * Tile layers, tile sets and flags are stored as given without copies.
 */
public final class LevelData {
    private int mapWidth;
    private int mapHeight;
    private int startX;
    private int startY;
    public int[][] tileTable;
    public TileSet[] tileSets;
    public int[] segmentSets;
    public int segmentWidth;
    public int segmentHeight;
    public int segmentsPerTile;

    public LevelData(int levelWidth, int levelHeight, int spawnX, int spawnY,
            int[][] tileLayers, TileSet[] sets, int[] tileFlags, int scrollX,
            int scrollY, int animFrames) {
        mapWidth = levelWidth;
        mapHeight = levelHeight;
        startX = spawnX;
        startY = spawnY;
        tileTable = tileLayers;
        tileSets = sets;
        segmentSets = tileFlags;
        segmentWidth = scrollX;
        segmentHeight = scrollY;
        segmentsPerTile = animFrames;
    }
}
