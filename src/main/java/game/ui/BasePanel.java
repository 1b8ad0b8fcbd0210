/*
 * Dialog panel that slides in over a child screen. attach stores the child, places the panel one
 * screen width to the left and calls show. Each onHide call eases the offset scrollY toward
 * scrollX and passes the call on to the child. render draws the child first and the shifted dialog
 * frame on top. While closing is set, onHide aims off screen, and on the fifth call it clears
 * GameController.currentScreen and shows the child again.
 */
package game.ui;

import app.net.SpriteCanvas;
import app.state.GameController;

import java.util.Vector;

public class BasePanel extends BaseScreen {
   public int offsetX;
   public int panelY;
   public int panelHeight;
   public int panelWidth;
   public String title;
   public boolean closing;
   public int closeFrames;
   public BaseScreen child;
   public int slideSpeed = 4;
   public final int baseSize;
   public final int stepSize;

   public BasePanel() {
      this.baseSize = 56;
      this.stepSize = 32;
   }

   @Override
   public void render(SpriteCanvas canvas) {
      if (this.child != null) {
         this.child.render(canvas);
      }

      canvas.translate(this.scrollY, 0);
      drawDialog(this.panelY, this.slideSpeed, this.panelWidth, canvas, this.title);
   }

   @Override
   public void onHide() {
      if (this.scrollY != this.scrollX) {
         // Each call moves scrollY half the gap and keeps the low four bits of step in
         // scrollLimit: from -240 toward 0 with scrollLimit 0, step is 960, so scrollY becomes
         // -120.
         int step = this.scrollLimit + (this.scrollX - this.scrollY << 2);
         this.scrollY += step >> 3;
         this.scrollLimit = step & 15;
      }

      if (this.child != null) {
         this.child.onHide();
      }

      if (this.closing) {
         this.scrollX = -GameController.screenWidth;
         if (++this.closeFrames == 5) {
            this.closeFrames = 0;
            this.closing = false;
            GameController.currentScreen = null;
            if (this.child != null) {
               this.child.show();
            }
         }
      }
   }

   public final void updateHeight() {
      // With slideSpeed 5 this gives 5 * 32 + 56 = 216; InventoryPanel centres on this value
      // horizontally.
      this.panelHeight = this.slideSpeed * this.stepSize + this.baseSize;
   }

   public final void drawSelf(SpriteCanvas c) {
      super.render(c);
   }

   public void attach(BaseScreen parent) {
      Vector visited = new Vector();

      // a parent chain that loops back to this panel is dropped
      for (BaseScreen node = parent; node instanceof BasePanel; node = ((BasePanel) node).child) {
         if (node == this || visited.contains(node)) {
            parent = null;
            break;
         }

         visited.addElement(node);
      }

      this.child = parent;
      instance = parent;
      this.closing = false;
      this.closeFrames = 0;
      // Starting one screen width left of the target 0 lets onHide slide the panel in.
      this.scrollY = -GameController.screenWidth;
      this.scrollX = 0;
      this.show();
   }
}
