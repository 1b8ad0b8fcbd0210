/*
 * Shows a scrollable list of ChatMessage entries, each drawn as a 65-pixel row with a name, a
 * count/level progress bar, text and an online icon. Keys move the selection and adjust the
 * requested offset scrollY2; pointer drags set scrollY2 directly, and a second tap on a row
 * activates it. onHide moves the drawn offset scrollTarget toward scrollY2 each time it runs, so
 * drawing trails input. Each selection change runs updateAction, which gives online entries a Use
 * button that queues a task request. setItems loads the entries and computes maxScroll.
 */
package game.ui;

import app.game2.ChatMessage;
import app.game2.TextRenderer;
import app.io.NamedAction;
import app.net.ImageRef;
import app.net.SpriteCanvas;
import app.net.Strings;
import app.render.HudRenderer;
import app.state.GameController;
import game.level.Backdrop;
import java.util.Vector;

public final class ListScreen extends BaseScreen {
   /**
    * Holds ChatMessage objects; render and updateAction cast elements to that type.
    */
   public Vector items = new Vector();
   public int selectedIndex;
   /**
    * Row height in pixels; setItems resets it to 65.
    */
   public int itemHeight = 65;
   /**
    * scrollTarget captured when a drag begins, so pointer movement is applied relative to it.
    */
   public int dragOffset = 0;
   /**
    * True while a drag is under way; handleSelection clears it on release.
    */
   public boolean dragStarted = false;
   /**
    * Offset used for drawing; onHide moves it gradually toward scrollY2.
    */
   public int scrollTarget;
   /**
    * Requested scroll offset, set by keys and drags, which keep it within 0..maxScroll.
    */
   public int scrollY2;
   /**
    * Largest scroll offset, computed in setItems; zero when all rows fit.
    */
   public int maxScroll;

   public ListScreen() {
      this.lowerButton = new NamedAction(Strings.labelBack[0], new ListBackAction());
   }

   /**
    * Directions -1 and -2 move the selection by -1 and +1 within the list and scroll to keep it
    * visible; other directions are consumed with no effect, and keys with no direction go to the
    * base class.
    */
   public final void activateButton(int key) {
      int direction;
      if ((direction = keyToDirection(key)) != 0) {
         releaseKey(direction);
         if (direction == -1 || direction == -2) {
            int step = direction == -1 ? -1 : 1;
            this.selectedIndex = clampIndex(this.selectedIndex, step, this.items.size());
            // The visible list height is the screen minus the bottom bar, the tab strip and the
            // 25-pixel title band.
            int viewHeight = GameController.screenHeight - bottomBarHeight - tabHeight - 25;
            this.scrollY2 = clampScroll(this.selectedIndex, this.itemHeight, viewHeight, this.scrollY2, this.maxScroll);
            this.updateAction();
         }
      } else {
         super.activateButton(key);
      }
   }

   /**
    * Dragging scrolls by the pointer movement since the press, added to the offset saved at drag
    * start. For example, pressed at y=300, now at 260, dragOffset 50: scrollY2 = 300-260+50 = 90,
    * then clamped to 0..maxScroll.
    */
   public final void updateHover(int x, int y, int slot) {
      super.updateHover(x, y, slot);
      if (!this.dragStarted) {
         this.dragOffset = this.scrollTarget;
         this.dragStarted = true;
      }

      this.scrollY2 = GameController.pointerDownY[slot] - y + this.dragOffset;
      if (this.scrollY2 > this.maxScroll) {
         this.scrollY2 = this.maxScroll;
      }

      if (this.scrollY2 < 0) {
         this.scrollY2 = 0;
      }

   }

   public final void updateHoverIdle(int x, int y, int slot) {
      super.updateHoverIdle(x, y, slot);
      // Maps a pointer y to a row index; with scrollY2 0, tabHeight 25 and y 150 the row is
      // (150-50)/65 = 1.
      int index = (this.scrollY2 + y - tabHeight * 2) / this.itemHeight;
      // Clamps the index to the last row; an empty list gives 0.
      this.selectedIndex = Math.max(0, Math.min(Math.max(0, this.items.size() - 1), index));
      this.updateAction();
   }

   /**
    * On release, ends any drag; when this screen is current and the pointer is above the bottom
    * bar, a tap on the row that is already selected counts as activation.
    */
   public final void handleSelection(int x, int y, int slot) {
      super.handleSelection(x, y, slot);
      this.dragStarted = false;
      if (GameController.currentScreen == this) {
         if (GameController.isPointerInside(0, 0, width, GameController.screenHeight - bottomBarHeight, slot)) {
            int index = (this.scrollY2 + y - tabHeight * 2) / this.itemHeight;
            // Rows are activated only below the title band and only on a second tap of the same
            // row; the first tap just selects it.
            if (y >= tabHeight + 25 && index == this.selectedIndex) {
               NamedAction button;
               // The middle button comes first; the upper button runs only when there is no middle
               // button. Either one runs only while GameController.pendingSave is set.
               if ((button = this.middleButton) != null) {
                  if (GameController.pendingSave) {
                     button.action.run();
                  }
               } else if ((button = this.upperButton) != null && GameController.pendingSave) {
                  button.action.run();
               }
            }

            this.selectedIndex = Math.max(0, Math.min(Math.max(0, this.items.size() - 1), index));
            this.updateAction();
         }

      }
   }

