/*
 * Keeps a table of drawable objects for one host Actor and paints them inside the host node's
 * bounds: ovals, rectangles, rounded rectangles, text boxes with their own font and string, and
 * kind 3 objects that carry a point list in origins. initObjects must run first, since it sizes
 * every table and gives each object its color, font and text slots; loadRecords then writes field
 * values into those rows. render converts each object's layout coordinates to pixels with
 * TimeScale and offsets them by the node position. setRotation mirrors or rotates the layout about
 * the node center, always starting from a snapshot taken on the first change, and reset clears
 * everything so the instance can be set up again.
 */
package app.core;

import platforms.Android.DrawSurface;
import platforms.Android.GlRenderer;
import platforms.engine.Font;
import platforms.engine.ResourceManager;
import platforms.engine.Updatable;

public final class SceneLayer implements Updatable {

    /**
     * centerX and centerY are half the node size taken at snapshot time. lastRotation is the mode
     * the current layout reflects, with 0 meaning untransformed, and needsInit stays true until
     * the first snapshot.
     */
    private int centerX, centerY, lastRotation = 0;
    private boolean needsInit = true;

    /**
     * objectTable holds one row per object. savedObjects and savedOrigins are deep copies of
     * objectTable and origins, used to undo transforms.
     */
    private int[][] objectTable, savedObjects, strokeColors, fillColors, origins, savedOrigins;
    private Font[] fonts;
    private String[] texts;
    private Actor host;

    /**
     * Copies are made element by element, so later transforms on objectTable and origins leave the
     * snapshot intact.
     */
    private void saveState() {
        savedObjects = new int[objectTable.length][];
        for (int row = 0; row < objectTable.length; row++) {
            savedObjects[row] = new int[objectTable[row].length];
            for (int col = 0; col < objectTable[row].length; col++)
                savedObjects[row][col] = objectTable[row][col];
        }
        savedOrigins = new int[origins.length][];
        for (int row = 0; row < origins.length; row++) {
            savedOrigins[row] = new int[origins[row].length];
            for (int col = 0; col < origins[row].length; col++)
                savedOrigins[row][col] = origins[row][col];
        }
        // Integer halves: a node 101 wide gives centerX 50.
        centerX = host.node.width() / 2;
        centerY = host.node.height() / 2;
    }

    private void drawOvalObject(DrawSurface canvas, int[] obj) {
        // Sizes are converted with true and positions with false, then offset by the node
        // position; every draw method follows the same pattern.
        int w = TimeScale.toPixelsX(obj[3], true);
        int h = TimeScale.toPixelsY(obj[4], true);
        int x = TimeScale.toPixelsX(obj[1], false) + host.node.x();
        int y = TimeScale.toPixelsY(obj[2], false) + host.node.y();
        int[] f = fillColors[obj[6]];
        // A first component of -1 marks a cleared color, so that fill or outline is skipped. The
        // fill is drawn before the outline, so the outline is painted over it.
        if (-1 != f[0]) { canvas.setColorRgb(f[0], f[1], f[2]); canvas.fillOval(x, y, w, h); }
        int[] s = strokeColors[obj[5]];
        if (-1 != s[0]) { canvas.setColorRgb(s[0], s[1], s[2]); canvas.drawOval(x, y, w, h); }
    }

    private static void rotateShape(int[] pts, int angle, int ox, int oy) {
        int sx, sy;
        // For 90 and 270 degrees the box's width and height swap, so points are re-anchored at
        // (oy, ox) instead of (ox, oy). For example, a 100 by 40 layout centred at (50, 20)
        // becomes 40 by 100 centred at (20, 50).
        if (angle % 180 == 0) { sx = ox; sy = oy; } else { sx = oy; sy = ox; }
        for (int i = 0; i < pts.length; i += 2) {
            // Each pair is moved relative to the center before rotating, and the array is changed
            // in place.
            pts[i] -= ox; pts[i + 1] -= oy;
            int rx = Rotation.rotateX(pts[i], pts[i + 1], angle);
            int ry = Rotation.rotateY(pts[i], pts[i + 1], angle);
            pts[i] = rx + sx; pts[i + 1] = ry + sy;
        }
    }

    private static void flipHorizontal(int[] obj, int ox, int[][] grid) {
        // Mirrors the right edge to become the new left edge. With ox 50, x 10 and w 20, the box
        // spans 10 to 30 and moves to 100 - 30 = 70, spanning 70 to 90.
        obj[1] = ox - (obj[1] + obj[3]) + ox;
        // Kind 3 objects also mirror every x coordinate of their point list in origins.
        if (obj[0] == 3) {
            int[] pts = grid[obj[6]];
            for (int i = 0; i < pts.length; i += 2)
                pts[i] = ox - pts[i] + ox;
        }
    }

