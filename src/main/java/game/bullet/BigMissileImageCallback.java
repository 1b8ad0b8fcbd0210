/*
 * Load callback passed to ArchiveReader.loadImageWith for the big missile image; onLoaded's body
 * is empty.
 */
package game.bullet;

import app.game2.BulletCallback;
import app.net.PixelTexture;



public final class BigMissileImageCallback implements BulletCallback {
   @Override
   public final void onLoaded(PixelTexture texture) {
   }
}
