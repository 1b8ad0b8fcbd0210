package app.game2;

import app.net.ImageRef;

/**
 * One cell of the slot grid: a text, icon or shop item at a position, with a small jiggle
 * animation (frames are x offsets).
 */
public final class GridCell {
   public int slotIndex;
   public int posX;
   public int posY;
   public boolean active;
   public boolean running;
   public boolean blinking;
   /** 0 and 1 text, 2 icon, 3 shop item. */
   public int kind;
   public String label = "";
   public int itemKind;
   public ImageRef icon;
   public int[] frames = {0};
   public int frameIndex;
   public int frameTick;

   public GridCell() {
   }
}
