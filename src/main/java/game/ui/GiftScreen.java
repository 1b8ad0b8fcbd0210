/*
 * Shows a scrollable list of gift options below a title and tab bar, and acts on the selected one.
 * Key presses move the selection one row and adjust scrollOffset. Pointer drags set scrollOffset
 * relative to where the drag began, and a tap selects a row. render draws from scrollTarget rather
 * than scrollOffset, and onHide eases scrollTarget toward scrollOffset and relaxes bounceOffset,
 * so the list glides after each move. The middle button dispatches on the selected item's title.
 */
package game.ui;

import app.game2.Action;
import app.game2.Labels;
import app.game2.Menu;
import app.game2.Rand;
import app.game2.TextRenderer;
import app.io.NamedAction;
import app.net.ImageRef;
import app.net.SpriteCanvas;
import app.net.Strings;
import app.render.HudRenderer;
import app.state.GameController;
import app.web.WebPortal;
import game.level.Backdrop;
import java.util.Vector;

public final class GiftScreen extends BaseScreen {
   /**
    * Loaded once for the class and stays null if loading throws; it is drawn beside every row.
    */
   public static ImageRef coinImage = null;

   /**
    * Labels entries, one per row; null or empty means there is nothing to draw or select.
    */
   public Vector items = null;
   public int selectedIndex = 0;
   public int scrollOffset = 0;
   public int scrollTarget = 0;
   /**
    * Sixteenths of a pixel carried between easing steps in onHide.
    */
   public int scrollFraction = 0;
   public int maxScroll = 0;
   public int bounceOffset = 0;
   /**
    * scrollTarget captured when a drag begins; drag offsets are measured from it until
    * handleSelection clears dragStarted.
    */
   public int dragBase = 0;
   public boolean dragStarted = false;

