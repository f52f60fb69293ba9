/*
 * Shows an array of text lines in a clipped view beside a narrow scrollbar strip. In auto-scroll
 * mode, onTick moves the text up at 20 pixels per second, and the text restarts from below the
 * view once all of it has passed. In manual mode, drags and paging keys move the text, clamped so
 * that the view is never left empty. scrollY is the top of the text relative to the view; drags,
 * keys and ticks all move it through scrollBy, which also updates pageIndex.
 */
package app.ui;

import app.engine.Display;
import app.core.ActionHandler;
import app.core.Label;

import platforms.Android.DrawSurface;
import platforms.engine.Font;
import platforms.engine.ResourceManager;

public final class TextScroller extends Widget implements ActionHandler {
   private int lastTick;
   private int scrollY;
   private long tickRemainder;
   private int[] scrollbarRect;
   private int padTop;
   private int lineSpacing;
   private int contentBottom;
   private int contentTopEdge;
   private int contentStart;
   private Label okCommand;
   private int thumbLength;
   private final int scrollbarWidth;
   private boolean dragging;
   private int dragStartY;
   private String[] lines;
   private boolean autoScroll;
   private int lineWidth;
   private int viewHeight;
   private int totalHeight;
   private int lineAlign;
   private int pageIndex;
   private final int pageCount;

   public TextScroller(int width, int height, String[] lines, Display display, Font font) {
      super(0, 0, width, height, 7, display, font);
      this.padTop = font.getLineHeight() / 4;
      this.lineSpacing = font.getLineHeight();
      this.contentBottom = this.lineSpacing + this.padTop;
      this.contentTopEdge = this.contentBottom;
      this.contentStart = this.contentBottom;
      this.okCommand = new Label(ResourceManager.strings[72]);
      this.thumbLength = 20;
      this.scrollbarWidth = 4;
      this.dragging = false;
      this.dragStartY = -1;
      this.lines = lines;
      this.autoScroll = true;
      this.setPrimaryCommand(this.okCommand);
      this.lineWidth = this.getWidth();
      this.contentTopEdge = 0;
      // The text width leaves room for the 4-pixel scrollbar strip.
      this.lineWidth -= this.scrollbarWidth;
      // With contentTopEdge at 0, the view is the full height less one and a quarter lines.
      this.viewHeight = this.getHeight() - (this.contentTopEdge + this.contentStart);

      // totalHeight must be summed before resetScroll, because scrollBy compares against it.
      for(int i = 0; i < this.lines.length; ++i) {
         this.totalHeight += font.getWrappedHeight(this.lines[i], this.lineWidth);
      }

      this.resetScroll();
      this.setActionHandler(this);
      this.resetColor();
      this.enableFill();
      this.lineAlign = 1;
      // Ceiling division: 250 pixels of text in a 100-pixel view gives 3 pages.
      this.pageCount = this.totalHeight / this.viewHeight + (this.totalHeight % this.viewHeight != 0?1:0);
      this.pageIndex = 1;
      // The thumb is proportional to the visible share of the text but at least two lines long.
      this.thumbLength = Math.max(font.getLineHeight() * 2, this.viewHeight * this.viewHeight / this.totalHeight);
   }

   /**
    * A positive delta moves the text up. In manual mode the top is held at contentTopEdge and the
    * bottom at the bottom of the view, and text shorter than the view is pinned at 0.
    */
   private final void scrollBy(long delta) {
      this.scrollY = (int)(this.scrollY - delta);
      if(this.autoScroll) {
         // Wraps around once the whole text has scrolled past.
         if(-this.scrollY + this.contentTopEdge >= this.totalHeight) {
            // Restarts just below the bottom edge of the view.
            this.scrollY = this.getHeight() - this.contentBottom;
         }
      } else if(this.scrollY > this.contentTopEdge) {
         this.scrollY = this.contentTopEdge;
      } else if(this.totalHeight - -this.scrollY < this.viewHeight) {
         if(this.totalHeight > this.viewHeight) {
            this.scrollY = -(this.totalHeight - this.viewHeight);
         } else {
            this.scrollY = 0;
         }
      }

      // For example, with contentBottom 25 and a view of 100, a scrollY of -180 gives page 3.
      this.pageIndex = (this.contentBottom - this.scrollY) / this.viewHeight + 1;
   }

