/*
 * Shows a three-entry high score table and lets the player type a three-letter name for a new
 * entry. The table lives in three parallel arrays (names, scores, isNew) that are loaded from and
 * saved to the "HighscoresRecord" file. addScore inserts a score, saves at once and switches to
 * edit mode, and commitEntry saves again once the name is done. While not editing, onTick runs a
 * timed loop that scrolls the rows down and back up when they do not fit, and paint draws either
 * the table or the name entry line. Edit mode means editIndex is not -1, and both key handling and
 * command handling check this first.
 */
package app.ui;

import app.engine.Display;
import app.engine.HeartsGameScreen;
import app.core.ActionHandler;
import app.core.Label;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import platforms.Android.DrawSurface;
import platforms.Android.FileStorage;
import platforms.engine.Font;
import platforms.engine.ResourceManager;

public final class HighscoreForm extends Widget implements ActionHandler {
   /**
    * Shown as the heading unless a score was just submitted, in which case caption is shown
    * instead.
    */
   private static final String title = ResourceManager.strings[86];
   private String caption;
   private char currentChar;
   private long holdTime;
   /**
    * Pause in milliseconds held at the top and at the bottom before the rows scroll the other way.
    */
   private final int scrollThreshold = 1500;
   /**
    * Scroll speed: one pixel of scrollOffset for each 100 ms of accumulated time.
    */
   private final int msPerPixel = 100;
   /**
    * scrollState cycles 0, 1, 3, 2 and back to 0: idle at the top, scrolling down, paused at the
    * bottom, scrolling up.
    */
   private final int stateIdle = 0;
   private final int stateScrollDown = 1;
   private final int stateScrollUp = 2;
   private final int stateDone = 3;
   /**
    * Milliseconds handed to onTick but not yet spent on a pause or on whole pixels.
    */
   private int pendingTime = 0;
   private int rowsTop = 0;
   /**
    * How far the rows must scroll to show the last one; it stays 0 when all three rows fit, so a
    * scroll pass ends at once.
    */
   private int scrollTarget = 0;
   private int scrollOffset = 0;
   private int scrollState = 0;
   /**
    * Name written into a slot when editing starts; the constructor replaces it with the stored
    * last name.
    */
   private String defaultName = "AAA";
   private final int rowHeight;
   private final int nameWidth;
   private final int rankX;
   private final int padding;
   private String[] names;
   private String[] scores;
   private boolean[] isNew;
   /**
    * Slot whose name is being typed, or -1 when not editing; charIndex is the letter position from
    * 0 to 2, and is also -1 when not editing.
    */
   private int editIndex;
   private int charIndex;
   private boolean blinkOn;
   private Label okCommand;
   private Label selectCommand;
   private Label saveCommand;
   private Label backCommand;
   private TileGrid menu;
   /**
    * True after addScore placed a score, until OK leaves the form; paint uses it to choose caption
    * over title.
    */
   private boolean submitted;

   /**
    * The table and the last used name are loaded before updateScroll and before the commands are
    * set, and the form handles its own commands, so OK and Select arrive in handleEvent.
    */
   public HighscoreForm(int width, int height, Display display, Font font) {
      super(0, 0, width, height, 6, display, font);
      this.rowHeight = font.getLineHeight();
      this.nameWidth = font.getWidth("99.");
      this.rankX = this.getWidth() / 10;
      this.padding = this.getHeight() / 30;
      this.names = new String[3];
      this.scores = new String[3];
      this.isNew = new boolean[3];
      this.editIndex = -1;
      this.charIndex = -1;
      this.blinkOn = false;
      this.okCommand = new Label(ResourceManager.strings[72], 2);
      this.selectCommand = new Label(ResourceManager.strings[74], 8);
      this.saveCommand = new Label(ResourceManager.strings[103], 7);
      this.backCommand = new Label(ResourceManager.strings[104], 2);
      this.menu = null;
      this.submitted = false;
      loadHighscores(this.names, this.scores, this.isNew);
      this.defaultName = loadLastName();
      this.setPrimaryCommand(this.okCommand);
      this.setSecondaryCommand(this.selectCommand);
      this.setActionHandler(this);
      this.updateScroll();
   }

