package app.render;

import entity.EntityTable;
import entity.Monster2;
import game.bullet.Projectile;
import game.level.LevelManager;
import game.ui.BaseScreen;

/**
 * The battle's scroll camera. targetX and targetY are the map point at the top left of the view;
 * the map is drawn translated by minus them. Each tick the view eases toward the point it follows:
 * a flying projectile (state 8), a point to look at (state 1) or a unit (state 0).
 */
public final class Camera {
   public static int targetX;
   public static int targetY;
   /** Shake strength: impacts set it to 2 or 3, and it fades by one a tick. */
   public static int cameraX;
   /** The vertical shake offset of this tick, already part of targetY. */
   public static int offsetY;
   public static int state;
   /** 0 while the view is moved back by the drawing offset (see PopupMenu). */
   public static int mode;
   public Object target;
   public int followIndex = -1;
   public int lookX;
   public int lookY;
   public int viewX;
   public int viewY;

   /** Follows a flying projectile. */
   public final void focus(Object target) {
      this.target = target;
      state = 8;
   }

   /** Follows the unit in that seat. */
   public final void focus(int unitIndex) {
      this.setFollowIndex(unitIndex);
   }

   public final void setFollowIndex(int unitIndex) {
      this.followIndex = unitIndex;
      state = 0;
   }

   /** Looks at a map point until something else is followed. */
   public final void startDrag(int x, int y) {
      this.lookX = x;
      this.lookY = y;
      state = 1;
   }

   public final void update() {
      int x;
      int y;
      if (state == 8 && this.target instanceof Projectile) {
         x = ((Projectile) this.target).posX;
         y = ((Projectile) this.target).posY;
      } else if (state == 1) {
         x = this.lookX;
         y = this.lookY;
      } else {
         Monster2[] units = EntityTable.entities;
         if (units == null || this.followIndex < 0 || this.followIndex >= units.length || units[this.followIndex] == null) {
            return;
         }
         x = units[this.followIndex].posX;
         y = units[this.followIndex].posY;
      }
      // The point is centred, but the view stays inside the map sideways and above its bottom.
      int goalX = Math.max(0, Math.min(LevelManager.mapWidth - BaseScreen.width, x - BaseScreen.width / 2));
      int goalY = Math.min(LevelManager.mapHeight - BaseScreen.height, y - BaseScreen.height / 2);
      // A quarter of the distance a tick, at least one unit.
      int dx = goalX - this.viewX;
      int dy = goalY - this.viewY;
      this.viewX += dx / 4 != 0 ? dx / 4 : Integer.signum(dx);
      this.viewY += dy / 4 != 0 ? dy / 4 : Integer.signum(dy);
      offsetY = cameraX > 0 ? (this.viewY % 2 == 0 ? cameraX : -cameraX) : 0;
      if (cameraX > 0) {
         cameraX--;
      }
      targetX = this.viewX;
      targetY = this.viewY + offsetY;
   }
}
