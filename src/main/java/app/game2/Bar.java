package app.game2;

import com.badlogic.gdx.graphics.Texture;

import app.net.ImageRef;
import app.net.PixelTexture;
import app.net.SpriteCanvas;

/**
 * An image cut into frames of one size, stacked top to bottom (sprite strips, power bars).
 */
public final class Bar {
   public final PixelTexture texture;
   public final ImageRef ref;
   /** The GL texture; null while the image is still loading (see ready()). */
   public Texture image;
   public final int frameWidth;
   public final int frameHeight;
   /** Frames in the strip; animations may use fewer. */
   public int frameTotal;

   /** The whole image is one frame. */
   public Bar(PixelTexture texture) {
      this(texture, texture.width, texture.height);
   }

   /** The image holds frames frames of its full width. */
   public Bar(int frames, PixelTexture texture) {
      this(texture, texture.width, texture.height / frames);
   }

   public Bar(PixelTexture texture, int frameWidth, int frameHeight) {
      this.texture = texture;
      this.ref = new ImageRef(texture);
      this.frameWidth = frameWidth;
      this.frameHeight = frameHeight;
      this.ready();
   }

   /**
    * Takes the texture and the frame count from the image once it has loaded (an image still
    * loading is 0x0); a frame count already set is kept.
    */
   public boolean ready() {
      this.image = this.texture.texture;
      if (this.frameTotal == 0 && this.frameHeight > 0) {
         this.frameTotal = this.texture.height / this.frameHeight;
      }
      return this.image != null;
   }

   public void draw(int frame, int x, int y, int transform, int anchor, SpriteCanvas canvas) {
      this.draw(frame, x, y, transform, anchor, canvas, false);
   }

   public void draw(int frame, int x, int y, int transform, int anchor, SpriteCanvas canvas, boolean clip) {
      this.ready();
      canvas.drawTile(this.ref, 0, frame * this.frameHeight, this.frameWidth, this.frameHeight, transform, x, y, anchor, clip);
   }

   /** The left percent of the frame, as a filling bar; anchored top-left. */
   public void drawFill(int frame, int x, int y, int percent, SpriteCanvas canvas, boolean clip) {
      this.ready();
      int width = this.frameWidth * Math.max(0, Math.min(100, percent)) / 100;
      if (width > 0) {
         canvas.drawTile(this.ref, 0, frame * this.frameHeight, width, this.frameHeight, 0, x, y, 0, clip);
      }
   }
}
