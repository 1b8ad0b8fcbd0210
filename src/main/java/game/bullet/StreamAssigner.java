package game.bullet;

import app.game2.Bar;
import app.game2.BulletCallback;
import app.net.PixelTexture;

/**
 * Builds a Bar from the loaded texture and installs it as the owner's sprite.
 */
public final class StreamAssigner implements BulletCallback {
   public final Projectile owner;

   public StreamAssigner(Projectile owner) {
      this.owner = owner;
   }

   @Override
   public final void onLoaded(PixelTexture texture) {
      Bar sprite = new Bar(4, texture);
      this.owner.sprite = sprite;
   }
}
