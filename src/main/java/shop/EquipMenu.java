/*
 * Shows a scrollable grid of equipment, keeping only items whose category matches
 * Strings.clientState.kind, with an info box and an optional multi-line detail area below it.
 * setItems filters the list, sizes the grid and calls updateInfo. updateInfo rebuilds the text
 * lines and, through updateActions, the upper button that uses or drops the selected item by
 * sending a request through GameClient. Keys, taps and drags change selectedIndex or the scroll
 * targets, and update eases scrollPos and scrollPosY toward those targets each frame. render draws
 * the grid shifted by scrollPos and records the detail-toggle position that handleSelection
 * hit-tests.
 */
package shop;

import app.net.GameClient;
import app.net.SpriteCanvas;
import app.net.TextureEnums;
import app.net.Strings;

import app.game2.Action;
import app.game2.ClientState;
import app.game2.Rect;
import app.game2.TextRenderer;

import gear.Equipment;

import app.io.NamedAction;

import app.state.GameController;

import game.ui.BasePanel;
import game.ui.GameScreen;
import game.ui.BaseScreen;

import java.util.Vector;

/**
 * 装備一覧画面。現在の区分に合う装備を一覧表示し、選択した装備の説明と操作メニューを表示する。
 */
public final class EquipMenu extends BasePanel {
   /**
    * Scroll positions captured on the first drag event of a gesture. They are static, so every
    * instance shares them; handleSelection clears savedScrollFlag so the next drag takes a fresh
    * snapshot.
    */
   public static int savedScrollX;
   public static int savedScrollY;
   public static boolean savedScrollFlag = false;
   public int selectedIndex;
   public int rows;
   public int scrollTarget;
   public int scrollPos;
   /**
    * Sixteenths of a pixel left over by the easing in update, carried into the next frame so small
    * distances are still covered.
    */
   public int scrollFrac;
   public int maxScroll;
   /**
    * Vertical scroll of the expanded detail lines, driven by dragging the detail box; update keeps
    * the position within 0..extraHeight.
    */
   public int scrollTargetY;
   public int scrollPosY;
   public int scrollFracY;
   /**
    * Number of detail lines times cellSize, set by updateInfo, and the upper bound for scrollPosY.
    */
   public int extraHeight;
   public Equipment selectedItem;
   public boolean detailsToggled;
   /**
    * Top-left corner of the 150x150 tap area that flips detailsToggled; render writes it only
    * while the selected item has detail lines.
    */
   public int buttonX3;
   public int buttonY3;
   public Vector allItems = new Vector();
   public final int screenWidth;
   public int columns;
   public int cellSize;
   public int offsetX2;
   public int offsetY;
   /**
    * Items from allItems whose category equals the client's kind, in their original order;
    * selectedIndex indexes this list.
    */
   public final Vector filteredItems;
   public final Rect scrollHorizontal;
   public final Rect scrollVertical;
   public String infoLine1;
   public String infoLine2;
   public String infoLine3;
   /**
    * Size of filteredItems as of the last setItems; updateInfo checks selectedIndex against this
    * value rather than the live size.
    */
   public int filteredCount;
   public int scale;

   /**
    * Sets grid defaults, then panel geometry; columns ends at 6, the value that setItems, the key
    * handlers, hit testing and render all divide by.
    */
   public EquipMenu() {
      this.screenWidth = GameController.screenWidth;
      this.columns = 4;
      this.cellSize = 40;
      this.offsetX2 = 9;
      this.offsetY = 5;
      this.filteredItems = new Vector();
      this.scrollHorizontal = new Rect(0, 1);
      this.scrollVertical = new Rect(0, 1);
      this.infoLine1 = "";
      this.infoLine2 = "";
      this.infoLine3 = "";
      this.filteredCount = 0;
      this.scale = 1;
      this.lowerButton = new NamedAction(Strings.closeLabel[0], new Action() {
         public final void run() {
            EquipMenu.this.closing = true;
         }
      });
      this.panelWidth = 350;
      this.slideSpeed = 6;
      this.title = Strings.panelTitle[0];
      this.updateHeight();
      // Centres the 240-pixel-wide grid horizontally on the screen.
      this.offsetX = (GameController.screenWidth - 240) / 2;
      this.panelY = 5;
      this.columns = 6;
      this.offsetX2 = 9;
      this.offsetY = 5;
      this.cellSize = 40;
   }

