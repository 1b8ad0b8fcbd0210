/*
 * Load callback that stores the loaded texture as the owning projectile's trail image and marks it
 * aimed, leaving its shaking flag untouched.
 */
package game.bullet;

import app.game2.BulletCallback;
import app.net.ImageRef;
import app.net.PixelTexture;

public final class ImageReadyHandler implements BulletCallback {
   public final Projectile owner;

   public ImageReadyHandler(Projectile owner) {
      this.owner = owner;
   }

   @Override
   public final void onLoaded(PixelTexture texture) {
      ImageRef image = new ImageRef(texture);
      this.owner.trailImage = image;
      this.owner.aimed = true;
   }
}
