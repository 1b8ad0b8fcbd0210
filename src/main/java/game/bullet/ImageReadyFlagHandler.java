/*
 * Load callback that sets the owning projectile's trail image from the loaded texture, then raises
 * both its aimed and shaking flags.
 */
package game.bullet;

import app.game2.BulletCallback;
import app.net.ImageRef;
import app.net.PixelTexture;

public final class ImageReadyFlagHandler implements BulletCallback {
   public final Projectile owner;

   public ImageReadyFlagHandler(Projectile owner) {
      this.owner = owner;
   }

   @Override
   public final void onLoaded(PixelTexture texture) {
      ImageRef image = new ImageRef(texture);
      this.owner.trailImage = image;
      this.owner.aimed = true;
      this.owner.shaking = true;
   }
}
