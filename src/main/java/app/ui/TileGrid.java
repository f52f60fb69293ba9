/*
 * Lays out a vertical list of Items inside a widget and lets one selectable item hold focus. In
 * layout mode 1 every item is stacked and painted with a padding gap, and a press selects the item
 * under it. In other modes only the selected item is painted and hit-tested. addItem and
 * onKeyAction keep totalExtent, the content height used for alignment, up to date. enableFrame
 * switches on a tiled border whose cells are chosen on each paint from the shared tileset's tile
 * table, and paint draws frame, widget and then the clipped items in that order.
 */
package app.ui;

import app.engine.Display;

import java.util.Enumeration;
import java.util.Vector;

import platforms.Android.DrawSurface;
import platforms.Android.TileMap;
import platforms.engine.Font;
import platforms.engine.ResourceManager;

public final class TileGrid extends Widget {
    /**
     * Shared by every TileGrid: it selects the tile size read in enableFrame and the tile table
     * used in paint.
     */
    public static int tilesetId = 0;

    private int cellHeight;
    private int cellWidth;
    /**
     * Set to a third of the display width when the grid is built. It serves as the gap between
     * items and as the band clipped off the top when painting.
     */
    private final int padding = Display.width / 3;
    private final int doublePadding = padding * 2;
    private Vector items = new Vector();
    private int selectedIndex = -1;
    private int selectableCount;
    /**
     * Content height as computed by addItem and adjusted by onKeyAction; getContentTop uses it for
     * alignment and updateHeight for sizing.
     */
    private int totalExtent;
    /**
     * 1 places content at the top, 2 centres it and 3 places it at the bottom, as resolved in
     * getContentTop.
     */
    private int alignment;
    // 1 stacks every item, otherwise only the selected item is shown
    private int layoutMode;
    private boolean frameEnabled = false;
    private int rowCount = 0;
    private int columnCount = 0;
    private TileMap tileCanvas;

    public TileGrid(int x, int y, int width, int height, int alignment, int mode, int style, Display display, Font font) {
        super(x, y, width, height, style, display, font);
        this.alignment = alignment;
        this.layoutMode = mode;
        this.totalExtent = 0;
    }

    /**
     * The old item loses focus before the new one gains it, and selecting the current index does
     * nothing. An index of -1 or one out of range leaves no item focused.
     */
    private void select(int index) {
        if(index != this.selectedIndex) {
            if(this.getSelectedItem() != null) {
                this.getSelectedItem().unfocus();
            }

            this.selectedIndex = index;
            if(this.getSelectedItem() != null) {
                this.getSelectedItem().focus();
            }

        }
    }

    /**
     * Both branches give the item's height at the grid's width plus padding, which is the step
     * used when walking stacked items in paint and onPress.
     */
    private int getItemExtent(Item item) {
        int extent = 0;
        switch(this.alignment) {
            case 3:
                extent = item.getHeight(this.getWidth()) + this.padding;
                break;

            default:
                extent = item.getHeight(this.getWidth()) + this.padding;
        }
        return extent;
    }

    private void updateHeight() {
        // Leaves room beyond the content for two paddings or one tile row, whichever is larger.
        this.setHeight(this.totalExtent + Math.max(this.doublePadding, this.cellHeight));
    }

    private int getContentTop() {
        int top = 0;
        switch(this.alignment) {
            default:
                top = -1;
                break;

            case 1:
                top = this.getY();
                break;

            case 2:
                // Example: y 10, height 100 and totalExtent 60 give 30 when centred and 50 when
                // bottom-aligned. Any alignment other than 1, 2 or 3 yields -1.
                top = this.getY() + (this.getHeight() - this.totalExtent) / 2;
                break;

            case 3:
                top = this.getY() + this.getHeight() - this.totalExtent;
        }

        return top;
    }