    private static void rotateBounds(int[] obj, int angle, int ox, int oy, int[][] grid) {
        int x = obj[1], y = obj[2], w = obj[3], h = obj[4];
        // Corners are stored as x,y pairs in the order top-left, top-right, bottom-left,
        // bottom-right.
        int[] corners = { x, y, x + w, y, x, y + h, x + w, y + h };
        rotateShape(corners, angle, ox, oy);
        if (obj[0] == 3) rotateShape(grid[obj[6]], angle, ox, oy);
        // Only the first three corners are compared. When the rotated box is axis-aligned, those
        // three already reach both distinct x values and both distinct y values, so the new box is
        // the minimum corner plus the spread.
        obj[1] = Math.min(Math.min(corners[0], corners[2]), corners[4]);
        obj[2] = Math.min(Math.min(corners[1], corners[3]), corners[5]);
        obj[3] = Math.max(Math.max(corners[0], corners[2]), corners[4]) - obj[1];
        obj[4] = Math.max(Math.max(corners[1], corners[3]), corners[5]) - obj[2];
    }

    public static void applyTransform(int[] obj, int mode, int ox, int oy, int[][] grid) {
        // Mode 0 and unlisted modes change nothing. Where a mode both mirrors and rotates, the
        // mirror is applied first, and all changes are made in place to obj and grid.
        switch (mode) {
            case 1: flipHorizontal(obj, ox, grid); rotateBounds(obj, 180, ox, oy, grid); break;
            case 2: flipHorizontal(obj, ox, grid); break;
            case 3: rotateBounds(obj, 180, ox, oy, grid); break;
            case 4: flipHorizontal(obj, ox, grid); rotateBounds(obj, 270, ox, oy, grid); break;
            case 7: flipHorizontal(obj, ox, grid); rotateBounds(obj, 90, ox, oy, grid); break;
            case 5: rotateBounds(obj, 90, ox, oy, grid); break;
            case 6: rotateBounds(obj, 270, ox, oy, grid); break;
            default: break;
        }
    }

    /**
     * dst must have at least src's shape; its rows are reused, not replaced.
     */
    private static void copyGrid(int[][] src, int[][] dst) {
        for (int row = 0; row < src.length; row++)
            for (int col = 0; col < src[row].length; col++)
                dst[row][col] = src[row][col];
    }

    public static boolean needsRotation(int mode) {
        // True for the modes that include a 90 or 270 degree turn, which are the ones where width
        // and height swap.
        return mode == 5 || mode == 7 || mode == 6 || mode == 4;
    }

    private void drawRectObject(DrawSurface canvas, int[] obj) {
        int[] f = fillColors[obj[6]];
        int w = TimeScale.toPixelsX(obj[3], true);
        int h = TimeScale.toPixelsY(obj[4], true);
        int x = TimeScale.toPixelsX(obj[1], false) + host.node.x();
        int y = TimeScale.toPixelsY(obj[2], false) + host.node.y();
        if (-1 != f[0]) { canvas.setColorRgb(f[0], f[1], f[2]); canvas.fillRect(x, y, w, h); }
        int[] s = strokeColors[obj[5]];
        if (-1 != s[0]) { canvas.setColorRgb(s[0], s[1], s[2]); canvas.drawRect(x, y, w, h); }
    }

    private void drawRoundRectObject(DrawSurface canvas, int[] obj) {
        int[] f = fillColors[obj[6]], s = strokeColors[obj[5]];
        // Nothing is computed when both colors are cleared.
        if (-1 != f[0] || -1 != s[0]) {
            // Slot 7 is doubled before conversion, and the result is passed as both arc sizes of
            // the rounded corners.
            int sx = TimeScale.toPixelsX(obj[7] * 2, true);
            int sy = TimeScale.toPixelsY(obj[7] * 2, true);
            int x = TimeScale.toPixelsX(obj[1], false) + host.node.x();
            int y = TimeScale.toPixelsY(obj[2], false) + host.node.y();
            int w = TimeScale.toPixelsX(obj[3], true);
            int h = TimeScale.toPixelsY(obj[4], true);
            if (-1 != f[0]) { canvas.setColorRgb(f[0], f[1], f[2]); canvas.fillRoundRect(x, y, w, h, sx, sy); }
            if (-1 != s[0]) { canvas.setColorRgb(s[0], s[1], s[2]); canvas.drawRoundRect(x, y, w, h, sx, sy); }
        }
    }

