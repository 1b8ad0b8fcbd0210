package app.render;

import app.net.SpriteCanvas;

/**
 * Small square particles kept in parallel arrays: trails, smoke, sparks and debris. emit(type, x,
 * y) leaves a particle that drifts in place; emit(x, y, vx, vy, type) throws one that falls under
 * gravity. When all slots are busy the oldest slot is reused.
 */
public final class ParticleSystem {
   public static final int CAPACITY = 256;
   /** Colour of each particle type 0 to 22. */
   public static final int[] COLOR = {0xb0b0b0, 0xffffff, 0x8a5a2a, 0x5a3a1a, 0x808080, 0x505050, 0x60a0ff, 0xffff60,
         0xff9030, 0x909090, 0x60ff60, 0xffff00, 0xffffff, 0x60ffff, 0xffa040, 0xff8040, 0xffffff, 0xffffff, 0xffffff,
         0xff5020, 0xc02020, 0xffffff, 0xffe080};
   /** Ticks each type lasts. */
   public static final int[] LIFE = {10, 8, 30, 30, 16, 20, 30, 6, 30, 30, 20, 8, 8, 6, 30, 10, 10, 10, 10, 8, 30, 6, 10};
   public final int[] xs = new int[CAPACITY];
   public final int[] ys = new int[CAPACITY];
   public final int[] vxs = new int[CAPACITY];
   public final int[] vys = new int[CAPACITY];
   public final int[] ages = new int[CAPACITY];
   public final byte[] types = new byte[CAPACITY];
   public final boolean[] falling = new boolean[CAPACITY];
   public final boolean[] alive = new boolean[CAPACITY];
   public int next;

   public final void emit(byte type, int x, int y) {
      this.add(x, y, 0, 0, type, false);
   }

   public final void emit(int x, int y, int vx, int vy, byte type) {
      this.add(x, y, vx, vy, type, true);
   }

   /**
    * A beam of particles from (x1, y1) to (x2, y2), one every 6 pixels, of the given type.
    */
   public final void burst(int x1, int y1, int x2, int y2, int kind) {
      int steps = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1)) / 6;
      for (int i = 0; i <= steps; ++i) {
         int x = steps == 0 ? x1 : x1 + (x2 - x1) * i / steps;
         int y = steps == 0 ? y1 : y1 + (y2 - y1) * i / steps;
         this.add(x, y, 0, 0, (byte) kind, false);
      }
   }

   public final void add(int x, int y, int vx, int vy, byte type, boolean falling) {
      int slot = this.next;
      this.next = (this.next + 1) % CAPACITY;
      this.xs[slot] = x;
      this.ys[slot] = y;
      this.vxs[slot] = vx;
      this.vys[slot] = vy;
      this.ages[slot] = 0;
      this.types[slot] = type;
      this.falling[slot] = falling;
      this.alive[slot] = true;
   }

   public final void update() {
      for (int i = 0; i < CAPACITY; ++i) {
         if (this.alive[i]) {
            this.xs[i] += this.vxs[i];
            this.ys[i] += this.vys[i];
            if (this.falling[i]) {
               // Thrown particles gain one pixel of downward speed a tick.
               ++this.vys[i];
            } else if ((this.ages[i] & 1) == 0) {
               // The others drift up one pixel every second tick.
               --this.ys[i];
            }

            if (++this.ages[i] >= LIFE[this.types[i] % LIFE.length]) {
               this.alive[i] = false;
            }
         }
      }
   }

   public final void draw(SpriteCanvas canvas) {
      for (int i = 0; i < CAPACITY; ++i) {
         if (this.alive[i]) {
            int type = this.types[i] % COLOR.length;
            canvas.setColorRgb(COLOR[type]);
            // Particles shrink from 3 to 1 pixels over their life.
            int size = 3 - this.ages[i] * 2 / LIFE[type];
            canvas.fillRect(this.xs[i] - size / 2, this.ys[i] - size / 2, size, size, false);
         }
      }
   }
}