    public final void clear() {
        this.items.removeAllElements();
        this.selectableCount = 0;
        this.totalExtent = 0;
        this.selectedIndex = -1;
    }

    @Override
    protected final void onPress(int x, int y, boolean released) {
        // A release fires the selected item's action. A press only changes the selection, and only
        // when it falls inside the widget.
        if(released) {
            if(this.getSelectedItem() != null) {
                this.getSelectedItem().fireAction();
            }
        } else if(Widget.containsPoint(x, y, this.getX(), this.getY(), this.getWidth(), this.getHeight())) {
            int top = this.getContentTop();
            int width = this.getWidth();
            int index;
            // Walks the items from the content top, advancing by each item's extent.
            // Non-selectable items still take space but cannot be hit, and no hit gives -1, which
            // clears the selection.
            if(this.layoutMode == 1) {
                index = 0;
                while(true) {
                    if(index >= this.items.size()) {
                        index = -1;
                        break;
                    }

                    Item item = (Item)this.items.elementAt(index);
                    if(item.isSelectable() && Widget.containsPoint(x, y, 0, top, width, item.getHeight(width) + this.padding)) {
                        break;
                    }

                    top += this.getItemExtent(item);
                    ++index;
                }
            } else {
                // Only the selected item is tested, against its height without padding; a press
                // outside it deselects.
                Item selected = this.getSelectedItem();
                index = -1;
                if(selected != null) {
                    index = -1;
                    if(selected.isSelectable()) {
                        index = -1;
                        if(Widget.containsPoint(x, y, 0, top, width, selected.getHeight(width))) {
                            index = this.selectedIndex;
                        }
                    }
                }
            }

            this.select(index);
        }
    }

    @Override
    public final void onTick(long elapsed) {
    }

    public final void addItem(Item item) {
        this.items.addElement(item);
        if(item.isSelectable()) {
            ++this.selectableCount;
            // In mode 2 the first selectable item added is selected. Every later one, and every
            // selectable item in other modes, starts unfocused.
            if(this.selectableCount == 1 && this.layoutMode == 2) {
                this.select(this.items.size() - 1);
            } else {
                item.unfocus();
            }
        }

        int extent;
        // Stacked mode adds the item's height plus a padding gap, with no gap before the first
        // item. With padding 80 and heights 40 then 50, totalExtent becomes 40 and then 170.
        if(this.layoutMode == 1) {
            int previous = this.totalExtent;
            extent = this.totalExtent;
            int gap = 0;
            if(previous != 0) {
                gap = this.padding;
            }

            extent = item.getHeight(this.getWidth()) + (extent + gap);
        } else {
            // Otherwise the extent is just the selected item's height plus padding, or 0 when
            // nothing is selected.
            extent = 0;
            if(this.getSelectedItem() != null) {
                extent = this.getSelectedItem().getHeight(this.getWidth()) + this.padding;
            }
        }

        this.totalExtent = extent;
    }

