/*
 * Holds list display state (a visibility flag, a raw Vector of items and integer counters) and has
 * no logic of its own.
 */
package app.game2;

import java.util.Vector;

public final class ListState {
   public boolean visible;
   public Vector items;
   public int count;
   public int selected;
   public int max;
   public int total;
   public int first;

   public ListState() {
   }
}
