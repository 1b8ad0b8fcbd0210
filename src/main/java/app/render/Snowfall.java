/*
 * Keeps a pool of falling flakes in parallel arrays, one slot per flake. init sets the flake count
 * and speed range by mode, sizes every array to that count and scatters the flakes over the map,
 * so update only works after init has run. Each update moves a flake down by its speed and
 * sideways by a drift taken from GameScreen.windX. A flake that leaves the area is placed again at
 * random, and one that fell past the ground line first spawns a Projectile.
 */
package app.render;

import app.net.ImageRef;
import app.state.GameController;
import game.level.Backdrop;
import game.level.LevelManager;
import game.ui.GameScreen;

public final class Snowfall {
   public int yOffset = 0;
   public int windMin = 99;
   public int windMax = 100;
   public int count;
   public int fallMin = 15;
   public int fallMax = 20;
   public int[] xPositions;
   public int[] yPositions;
   public int[] drifts;
   public int[] fallSpeeds;
   public int[] kinds;
   public int windStrength = 7;
   public static ImageRef flakeImage;
   public int mode;
   public boolean[] heavy;

   /**
    * Modes other than 0 and 1 leave count unchanged, which is 0 on a fresh instance, so the arrays
    * come out empty and update does nothing.
    */
   public final void init(int mode) {
      this.mode = mode;
      if (this.mode == 0) {
         this.count = GameController.randomRange(150, 200);
      }

      if (this.mode == 1) {
         this.count = GameController.randomRange(this.windMin, this.windMax);
      }

      // The image is static and shared by every instance, so it loads once; a failed load is
      // printed and leaves it null, and the next init tries again.
      if (flakeImage == null) {
         try {
            flakeImage = ImageRef.loadFromFile("/tuyet.png");
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      this.xPositions = new int[this.count];
      this.yPositions = new int[this.count];
      this.drifts = new int[this.count];
      this.fallSpeeds = new int[this.count];
      this.kinds = new int[this.count];
      this.heavy = new boolean[this.count];

      for(int i = 0; i < this.count; ++i) {
         this.xPositions[i] = GameController.randomRange(-10, LevelManager.mapWidth);
         this.yPositions[i] = GameController.randomRange(-100, LevelManager.mapHeight - this.yOffset);
         this.drifts[i] = 0;
         if (this.mode == 0) {
            this.fallSpeeds[i] = GameController.randomRange(1, 3);
         }

         if (this.mode == 1) {
            this.fallSpeeds[i] = GameController.randomRange(this.fallMin, this.fallMax);
         }

         this.kinds[i] = GameController.randomRange(1, 3);
         if (this.kinds[i] == 2 && i % 2 == 0) {
            this.heavy[i] = true;
         }
      }

   }

   public final void update() {
      for(int i = 0; i < this.count; ++i) {
         int[] positions = this.yPositions;
         positions[i] += this.fallSpeeds[i];
         if (this.mode == 0) {
            // Mode 0 drift is windX over 16 using an arithmetic shift, which rounds down: windX 40
            // gives 2 and windX -40 gives -3.
            this.drifts[i] = GameScreen.windX >> 4;
         }

         if (this.mode == 1) {
            if (GameScreen.windX == 0) {
               // In mode 1, calm air still drifts flakes one pixel right per update, and any wind
               // gives a fixed push of windStrength in its direction.
               this.drifts[i] = 1;
            } else {
               this.drifts[i] = GameScreen.windX > 0 ? this.windStrength : -this.windStrength;
            }
         }

         positions = this.xPositions;
         positions[i] += this.drifts[i];
         // Respawned flakes use groundLine + 40 as their lowest start, while init uses mapHeight
         // minus yOffset.
         if (this.yPositions[i] < -200 || this.yPositions[i] > Backdrop.groundLine + 40 || this.xPositions[i] > LevelManager.mapWidth || this.xPositions[i] < -10) {
            if (this.yPositions[i] > Backdrop.groundLine + 40) {
               new Projectile((byte)6, this.xPositions[i], this.yPositions[i]);
            }

            this.xPositions[i] = GameController.randomRange(-10, LevelManager.mapWidth);
            this.yPositions[i] = GameController.randomRange(-100, Backdrop.groundLine + 40);
         }
      }

   }
}
