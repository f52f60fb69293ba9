/*
 * A text entry for menus that keeps a label, a base font, an optional highlight font, a focus flag
 * and a listener. paint picks the font, narrows the text for selectable items, and marks focus
 * either with a filled bar when a highlight font is in use or with two small bars beside the text.
 * getHeight gives the height used for that bar, and onKey passes key bits 256, 4 and 32 to the
 * listener.
 */
package app.ui;

import platforms.Android.DrawSurface;
import platforms.engine.Font;

public class Item {
   private String label;
   private int alignment;
   private ItemListener listener;
   private boolean focused = false;
   private boolean selectable;
   private Font font;
   private Font selectedFont;
   private boolean useSelectedFont;

   /**
    * A plain, non-selectable item with no highlight font.
    */
   public Item(String label, Font font) {
      this(label, false, font, null);
   }

   /**
    * A selectable item that uses the given highlight font.
    */
   public Item(String label, Font font, Font selectedFont) {
      this(label, true, font, selectedFont);
   }

   public Item(String label, boolean selectable, Font font, Font selectedFont) {
      this.setLabel(label);
      this.resetLayout();
      this.selectable = selectable;
      this.font = font;
      this.selectedFont = selectedFont;
      this.useSelectedFont = selectedFont != null;
   }

   private void setLabel(String label) {
      this.label = label;
   }

   /**
    * Alignment 2 is the centred case in paint.
    */
   private void resetLayout() {
      this.alignment = 2;
   }

   private int getAlignment() {
      return this.alignment;
   }

   private boolean isFocused() {
      return this.focused;
   }

   public final String getLabel() {
      return this.label;
   }

   public final void setListener(ItemListener listener) {
      this.listener = listener;
   }

   /**
    * Stays false when no highlight font was given.
    */
   public final void setUseSelectedFont(boolean enabled) {
      this.useSelectedFont = enabled && this.selectedFont != null;
   }

   /**
    * Other keys are ignored, and nothing happens when no listener is set.
    */
   public void onKey(int keys) {
      if((keys & 256) != 0 || (keys & 4) != 0 || (keys & 32) != 0) {
         if(this.listener != null) {
            this.listener.onItemAction(this, keys);
         }
      }

   }

   public final void paint(DrawSurface surface, int x, int y, int width) {
      Font drawFont;
      // The highlight font is only used when the item is selectable, has one, and is focused.
      if(this.isSelectable() && this.useSelectedFont && this.isFocused()) {
         drawFont = this.selectedFont;
      } else {
         drawFont = this.font;
      }

      int previousColor = surface.getColor();
      // Marker size and gap scale with the line height: a 16-pixel line gives 8 by 4 markers with
      // 2-pixel margins.
      int arrowWidth = drawFont.getLineHeight() / 2;
      int arrowHeight = drawFont.getLineHeight() / 4;
      int margin = drawFont.getLineHeight() / 8;
      int textWidth;
      int textOffset;
      if(this.isSelectable()) {
         // A selectable item's text is narrowed by a marker and two margins on each side so the
         // side markers fit.
         textWidth = width - (margin * 2 + arrowWidth) * 2;
         textOffset = (width - textWidth) / 2;
      } else {
         textWidth = width;
         textOffset = 0;
      }

      int wrappedWidth = drawFont.getWrappedWidth(this.getText(), textWidth);
      // The item's height, used for the highlight bar and to centre
      // the markers vertically.
      int itemHeight = this.getHeight(width);
      if(this.focused && this.useSelectedFont) {
         surface.setColor(-1);
         // The bar is inset by width/40 on each side.
         surface.fillRect(width / 40 + x, y, width - width / 20, itemHeight);
      }

      switch(this.getAlignment()) {
      case 0:
         x += textOffset;
         drawFont.drawWrapped(this.getText(), x, y, textWidth, 0, true);
         break;
      case 1:
         drawFont.drawWrapped(this.getText(), x + textOffset, y, textWidth, 2, true);
         x += width - wrappedWidth - textOffset;
         break;
      case 2:
         drawFont.drawWrapped(this.getText(), x + textOffset, y, textWidth, 1, true);
         // x moves to the left edge of the centred text so the markers sit beside it; a width of
         // 200 and text 80 wide give x plus 60.
         x += (width - wrappedWidth) / 2;
      }

      // Side markers around the text when focused without a highlight font.
      if(this.focused && !this.useSelectedFont) {
         surface.setColor(-1);
         surface.fillRect(x - arrowWidth - margin, y + (itemHeight - arrowHeight) / 2, arrowWidth, arrowHeight);
         surface.fillRect(x + wrappedWidth + margin, y + (itemHeight - arrowHeight) / 2, arrowWidth, arrowHeight);
      }

      surface.setColor(previousColor);
   }

   /**
    * Uses the same narrowing as paint, measured with the base font, and adds one margin above and
    * one below the text.
    */
   public final int getHeight(int width) {
      int arrowWidth = this.font.getLineHeight() / 2;
      int margin = this.font.getLineHeight() / 8;
      int textWidth = width;
      if(this.isSelectable()) {
         textWidth = width - (arrowWidth + margin * 2) * 2;
      }

      return this.font.getWrappedHeight(this.getText(), textWidth) + margin * 2;
   }

   public final void focus() {
      this.focused = true;
   }

   public final void unfocus() {
      this.focused = false;
   }

   protected String getText() {
      return this.getLabel();
   }

   /**
    * Reports a confirm (256) to the listener, which must be set.
    */
   public void fireAction() {
      this.listener.onItemAction(this, 256);
   }

   public final boolean isSelectable() {
      return this.selectable;
   }
}
