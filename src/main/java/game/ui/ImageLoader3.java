package game.ui;

import app.game2.BulletCallback;
import app.net.ImageRef;
import app.net.PixelTexture;
import game.level.Entity;

/**
 * Stores the "h36x30.png" hole mask in image slot 3 and copies its pixels, one int per pixel with
 * a row stride of the image width.
 */
public final class ImageLoader3 implements BulletCallback {
   @Override
   public final void onLoaded(PixelTexture texture) {
      ImageRef[] images = Entity.images;
      PixelTexture image = (images[3] = new ImageRef(texture)).image;
      int imageWidth = image.width;
      int imageHeight = image.height;
      int[] pixels = Entity.spritePixels[3] = new int[imageWidth * imageHeight];
      images[3].draw(pixels, imageWidth, 0, imageWidth, imageHeight);
   }
}
