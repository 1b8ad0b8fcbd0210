/*
 * Shows items as an icon grid inside a scrolling box and tracks which one is selected. The
 * constructor sizes cells by GameController.firstRun and derives the row count, row width and view
 * height. draw records the box position in left and top, and onPress and onRelease hit-test
 * against those values, so input relies on an earlier draw. The scroll position is held in static
 * fields shared by all instances: moveSelection and dragging write scrollOffset, while draw and
 * the drag start read scrollBase.
 */
package game.bullet;

import app.game2.Action;
import app.game2.Rand;
import app.game2.TextRenderer;
import app.net.SpriteCanvas;
import app.state.GameController;

public final class ScrollList {
   public boolean dragging = false;
   public int left;
   public final int[] items;
   public int top;
   public int margin;
   public int count;
   public int dragStart;
   public int selected;
   public int inset;
   public int cell;
   public final int columns;
   public int cellStride;
   public int rows;
   public final int rowWidth;
   public int viewHeight;
   public final int maxScroll;
   public static int scrollOffset = 0;
   public static int scrollBase = 0;
   public final boolean showScrollbar;
   public String title;
   public int titleX;
   public int titleY;
   public static int cursorX = 0;
   public Action action;

   public ScrollList(int[] items, int columns, int visibleRows) {
      this.margin = 4;
      this.dragStart = 0;
      this.dragging = false;
      this.items = items;
      this.count = items.length;
      this.inset = 2;
      int iconMargin;
      if (!GameController.firstRun) {
         iconMargin = 0;
         this.cell = 16;
      } else {
         // With firstRun set, a cell is 37 pixels with a 9 pixel icon margin; otherwise it is 16
         // pixels with no margin, so the stride is 41 or 20.
         this.cell = 37;
         iconMargin = 9;
      }

      this.margin = iconMargin;
      this.cellStride = 4 + this.cell;
      this.columns = columns;
      // Rows round up: 10 items in 4 columns give 2 full rows plus 1 for the remainder, so 3 rows.
      this.rows = items.length / columns;
      if (items.length % columns != 0) {
         ++this.rows;
      }

      this.rowWidth = columns * this.cellStride;
      this.viewHeight = visibleRows * this.cellStride;
      if (GameController.firstRun) {
         this.viewHeight -= 2;
      }

      this.maxScroll = this.cellStride * 2;
      this.showScrollbar = true;
   }

   // -1 moves up a row, -2 down a row, -3 back one item, anything else forward one item
   public final void moveSelection(int direction) {
      if (this.items != null && this.items.length != 0) {
         int step = -1;
         if (direction == -1) {
            step = -this.columns;
         } else if (direction == -2) {
            step = this.columns;
         } else if (direction != -3) {
            step = 1;
         }

         // Adding the length before the last modulo keeps a negative step in range: with 10 items,
         // selected 0 and step -4, Java gives -4 % 10 = -4, plus 10 is 6.
         int position = (this.selected + step) % this.items.length + this.items.length;
         this.selected = position % this.items.length;
         // Pixel top of the selected item's row: with stride 20 and 4 columns, item 9 is in row 2,
         // at 40.
         position = this.selected / this.columns * (4 + this.cell);
         if (position > scrollBase + this.maxScroll) {
            scrollOffset = position - this.maxScroll;
         } else if (position < scrollBase) {
            scrollOffset = position;
         }

         // The scroll limit is content height minus view height, floored at 0 so short content
         // never scrolls.
         int limit = Math.max(0, this.rows * this.cellStride - this.viewHeight);
         scrollOffset = Math.max(0, Math.min(limit, scrollOffset));
      }

   }

   public final void onPress(int pressY, int pointer) {
      if (GameController.isPointerInside(this.left, this.top, this.rowWidth + 4, this.viewHeight + 6, pointer)) {
         if (!this.dragging) {
            this.dragStart = scrollBase;
            this.dragging = true;
         }

         // The offset is the scroll at drag start plus the pointer's down y minus pressY, plus 2:
         // a start of 40 with the pointer down at 100 and now at 70 gives 72.
         scrollOffset = this.dragStart + GameController.pointerDownY[pointer] - pressY + 2;
         if (scrollOffset < 0) {
            scrollOffset = 0;
         }

         // This clamp uses the row stride and never goes below 0, so scrolling stays 0 when the
         // content is shorter than the view.
         if (scrollOffset > this.rows * this.cellStride - this.viewHeight) {
            scrollOffset = Math.max(0, this.rows * this.cellStride - this.viewHeight);
         }
      }

   }

