/*
 * Base for full-screen widgets that stores bounds, a style mask, a font and up to two command
 * labels drawn in the bottom corners. Pointer and key input arrive through onPointerEvent and
 * handleKey, which turn hits on the labels into handleEvent calls on the ActionHandler and pass
 * everything else to onPress and onKeyAction for subclasses. paint draws the optional fill and the
 * labels inside a clip to the bounds, then restores the caller's clip.
 */
package app.ui;

import app.engine.Display;
import app.core.ActionHandler;
import app.core.Label;

import platforms.Android.DrawSurface;
import platforms.engine.Font;

public abstract class Widget {
   private ActionHandler listener;
   private Label primaryCommand;
   private Label secondaryCommand;
   private boolean visible;
   private boolean primaryEnabled = true;
   private boolean secondaryEnabled = true;
   private long lastActionTime = 0L;
   private boolean active = true;
   private boolean listening = true;
   private boolean filled = false;
   private int fillColor = 0;
   private int x;
   private int y;
   private int height;
   private int width;
   private Display display;
   protected Font font;
   private int labelWidth;
   private int secondaryLabelWidth;
   private boolean pressedPrimary;
   private boolean pressedSecondary;
   private int style;

   /**
    * Style bit 1 sets isShown, and bit 4 makes the widget react to pointer input.
    */
   public Widget(int x, int y, int width, int height, int style, Display display, Font font) {
      this.setShown((style & 1) != 0);
      this.x = x;
      this.y = y;
      this.height = height;
      this.width = width;
      this.display = display;
      this.font = font;
      this.labelWidth = 0;
      this.secondaryLabelWidth = 0;
      this.pressedPrimary = false;
      this.pressedSecondary = false;
      this.style = style;
   }

   private void setShown(boolean shown) {
      this.visible = shown;
   }

   /**
    * Half-open test: the right and bottom edges count as outside.
    */
   public static final boolean containsPoint(int px, int py, int left, int top, int width, int height) {
      return px >= left && px < left + width && py >= top && py < top + height;
   }

   protected void onPress(int pointerX, int pointerY, boolean released) {
   }

   public abstract void onTick(long elapsed);

   /**
    * Does nothing when there is no handler or no command.
    */
   private void dispatchCommand(Label command) {
      if(this.listener != null && command != null) {
         this.listener.handleEvent(command);
      }

   }

   public final void setActionHandler(ActionHandler handler) {
      this.listener = handler;
   }

   public void paint(DrawSurface surface) {
      if(this.isActive()) {
         int clipX = surface.getClipLeft();
         int clipY = surface.getClipTop();
         int clipWidth = surface.getClipWidth();
         int clipHeight = surface.getClipHeight();
         surface.setClip(this.x, this.y, this.width, this.height);
         if(this.filled) {
            int previousColor = surface.getColor();
            surface.setColor(this.fillColor);
            surface.fillRect(this.x, this.y, this.width, this.height);
            surface.setColor(previousColor);
         }

         if(this.primaryCommand != null) {
            int labelX = this.x + 3;
            // Labels sit on the widget's last text line. The pressed outline matches the touch
            // zone: a third of the width wide, reaching 10 pixels above and below the line.
            int labelY = this.y + this.height - this.font.getLineHeight();
            if(this.pressedPrimary) {
               surface.setColor(-1);
               surface.drawRect(this.x, labelY - 10, this.width / 3, this.font.getLineHeight() + 20);
            }

            this.font.drawText(this.primaryCommand.getLabel(), labelX, labelY);
         }

         if(this.secondaryCommand != null) {
            // Right-aligned 3 pixels in from the edge, using the width cached by
            // setSecondaryCommand.
            int labelX = this.x + this.width - this.secondaryLabelWidth - 3;
            int labelY = this.y + this.height - this.font.getLineHeight();
            if(this.pressedSecondary) {
               surface.setColor(-1);
               surface.drawRect(this.x + this.width * 2 / 3, labelY - 10, this.width / 3, this.font.getLineHeight() + 20);
            }

            this.font.drawText(this.secondaryCommand.getLabel(), labelX, labelY);
         }

         surface.setClip(clipX, clipY, clipWidth, clipHeight);
      }
   }

   /**
    * True when a press would land on an enabled label zone: the left third for the primary label
    * or the right third for the secondary one.
    */
   public final boolean hitTest(int pointerX, int pointerY) {
      return !this.isInteractive()?false:(this.primaryEnabled && this.primaryCommand != null && containsPoint(pointerX, pointerY, this.x, this.y + this.height - this.font.getLineHeight() - 10, this.width / 3, this.font.getLineHeight() + 20)?true:this.secondaryEnabled && this.secondaryCommand != null && containsPoint(pointerX, pointerY, this.x + this.width * 2 / 3, this.y + this.height - this.font.getLineHeight() - 10, this.width / 3, this.font.getLineHeight() + 20));
   }

