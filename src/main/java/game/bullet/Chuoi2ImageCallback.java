/*
 * Load callback that wraps the delivered texture in a new ImageRef and stores it in
 * Projectile.chuoi2Image, which the loader's return value does not set.
 */
package game.bullet;

import app.net.ImageRef;
import app.net.PixelTexture;


import app.game2.BulletCallback;

public final class Chuoi2ImageCallback implements BulletCallback {
   @Override
   public final void onLoaded(PixelTexture texture) {
      Projectile.chuoi2Image = new ImageRef(texture);
   }
}