   /**
    * Reads until length bytes are in buffer or the stream ends, and returns how many arrived;
    * callers treat any other count as a cut record. Once total reaches length, the next pass asks
    * for zero bytes and then returns.
    */
   private static int readFully(InputStream stream, byte[] buffer, int length) throws IOException {
      int total = 0;

      do {
         int read = stream.read(buffer, total + 0, length - total);
         if(read == -1 || total >= length) {
            return total;
         }

         total += read;
      } while(true);
   }

   /**
    * Prepends zeros up to length; for example, "250" with 4 gives "0250", and a value that is
    * already as long or longer is returned unchanged.
    */
   private static String padLeft(String value, int length) {
      if(value.length() < length) {
         int missing = length - value.length();
         for(int i = 0; i < missing; ++i) {
            value = "0" + value;
         }
      }

      return value;
   }

   /**
    * index must lie within text; the string is rebuilt from a changed copy of its characters.
    */
   private static String replaceCharAt(String text, int index, char c) {
      char[] chars = text.toCharArray();
      chars[index] = c;
      return new String(chars);
   }

   /**
    * Builds the menu opened by Select: one item, with Back as primary and Save as secondary, and
    * this form as handler so both commands reach handleEvent.
    */
   private void createMenu() {
      this.menu = new TileGrid(0, 0, Display.width, Display.height, 2, 1, 6, HeartsGameScreen.instance, Font.fonts[0]);
      Item item = new Item(ResourceManager.strings[92], Font.fonts[0]);
      this.menu.addItem(item);
      this.menu.setPrimaryCommand(this.backCommand);
      this.menu.setSecondaryCommand(this.saveCommand);
      this.menu.setActionHandler(this);
   }

   /**
    * The row number goes at an x offset of rankX, which is width / 10, and the score is
    * drawn centred across the half-width point.
    */
   private void drawScoreRow(int index, int rowY, String score) {
      this.font.drawText(Integer.toString(index + 1) + ".", this.getX() + this.rankX, rowY);
      this.font.drawAligned(score, this.getWidth() / 2, rowY, 1);
   }

   // Each entry: name length, name bytes, score length, score bytes, one flag byte.
   private static void saveHighscores(String[] names, String[] scores, boolean[] flags) {
      ByteArrayOutputStream stream = new ByteArrayOutputStream();

      for(int i = 0; i < 3; ++i) {
         byte[] bytes = names[i].getBytes();
         // write(int) stores only the low eight bits, so each name and score must be under 256
         // bytes to read back at the same length.
         stream.write(bytes.length);
         stream.write(bytes, 0, bytes.length);
         bytes = scores[i].getBytes();
         stream.write(bytes.length);
         stream.write(bytes, 0, bytes.length);
         byte[] flag = new byte[]{(byte)(flags[i]?1:0)};
         stream.write(flag, 0, flag.length);
      }

      byte[] data = stream.toByteArray();

      // A failed write is ignored, and the table in memory stays as it is.
      try {
         FileStorage.writeFile("HighscoresRecord", data);
      } catch (Exception e) {
      }

   }

   /**
    * Fills the arrays slot by slot in saved order; any bytes after the third entry are not read.
    */
   private static void loadHighscores(String[] names, String[] scores, boolean[] flags) {
      // With no stored file, the cleared table is used.
      byte[] data = FileStorage.readFile("HighscoresRecord");
      if(data != null) {
         ByteArrayInputStream stream = new ByteArrayInputStream(data);
         int index = 0;

         while(index < 3) {
            try {
               // read() returns -1 at end of stream, and the array allocation below then throws
               // NegativeArraySizeException, which the handler below turns into a reset.
               int length = stream.read();
               byte[] bytes = new byte[length];
               if(readFully(stream, bytes, length) != length) {
                  // A short read throws a RuntimeException, so a truncated record is turned into a
                  // reset as well.
                  throw new RuntimeException(ResourceManager.strings[135]);
               }

               names[index] = new String(bytes);
               length = stream.read();
               bytes = new byte[length];
               if(readFully(stream, bytes, length) != length) {
                  throw new RuntimeException(ResourceManager.strings[135]);
               }

               scores[index] = new String(bytes);
               byte[] flag = new byte[1];
               if(readFully(stream, flag, 1) != 1) {
                  throw new RuntimeException(ResourceManager.strings[135]);
               }

               // Any flag byte other than 1 reads as false.
               flags[index] = flag[0] == 1;
               ++index;
            } catch (Exception e) {
               // On an I/O error or a cut record every entry is wiped, including those already
               // read, so the table is never left half loaded.
               clearHighscores(names, scores, flags);
               return;
            }
         }
      } else {
         clearHighscores(names, scores, flags);
      }

   }

