package app.game2;

import app.net.SpriteCanvas;
import app.state.GameController;

import java.util.Vector;

/**
 * The news ticker: queued messages scroll one after another from right to left in a strip at the
 * top of the screen, over everything else.
 */
public final class MapState extends Widget {
   public final Vector<String> items = new Vector<>();
   /** How far the first message has scrolled in; it starts at minus its width. */
   public int offset;
   /** Width of the strip. */
   public int width;
   public boolean visible;

   public MapState() {
   }

   /** Shows the strip while there are messages. */
   public void layout() {
      this.visible = this.items.size() > 0;
   }

   public void paint(SpriteCanvas canvas) {
      if (!this.visible || this.items.size() == 0) {
         return;
      }
      TextRenderer font = TextRenderer.whiteFont;
      String text = this.items.elementAt(0);
      int textWidth = font.measure(text);
      canvas.translate(-(canvas.offsetX / SpriteCanvas.scale), -(canvas.offsetY / SpriteCanvas.scale));
      canvas.setScissor(0, 0, GameController.screenWidth, GameController.screenHeight);
      canvas.setColorRgb(0x202040);
      canvas.fillRect(0, 0, this.width, font.lineHeight + 2, false);
      font.drawText(canvas, text, this.width - (this.offset + textWidth), 1, 0, false);
      this.offset += 1;
      // Once the message has left the strip on the left, the next one starts at the right edge.
      if (this.offset > this.width) {
         this.items.removeElementAt(0);
         if (this.items.size() > 0) {
            this.offset = -font.measure(this.items.elementAt(0));
         }
         this.layout();
      }
   }
}