    /**
     * The object is drawn as a rectangle first, then its text is clipped to the object's rectangle.
     * The caller's clip is restored afterwards, so later objects are not cut off.
     */
    private void drawTextObject(DrawSurface canvas, int[] obj) {
        drawRectObject(canvas, obj);
        int cx = canvas.getClipLeft(), cy = canvas.getClipTop();
        int ch = canvas.getClipHeight(), cw = canvas.getClipWidth();
        int x = TimeScale.toPixelsX(obj[1], false) + host.node.x();
        int y = TimeScale.toPixelsY(obj[2], false) + host.node.y();
        int w = TimeScale.toPixelsX(obj[3], true);
        int h = TimeScale.toPixelsY(obj[4], true);
        canvas.setClip(x, y, w, h);
        // Slot 7 picks the font and slot 8 the string. Slot 9 is passed through as is, and slot 10
        // equal to 0 makes the final argument true.
        fonts[obj[7]].drawWrapped(texts[obj[8]], x, y, w, obj[9], obj[10] == 0);
        canvas.setClip(cx, cy, cw, ch);
    }

    private void drawOverlay(DrawSurface canvas, int[] obj) {
        int[] s = strokeColors[obj[5]];
        // Only sets the current color, from the object's stroke row when that color is not
        // cleared; nothing is drawn for this kind here.
        if (-1 != s[0]) canvas.setColorRgb(s[0], s[1], s[2]);
    }

    public final void setText(int index, String text) {
        // index is an object row, and only kind 4 rows have slot 8. The string goes into that
        // object's text slot, not into texts[index].
        texts[objectTable[index][8]] = text;
    }

    /**
     * Row layout is [0]=kind and [5]=own index into strokeColors. [6] indexes fillColors for
     * kinds other than 3, and origins for kind 3. Kind 2 adds slot 7, and kind 4 adds slots 7 to
     * 10.
     */
    public final void initObjects(Actor unit, int[] kinds) {
        host = unit;
        objectTable = new int[kinds.length][];
        // fills, widgets and overlays count how many rows each side table needs, and each counter
        // also hands out the next free row. For example, kinds {1, 3, 4, 0} give slot 6 the values
        // 0, 0, 1, 2, with one origins entry, three fillColors rows and one font and text slot.
        int fills = 0, widgets = 0, overlays = 0;
        for (int i = 0; i < kinds.length; i++) {
            switch (kinds[i]) {
                case 0: objectTable[i] = new int[7]; break;
                case 1: objectTable[i] = new int[7]; break;
                case 2: objectTable[i] = new int[8]; break;
                case 3: objectTable[i] = new int[7]; break;
                case 4: objectTable[i] = new int[11]; break;
            }
            objectTable[i][0] = kinds[i]; objectTable[i][5] = i;
            // Kind 3 objects number their own rows in origins; every other kind numbers a
            // fillColors row.
            if (kinds[i] != 3) { objectTable[i][6] = fills++; }
            else { objectTable[i][6] = overlays++; }
            // A kind 4 object uses the same number for its font slot and its text slot.
            if (kinds[i] == 4) { objectTable[i][7] = widgets; objectTable[i][8] = widgets++; }
        }
        // One stroke row per object, reached through slot 5, which holds the row's own index.
        strokeColors = new int[objectTable.length][3];
        fillColors = new int[fills][3];
        fonts = new Font[widgets];
        texts = new String[widgets];
        // One origins entry per kind 3 object; the rows themselves are not created here.
        origins = new int[overlays][];
    }

    public final void render(DrawSurface canvas) {
        // Nothing is drawn before initObjects or after reset.
        if (null == objectTable || objectTable.length <= 0) return;
        // The batch painter is flushed before any of the direct canvas drawing below.
        GlRenderer.batchPainter.flush();
        int cx = canvas.getClipLeft(), cy = canvas.getClipTop();
        int ch = canvas.getClipHeight(), cw = canvas.getClipWidth();
        Node n = host.node;
        // Clips to the node's bounds, converted like object sizes, so anything outside the node is
        // cut off; the caller's clip is restored at the end.
        canvas.setClip(n.x(), n.y(), TimeScale.toPixelsX(n.width(), true), TimeScale.toPixelsY(n.height(), true));
        for (int i = 0; i < objectTable.length; i++) {
            // Missing or empty rows are skipped. Drawing follows row order, so later rows paint
            // over earlier ones.
            if (objectTable[i] == null || objectTable[i].length == 0) continue;
            int[] obj = objectTable[i];
            switch (obj[0]) {
                case 0: drawOvalObject(canvas, obj); break;
                case 1: drawRectObject(canvas, obj); break;
                case 2: drawRoundRectObject(canvas, obj); break;
                case 3: drawOverlay(canvas, obj); break;
                case 4: drawTextObject(canvas, obj); break;
            }
        }
        canvas.setClip(cx, cy, cw, ch);
    }