   /**
    * Rebuilds the upper button from the selected item and caches that item in selectedItem; with
    * no selection both upper and middle buttons are cleared.
    */
   public final void updateActions() {
      Equipment equip = this.getSelectedItem();
      this.selectedItem = equip;
      if (equip == null) {
         this.upperButton = null;
         this.middleButton = null;
         return;
      }
      final NamedAction useAction = new NamedAction(Strings.useLabel[0], new Action() {
         public final void run() {
            // The prompt shows the cost, but the request reads getSelectedItem() only when Yes is
            // chosen, so it acts on whatever is selected at that moment.
            GameController.showYesNo(Strings.equipPrompt[0] + selectedItem.cost + Strings.bonusSuffix[0], new Action() {
               public final void run() {
                  GameController.showMessage(Strings.doneMessage[0]);
                  // Sends the item's extra value narrowed to a short; the last byte is 0 for use,
                  // and the drop action below sends 1.
                  GameClient.getInstance().sendGroup((byte) 0, null, (short) getSelectedItem().extra, (byte) 0);
               }
            });
         }
      });
      final NamedAction dropAction = new NamedAction(Strings.dropLabel[0], new Action() {
         public final void run() {
            GameController.showYesNo(Strings.equipPrompt[0] + selectedItem.weight + Strings.penaltySuffix[0], new Action() {
               public final void run() {
                  GameController.showMessage(Strings.doneMessage[0]);
                  GameClient.getInstance().sendGroup((byte) 0, null, (short) getSelectedItem().extra, (byte) 1);
               }
            });
         }
      });
      NamedAction menuAction = new NamedAction("Menu", new Action() {
         public final void run() {
            Vector actions;
            (actions = new Vector()).addElement(useAction);
            actions.addElement(dropAction);
            GameController.menuList.layout(0, actions);
         }
      });
      // Both values present gives a menu holding both actions, only weight present gives drop, and
      // anything else gives use, including both being -1. For example, cost 5 with weight -1
      // selects use.
      if (this.selectedItem.weight != -1 && this.selectedItem.cost != -1) {
         this.upperButton = menuAction;
      } else if (this.selectedItem.cost == -1 && this.selectedItem.weight != -1) {
         this.upperButton = dropAction;
      } else {
         this.upperButton = useAction;
      }
   }

   /**
    * Returns null for an empty list or an out-of-range index, which updateActions treats as having
    * no actions.
    */
   public final Equipment getSelectedItem() {
      return this.selectedIndex >= 0 && this.selectedIndex < this.filteredItems.size()
            ? (Equipment) this.filteredItems.elementAt(this.selectedIndex)
            : null;
   }