   /**
    * Sets empty names, "0000" scores and no flags; a "0000" slot is beaten by any positive score
    * in addScore.
    */
   private static void clearHighscores(String[] names, String[] scores, boolean[] flags) {
      names[0] = (names[1] = (names[2] = ""));
      scores[0] = (scores[1] = (scores[2] = "0000"));

      for(int i = 0; i < 3; ++i) {
         flags[i] = false;
      }

   }

   /**
    * Wraps charIndex within 0 to 2, so moving back from the first letter lands on the third.
    * currentChar is then reloaded from the name, which must have at least three characters.
    */
   private void moveCursor(int delta) {
      this.charIndex += delta;
      if(this.charIndex < 0) {
         this.charIndex = 2;
      } else if(this.charIndex > 2) {
         this.charIndex = 0;
      }

      this.currentChar = this.names[this.editIndex].charAt(this.charIndex);
   }

   /**
    * Seeds the slot with defaultName and puts the cursor on its first letter. scrollOffset is
    * reset so the table is drawn from its top when editing ends.
    */
   private void beginEdit(int index) {
      this.caption = ResourceManager.strings[87] + " - " + this.scores[index];
      this.names[index] = this.defaultName;
      this.editIndex = index;
      this.charIndex = 0;
      this.holdTime = 0L;
      this.blinkOn = false;
      this.currentChar = this.defaultName.charAt(0);
      this.scrollOffset = 0;
   }

   // Cycles through 'A'..'Z' with a space between the two ends.
   private void changeChar(int delta) {
      // Trace: 'A' minus 1 gives 64, which becomes a space; a space plus 1 gives 33, which becomes
      // 'A'; a space minus 1 gives 31, which becomes 'Z'; 'Z' plus 1 gives 91, which becomes a
      // space.
      boolean wasSpace = this.currentChar == 32;
      this.currentChar = (char)(this.currentChar + delta);
      if(wasSpace) {
         if(this.currentChar < 32) {
            this.currentChar = 90;
         } else {
            this.currentChar = 65;
         }
      }

      if(this.currentChar < 65) {
         this.currentChar = 32;
      } else if(this.currentChar > 90) {
         this.currentChar = 32;
      }

      // The edited name is written back at once, so both paint and later saves see each change.
      this.names[this.editIndex] = replaceCharAt(this.names[this.editIndex], this.charIndex, this.currentChar);
   }

   /**
    * When the content area is shorter than three rows, the shortfall becomes scrollTarget and the
    * rows start at the top of the area; rows of 20 in an area of 50 give a target of 10. Otherwise
    * the rows are centred, so an area of 100 puts them 20 below contentTop.
    */
   private void updateScroll() {
      if(this.contentHeight() < this.rowHeight * 3) {
         this.scrollTarget = this.rowHeight * 3 - this.contentHeight();
         this.rowsTop = this.contentTop();
      } else {
         this.rowsTop = this.contentTop() + (this.contentHeight() - this.rowHeight * 3) / 2;
      }

   }

   /**
    * Content starts below the top padding and one line for the heading.
    */
   private int contentTop() {
      return super.getTop() + this.padding + this.font.getLineHeight();
   }

   /**
    * Inner height (the widget height less the command label line) minus the heading space above
    * contentTop.
    */
   private int contentHeight() {
      return this.getInnerHeight() - (this.contentTop() - this.getTop());
   }