   /**
    * Auto mode starts the text a third of the way down. The tick state is cleared, and scrollBy(0)
    * applies the clamps.
    */
   public final void resetScroll() {
      if(this.autoScroll) {
         this.scrollY = this.getHeight() / 3;
      } else {
         this.scrollY = this.contentTopEdge;
      }

      this.lastTick = 0;
      this.tickRemainder = 0L;
      this.scrollBy(0L);
   }

   /**
    * A press with no recorded start only records its y. Each later press event scrolls by how far
    * the pointer moved, so dragging upward moves the text up, and a release ends the drag.
    */
   protected final void onPress(int pointerX, int pointerY, boolean released) {
      if(released) {
         this.dragging = false;
         this.dragStartY = -1;
      } else {
         this.dragging = true;
         if(this.dragStartY == -1) {
            this.dragStartY = pointerY;
         } else {
            this.scrollBy(this.dragStartY - pointerY);
            this.dragStartY = pointerY;
         }
      }

   }

   public final void onTick(long elapsed) {
      if(this.autoScroll) {
         // elapsed is capped at 100 ms, and 20 pixels per second are counted in thousandths: two
         // 30 ms ticks give 600 and then 1200, so the second tick moves 1 pixel and keeps 200.
         long scaled = 20L * (elapsed > 100L?100L:elapsed) + this.tickRemainder;
         this.tickRemainder = scaled % 1000L;
         this.scrollBy(scaled / 1000L);
      }

   }

   public final void handleEvent(Label command) {
      if(command == this.okCommand) {
         this.getDisplay().goBack();
      }

   }

   public final void paint(DrawSurface surface) {
      if(this.isActive()) {
         super.paint(surface);
         if(!this.autoScroll) {
            if(this.scrollY < this.contentTopEdge) {
               surface.setColor(-1);
               surface.fillTriangle(this.scrollbarRect[0], this.scrollbarRect[1], this.scrollbarRect[2], this.scrollbarRect[3], this.scrollbarRect[4], this.scrollbarRect[5]);
            }

            if(this.dragging && this.totalHeight > this.viewHeight) {
               surface.setColor(-1);
               // The thumb position is the scrolled share of the scrollable range: a view of 100,
               // a thumb of 40, text of 300 and a scrollY of -100 give 60*100/200 = 30.
               int barY = (this.viewHeight - this.thumbLength) * -this.scrollY / (this.totalHeight - this.viewHeight);
               surface.fillRect(Display.width - this.scrollbarWidth, barY, this.scrollbarWidth, this.thumbLength);
            }
         }

         int clipX = surface.getClipLeft();
         int clipY = surface.getClipTop();
         int clipWidth = surface.getClipWidth();
         int clipHeight = surface.getClipHeight();
         // Lines are drawn in white over a black fill with the view clipped, and the caller's clip
         // is restored afterwards.
         surface.setClip(this.getX(), this.getY() + this.contentTopEdge, this.lineWidth, this.viewHeight);
         surface.setColor(0);
         surface.fillRect(0, 0, this.lineWidth, this.viewHeight);
         surface.setColor(16777215);
         int offset = 0;

         for(int i = 0; i < this.lines.length; ++i) {
            String line = this.lines[i];
            this.font.drawWrapped(line, 0, this.scrollY + offset, this.lineWidth, this.lineAlign, true);
            // Each line moves by its wrapped height, as totalHeight counts it.
            offset += this.font.getWrappedHeight(line, this.lineWidth);
         }

         surface.setClip(clipX, clipY, clipWidth, clipHeight);
      }
   }

   protected final void onKeyAction(int keys) {
      if(!this.autoScroll) {
         // Only in manual mode: bit 64 or 256 pages forward and bit 2 pages back, one view height
         // at a time.
         if((keys & 320) != 0) {
            this.scrollBy(this.viewHeight);
         } else if((keys & 2) != 0) {
            this.scrollBy(-this.viewHeight);
         }
      }

   }
}