   static {
      try {
         coinImage = app.net.ImageRef.loadFromFile("/coin.png");
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
   public GiftScreen() {
     super.middleButton = new NamedAction(Strings.selectLabel[0], new Action() {
        @Override
        public final void run() {
           // Checks for a missing list or an out-of-range selection before the element is cast.
           if (GiftScreen.this.items == null || GiftScreen.this.items.size() == 0 || GiftScreen.this.selectedIndex < 0 || GiftScreen.this.selectedIndex >= GiftScreen.this.items.size()) {
              GameController.showMessage("Kh\u00f4ng c\u00f3 d\u1eef li\u1ec7u");
              return;
           }
           Labels item = (Labels)GiftScreen.this.items.elementAt(GiftScreen.this.selectedIndex);
           if (item == null) {
              return;
           }
           // Only the titles "giftcode" and "napWeb" do anything; other items are ignored.
           if ("giftcode".equals(item.title)) {
              GameController.battleScreen.showInput("Nh\u1eadp code:", new GiftCodeSubmitAction(), new ScreenCloseAction(), 0);
              Menu dialog = GameController.battleScreen;
              GameController.currentDialog = dialog;
           } else if ("napWeb".equals(item.title) && !Rand.tryOpenLink(null)) {
              WebPortal.open(null);
           }

        }
     });
     lowerButton = new NamedAction(Strings.backLabel[0], new GiftScreenRefresher());
  }

  @Override
  public final void activateButton(int key) {
     int direction = BaseScreen.keyToDirection(key);
     if (direction != 0) {
        BaseScreen.releaseKey(direction);
        // Only directions -1 and -2 move the selection, one row up or down; other nonzero
        // directions are consumed without effect.
        if (direction == -1 || direction == -2) {
             int current = this.selectedIndex;
             int step = direction == -1 ? -1 : 1;
             Vector list = this.items;
             int count = list == null ? 0 : list.size();
             this.selectedIndex = BaseScreen.clampIndex(current, step, count);
             // Row height is 30 on first run, else 20, and the visible height leaves out the
             // title, tab and bottom bar, matching render and the tap hit test.
             this.scrollOffset = BaseScreen.clampScroll(this.selectedIndex, GameController.firstRun ? 30 : 20, GameController.screenHeight - BaseScreen.bottomBarHeight - BaseScreen.tabHeight - 25, this.scrollOffset, this.maxScroll);
        }

     } else {
        super.activateButton(key);
     }
  }

  @Override
  public final void updateHover(int x, int y, int idx) {
     super.updateHover(x, y, idx);
     if (this.items != null) {
        if (!this.dragStarted) {
           this.dragBase = this.scrollTarget;
           this.dragStarted = true;
        }

        // Dragging upward raises the offset: with dragBase 40, a press at y 200 and the pointer
        // now at 170, scrollOffset becomes 70, then it is clamped to 0..maxScroll.
        this.scrollOffset = this.dragBase + (GameController.pointerDownY[idx] - y);
        if (this.scrollOffset < 0) {
           this.scrollOffset = 0;
        }

        if (this.scrollOffset > this.maxScroll) {
           this.scrollOffset = this.maxScroll;
        }

        // scrollTarget snaps at once only when the first or last row is selected; otherwise onHide
        // eases it toward scrollOffset.
        if (this.selectedIndex >= this.items.size() - 1 || this.selectedIndex == 0) {
           this.scrollTarget = this.scrollOffset;
        }
     }

  }

  @Override
  public final void updateHoverTick(int x, int y, int idx) {
     super.updateHoverTick(x, y, idx);
  }

  @Override
  public final void updateHoverIdle(int x, int y, int idx) {
     super.updateHoverIdle(x, y, idx);
  }

  @Override
  public final void handleSelection(int x, int y, int idx) {
     super.handleSelection(x, y, idx);
     if (this.items != null) {
        if (GameController.pointerDown[idx]) {
           if (!this.dragStarted) {
              this.dragBase = this.scrollTarget;
              this.dragStarted = true;
           }

           // Same drag update as updateHover, applied while this pointer is still flagged down.
           this.scrollOffset = this.dragBase + (GameController.pointerDownY[idx] - y);
           if (this.scrollOffset < 0) {
              this.scrollOffset = 0;
           }

           if (this.scrollOffset > this.maxScroll) {
              this.scrollOffset = this.maxScroll;
           }

           if (this.selectedIndex >= this.items.size() - 1 || this.selectedIndex == 0) {
              this.scrollTarget = this.scrollOffset;
           }
        }

        // Ends the drag, so the next drag captures a fresh dragBase.
        this.dragStarted = false;
        // Hit rows are 30 pixels high on first run, else 20, below the title and tab bar. With
        // scroll 0, tabHeight 20, first run and y 110, this gives row 2.
        int row = (this.scrollOffset + y - BaseScreen.tabHeight - 25) / (GameController.firstRun ? 30 : 20);
        // A second tap on the already selected row triggers the middle button.
        if (y >= BaseScreen.tabHeight + 25 && row == this.selectedIndex && GameController.pendingSave) {
           this.middleButton.action.run();
        }

        // The row is then clamped to 0..size-1, so taps above the list or past its end select the
        // first or last row.
        this.selectedIndex = row;
        if (this.selectedIndex < 0) {
           this.selectedIndex = 0;
        }

        if (this.selectedIndex > this.items.size() - 1) {
           this.selectedIndex = this.items.size() - 1;
        }
     }

  }

  @Override
  public final void render(SpriteCanvas canvas) {
     Backdrop.draw(canvas);
     HudRenderer.drawIcons(canvas);

     int x;
     for(x = 0; x <= GameController.screenWidth; x += 32) {
        canvas.drawTileAt(x, GameController.screenHeight - 62, 0, TeamScreen.backgroundImage, false);
     }

     // bounceOffset shifts everything drawn after this point sideways.
     canvas.translate(this.bounceOffset, 0);
     TextRenderer.titleFont.drawString(10, 3, 0, canvas, Strings.giftTitle[0]);
     canvas.setColorRgb(1407674);
     canvas.fillRect(0, 25, GameController.screenWidth, BaseScreen.tabHeight, false);
     TextRenderer.headerFont.drawString(10, 28, 0, canvas, Strings.giftHeader[0]);
     if (this.items != null && this.items.size() > 0) {
        int listTop = 25 + BaseScreen.tabHeight;
        canvas.translate(0, listTop);
        // Rows are placed by scrollTarget, the eased value, not by scrollOffset.
        canvas.translate(0, -this.scrollTarget);
        int rowY = 0;

        for(int i = 0; i < this.items.size(); ++i) {
           if (i == this.selectedIndex) {
              canvas.setColorRgb(16765440);
              // The highlight is 20 pixels high even when rows are 30 apart on first run.
              canvas.fillRect(0, rowY, GameController.screenWidth, 20, false);
           }

           Labels item = (Labels)this.items.elementAt(i);
           canvas.drawTileAt(10, rowY + 2, 0, coinImage, false);
           String line = item.subtitle + "          " + item.footer;
           TextRenderer.textFont.drawString(40, rowY + 2, 0, canvas, line);
           if (!GameController.firstRun) {
              rowY += 20;
           } else {
              rowY += 30;
           }
        }
     }

     super.render(canvas);
  }

  @Override
  public final void onHide() {
     if (this.bounceOffset != 0) {
        // Halves bounceOffset toward zero: 10 goes to 5, 2, 1, 0. Negative values round down, so
        // -10 goes to -5, -3, -2, -1, and -1 would stay at -1, which the next check snaps to 0.
        this.bounceOffset += -this.bounceOffset >> 1;
     }

     if (this.bounceOffset == -1) {
        this.bounceOffset = 0;
     }

     // Ease scrollTarget toward scrollOffset, keeping the remainder in scrollFraction.
     if (this.scrollTarget != this.scrollOffset) {
        // Each step moves a quarter of the gap, counted in sixteenths: target 0 and offset 100
        // give delta 400, target 25, fraction 0; the next gap of 75 gives delta 300, target 43,
        // fraction 12.
        int delta = this.scrollFraction + (this.scrollOffset - this.scrollTarget << 2);
        this.scrollTarget += delta >> 4;
        this.scrollFraction = delta & 15;
     }

     HudRenderer.updateIcons();
  }
}
