package app.render;

import app.net.ImageRef;

/**
 * Images of the battle effects that several classes share, and the direction helper they use.
 */
public final class ImageData {
   /** Weather tiles: 40 by 32 frames stacked top to bottom, one per column type. */
   public static final ImageRef tileSheet = ImageRef.loadFromFile("/effect/weather.png");
   /** The shield ring: 41 by 47 frames, four stacked top to bottom. */
   public static final ImageRef shieldSprite = ImageRef.loadFromFile("/effect/shield.png");

   /**
    * The main direction from (x1, y1) to (x2, y2), y growing down: 0 below, 1 above, 2 left,
    * 3 right. A diagonal counts as below or above.
    */
   public static int quadrant(int x1, int y1, int x2, int y2) {
      int dx = x2 - x1;
      int dy = y2 - y1;
      if (dy >= Math.abs(dx)) {
         return 0;
      }
      if (-dy >= Math.abs(dx)) {
         return 1;
      }
      return dx < 0 ? 2 : 3;
   }
}
