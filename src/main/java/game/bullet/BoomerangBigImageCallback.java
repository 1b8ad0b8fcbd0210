/*
 * Load callback that wraps the delivered texture in a new ImageRef and stores it in
 * Projectile.boomerangBigImage, the only place that field is set.
 */
package game.bullet;

import app.net.ImageRef;
import app.net.PixelTexture;


import app.game2.BulletCallback;

public final class BoomerangBigImageCallback implements BulletCallback {
   @Override
   public final void onLoaded(PixelTexture texture) {
      Projectile.boomerangBigImage = new ImageRef(texture);
   }
}
