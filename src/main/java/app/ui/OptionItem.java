/*
 * An item that cycles through a list of distinct option strings and shows "label: option". Both
 * keys and fireAction change the selection before the listener is told.
 */
package app.ui;

import java.util.Vector;

import platforms.engine.Font;

public final class OptionItem extends Item {
   private int selectedIndex;
   private Vector options = new Vector();

   public OptionItem(String label, Font font) {
      super(label, true, font, null);
   }

   private String getSelectedOption() {
      return this.options.size() > 0?(String)this.options.elementAt(this.selectedIndex):null;
   }

   private void selectPrevious() {
      this.setSelectedIndex(this.getSelectedIndex() - 1);
   }

   private void selectNext() {
      this.setSelectedIndex(this.getSelectedIndex() + 1);
   }

   /**
    * Bits 256 or 32 go to the next option and bit 4 to the previous one; the base call then
    * notifies the listener, which sees the new selection.
    */
   public final void onKey(int keys) {
      if((keys & 256) != 0 || (keys & 32) != 0) {
         this.selectNext();
      } else if((keys & 4) != 0) {
         this.selectPrevious();
      }

      super.onKey(keys);
   }

   public final void addOption(String option) {
      // Duplicates, compared with equals, are not added.
      if(!this.options.contains(option)) {
         this.options.addElement(option);
      }

   }

   /**
    * A negative index counts back from the end, and the result wraps with modulo: with three
    * options, -1 gives 2 and 3 gives 0. With no options, the index is 0.
    */
   public final void setSelectedIndex(int index) {
      if(this.options.size() > 0) {
         this.selectedIndex = index < 0?this.options.size() - Math.abs(index):index;
         this.selectedIndex %= this.options.size();
      } else {
         this.selectedIndex = 0;
      }

   }

   protected final String getText() {
      String option = this.getSelectedOption();
      String prefix = this.getLabel() + ": ";
      return option != null?prefix + option:prefix;
   }

   public final void fireAction() {
      this.selectNext();
      super.fireAction();
   }

   public final int getSelectedIndex() {
      return this.selectedIndex;
   }
}
