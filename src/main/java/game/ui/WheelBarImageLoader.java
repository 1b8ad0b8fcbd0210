/*
 * Callback that wraps the loaded texture as the wheel screen's shared power bar.
 */
package game.ui;

import app.game2.BulletCallback;
import app.game2.Bar;
import app.net.PixelTexture;

public final class WheelBarImageLoader implements BulletCallback {
   @Override
   public final void onLoaded(PixelTexture texture) {
      WheelScreen.barMoveImage = new Bar(texture);
   }
}
