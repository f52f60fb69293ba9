/*
 * Groups one level's map size, cell size, tile layers, tile sets and segment layout, all set once
 * by the constructor. The map and cell dimensions are private with no getters, while the public
 * arrays and segment fields can be read and changed directly.
 */
package platforms.engine;

/**
 * Tile layers, tile sets and set ids are stored as given without copies.
 */
public final class LevelData {
    private int mapHeight;
    private int mapWidth;
    private int cellWidth;
    private int cellHeight;
    public int[][] tileTable;
    public TileSet[] tileSets;
    public int[] segmentSets;
    public int segmentWidth;
    public int segmentHeight;
    public int segmentsPerTile;

    public LevelData(int levelHeight, int levelWidth, int cellW, int cellH,
            int[][] tileLayers, TileSet[] sets, int[] setIds, int segW,
            int segH, int segments) {
        mapHeight = levelHeight;
        mapWidth = levelWidth;
        cellWidth = cellW;
        cellHeight = cellH;
        tileTable = tileLayers;
        tileSets = sets;
        segmentSets = setIds;
        segmentWidth = segW;
        segmentHeight = segH;
        segmentsPerTile = segments;
    }
}
