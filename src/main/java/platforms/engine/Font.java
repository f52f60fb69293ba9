/*
 * Draws and measures text in 27 bitmap fonts that initFonts builds from ResourceManager font info
 * and glyph tables. Each string, or each character of a numeric string, becomes a QuadBatch of
 * textured glyph quads built once. That batch is kept in a per-font EvictingMap, whose
 * CacheSizePolicy sums cached text lengths and asks for eviction from 500 characters. Drawing
 * binds the font image, translates to the position and flushes the cached mesh. Width comes from
 * glyph advances, offsets and whitespace widths, and the wrapping, alignment and height helpers
 * build on TextWrapper and getWidth.
 */
package platforms.engine;

import app.engine.HeartsGameScreen;
import app.engine.Display;
import app.core.TextWrapper;
import app.core.TimeScale;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL11;

import platforms.Android.GlRenderer;
import platforms.Android.tools.EvictingMap;
import platforms.Android.tools.Texture;
import platforms.Android.tools.QuadBatch;

/** A bitmap font whose strings are drawn as cached glyph meshes. */

public final class Font {
    public static Font[] fonts = null;

    /**
     * Maps Character to Glyph; characters with no entry are laid out and measured by
     * whitespaceWidth.
     */
    private Hashtable glyphs;
    private EvictingMap shapeCache;
    private Hashtable textCache = new Hashtable();

    private short fontId;

    private int spaceWidth;
    private int tabWidth;
    private int lineHeight;

    /**
     * Font index passed to TextWrapper and to ResourceManager; fontId, by contrast, is the image
     * id used for the texture.
     */
    private short index;

    private Font() {
        this((short) 0);
    }

    private Font(short fontIndex) {
        // Info row layout as read here: [0] image id, read in load, [1] space width, [2] tab
        // width, [3] line height.
        int[] setInfo = ResourceManager.getFontInfo(fontIndex);
        spaceWidth = setInfo[1];
        tabWidth = setInfo[2];
        lineHeight = setInfo[3];
        index = fontIndex;
        load(fontIndex);
    }

    /**
     * Width used for characters with no glyph: tab and space have their own widths, and any other
     * missing character takes no space.
     */
    private int whitespaceWidth(char ch) {
        int width;
        switch (ch) {
            case '\t':
                width = tabWidth;
                break;
            case ' ':
                width = spaceWidth;
                break;
            default:
                width = 0;
        }
        return width;
    }

    /**
     * Each row holds the char code, then kerning, width, offsetX, advance, height and four texture
     * coordinates; g[2] is passed as width and g[1] as kerning. A later row for the same char
     * replaces an earlier one.
     */
    private static Hashtable buildGlyphTable(int[][] data) {
        Hashtable table = new Hashtable();
        for (int i = 0; i < data.length; i++) {
            int[] g = data[i];
            Glyph v = new Glyph(g[2], g[1], g[3], g[4], g[5], (short) g[6],
                    (short) g[7], (short) g[8], (short) g[9]);
            table.put(Character.valueOf((char) g[0]), v);
        }
        return table;
    }

    private void load(short index) {
        int[] setInfo = ResourceManager.getFontInfo(index);
        fontId = (short) setInfo[0];

        glyphs = buildGlyphTable(ResourceManager.getFontGlyphs(index));
        // Each font gets its own cache and policy, so the 500-character limit applies per font.
        shapeCache = new EvictingMap(new CacheSizePolicy(this));
    }

    private final QuadBatch buildMesh(String text) {
        // Non-whitespace characters are counted to size the batch; all-whitespace text returns
        // null, so drawCached draws nothing for it.
        int visibleCount = 0;

        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (!Character.isWhitespace(ch)) {
                visibleCount++;
            }
        }

