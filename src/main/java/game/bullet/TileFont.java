/*
 * Describes tile-font entries by kind, reading each entry's label and advance from static tables.
 * It also draws 16 pixel icons from one image whose frames are stacked vertically. drawTile draws
 * a single icon. drawGrid lays icons out four per row with a blinking frame behind the highlighted
 * one, then draws the amounts in a second pass so every number sits above the icons. If drawing an
 * icon throws, a filled square is drawn instead.
 */
package game.bullet;

import app.game2.TextRenderer;
import app.net.ImageRef;
import app.net.SpriteCanvas;
import app.net.Strings;
import app.state.GameController;
import game.ui.GameScreen;

public final class TileFont {
   public byte frame;
   public final byte kind;
   public final int width;
   public final int height;
   public final byte advance;
   public final String name;
   public byte state;
   public static final ImageRef fontImage;
   public static final String[] labels;
   public static final byte[] advances;
   public static final byte[] charWidths;
   public static final int padding;
   public static final int columns;
   public boolean hidden;
   public boolean bold;

   public TileFont(byte kind, byte state, int width, int height) {
      this.kind = kind;
      this.state = state;
      this.frame = 0;
      this.width = width;
      this.height = height;
      // kind indexes labels, charWidths and advances, so it must be a valid index in each of them.
      this.name = labels[kind];
      byte charWidth = charWidths[kind];
      this.advance = advances[kind];
      this.bold = false;
      switch(kind) {
      case 0:
      case 1:
         // Kinds 0 and 1 start hidden, and their state is forced to 99 whatever state was passed
         // in.
         this.hidden = true;
         this.state = 99;
         break;
      case 12:
      case 13:
      case 14:
      case 15:
         // Kinds 12 to 15, which are set bold here, are also the only kinds whose advance is -1.
         this.bold = true;
      }

   }

   public static void drawTile(int icon, int x, int y, SpriteCanvas canvas) {
      try {
         // Icon n starts at y = (n + 2) * 16, so icon 0 uses the frame at 32; the tile is drawn 8
         // pixels further right and down.
         canvas.drawTile(fontImage, 0, (icon + 2) * 16, 16, 16, 0, x + 8, y + 8, 3, true);
      } catch (Exception e) {
         canvas.setColorRgb(16777215);
         canvas.fillRect(x, y, 16, 16, true);
      }

   }

   public static void drawGrid(SpriteCanvas canvas, int[] icons, int highlighted, int originX, int originY, boolean wide, byte[] amounts) {
      // wide adds 22 pixels between cells, which makes the step 40 pixels instead of 18.
      int extraSpacing = wide ? 22 : 0;
      int column = 0;
      int row = 0;

      for(int index = 0; index < icons.length; ++index) {
         int x = (padding + 16 + extraSpacing) * column + originX;
         int y = (padding + 16 + extraSpacing) * row + originY;
         // A negative highlighted index draws no frame; otherwise the frame is shifted back by
         // half the padding so it surrounds the icon.
         if (highlighted >= 0 && index == highlighted) {
            canvas.setColorRgb(GameController.paintCounter % 5 > 2 ? 16776960 : 16711680);
            canvas.fillRect(x - padding / 2, y - padding / 2, padding + 16, padding + 16, false);
         }

         try {
            canvas.drawTile(fontImage, 0, (icons[index] + 2) * 16, 16, 16, 0, x, y, 0, false);
         } catch (Exception e) {
            canvas.fillRect(x, y, 16, 16, false);
         }

         ++column;
         if (column > columns - 1) {
            ++row;
            column = 0;
         }
      }

      column = 0;
      row = 0;

      for(int index = 0; index < icons.length; ++index) {
         int x = (padding + 16 + extraSpacing) * column + originX;
         int y = (padding + 16 + extraSpacing) * row + originY;

         try {
            // If amounts is shorter than icons, the extra slots throw here and the empty catch
            // skips them, so they get no number.
            byte amount = amounts[index];
            // 100 marks a slot without a visible amount
            String label = amount != 100 ? String.valueOf(amount) : "";
            TextRenderer.numberFont.drawString(x + 12, y + 12, 0, canvas, label);
         } catch (Exception e) {
         }

         ++column;
         if (column > columns - 1) {
            ++row;
            column = 0;
         }
      }

   }

   static {
      fontImage = GameScreen.itemIcon;
      labels = Strings.texts[0];
      advances = new byte[]{2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, -1, -1, -1, -1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
      charWidths = new byte[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
      padding = 2;
      columns = 4;
   }
}
