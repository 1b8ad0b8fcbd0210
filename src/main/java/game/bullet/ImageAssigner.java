/*
 * Load callback that wraps the finished texture in an ImageRef and stores it as the owning
 * projectile's trail image.
 */
package game.bullet;

import app.game2.BulletCallback;
import app.net.ImageRef;
import app.net.PixelTexture;

public final class ImageAssigner implements BulletCallback {
   public final Projectile owner;

   public ImageAssigner(Projectile owner) {
      this.owner = owner;
   }

   @Override
   public final void onLoaded(PixelTexture texture) {
      ImageRef image = new ImageRef(texture);
      this.owner.trailImage = image;
   }
}
