/*
 * Acts as a load callback that stores a loaded texture in Entity image slot 4 and unpacks its
 * pixels into a matching int buffer, and as an action that hides the current dialog.
 */
package game.ui;

import app.game2.Action;
import app.game2.BulletCallback;
import app.net.ImageRef;
import app.net.PixelTexture;
import app.state.GameController;
import game.level.Entity;

public final class ImageLoader implements Action, BulletCallback {
   public final void onLoaded(PixelTexture texture) {
      ImageRef[] images = Entity.images;
      PixelTexture image = (images[4] = new ImageRef(texture)).image;
      int imageWidth = image.width;
      int imageHeight = image.height;
      // The buffer holds one int per pixel, so a 16x8 image gets 128 entries.
      int[] pixels = Entity.spritePixels[4] = new int[imageWidth * imageHeight];
      images[4].draw(pixels, imageWidth, 0, imageWidth, imageHeight);
   }

   public final void run() {
      GameController.hideDialog();
   }
}