   public final void render(SpriteCanvas canvas) {
      canvas.setScissor(0, 0, GameController.screenWidth, GameController.screenHeight);
      Backdrop.draw(canvas);
      HudRenderer.drawIcons(canvas);

      // Tiles the background strip across the bottom in 32-pixel steps, 62 pixels above the screen
      // edge.
      for(int tileX = 0; tileX <= GameController.screenWidth; tileX += 32) {
         canvas.drawTileAt(tileX, GameController.screenHeight - 62, 0, TeamScreen.backgroundImage, false);
      }

      canvas.setColorRgb(1407674);
      canvas.fillRect(0, 25, GameController.screenWidth, tabHeight, false);
      String title = Strings.titles[0].toUpperCase();
      int scale = SpriteCanvas.scale;
      TextRenderer.big.draw(GameController.screenWidth / 2, 3, 17, canvas, title);
      TextRenderer.small.draw(10, 28, 0, canvas, Strings.titles[0]);
      TextRenderer.small.draw(GameController.screenWidth - 10, 28, 1, canvas, Strings.labelRightHint[0]);
      // From here on, drawing is relative to the top of the list area and shifted up by
      // scrollTarget, so row 0 sits at rowY 0.
      canvas.translate(0, tabHeight + 25);
      canvas.setScissor(0, 1, GameController.screenWidth, GameController.screenHeight - 25 - 21 - tabHeight);
      canvas.translate(0, -this.scrollTarget);
      int rowY = 0;

      for(int index = 0; index < this.items.size(); ++index) {
         if (index == this.selectedIndex) {
            canvas.setColorRgb(16765440);
            canvas.fillRect(0, rowY, GameController.screenWidth, this.itemHeight, true);
         }

         int rowHeight = this.itemHeight;
         int top = index * rowHeight;
         // Reverses the canvas translation to find the list coordinate at the top of the view, in
         // unscaled pixels.
         int visibleTop = -(canvas.offsetY / SpriteCanvas.scale);
         // only draw rows inside the visible area
         if (rowHeight + top > visibleTop && top < visibleTop + height) {
            ChatMessage entry = (ChatMessage)this.items.elementAt(index);
            TextRenderer.normal.draw(7, rowY + 10, 0, canvas, entry.name);
            canvas.setColorRgb(1521982);
            int barY = rowY + 26;
            canvas.fillRect(5, barY, 102, 17, true);
            canvas.setColorRgb(2378093);
            canvas.fillRect(6, barY + 1, 100, 15, true);
            int level = entry.level;
            // The fill width equals percent because the inner bar is 100 pixels wide: count 30 of
            // level 120 gives 25. The long multiply avoids overflow, and a level of 0 or less
            // yields an empty bar.
            int percent = level <= 0 ? 0 : Math.max(0, Math.min(100, (int)(entry.count * 100L / level)));
            canvas.setColorRgb(16767817);
            canvas.fillRect(6, barY + 1, percent, 15, true);
            TextRenderer.normal.draw(56, barY, 2, canvas, String.valueOf((new StringBuilder()).append(entry.count).append("/").append(entry.level)));
            TextRenderer.normal.draw(7, rowY + 43, 0, canvas, entry.text);
            // Online entries get the check icon and the others get the cross.
            ImageRef icon = !entry.online ? crossImage : checkImage;
            canvas.drawTileAt(GameController.screenWidth - 20, rowY + 32, 3, icon, true);
         }

         rowY += this.itemHeight;
      }

      super.render(canvas);
   }

   public final void show() {
      super.show();
   }

   public final void onHide() {
      // ease the drawn scroll position toward the requested one
      if (this.scrollTarget != this.scrollY2) {
         // Closes a quarter of the gap each call. For example, a gap of 40 moves 10. A gap too
         // small to yield a step is closed at once.
         int step = this.scrollY2 - this.scrollTarget >> 2;
         this.scrollTarget += step != 0 ? step : this.scrollY2 - this.scrollTarget;
      }

      HudRenderer.updateIcons();
   }

   /**
    * Only an in-range selection whose entry is online gets a Use button that queues a task request
    * for that entry; otherwise the middle button is cleared, so a tap falls through to the upper
    * button if there is one.
    */
   public final void updateAction() {
      NamedAction action = null;
      ChatMessage entry;
      if (this.selectedIndex >= 0 && this.selectedIndex < this.items.size()) {
         entry = (ChatMessage)this.items.elementAt(this.selectedIndex);
      } else {
         entry = null;
      }

      if (entry != null) {
         ChatMessage current = this.selectedIndex >= 0 && this.selectedIndex < this.items.size() ? (ChatMessage)this.items.elementAt(this.selectedIndex) : null;
         if (current.online) {
            action = new NamedAction(Strings.labelUse[0], new ListSelectAction(entry));
         }
      }

      this.middleButton = action;
   }

   /**
    * Replaces the list and sets maxScroll to the total row height minus the visible height, plus
    * 10. For example, 10 items, screen 320, tabHeight 25, bottom bar 40: 650 - (320 - 90) + 10 =
    * 430. selectedIndex is kept, which is why updateAction checks its range.
    */
   public final void setItems(Vector items) {
      this.items = items;
      this.itemHeight = 65;
      this.maxScroll = items.size() * this.itemHeight - (GameController.screenHeight - (tabHeight * 2 + bottomBarHeight)) + 10;
      if (this.maxScroll < 0) {
         this.maxScroll = 0;
      }

      this.updateAction();
   }
}
