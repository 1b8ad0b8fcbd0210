/*
 * Load callback passed to ArchiveReader.loadImageWith for the gun icon image; onLoaded's body is
 * empty.
 */
package game.bullet;

import app.game2.BulletCallback;
import app.net.PixelTexture;



public final class GunIconImageCallback implements BulletCallback {
   @Override
   public final void onLoaded(PixelTexture texture) {
   }
}
