/*
 * Immutable metrics for one font character: quad width and height, horizontal offset from the pen,
 * advance to the next pen position, and the texture rectangle from texLeft/texTop to
 * texRight/texBottom.
 */
package platforms.engine;

final class Glyph {
    public final int width;
    private int kerning;
    public final int offsetX;
    public final int advance;
    public final int height;

    public final short texLeft;
    public final short texTop;
    public final short texRight;
    public final short texBottom;

    public Glyph(int width, int kerning, int offsetX, int advance, int height,
            short u1, short v1, short u2, short v2) {
        this.width = width;
        this.kerning = kerning;
        this.offsetX = offsetX;
        this.advance = advance;
        this.height = height;

        this.texLeft = u1;
        this.texTop = v1;
        this.texRight = u2;
        this.texBottom = v2;
    }

}
