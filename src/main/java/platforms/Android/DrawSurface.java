package platforms.Android;

/**
 * Drawing target with public position and size fields; subclasses provide the drawing calls. The
 * parameter meanings are defined by the implementations.
 */
public abstract class DrawSurface {
	
	public int width;
	public int height;
	public int x;
	public int y;

	public abstract int getX();
	public abstract int getY();

	public abstract void setPosition(int cursorIndex, int value, int z);

	public abstract void setX(int value);

	public abstract void setBounds(int widthBuff, int heightBuff, int widthInner, int heightInner);

	public abstract int getWidth();

	public abstract int getHeight();

	public abstract void drawImage(int tupleIndex, int x, int y, int rotation);

	public abstract void clipRect(int x, int y, int width, int height);
	
	public abstract void drawLine(int x1, int y1, int x2, int y2);

	public abstract void drawSprite(int x, int y, int regionIndex, int linecolor, int flags, int spriteStyle);
	
	public abstract void fillRect(int x, int y, int width, int height);
	
	public abstract void drawText(int x, int y, int anchor, int string);

	public abstract int getAlpha();
	
	public abstract void drawTile(int x, int y, int z, int regionX, int regionY, int regionIndex);

	public abstract void setBoundsAll(int posX, int maxWidth, int posY, int maxHeight, int verticalOffset, int horizontalOffset);

}
