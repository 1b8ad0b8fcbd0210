package callback;

import app.game2.BulletCallback;
import app.net.ImageRef;
import app.net.PixelTexture;
import gear.EquipRegistry;

/**
 * Stores image block index of the equipment data as the sprite sheet of that equipment kind.
 */
public final class ImageIndexCallback implements BulletCallback {
   public final int index;

   public ImageIndexCallback(int index) {
      this.index = index;
   }

   @Override
   public final void onLoaded(PixelTexture texture) {
      EquipRegistry.sprites[this.index] = new ImageRef(texture);
   }
}
