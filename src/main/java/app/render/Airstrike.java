package app.render;

/**
 * An air strike called in by a type 13 shot, at the x of its impact.
 */
public final class Airstrike {
   public int x;

   public Airstrike(int x) {
      this.x = x;
   }
}
