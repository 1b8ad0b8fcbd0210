package app.game2;

import app.net.PixelTexture;

/**
 * Told when an image has been decoded and uploaded.
 */
public interface BulletCallback {
   void onLoaded(PixelTexture texture);
}
