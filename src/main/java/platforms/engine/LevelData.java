package platforms.engine;

/**
 * Tile layers, tile sets and flags are stored as given without copies.
 */
public final class LevelData {
    private int mapWidth;
    private int mapHeight;
    private int startX;
    private int startY;
    public int[][] tiles;
    public TileSet[] layers;
    public int[] flags;
    public int offsetX;
    public int offsetY;
    public int frameCount;

    public LevelData(int levelWidth, int levelHeight, int spawnX, int spawnY,
            int[][] tileLayers, TileSet[] sets, int[] tileFlags, int scrollX,
            int scrollY, int animFrames) {
        mapWidth = levelWidth;
        mapHeight = levelHeight;
        startX = spawnX;
        startY = spawnY;
        tiles = tileLayers;
        layers = sets;
        flags = tileFlags;
        offsetX = scrollX;
        offsetY = scrollY;
        frameCount = animFrames;
    }
}
