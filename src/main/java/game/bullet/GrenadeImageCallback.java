/*
 * Load callback that wraps the delivered texture in a new ImageRef and stores it in
 * Projectile.grenadeImage, which the loader's return value does not set.
 */
package game.bullet;

import app.net.ImageRef;
import app.net.PixelTexture;


import app.game2.BulletCallback;

public final class GrenadeImageCallback implements BulletCallback {
   @Override
   public final void onLoaded(PixelTexture texture) {
      Projectile.grenadeImage = new ImageRef(texture);
   }
}