   /**
    * Fills the three info strings for the selected item, then rebuilds the buttons; an
    * out-of-range index shows a fixed message instead.
    */
   public final void updateInfo() {
      if (this.selectedIndex >= 0 && this.selectedIndex < this.filteredCount) {
         this.selectedItem = (Equipment) this.filteredItems.elementAt(this.selectedIndex);
         this.infoLine1 = this.selectedItem.buildStatText();
         byte type = this.selectedItem.category;
         this.infoLine2 = TextureEnums.appendIntAndString(
               new StringBuilder().append(this.selectedItem.name).append(" (lvl "), this.selectedItem.level, ")");
         String counter1;
         // The weight part gets a leading minus only when a cost is shown before it. With cost 10
         // and weight 3, infoLine3 is the info label, ": ", 10 plus the bonus suffix, then -3 plus
         // the penalty suffix; a value of -1 hides its part.
         counter1 = this.selectedItem.cost != -1 ? "-" : "";
         counter1 = counter1 + this.selectedItem.weight + Strings.penaltySuffix[0];
         if (this.selectedItem.weight == -1) {
            counter1 = "";
         }

         String counter2 = this.selectedItem.cost + Strings.bonusSuffix[0];
         if (this.selectedItem.cost == -1) {
            counter2 = "";
         }

         String stats = "";
         // A negative rank adds nothing; otherwise the rank and the count label are appended in
         // parentheses.
         if (this.selectedItem.rank >= 0) {
            stats = TextureEnums.appendTwoStrings(new StringBuilder(" (").append(this.selectedItem.rank),
                  Strings.countLabel[0], ")");
         }

         this.infoLine3 = Strings.infoLabel[0] + ": " + counter2 + counter1 + stats;
         this.updateActions();
         if (this.selectedItem != null && this.selectedItem.lines != null) {
            // extraHeight changes only when the item has a lines vector, so an item without one
            // keeps the previous limit.
            this.extraHeight = this.selectedItem.lines.size() * this.cellSize;
         }
         // Resets the horizontal shift of the detail line for the newly selected item.
         this.scrollHorizontal.x = 0;
      } else {
         this.selectedItem = null;
         this.infoLine1 = "";
         this.infoLine2 = "Chưa có trang bị cho nhân vật này";
         this.infoLine3 = "";
         this.updateActions();
      }

   }

   /**
    * Replaces the list, keeps the matching category and resets selection and scroll, then
    * refreshes the info.
    */
   public final void setItems(Vector items) {
      this.selectedIndex = 0;
      // The Vector copy constructor makes allItems independent of later changes to the caller's
      // vector.
      this.allItems = new Vector(items);
      this.filteredItems.removeAllElements();

      int count;
      for (count = 0; count < this.allItems.size(); ++count) {
         Equipment item = (Equipment) this.allItems.elementAt(count);
         if (item.category == Strings.clientState.kind) {
            this.filteredItems.addElement(item);
         }
      }

      this.filteredCount = this.filteredItems.size();

      // Rounds the row count up: 13 items in 6 columns gives 2 rows with remainder 1, so 3 rows.
      count = this.filteredItems.size() / this.columns;
      if (this.filteredItems.size() % this.columns != 0) {
         ++count;
      }

      this.rows = count;
      // Content taller than the 240-pixel view becomes scrollable: 7 rows of 40 gives 280 - 240 =
      // 40, while 3 rows gives 0.
      this.maxScroll = Math.max(0, this.rows * this.cellSize - 240);
      this.scrollTarget = 0;
      this.scrollPos = 0;
      this.updateInfo();
   }

   @Override
   public final void activateButton(int key) {
      int direction;
      if ((direction = BaseScreen.keyToDirection(key)) != 0) {
         BaseScreen.releaseKey(direction);
         // Direction -1 moves up a row and -2 down a row, -3 keeps the step of -1, and any other
         // non-zero direction moves one cell forward.
         int step = -1;
         if (direction == -1) {
            step = -this.columns;
         } else if (direction == -2) {
            step = this.columns;
         } else if (direction != -3) {
            step = 1;
         }

         // wrapIndex moves within filteredItems, then the target scroll is adjusted from the new
         // row so that row stays inside the 240-pixel view.
         this.selectedIndex = BaseScreen.wrapIndex(this.selectedIndex, step, this.filteredItems.size());
         int row = this.selectedIndex / this.columns;
         this.scrollTarget = BaseScreen.clampScroll(row, this.cellSize, 240, this.scrollTarget, this.maxScroll);
         this.updateInfo();
      } else if (key == -5 || key == 10) {
         GameController.keyPressed[5] = false;
         if (this.upperButton != null && this.upperButton.action != null) {
            this.upperButton.action.run();
            return;
         }
      } else {
         super.activateButton(key);
      }

   }

