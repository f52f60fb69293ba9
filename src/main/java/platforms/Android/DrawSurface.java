/*
 * Abstract 2D drawing target with public position and size fields. Subclasses supply the
 * integer-coordinate outline, fill and clip operations, plus color set from separate red, green
 * and blue parts or from one int. This class holds no drawing behaviour of its own.
 */
package platforms.Android;

public abstract class DrawSurface {
	
	public int width;
	public int height;
	public int x;
	public int y;

	public abstract int getClipLeft();
	public abstract int getClipTop();

	public abstract void setColorRgb(int red, int green, int blue);

	public abstract void setColor(int color);

	public abstract void setClip(int x, int y, int width, int height);

	public abstract int getClipWidth();

	public abstract int getClipHeight();

	public abstract void drawRect(int x, int y, int width, int height);

	public abstract void clipRect(int x, int y, int width, int height);
	
	public abstract void fillOval(int x, int y, int width, int height);

	public abstract void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight);
	
	public abstract void fillRect(int x, int y, int width, int height);
	
	public abstract void drawOval(int x, int y, int width, int height);

	public abstract int getColor();
	
	public abstract void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight);

	public abstract void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3);

}