    @Override
    public final void paint(DrawSurface surface) {
        if(this.frameEnabled) {
            // The tile map is built once, with the row and column counts set by enableFrame.
            if(this.tileCanvas == null) {
                this.tileCanvas = new TileMap(tilesetId, this.columnCount, this.rowCount);
            }

            int[][] tileIndices = ResourceManager.getTileTable(tilesetId);
            this.tileCanvas.setOffset(this.getX(), this.getY());

            // corners, edges and fill each take their own tile
            for(int row = 0; row < this.rowCount; ++row) {
                for(int col = 0; col < this.columnCount; ++col) {
                    // Corner checks come first, so corners win over edges, and with a single row
                    // the bottom corners take precedence. The table entries give, in order,
                    // bottom-left, bottom-right, top-left and top-right corners, then the left,
                    // right, top and bottom edges; the ninth entry fills the inside.
                    if(col == 0 && row == this.rowCount - 1) {
                        this.tileCanvas.setCell(col, row, tileIndices[0][0]);
                    } else if(col == this.columnCount - 1 && row == this.rowCount - 1) {
                        this.tileCanvas.setCell(col, row, tileIndices[1][0]);
                    } else if(col == 0 && row == 0) {
                        this.tileCanvas.setCell(col, row, tileIndices[2][0]);
                    } else if(col == this.columnCount - 1 && row == 0) {
                        this.tileCanvas.setCell(col, row, tileIndices[3][0]);
                    } else if(col == 0) {
                        this.tileCanvas.setCell(col, row, tileIndices[4][0]);
                    } else if(col == this.columnCount - 1) {
                        this.tileCanvas.setCell(col, row, tileIndices[5][0]);
                    } else if(row == 0) {
                        this.tileCanvas.setCell(col, row, tileIndices[6][0]);
                    } else if(row == this.rowCount - 1) {
                        this.tileCanvas.setCell(col, row, tileIndices[7][0]);
                    } else {
                        this.tileCanvas.setCell(col, row, tileIndices[8][0]);
                    }
                }
            }

            this.tileCanvas.draw();
        }

        super.paint(surface);
        // The caller's clip is saved and restored at the end so the narrowed item clip does not
        // affect later drawing.
        int clipX = surface.getClipLeft();
        int clipY = surface.getClipTop();
        int clipWidth = surface.getClipWidth();
        int clipHeight = surface.getClipHeight();
        // Items are clipped to the widget minus a padding-high band at its top.
        surface.setClip(this.getX(), this.getY() + this.padding, this.getWidth(), this.getHeight() - this.padding);
        int top = this.getContentTop();
        if(this.layoutMode == 1) {
            Enumeration items = this.items.elements();

            while(items.hasMoreElements()) {
                Item item = (Item)items.nextElement();
                item.paint(surface, this.getX(), top, this.getWidth());
                top = getItemExtent(item) + top;
            }
        } else if(this.getSelectedItem() != null) {
            this.getSelectedItem().paint(surface, this.getX(), top, this.getWidth());
        }

        surface.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    @Override
    protected final void onKeyAction(int key) {
        // For keys in the mask, the selected item's height is measured before and after it handles
        // the key, and totalExtent moves by the difference; a height growing from 40 to 60 adds
        // 20.
        if((key & 292) != 0) {
            Item item = this.getSelectedItem();
            if(item != null) {
                this.totalExtent -= item.getHeight(this.getWidth());
                item.onKey(key);
                this.totalExtent += item.getHeight(this.getWidth());
            }
        }
    }

    public final Item getSelectedItem() {
        Item selected = null;
        // Returns null when there are no selectable items or when selectedIndex is -1 or past the
        // end.
        if(this.selectableCount > 0 && this.selectedIndex >= 0 && this.selectedIndex < this.items.size()) {
            selected = (Item)this.items.elementAt(this.selectedIndex);
        }

        return selected;
    }

    // switches on the tiled frame and snaps the size to whole tiles
    public final void enableFrame() {
        // Runs only once. The tile width and height come from entries 2 and 3 of the tileset's
        // level data.
        if(!this.frameEnabled) {
            this.frameEnabled = true;
            int[] tileSize = ResourceManager.getLevelData(tilesetId);
            this.cellWidth = tileSize[2];
            this.cellHeight = tileSize[3];
            // Height is first set from the current content, so items added later do not change the
            // tile counts.
            this.updateHeight();
            // Ceiling division rounds the size up to whole tiles: a width of 100 with 16-wide
            // tiles gives 7 columns and a width of 112. A zero tile size would divide by zero.
            this.columnCount = (this.getWidth() + this.cellWidth - 1) / this.cellWidth;
            this.rowCount = (this.getHeight() + this.cellHeight - 1) / this.cellHeight;
            this.setWidth(this.columnCount * this.cellWidth);
            this.setHeight(this.rowCount * this.cellHeight);
        }

    }
}
