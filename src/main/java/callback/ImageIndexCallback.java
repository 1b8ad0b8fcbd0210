package callback;

import app.game2.BulletCallback;
import app.net.ImageRef;
import app.net.PixelTexture;
import gear.EquipRegistry;

/**
 * Stores image block index of the equipment data (equipdata2) as the bullet strip of gun kind
 * index (EquipRegistry.placeholders, read by the shots); the equipment sheets are the big images
 * (120) in EquipRegistry.sprites.
 */
public final class ImageIndexCallback implements BulletCallback {
   public final int index;

   public ImageIndexCallback(int index) {
      this.index = index;
   }

   @Override
   public final void onLoaded(PixelTexture texture) {
      EquipRegistry.placeholders[this.index] = new ImageRef(texture);
   }
}