   /**
    * On the third letter, confirming commits the entry instead of moving the cursor.
    */
   private void advanceCursor() {
      if(this.charIndex < 2) {
         this.moveCursor(1);
      } else {
         this.commitEntry();
      }

   }

   /**
    * Saves the table with the typed name and leaves edit mode by setting both indexes to -1.
    */
   private void commitEntry() {
      saveHighscores(this.names, this.scores, this.isNew);
      this.editIndex = this.charIndex = -1;
   }

   private boolean isEditing() {
      return this.editIndex != -1;
   }

   /**
    * Returns the stored last name as text, or "AAA" when none is stored.
    */
   private static String loadLastName() {
      byte[] data = FileStorage.readFile("LastNameRecord");
      return data == null?"AAA":new String(data);
   }

   /**
    * Finds the first slot whose score is lower than the new one. A tie ranks below the existing
    * score, and a score that beats no slot changes only the scroll layout. Lower entries shift
    * down one place, the third is dropped, and every score is zero-padded to a common width: with
    * a stored "0000" and a new score of 250, the width is 4 and the slot gets "0250". The new
    * slot's flag copies the game screen's levelComplete.
    */
   public final void addScore(int score) {
      int position = -1;
      String text = Integer.toString(score);
      int index = 0;

      while(true) {
         if(index < 3) {
            if(score <= Integer.parseInt(this.scores[index])) {
               ++index;
               continue;
            }

            position = index;
         }

         if(position != -1) {
            this.submitted = true;

            int i;
            // Shifts from the bottom up, so each entry is copied before it is overwritten.
            for(i = 2; i > position; --i) {
               if(i > 0) {
                  this.names[i] = this.names[i - 1];
                  this.scores[i] = this.scores[i - 1];
                  this.isNew[i] = this.isNew[i - 1];
               }
            }

            int width = Math.max(this.scores[0].length(), text.length());
            this.scores[position] = padLeft(text, width);
            this.isNew[position] = HeartsGameScreen.instance.levelComplete;

            for(i = 0; i < 3; ++i) {
               this.scores[i] = padLeft(this.scores[i], width);
            }

            // beginEdit fills in the default name and the table is saved straight away, so the
            // stored table already holds the new score while the name is entered.
            this.beginEdit(position);
            saveHighscores(this.names, this.scores, this.isNew);
         }

         this.updateScroll();
         return;
      }
   }

   protected final void onPress(int pointerX, int pointerY, boolean released) {
      if(!this.isEditing()) {
      }

   }

   /**
    * While editing, blinkOn toggles after 1000 ms off or 200 ms on. Otherwise elapsed is added to
    * pendingTime and the scroll state machine runs; each state change calls onTick(0), so leftover
    * time is spent in the new state within the same tick.
    */
   public final void onTick(long elapsed) {
      if(this.isEditing()) {
         this.holdTime += elapsed;
         if(!this.blinkOn && this.holdTime > 1000L || this.blinkOn && this.holdTime > 200L) {
            this.blinkOn = !this.blinkOn;
            this.holdTime = 0L;
         }
      } else {
         this.pendingTime = (int)(this.pendingTime + elapsed);
         switch(this.scrollState) {
         case stateIdle:
            if(this.pendingTime >= scrollThreshold) {
               this.scrollState = stateScrollDown;
               this.pendingTime -= scrollThreshold;
               this.onTick(0L);
            }
            break;
         case stateScrollDown:
            // For example, 1050 ms pending moves the rows 10 pixels and keeps 50 ms.
            this.scrollOffset += this.pendingTime / msPerPixel;
            this.pendingTime %= msPerPixel;
            if(this.scrollOffset >= this.scrollTarget) {
               this.scrollState = stateDone;
               // Time for pixels past scrollTarget is given back to pendingTime so the pause
               // that follows is not cut short.
               this.pendingTime += (this.scrollOffset - this.scrollTarget) * msPerPixel;
               this.scrollOffset = this.scrollTarget;
               this.onTick(0L);
            }
            break;
         case stateScrollUp:
            this.scrollOffset -= this.pendingTime / msPerPixel;
            this.pendingTime %= msPerPixel;
            if(this.scrollOffset <= 0) {
               this.scrollState = stateIdle;
               // Mirror of the scroll-down case: overshoot below 0 is returned to pendingTime.
               this.pendingTime += -this.scrollOffset * msPerPixel;
               this.scrollOffset = 0;
               this.onTick(0L);
            }
            break;
         case stateDone:
            if(this.pendingTime >= scrollThreshold) {
               this.scrollState = stateScrollUp;
               this.pendingTime -= scrollThreshold;
               this.onTick(0L);
            }
         }
      }

   }