    public final void setColor(int[] color) {
        // Only object 0 is changed, through its stroke row, and only the first three entries of
        // color are copied.
        System.arraycopy(color, 0, strokeColors[objectTable[0][5]], 0, 3);
    }

    /**
     * Sets object 0's color in strokeColors and its fill color in fillColors.
     */
    public final void setColors(int[] stroke, int[] fill) {
        System.arraycopy(stroke, 0, strokeColors[objectTable[0][5]], 0, 3);
        System.arraycopy(fill, 0, fillColors[objectTable[0][6]], 0, 3);
    }

    // Row 0 lists the target objects; each following row holds (field, value) pairs for one of them.
    public final void loadRecords(int[][] records) {
        for (int r = 1; r < records.length; r++)
            for (int c = 0; c < records[r].length; c += 2) {
                // Field 6 sets a fill color and field 5 sets an outline color. A value of -1
                // clears the color so the draw methods skip it. Otherwise three values are read at
                // c+1, c+3 and c+5.
                if (records[r][c] == 6) {
                    // The target is records[0][r - 1], and slot 6 of its row gives the fillColors
                    // row. After a color, c += 4 plus the loop's step of 2 moves past all three
                    // pairs, so the next field starts six entries on; a -1 uses up just one pair.
                    int[] f = fillColors[objectTable[records[0][r - 1]][records[r][c]]];
                    if (records[r][c + 1] == -1) { f[0] = -1; } else { f[0] = records[r][c + 1]; f[1] = records[r][c + 3]; f[2] = records[r][c + 5]; c += 4; }
                } else if (records[r][c] == 5) {
                    int[] s = strokeColors[objectTable[records[0][r - 1]][records[r][c]]];
                    if (records[r][c + 1] == -1) { s[0] = -1; } else { s[0] = records[r][c + 1]; s[1] = records[r][c + 3]; s[2] = records[r][c + 5]; c += 4; }
                } else if (records[r][c] == 11) {
                    // Field 11 stores a loaded font, chosen by index, in the object's font slot.
                    // Field 12 does the same with a resource string in its text slot.
                    fonts[objectTable[records[0][r - 1]][7]] = Font.fonts[records[r][c + 1]];
                } else if (records[r][c] == 12) {
                    texts[objectTable[records[0][r - 1]][8]] = ResourceManager.strings[records[r][c + 1]];
                } else {
                    // Any other field writes its value straight into that slot of the object row,
                    // for example 1 to 4 for position and size.
                    objectTable[records[0][r - 1]][records[r][c]] = records[r][c + 1];
                }
            }
    }

    @Override
    public final void reset() {
        // Returns to the state before initObjects. With needsInit set, the next rotation change
        // takes a fresh snapshot.
        needsInit = true; lastRotation = 0; centerX = 0; centerY = 0;
        objectTable = null; savedObjects = null; strokeColors = null;
        fillColors = null; fonts = null; texts = null;
        origins = null; savedOrigins = null; host = null;
    }

    public final void setRotation(int mode) {
        // Repeating the current mode does nothing. Because lastRotation starts at 0,
        // setRotation(0) before any other mode neither snapshots nor changes anything.
        if (lastRotation != mode) {
            if (needsInit) { needsInit = false; saveState(); }
            // The untransformed layout is restored before each transform, so modes never stack:
            // mode 5 then mode 3 gives a plain 180 degree turn, not 270. Changes made to
            // objectTable or origins after the snapshot are replaced on the next mode change,
            // while colors, fonts and texts are not in the snapshot and keep their values.
            copyGrid(savedObjects, objectTable);
            copyGrid(savedOrigins, origins);
            if (mode != 0)
                for (int i = 0; i < objectTable.length; i++)
                    applyTransform(objectTable[i], mode, centerX, centerY, origins);
            lastRotation = mode;
        }
    }
}