   @Override
   public final void update() {
      int delta;
      if ((delta = this.scrollPos) != this.scrollTarget) {
         // Each frame covers a quarter of the remaining distance in sixteenths of a pixel. With
         // target 100 from 0, delta is 400, so the position moves 25. With target 1, the remainder
         // builds up as 4, 8, 12, 16 and the position moves one pixel on the fourth frame.
         delta = (this.scrollTarget - delta << 2) + this.scrollFrac;
         this.scrollPos += delta >> 4;
         this.scrollFrac = delta & 15;
      }

      // Clamping after the easing keeps scrollPos within 0..maxScroll even when maxScroll shrank
      // after a new setItems.
      if (this.scrollPos > this.maxScroll) {
         this.scrollPos = this.maxScroll;
      }

      if (this.scrollPos < 0) {
         this.scrollPos = 0;
      }

      if ((delta = this.scrollPosY) != this.scrollTargetY) {
         delta = (this.scrollTargetY - delta << 2) + this.scrollFracY;
         this.scrollPosY += delta >> 4;
         this.scrollFracY = delta & 15;
      }

      // The detail scroll is limited to extraHeight, the total height of the detail lines.
      if (this.scrollPosY > this.extraHeight) {
         this.scrollPosY = this.extraHeight;
      }

      if (this.scrollPosY < 0) {
         this.scrollPosY = 0;
      }

   }

   @Override
   public final void updateHover(int x, int y, int pointer) {
      super.updateHover(x, y, pointer);
      // The first drag event of a gesture stores both scroll positions; later events measure from
      // them, so the content follows the pointer from where the drag began.
      if (!savedScrollFlag) {
         savedScrollX = this.scrollPos;
         savedScrollY = this.scrollPosY;
         savedScrollFlag = true;
      }

      this.scale = 1;
      // Dragging inside the grid scrolls it by the pointer's vertical travel since press: moving
      // up 30 pixels from a saved 0 gives target 30, then clamped to maxScroll.
      if (GameController.isPointerInside(this.offsetX, this.panelY + 27, 240, 240, pointer)) {
         this.scrollTarget = savedScrollX + (GameController.pointerDownY[pointer] - y) * this.scale;
         if (this.scrollTarget < 0) {
            this.scrollTarget = 0;
         }

         if (this.scrollTarget > this.maxScroll) {
            this.scrollTarget = this.maxScroll;
         }

      }

      // Dragging over the 170x32 detail box scrolls the expanded lines the same way.
      if (GameController.isPointerInside(this.offsetX, this.panelY + 327, 170, 32, pointer)) {
         this.scrollTargetY = savedScrollY + (GameController.pointerDownY[pointer] - y) * this.scale;
         if (this.scrollTargetY < 0) {
            this.scrollTargetY = 0;
         }

         // This limit is panelWidth*40-40; update still clamps the eased position to extraHeight.
         if (this.scrollTargetY > this.panelWidth * 40 - 40) {
            this.scrollTargetY = this.panelWidth * 40 - 40;
         }
      }

   }

   @Override
   public final void updateHoverIdle(int x, int y, int pointer) {
      super.updateHoverIdle(x, y, pointer);
      boolean[] keyPressed = GameController.keyPressed;
      // Indices 2, 8, 4 and 6 move up, down, left and right; several held together add their steps
      // in one pass.
      if (keyPressed[2] || keyPressed[4] || keyPressed[6] || keyPressed[8]) {
         if (keyPressed[2]) {
            this.selectedIndex -= this.columns;
         }

         if (keyPressed[8]) {
            this.selectedIndex += this.columns;
         }

         if (keyPressed[4]) {
            --this.selectedIndex;
         }

         if (keyPressed[6]) {
            ++this.selectedIndex;
         }

         // Wraps past either end: moving right from the last item goes to 0, and moving up from
         // index 2 in 6 columns (giving -4) goes to the last item.
         if (this.selectedIndex > this.filteredItems.size() - 1) {
            this.selectedIndex = 0;
         }

         if (this.selectedIndex < 0) {
            this.selectedIndex = this.filteredItems.size() - 1;
         }

         // Aims the view 20 pixels above the selected row: index 13 in 6 columns is row 2, so the
         // target is 60, then clamped to 0..maxScroll.
         this.scrollTarget = this.selectedIndex / this.columns * 40 - 20;
         if (this.scrollTarget > this.maxScroll) {
            this.scrollTarget = this.maxScroll;
         }

         if (this.scrollTarget < 0) {
            this.scrollTarget = 0;
         }

         this.updateInfo();
         // Clears key state so a held key moves the selection once per press.
         BaseScreen.resetKeys();
      }

   }

