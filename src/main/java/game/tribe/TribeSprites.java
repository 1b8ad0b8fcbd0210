package game.tribe;

import app.game2.ArchiveReader;
import app.net.ImageRef;
import app.net.SpriteCanvas;

/**
 * Sprite bank of the kind 27 unit, read from the character archive: four rows, one image each
 * ("tribe0.png" to "tribe3.png"), every row a strip of four frames side by side.
 */
public final class TribeSprites {
   public static final int ROWS = 4;
   public static final int COLUMNS = 4;
   public final ImageRef[] images = new ImageRef[ROWS];
   /** True when every row was found in the archive. */
   public boolean loaded;

   public static TribeSprites load(ArchiveReader reader) {
      TribeSprites sprites = new TribeSprites();
      sprites.loaded = true;
      for (int row = 0; row < ROWS; ++row) {
         sprites.images[row] = reader.loadImage("tribe" + row + ".png");
         if (sprites.images[row] == null) {
            sprites.loaded = false;
         }
      }

      return sprites;
   }

   public final void dispose() {
      for (int row = 0; row < ROWS; ++row) {
         ImageRef image = this.images[row];
         if (image != null && image.image != null && image.image.texture != null) {
            image.image.texture.dispose();
         }

         this.images[row] = null;
      }

      this.loaded = false;
   }

   /**
    * Draws frame col of row, its bottom centre at (x, y). The facing is the transform, as for the
    * other units' sheets: 2 mirrors the frame.
    */
   public final void drawFrame(int row, int col, int x, int y, int facing, SpriteCanvas canvas) {
      ImageRef image = this.images[row];
      if (image != null && image.image != null) {
         int width = image.image.width / COLUMNS;
         canvas.drawTile(image, col * width, 0, width, image.image.height, facing, x, y, 33, false);
      }
   }
}
