/*
 * Sets up a weather layer's columns: there are screen height over 20 plus two of them, so a 480
 * pixel screen gives 26. Each column's type cycles 0, 1, 2, and a Bar is built from the shared
 * tile sheet with 40 and 32.
 */
package app.render;

import app.game2.Bar;
import app.net.ImageRef;
import app.state.GameController;

import java.util.Random;

public final class WeatherLayer {
   public static final ImageRef tileImage;
   public Bar renderer = null;
   /** Shots left before the layer ends; each finished shot takes one. */
   public int life;
   public int spacing;
   public final int[] columnTypes;
   public final int spawnX;
   public final int columns;

   public WeatherLayer(int startX) {
      new Random();
      this.spawnX = startX - 10;
      this.spacing = 3;
      this.columns = GameController.screenHeight / 20 + 2;
      this.columnTypes = new int[this.columns];
      this.renderer = new Bar(tileImage.image, 40, 32);

      for(int i = 0; i < this.columns; ++i) {
         this.columnTypes[i] = i % 3;
      }

   }

   static {
      tileImage = ImageData.tileSheet;
   }
}