   @Override
   public final void handleSelection(int x, int y, int pointer) {
      super.handleSelection(x, y, pointer);
      savedScrollFlag = false;
      if (GameController.isPointerInside(this.buttonX3, this.buttonY3, 150, 150, pointer)) {
         this.detailsToggled = !this.detailsToggled;
      } else if (GameController.isPointerInside(this.offsetX, this.panelY, 240, 267, pointer)) {
         // Converts the tap into a cell using the scroll target. With offsetX 0, panelY 5,
         // scrollTarget 0 and a tap at x 100, y 105: the row is (105-5-20)/40 = 2, so rowStart is
         // 12; the column is (100-8)/40 = 2; the index is 14.
         int rowStart = (this.scrollTarget + y - this.panelY - 20) / this.cellSize * this.columns;
         int index = (x - this.offsetX - 8) / this.cellSize + rowStart;
         int group = index / 4;
         // Tapping the already selected cell while GameController.pendingSave is set runs the
         // upper action, so a second tap acts on the item.
         if (index == this.selectedIndex && this.upperButton != null && GameController.pendingSave) {
            this.upperButton.action.run();
         }

         // Taps below the last item or outside the columns leave the selection unchanged.
         if (index >= 0 && index < this.filteredItems.size()) {
            this.selectedIndex = index;
            this.updateInfo();
         }
      }

   }