        QuadBatch mesh;
        if (visibleCount == 0) {
            mesh = null;
        } else {
            mesh = new QuadBatch(visibleCount, (byte) 0);

            // Quads sit on a running cursor: each glyph goes at cursor + offsetX, then the cursor
            // moves by its advance. With "A B", A's advance of 10 and a space width of 4, B starts
            // at 14 + offsetX.
            int cursor = 0;
            int idx = 0;
            for (int i = 0; i < text.length(); i++) {
                char ch = text.charAt(i);
                Glyph g = (Glyph) glyphs.get(Character.valueOf(ch));
                if (g != null) {
                    mesh.setQuad(idx, cursor + g.offsetX, 0.0F, g.width, g.height);
                    mesh.setTexCoords(idx, g.texLeft, g.texTop, g.texRight,
                            g.texBottom);
                    cursor += g.advance;
                    idx++;
                } else {
                    cursor += whitespaceWidth(ch);
                }
            }
        }
        return mesh;
    }

    public static void clearCaches() {
        if (fonts != null) {
            for (int fontIndex = 0; fontIndex < fonts.length; fontIndex++) {
                Font font = fonts[fontIndex];
                if (font != null) {
                    // Clears each loaded font's mesh cache; unloaded slots are skipped.
                    font.shapeCache.clear();
                }
            }

        }
    }

    private final void drawGlyphs(String text, int x, int y) {
        // Draws one cached single-character mesh per character and steps x by that glyph's
        // advance. Every character must have a glyph, because its advance is read directly.
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            Glyph glyph = (Glyph) glyphs.get(Character.valueOf(ch));
            drawCached(text.substring(i, i + 1), x, y);
            x += glyph.advance;
        }
    }

    private int measure(String s) {
        // Spans from the first glyph's left to the last glyph's right edge: the first character
        // adds advance + offsetX, middle ones their advance, and the last width + offsetX. For
        // "AB", with A advance 10 and offsetX 1 and B width 8 and offsetX 1, this gives 11 + 9 =
        // 20. A single character gives advance + offsetX.
        int charCount = 0 + s.length();
        int width;
        if (charCount == 0) {
            width = 0;
        } else {
            Glyph g1 = (Glyph) glyphs.get(Character.valueOf(s.charAt(0)));
            if (g1 != null) {
                width = 0 + g1.advance + g1.offsetX;
            } else {
                width = 0 + whitespaceWidth(s.charAt(0));
            }

            if (charCount > 1) {
                int last = 0 + charCount - 1;
                Glyph g2 = (Glyph) glyphs.get(Character.valueOf(s
                        .charAt(last)));
                if (g2 != null) {
                    width = width + g2.width + g2.offsetX;
                } else {
                    width = width + whitespaceWidth(s.charAt(last));
                }
            }

            for (int i = 1; i < charCount - 1; i++) {
                char ch = s.charAt(i);
                Glyph glyph = (Glyph) glyphs.get(Character.valueOf(ch));
                if (glyph != null) {
                    width += glyph.advance;
                } else {
                    width += whitespaceWidth(ch);
                }
            }
        }

        return width;
    }

    public static void initFonts() {
        // TextWrapper.init runs before any font is built; fonts are then created from index 26
        // down to 0.
        TextWrapper.init();

        fonts = new Font[27];
        Font[] table = fonts;

        table[26] = new Font((short) 26);
        table[25] = new Font((short) 25);
        table[24] = new Font((short) 24);
        table[23] = new Font((short) 23);
        table[22] = new Font((short) 22);
        table[21] = new Font((short) 21);
        table[20] = new Font((short) 20);
        table[19] = new Font((short) 19);
        table[18] = new Font((short) 18);
        table[17] = new Font((short) 17);
        table[16] = new Font((short) 16);
        table[15] = new Font((short) 15);
        table[14] = new Font((short) 14);
        table[13] = new Font((short) 13);
        table[12] = new Font((short) 12);
        table[11] = new Font((short) 11);
        table[10] = new Font((short) 10);
        table[9] = new Font((short) 9);
        table[8] = new Font((short) 8);
        table[7] = new Font((short) 7);
        table[6] = new Font((short) 6);
        table[5] = new Font((short) 5);
        table[4] = new Font((short) 4);
        table[3] = new Font((short) 3);
        table[2] = new Font((short) 2);
        table[1] = new Font((short) 1);
        table[0] = new Font((short) 0);

    }

    private final void drawCached(String s, int x, int y) {
        // Keyed by the string itself, so each text has its own mesh.
        MeshEntry cache = (MeshEntry) shapeCache.get(s);
        // The entry is stored even when buildMesh returns null, so whitespace-only strings are not
        // rebuilt on every draw.
        if (cache == null) {
            cache = new MeshEntry(s.length(), buildMesh(s));
            shapeCache.put(s, cache);
        }
        if (cache.mesh != null) {
            GL11 gl11 = GlRenderer.gl11;
            // The image is acquired for each draw and released after the flush; a null image
            // throws instead.
            Texture t = ResourceManager.acquireImage(fontId, "fonts");
            if (t == null) {
                throw new RuntimeException("Invalid font image: " + fontId);
            }
            t.bind();
            QuadBatch.enableState();
            gl11.glPushMatrix();
            // Loading the identity drops the current modelview, so x and y act as absolute
            // positions; the push and pop restore the previous matrix afterwards.
            gl11.glLoadIdentity();
            gl11.glTranslatef(x, y, 0.0F);
            cache.mesh.flush();
            gl11.glPopMatrix();
            QuadBatch.disableState();
            ResourceManager.releaseImage(fontId);
        }
    }

    public final int getLineHeight() {
        return lineHeight;
    }

    public final int getWidth(String s) {
        return measure(s);
    }

    public final int getWrappedWidth(String s, int width) {
        // Wraps at the width converted through TimeScale, with word breaking on, and returns the
        // widest line's width, or 0 when there are no lines.
        Vector lines = TextWrapper.wrap(index, s,
                TimeScale.toInt((long) TimeScale.toScaledX(width)), true);
        int maxWidth = 0;
        for (int i = 0; i < lines.size(); i++) {
            int w = getWidth((String) lines.elementAt(i));
            if (w > maxWidth) {
                maxWidth = w;
            }
        }
        return maxWidth;
    }

    public final void drawText(String s, int x, int y) {
        System.currentTimeMillis();
        // Skips empty text and text lying wholly above the top or below screenHeight; this test
        // uses y before the origin offset is added.
        if (s.length() != 0 && getLineHeight() + y >= 0
                && y <= HeartsGameScreen.screenHeight) {
            x += HeartsGameScreen.originX;
            y += HeartsGameScreen.originY;
            try {
                // purely numeric strings are drawn glyph by glyph so each digit mesh is reused
                Integer.parseInt(s);
                // A leading sign parses as well, so "-42" is drawn glyph by glyph, while "4 2"
                // goes to the cached path.
                drawGlyphs(s, x, y);
            } catch (NumberFormatException e) {
                drawCached(s, x, y);
            }
        }
    }

    public final void drawAligned(String s, int x, int y, int anchor) {
        if (s.length() != 0) {
            // Throws when more than one of the horizontal bits 4, 8 and 1, or of the vertical bits
            // 16, 32 and 2, is set.
            if (Integer.bitCount(anchor & (4 | 8 | 1)) > 1) {
                throw new IllegalArgumentException(ResourceManager.strings[130]);
            }

            if (Integer.bitCount(anchor & (16 | 32 | 2)) > 1) {
                throw new IllegalArgumentException(ResourceManager.strings[130]);
            }

            // Defaults the vertical anchor to bit 16; bits 16 and 4 leave the coordinate
            // unchanged. For example, anchor 8 | 32 with width 50 and line height 20 moves (100,
            // 100) to (50, 80).
            if ((anchor & 16 | anchor & 32 | anchor & 2) == 0) {
                anchor |= 16;
            }

            if ((anchor & 8) != 0) {
                x -= getWidth(s);
            } else if ((anchor & 1) != 0) {
                x -= getWidth(s) / 2;
            }

            if ((anchor & 32) != 0) {
                y -= getLineHeight();
            } else if ((anchor & 2) != 0) {
                y -= getLineHeight() / 2;
            }

            drawText(s, x, y);
        }
    }

    public final void drawWrapped(String s, int x, int y, int width,
            int anchor, boolean breakWords) {
        if (s.length() != 0) {
            // Only anchors 0, 1 and 2 are accepted: left, centred and right within width; any
            // other value throws.
            if (anchor == 0 || anchor == 1 || anchor == 2) {
                int startX = x;
                int startY = y;
                // The wrap width is width scaled by a fixed TimeScale value and divided by
                // Display.width.
                Vector lines = TextWrapper.wrap(index, s,
                        TimeScale.toInt(691200L) * width / Display.width,
                        breakWords);
                for (int i = 0; i < lines.size(); i++) {
                    String line = (String) lines.elementAt(i);
                    // Lines are spaced one line height apart from startY.
                    int lineY = startY + getLineHeight() * i;

                    int lineX = startX;
                    int lineWidth = getWidth(line);
                    if (anchor == 2) {
                        lineX = startX + width - lineWidth;
                    } else if (anchor == 1) {
                        lineX = (width - lineWidth) / 2 + startX;
                    }

                    drawText((String) lines.elementAt(i), lineX, lineY);
                }

            } else {
                throw new IllegalArgumentException(ResourceManager.strings[129]);
            }
        }
    }

    public final int getWrappedHeight(String s, int width) {
        int height = 0;
        if (s.length() == 0) {
            // Empty text still counts as one line. Otherwise the result is the line count times
            // the line height, because height is 0 when the product is taken: 3 lines of height 18
            // give 54.
            height = getLineHeight();
        } else {
            Vector wrappedLines = TextWrapper.wrap(index, s,
                    TimeScale.toInt((long) TimeScale.toScaledX(width)), true);
            height = 0 + wrappedLines.size() * (height + getLineHeight());
        }

        return height;
    }

}