   public final void onRelease(int x, int y, int pointer) {
      // Any release ends the drag, even one outside the box, so the next press captures a new drag
      // start.
      this.dragging = false;
      if (GameController.isPointerInside(this.left, this.top, this.rowWidth + 4, this.viewHeight + 6, pointer)) {
         int contentY = scrollOffset + y - this.top;
         // Hit testing uses the cell stride grid and includes the scroll offset.
         int index = (x - this.left - this.inset) / this.cellStride + (contentY - this.inset) / this.cellStride * this.columns;
         // With left 0, inset 2, stride 20 and 4 columns, a release at x 45 and content y 30 gives
         // 43/20 = 2, plus 28/20 = 1 times 4, for index 6. Tapping the item that is already
         // selected runs the action for the current screen.
         if (index == this.selected) {
            if (GameController.currentScreen == GameController.imageLoader && GameController.imageLoader.upperButton != null && GameController.pendingSave) {
               GameController.imageLoader.upperButton.action.run();
            }

            if (GameController.currentScreen == GameController.levelScreen && GameController.pendingSave && this.action != null) {
               this.action.run();
            }
         }

         // Indexes out of range, such as the empty tail of the last row, leave the selection
         // unchanged.
         if (index >= 0 && index < this.items.length) {
            this.selected = index;
         }
      }

   }

   public final void draw(int left, int top, SpriteCanvas canvas, int[] counts) {
      this.left = left;
      this.top = top;
      int height = this.viewHeight;
      int width = this.rowWidth;
      if (this.showScrollbar) {
         int frameTop = top - 2;
         // The clip reaches 18 pixels below the view, and the frame fill is inset 3 pixels on each
         // side. The canvas then shifts up by scrollBase, so the cells are drawn in content
         // coordinates.
         canvas.setScissor(left - 2, frameTop, width + 4, height + 18);
         canvas.setColorRgb(4156571);
         canvas.fillRect(left + 3, frameTop, width - 6, height + 6, true);
         canvas.translate(0, -scrollBase);
      }

      // On first run the highlight color is fixed; otherwise it alternates between white and black
      // with the paint counter, so it blinks.
      canvas.setColorRgb(GameController.firstRun ? 16767817 : (GameController.paintCounter % 5 > 2 ? 16777215 : 0));
      int stride = GameController.firstRun ? 41 : this.cellStride;
      int column = 0;
      int row = 0;

      for(int index = 0; index < this.count; ++index) {
         int cellX = column * stride + left + this.inset;
         int cellY = row * stride + top + this.inset;
         // The clip is shifted by scrollBase to cancel the translate, which keeps it on the
         // visible box.
         canvas.setScissor(left, scrollBase + top, width, height);
         if (this.selected == index) {
            int offset = GameController.firstRun ? 2 : 1;
            int size = this.cell + this.inset;
            canvas.fillRect(cellX - offset, cellY - offset, size, size, true);
         }

         TileFont.drawTile(this.items[index], cellX + this.margin, cellY + this.margin, canvas);
         // A count is drawn only where the counts array has an entry that is not negative, so a
         // shorter array or a -1 hides the number.
         if (index <= counts.length - 1 && counts[index] >= 0) {
            TextRenderer.numberFont.drawString(cellX + 9 + this.margin, cellY + 10 + this.margin, 0, canvas, String.valueOf(counts[index]));
         }

         ++column;
         if (column > this.columns - 1) {
            ++row;
            column = 0;
         }
      }

      if (this.showScrollbar) {
         canvas.translate(0, scrollBase);
         canvas.setScissor(0, 0, GameController.screenWidth, GameController.screenHeight);
      }

      if (!Rand.isEmpty(this.title)) {
         TextRenderer.titleFont.drawText(canvas, this.title, this.titleX, this.titleY, 2, false);
      }

   }
}
