package platforms.engine;

final class Glyph {
    public final int width;
    private int kerning;
    public final int offsetX;
    public final int advance;
    public final int offsetY;

    public final short texLeft;
    public final short texRight;
    public final short texTop;
    public final short texBottom;

    /**
     * Texture bounds are stored in the order the constructor gets them.
     */
    public Glyph(int width, int kerning, int offsetX, int advance, int offsetY,
            short u1, short v1, short u2, short v2) {
        this.width = width;
        this.kerning = kerning;
        this.offsetX = offsetX;
        this.advance = advance;
        this.offsetY = offsetY;

        this.texLeft = u1;
        this.texRight = v1;
        this.texTop = u2;
        this.texBottom = v2;
    }

}
