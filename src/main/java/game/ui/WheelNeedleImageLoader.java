/*
 * Callback that wraps the loaded texture as the wheel screen's shared needle image.
 */
package game.ui;

import app.game2.BulletCallback;
import app.net.ImageRef;
import app.net.PixelTexture;

public final class WheelNeedleImageLoader implements BulletCallback {
   @Override
   public final void onLoaded(PixelTexture texture) {
      WheelScreen.needleImage = new ImageRef(texture);
   }
}