   @Override
   public final void render(SpriteCanvas canvas) {
      super.render(canvas);
      canvas.setColorRgb(3832504);
      canvas.fillRect(this.offsetX, this.panelY + 23, 240, 248, false);
      int left = this.offsetX + 7;
      int top = this.panelY + 29;
      Vector items = this.filteredItems;
      int selected = this.selectedIndex;
      // Clips drawing to the 240x240 grid area, then shifts it up by scrollPos so the rows scroll
      // inside the clip.
      canvas.setScissor(left - 7, top - 2, 240, 240);
      canvas.translate(0, -this.scrollPos);
      canvas.setColorRgb(16767817);
      int column = 0;
      int row = 0;

      for (int index = 0; index < items.size(); ++index) {
         Equipment item = (Equipment) items.elementAt(index);
         // Cells run row by row, each cellSize pixels apart, shifted by offsetX2 and offsetY from
         // the inner corner.
         int cellX = this.offsetX2 + (column * this.cellSize + left);
         int cellY = this.offsetY + (this.cellSize * row + top);
         if (index == selected) {
            // 選択枠は設定に応じて大小を切り替える
            boolean large = GameController.firstRun;
            canvas.fillRect(cellX - (large ? 12 : 2), cellY - (large ? 12 : 2), large ? 40 : 20, large ? 40 : 20,
                  true);
         }

         // Items flagged as selected get a 16x16 backing in a second colour; the first colour is
         // then restored so later highlights keep it.
         if (item.selected) {
            canvas.setColorRgb(5612786);
            canvas.fillRect(cellX, cellY, 16, 16, true);
            canvas.setColorRgb(16767817);
         }

         item.draw(canvas, cellX, cellY, true);
         ++column;
         if (column == this.columns) {
            ++row;
            column = 0;
         }
      }

      canvas.setScissor(0, 0, 1000, 1000);
      // Resets the clip and shifts back by the canvas offset divided by SpriteCanvas.scale before
      // drawing the info box in panel coordinates.
      canvas.translate(0, -(canvas.offsetY / SpriteCanvas.scale));
      int boxX = this.offsetX;
      int boxY = this.panelY + 273;
      ClientState client = Strings.clientState;
      String statLine = Strings.statLabel[0] + ": " + client.vx + Strings.bonusSuffix[0] + " - " + client.vy
            + Strings.penaltySuffix[0];
      TextRenderer.bodyFont.measure(this.infoLine1);
      TextRenderer.bodyFont.measure(this.infoLine3);
      int detailShift = this.scrollHorizontal.x;
      int infoShift = this.scrollVertical.x;
      // The client's vx and vy are drawn centred across the screen above the three 190x16 info
      // boxes.
      TextRenderer.bodyFont.drawText(this.screenWidth / 2, boxY - 1, 3, canvas, statLine);
      canvas.setColorRgb(2378093);
      canvas.fillRect(boxX, boxY + 14, 190, 16, false);
      canvas.fillRect(boxX, boxY + 34, 190, 16, false);
      int detailY = boxY + 54;
      canvas.fillRect(boxX, detailY, 190, 16, false);
      int textX = boxX + 6;
      TextRenderer.infoFont.drawText(textX, boxY + 15, 0, canvas, this.infoLine2);
      // infoLine3 is shifted by scrollVertical.x, and the detail line below by scrollHorizontal.x,
      // which updateInfo resets to 0.
      TextRenderer.wrapFont.drawText(textX + infoShift, boxY + 35, 0, canvas, this.infoLine3);
      if (this.selectedItem != null && this.selectedItem.lines != null && this.selectedItem.lines.size() > 0) {
         int lineX = detailShift + textX;
         // Stores the toggle position for handleSelection, 150 pixels right of the detail text and
         // level with it.
         this.buttonX3 = lineX + 100 + 50;
         boxY += 55;
         this.buttonY3 = boxY;
         if (this.detailsToggled) {
            canvas.setScissor(boxX, detailY, 170, 32);
            canvas.setColorRgb(2378093);
            canvas.fillRect(boxX, detailY, 170, 32, false);
            canvas.translate(0, -this.scrollPosY);
            // drawn counts only non-empty lines, so blank or null entries take no vertical space
            // in the expanded list.
            int drawn = 0;

            for (int i = 0; i < this.selectedItem.lines.size(); ++i) {
               if (this.selectedItem.lines.elementAt(i) != null
                     && !this.selectedItem.lines.elementAt(i).equals("")) {
                  TextRenderer.wrapFont.drawText(canvas, this.selectedItem.lines.elementAt(i), lineX,
                        BaseScreen.tabHeight * drawn + boxY, 0, true);
                  ++drawn;
               }
            }

            canvas.translate(0, -(canvas.offsetY / SpriteCanvas.scale));
         } else if (this.selectedItem.lines.elementAt(0) != null) {
            TextRenderer.wrapFont.drawText(lineX, boxY, 0, canvas, this.selectedItem.lines.elementAt(0));
         }

         // The arrow marks that there are more lines to expand.
         if (this.selectedItem.lines.size() > 1) {
            canvas.drawTileAt(this.buttonX3, this.buttonY3, 0, GameScreen.arrowRedIcon, false);
         }

         canvas.setScissor(0, 0, 10000, 10000);
         canvas.translate(0, -(canvas.offsetY / SpriteCanvas.scale));
      }

      this.drawSelf(canvas);
   }

   @Override
   public final void onHide() {
      super.onHide();
   }

   @Override
   public final void attach(BaseScreen view) {
      super.attach(view);
      this.scrollTarget = 0;
      this.scrollTargetY = 0;
      this.updateActions();
      this.updateInfo();
   }
}
