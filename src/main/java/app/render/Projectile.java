package app.render;

import app.net.SpriteCanvas;
import game.bullet.TileFont;
import game.ui.GameScreen;

/**
 * A short visual effect at a point: an explosion, a puff, a splash or an item sign over a unit.
 * It adds itself to GameScreen.effects when it is made, and update() takes it out again when its
 * time is up. The art is plain shapes: one colour a kind, growing or rising over its life.
 */
public final class Projectile {
   /** Ticks each kind lasts, by kind 0 to 15. */
   public static final int[] LIFE = {12, 10, 8, 25, 20, 15, 6, 14, 12, 12, 12, 12, 12, 12, 12, 12};
   /** Largest half size in pixels, by kind. */
   public static final int[] SIZE = {16, 10, 6, 0, 14, 10, 3, 24, 14, 14, 6, 14, 16, 14, 18, 18};
   /** Colour of each kind. */
   public static final int[] COLOR = {0xff6020, 0xe0e0e0, 0x3080ff, 0xffffff, 0x40ff40, 0xffff40, 0xffffff, 0xffd020,
         0xffa040, 0xc040ff, 0x909090, 0x60ff60, 0x40ffa0, 0x40c0ff, 0xff4040, 0x80ff40};
   public final byte kind;
   public final int x;
   public final int y;
   /** Unit the item sign belongs to, or -1. */
   public final byte group;
   /** Item shown by kind 3, or -1. */
   public final byte item;
   public int tick;

   public Projectile(byte kind, int x, int y) {
      this(x, y, kind, (byte) -1, (byte) -1);
   }

   public Projectile(int x, int y, byte kind, byte group, byte item) {
      this.kind = kind;
      this.x = x;
      this.y = y;
      this.group = group;
      this.item = item;
      this.tick = 0;
      GameScreen.effects.addElement(this);
   }

   public final void update() {
      if (++this.tick >= LIFE[this.kind & 15]) {
         GameScreen.effects.removeElement(this);
      }
   }

   public final void draw(SpriteCanvas canvas) {
      int k = this.kind & 15;
      int life = LIFE[k];
      canvas.setColorRgb(COLOR[k]);
      if (k == 3) {
         // The item's icon rises 20 pixels over the effect's life.
         TileFont.drawTile(this.item, this.x - 8, this.y - 24 - this.tick * 20 / life, canvas);
      } else if (k == 4 || k == 5) {
         // A ring that widens around the unit.
         int r = 4 + SIZE[k] * this.tick / life;
         canvas.drawRect(this.x - r, this.y - r, r * 2, r * 2, false);
      } else if (k == 10 || k == 6 || k == 2) {
         // Smoke, snow and splashes stay small and drift upward.
         int r = SIZE[k];
         canvas.fillRect(this.x - r, this.y - r - this.tick, r * 2, r * 2, false);
      } else {
         // Explosions and puffs grow to their full size in the first half of their life and
         // shrink in the second.
         int half = life / 2;
         int r = this.tick < half ? 2 + SIZE[k] * this.tick / half : 2 + SIZE[k] * (life - this.tick) / half;
         canvas.fillRect(this.x - r, this.y - r, r * 2, r * 2, false);
      }
   }
}
