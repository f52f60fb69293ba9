/*
 * Draws a grid of tiles as textured quads, keeping one quad batch and one texture per tile set of
 * a level group. setCell marks the map dirty; draw then refills every batch from the grid and
 * renders them at the game origin plus the map offset. Textures are acquired in the constructor
 * and returned by release, which also disposes the batches.
 */
package platforms.Android;

import javax.microedition.khronos.opengles.GL11;

import platforms.engine.LevelData;
import platforms.engine.ResourceManager;
import platforms.engine.TileSet;
import platforms.Android.tools.QuadBatch;
import platforms.Android.tools.Texture;

import app.engine.HeartsGameScreen;

public final class TileMap {

    /**
     * Indexed in step with tileMeshes and mapData.tileSets: entry i belongs to set i.
     */
    private Texture[] tileTextures;

    private boolean dirty = true;

    private QuadBatch[] tileMeshes;
    private int offsetX = 0;
    private int offsetY = 0;
    private int rowStride;
    private int columnStride;
    private int columnCount;
    private int rowCount;
    /**
     * A cell value of 0 is empty and any other value n draws tile n - 1.
     */
    private int[][] cells;
    private int tileCount;
    private LevelData mapData;
    private boolean released = false;

    public TileMap(int group) {
        this(group, 0, 0);
    }

    public TileMap(int group, int columns, int rows) {
        mapData = ResourceManager.getGroup(group);
        tileTextures = new Texture[mapData.tileSets.length];
        int[] info = ResourceManager.getLevelData(group);
        // A zero column or row count means "use the level data". Note that info[1] supplies the columns
        // and info[0] the rows.
        columnCount = columns == 0 ? info[1] : columns;
        rowCount = rows == 0 ? info[0] : rows;
        int rowSize = info[2];
        int colSize = info[3];
        tileMeshes = new QuadBatch[mapData.tileSets.length];

        for (int i = 0; i < tileTextures.length; i++) {
            tileTextures[i] = ResourceManager.acquireImage(mapData.tileSets[i].imageName, "images");
            // Each batch is sized for every segment of every cell, enough even if all segments
            // come from one tile set.
            tileMeshes[i] = new QuadBatch(columnCount * rowCount * mapData.segmentsPerTile, (byte) 0);
        }

        // rowStride serves as a cell's pixel width and columnStride as its height, as
        // rebuildBatches applies them to x and y.
        rowStride = rowSize;
        columnStride = colSize;
        // The grid is indexed cells[x][y]. The first dimension spans columnCount columns and each
        // column holds rowCount entries.
        cells = new int[columnCount][];

        for (int j = 0; j < columnCount; ++j) {
            cells[j] = new int[rowCount];
        }

        tileCount = 0;

        if (mapData.tileSets != null) {
            for (int i = 0; i < mapData.tileSets.length; i++) {
                tileCount += mapData.tileSets[i].segmentCount;
            }
        }
    }

    private void drawBatches() {
        if (dirty) {
            rebuildBatches();
        }

        GL11 gl = GlRenderer.gl11;
        QuadBatch.enableState();
        gl.glPushMatrix();
        gl.glLoadIdentity();
        // Pushing and popping the matrix keeps the map's translation out of later drawing.
        gl.glTranslatef(HeartsGameScreen.originX + offsetX, HeartsGameScreen.originY + offsetY, 0);

        for (int i = 0; i < tileMeshes.length; ++i) {
            // Each set's texture is bound before its batch is flushed so its quads sample the
            // matching image.
            tileTextures[i].bind();
            tileMeshes[i].flush();
        }

        QuadBatch.disableState();
        gl.glPopMatrix();
    }

    /**
     * Every batch is cleared and refilled from the whole grid, so changing one cell rebuilds all
     * quads.
     */
    private void rebuildBatches() {
        flushMeshes();
        int frameSize = mapData.segmentsPerTile;

        for (int col = 0; col < cells.length; ++col) {
            int[] row = cells[col];

            for (int rw = 0; rw < row.length; ++rw) {
                int cell = row[rw];

                if (cell != 0) {
                    int tileNum = cell - 1;
                    int destX = col * rowStride;
                    int destY = rw * columnStride;
                    // A segment's position inside the cell, not the map offset.
                    int segX = 0;
                    int segY = 0;

                    // Segments fill a cell row by row: segX advances by segmentWidth and wraps to
                    // the next segment row once it reaches the cell width. With a 32 by 32 cell
                    // and 16 by 16 segments, four segments land at (0,0), (16,0), (0,16) and
                    // (16,16). Overhanging segments are cut; in a 24-wide cell the second segment
                    // starts at 16 and is 8 wide.
                    for (int i = 0; i < mapData.segmentsPerTile; ++i) {
                        // Segments are numbered across all tiles; segmentSets names each one's
                        // tile set, whose texCoords start at its firstSegment.
                        int frameSegNum = tileNum * frameSize + i;
                        int setId = mapData.segmentSets[frameSegNum];
                        TileSet tileSet = mapData.tileSets[setId];
                        QuadBatch batch = tileMeshes[setId];

                        if (segX >= rowStride) {
                            segY += mapData.segmentHeight;
                            segX = 0;
                        }

                        int fw = mapData.segmentWidth;
                        int fh = mapData.segmentHeight;

                        if (mapData.segmentWidth + segX > rowStride) {
                            fw = rowStride - segX;
                        }

                        if (mapData.segmentHeight + segY > columnStride) {
                            fh = columnStride - segY;
                        }

                        int quadId = batch.addQuad(destX + segX, destY + segY, fw, fh);
                        short[] coords = tileSet.texCoords[frameSegNum - tileSet.firstSegment];
                        batch.setTexCoords(quadId, coords[0], coords[1], coords[2], coords[3]);
                        segX += mapData.segmentWidth;
                    }
                }
            }
        }

        dirty = false;
    }

    private void flushMeshes() {
        for (int i = 0; i < tileMeshes.length; ++i) {
            if (tileMeshes[i] != null) {
                tileMeshes[i].clear();
            }
        }
    }

    /**
     * x is the column, below columnCount, and y the row, below rowCount.
     */
    public final int getCell(int x, int y) {
        return cells[x][y];
    }

    public final void draw() {
        drawBatches();
    }

    public final void setCell(int x, int y, int newCell) {
        int[] row = cells[x];

        // Only a real change marks the map dirty, so writing the same value does not force a
        // rebuild.
        if (row[y] != newCell) {
            dirty = true;
            row[y] = newCell;
        }
    }

    /**
     * The released flag makes a second call do nothing; afterwards tileMeshes is null, so draw
     * must not be called again.
     */
    public final void release() {
        if (!released) {
            if (tileMeshes != null) {
                for (int i = 0; i < tileMeshes.length; ++i) {
                    if (tileMeshes[i] != null) {
                        tileMeshes[i].dispose();
                    }
                }

                tileMeshes = null;
            }

            for (int i = 0; i < mapData.tileSets.length; i++) {
                ResourceManager.releaseImage(mapData.tileSets[i].imageName);
            }

            released = true;
        }
    }

    public final void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }
}