   protected void onKeyAction(int keys) {
   }

   /**
    * Commands fire on release, not on press. A press first disarms both labels and then arms the
    * one it hits. A press that misses a zone disables that zone until the next release, so a held
    * pointer that slides onto a label does not arm it. Presses and releases outside the labels go
    * to onPress.
    */
   public final void onPointerEvent(int pointerX, int pointerY, boolean released) {
      if(this.isInteractive()) {
         if(released) {
            this.primaryEnabled = true;
            this.secondaryEnabled = true;
            if(this.pressedPrimary) {
               this.pressedPrimary = false;
               this.dispatchCommand(this.primaryCommand);
            } else if(this.pressedSecondary) {
               this.pressedSecondary = false;
               this.dispatchCommand(this.secondaryCommand);
            } else {
               this.onPress(pointerX, pointerY, released);
            }
         } else {
            this.pressedPrimary = false;
            this.pressedSecondary = false;
            if(this.primaryEnabled && this.primaryCommand != null && containsPoint(pointerX, pointerY, this.x, this.y + this.height - this.font.getLineHeight() - 10, this.width / 3, this.font.getLineHeight() + 20)) {
               this.pressedPrimary = true;
               this.primaryEnabled = true;
            } else {
               this.primaryEnabled = false;
               if(this.secondaryEnabled && this.secondaryCommand != null) {
                  if(containsPoint(pointerX, pointerY, this.x + this.width * 2 / 3, this.y + this.height - this.font.getLineHeight() - 10, this.width / 3, this.font.getLineHeight() + 20)) {
                     this.pressedSecondary = true;
                     this.secondaryEnabled = true;
                     return;
                  }
               }

               this.secondaryEnabled = false;
               this.onPress(pointerX, pointerY, released);
            }
         }
      }

   }

   /**
    * The command must be non-null; its label width is cached for layout.
    */
   public final void setPrimaryCommand(Label command) {
      this.primaryCommand = command;
      this.labelWidth = this.font.getWidth(this.primaryCommand.getLabel());
   }

   public final void setSecondaryCommand(Label command) {
      this.secondaryCommand = command;
      this.secondaryLabelWidth = this.font.getWidth(this.secondaryCommand.getLabel());
   }

   /**
    * The full height less one line, which is kept for the command labels.
    */
   protected final int getInnerHeight() {
      return this.getHeight() - this.font.getLineHeight();
   }

   // Ignores repeated keys within 300 ms of the last handled one.
   public final void handleKey(int keys) {
      // A zero mask is ignored and does not restart the 300 ms window. onKeyAction runs first;
      // then bit 536870912 sends the secondary command, or else bit 268435456 sends the primary
      // one.
      long now = System.currentTimeMillis();
      if(now - this.lastActionTime > 300L && keys != 0) {
         this.lastActionTime = now;
         this.onKeyAction(keys);
         if((536870912 & keys) != 0) {
            this.dispatchCommand(this.secondaryCommand);
         } else if((268435456 & keys) != 0) {
            this.dispatchCommand(this.primaryCommand);
         }
      }

   }

   public final int getX() {
      return this.x;
   }

   public final void setHeight(int height) {
      this.height = height;
   }

   public final int getY() {
      return this.y;
   }

   public final void setWidth(int width) {
      this.width = width;
   }

   public final int getHeight() {
      return this.height;
   }

   public final void setX(int x) {
      this.x = x;
   }

   public final int getWidth() {
      return this.width;
   }

   public final void setY(int y) {
      this.y = y;
   }

   public final boolean isShown() {
      return this.visible;
   }

   public final boolean isInteractive() {
      return (this.style & 4) != 0;
   }

   protected final Display getDisplay() {
      return this.display;
   }

   /**
    * After this, Widget.paint draws nothing, and the subclass paint methods check the same flag.
    */
   public final void deactivate() {
      this.active = false;
   }

   public final boolean isActive() {
      return this.active;
   }

   public final void stopListening() {
      this.listening = false;
   }

   public final boolean isListening() {
      return this.listening;
   }

   protected final void resetColor() {
      this.fillColor = 0;
   }

   protected final void enableFill() {
      this.filled = true;
   }

   /**
    * The top edge is y.
    */
   protected final int getTop() {
      return this.y;
   }
}