   /**
    * Ignored while editing. OK leaves and clears submitted, so the next visit shows the plain
    * heading. Select opens the menu, creating it on first use. Save, sent from that menu, wipes
    * and stores an empty table and then goes back. Back just goes back.
    */
   public final void handleEvent(Label command) {
      if(!this.isEditing()) {
         if(command == this.okCommand) {
            this.getDisplay().goBack();
            this.submitted = false;
         } else if(command == this.selectCommand) {
            if(this.menu == null) {
               this.createMenu();
            }

            this.getDisplay().show(this.menu);
         } else if(command == this.saveCommand) {
            clearHighscores(this.names, this.scores, this.isNew);
            saveHighscores(this.names, this.scores, this.isNew);
            this.getDisplay().goBack();
         } else if(command == this.backCommand) {
            this.getDisplay().goBack();
         }
      }

   }

   public final void paint(DrawSurface surface) {
      if(this.isActive()) {
         if(!this.isEditing()) {
            super.paint(surface);
            // Heading at the top padding, centred on the widget's middle.
            this.font.drawAligned(this.submitted?this.caption:title, this.getX() + this.getWidth() / 2, this.getTop() + this.padding, 17);
            int clipX = surface.getClipLeft();
            int clipY = surface.getClipTop();
            int clipWidth = surface.getClipWidth();
            int clipHeight = surface.getClipHeight();
            // The rows are clipped to the content area, and the caller's clip is restored after
            // them.
            surface.clipRect(this.getX(), this.contentTop(), this.getWidth(), this.contentHeight());
            // scrollOffset moves the rows up; drawing stops once the next row's top passes below
            // the bottom of the area.
            int rowY = this.rowsTop - this.scrollOffset;

            for(int row = 0; row < 3; ++row) {
               this.drawScoreRow(row, rowY, this.scores[row]);
               rowY += this.rowHeight;
               if(rowY > this.contentTop() + this.contentHeight()) {
                  break;
               }
            }

            surface.setClip(clipX, clipY, clipWidth, clipHeight);
         } else {
            String name = this.names[this.editIndex];
            // The caption line, the padding and the name line form one block that is centred
            // vertically.
            int blockHeight = this.font.getLineHeight() * 2 + this.padding;
            int top = this.getY() + (this.getHeight() - blockHeight) / 2;
            this.font.drawWrapped(this.caption, this.getX(), top, this.getWidth(), 1, true);
            // The text before charIndex plus "_" is drawn at the name's x, so the underscore falls
            // under the current letter, and the name is drawn over it.
            String cursorText = this.charIndex > 0?name.substring(0, this.charIndex) + "_":"_";
            int textX = this.getX() + (this.getWidth() - this.font.getWidth(name)) / 2;
            int textY = this.padding + this.font.getLineHeight() * 2 + top;
            this.font.drawText(cursorText, textX, textY);
            this.font.drawText(name, textX, textY);
         }

      }
   }

   /**
    * Acts only while editing. Bits 2 and 64 step the current letter back or forward, and bits 4
    * and 32 move to the previous or next letter; only the first of these four that is set acts.
    * Bit 256 confirms separately and can act in the same call.
    */
   protected final void onKeyAction(int keys) {
      if(this.isEditing()) {
         if((keys & 2) != 0) {
            this.changeChar(-1);
         } else if((keys & 64) != 0) {
            this.changeChar(1);
         } else if((keys & 4) != 0) {
            this.moveCursor(-1);
         } else if((keys & 32) != 0) {
            this.moveCursor(1);
         }

         if((keys & 256) != 0) {
            this.advanceCursor();
         }
      }

   }
}
