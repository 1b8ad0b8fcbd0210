package app.game;

/**
 * The size of the UI in layout units, taken from the viewport, and its centre.
 */
public class LayoutScale {
   public static int tileWidth;
   public static int tileHeight;
   public static int halfTileWidth;
   public static int halfTileHeight;

   /** width and height are the viewport size in UI units. */
   public static void computeTileSize(int width, int height) {
      tileWidth = width;
      tileHeight = height;
      halfTileWidth = width / 2;
      halfTileHeight = height / 2;
   }
}
