/*
 * Base class whose paint, tick, onClick and reset do nothing, so subclasses override only the
 * hooks they need.
 */
package app.game2;

import app.net.SpriteCanvas;

public class Widget {
   public Widget() {
   }

   public void paint(SpriteCanvas canvas) {

   }

   public void tick() {

   }

   public void onClick(int pointer) {

   }

   public void reset() {

   }
}
