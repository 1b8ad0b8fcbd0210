package app.render;

import app.net.ImageRef;
import app.net.SpriteCanvas;
import game.level.Backdrop;
import game.ui.BaseScreen;

/**
 * The moving layer the menus draw over their backdrop: clouds drifting left across the sky.
 */
public final class HudRenderer {
   /** The cloud and the tree of the menus; the login intro draws them too. */
   public static final ImageRef[] iconImages = {Backdrop.cloudImage, Backdrop.treeImage};
   public static final int[] cloudX = {10, 130, 250, 370};
   public static final int[] cloudY = {18, 52, 30, 64};
   public static final int[] cloudSpeed = {1, 2, 1, 2};

   public static void drawIcons(SpriteCanvas canvas) {
      for (int i = 0; i < cloudX.length; i++) {
         canvas.drawTileAt(cloudX[i], cloudY[i], 0, iconImages[0], false);
      }
   }

   /** One tick: each cloud moves left by its speed and comes back at the right edge once gone. */
   public static void updateIcons() {
      for (int i = 0; i < cloudX.length; i++) {
         cloudX[i] -= cloudSpeed[i];
         if (cloudX[i] + iconImages[0].image.width < 0) {
            cloudX[i] = BaseScreen.width;
         }
      }
   }
}
