/*
 * Shows a horizontal carousel of ten slots drawn from the local player's equipment, with a central
 * panel showing the selected slot's name, prices and stat bars. Left and right keys or taps change
 * the static selected index, wrapping between 9 and 0, and realign the neighbouring slots. onHide
 * then slides all slots toward centring the selected one and sets centered once it arrives.
 * updateAction chooses the middle button from locked and costB. dataA and dataB must be assigned
 * before construction, because the constructor copies from them.
 */
package game.ui;

import app.game2.Action;
import app.game2.ClientState;
import app.game2.TextRenderer;
import app.io.NamedAction;
import app.net.ImageRef;
import app.net.SpriteCanvas;
import app.net.Strings;
import app.render.HudRenderer;
import app.state.GameController;
import game.bullet.Projectile;
import game.level.Backdrop;
import gear.EquipRegistry;

public final class SelectScreen extends BaseScreen {
   /**
    * Spacing between neighbouring slots, also used as the step when realigning neighbours.
    */
   public final int slotWidth = width / 2 - 50;
   /**
    * Screen to return to on Close and after advanceTurn; show sets it only when arriving from
    * another screen.
    */
   public BaseScreen parent;
   /**
    * Index 0..9 of the focused slot, shared with the confirm and end-turn actions, which read it.
    */
   public static int selected = 2;
   public final EquipRegistry[] slots = new EquipRegistry[10];
   /**
    * Labels for the three stat lines, padded with trailing spaces; render appends the first stat
    * value to the first label.
    */
   public static final String[] hints = new String[]{String.valueOf((new StringBuilder()).append(Strings.hintHp[0]).append("        ")), String.valueOf((new StringBuilder()).append(Strings.hintAttack[0]).append("   ")), String.valueOf((new StringBuilder()).append(Strings.hintCancel[0]).append("  "))};
   /**
    * Current x of each slot, changed by onHide and by the neighbour realignment.
    */
   public final int[] slotX;
   public final int centerX;
   public static byte[] dataB;
   public static byte[] dataA;
   /**
    * Cleared at the start of onHide and set when the selected slot equals centerX; render draws
    * the stat lines only while it is true.
    */
   public boolean centered;
   /**
    * The confirm actions subtract this from selected before sending a slot number.
    */
   public static final int levelOffset = 3;
   /**
    * Zero selects the badge, the price display and the HP/attack buttons; any other value selects
    * the end-turn button.
    */
   public static final byte[] locked = new byte[10];
   /**
    * Price compared with clientState.vx before an HP request is sent.
    */
   public static final int[] costA = new int[10];
   /**
    * Price compared with vy before an attack request is sent; -1 removes the attack option and its
    * price.
    */
   public static final int[] costB = new int[10];
   /**
    * Per slot: a dataB value shown as text, a dataA value drawn against 35, and a pixelBuffer
    * value drawn against 100; slot 9 uses 0 for the last.
    */
   public static final int[][] slotStats = new int[10][];
   public static final ImageRef font;

   public SelectScreen() {
      slotStats[0] = new int[]{dataB[0], dataA[0], Projectile.pixelBuffer[0]};
      slotStats[1] = new int[]{dataB[1], dataA[1], Projectile.pixelBuffer[1]};
      slotStats[2] = new int[]{dataB[2], dataA[2], Projectile.pixelBuffer[2]};
      slotStats[3] = new int[]{dataB[3], dataA[3], Projectile.pixelBuffer[3]};
      slotStats[4] = new int[]{dataB[4], dataA[4], Projectile.pixelBuffer[4]};
      slotStats[5] = new int[]{dataB[5], dataA[5], Projectile.pixelBuffer[5]};
      slotStats[6] = new int[]{dataB[6], dataA[6], Projectile.pixelBuffer[6]};
      slotStats[7] = new int[]{dataB[7], dataA[7], Projectile.pixelBuffer[7]};
      slotStats[8] = new int[]{dataB[8], dataA[8], Projectile.pixelBuffer[8]};
      slotStats[9] = new int[]{dataB[9], dataA[9], 0};
      this.lowerButton = new NamedAction(Strings.labelClose[0], new Action() {
         public final void run() {
            SelectScreen.this.parent.show();
         }
      });
      // startX is half the width minus half of ten times (slotWidth+24). For example, width 240
      // gives slotWidth 70 and startX = 120 - 470 = -350, and the slots then follow every 70
      // pixels.
      int startX = (width >> 1) - (this.slotWidth + 24) * 10 / 2;
      this.slotX = new int[10];

      for(int i = 0; i < 10; ++i) {
         this.slotX[i] = startX + i * this.slotWidth;
      }

      // The x position that onHide moves the selected slot toward.
      this.centerX = width >> 1;
   }

   /**
    * Wraps 9 back to 0; the backward steps do the reverse inline.
    */
   public static int nextIndex(int index) {
      int next = index + 1;
      if (next > 9) {
         next = 0;
      }

      return next;
   }

   /**
    * When the client state's kind is a valid slot, calls buildPathA, and also buildPathB if
    * Strings.flags marks that slot; it then returns to parent.
    */
   public final void advanceTurn() {
      ClientState state = Strings.clientState;
      int slot = state.kind;
      if (slot >= 0 && slot < 10) {
         state.buildPathA();
         if (Strings.flags[slot]) {
            Strings.clientState.buildPathB();
         }
      }

      this.parent.show();
   }

   /**
    * Remembers the screen it was opened from for Close, draws each gun with the local player's
    * equipment for it, and builds the middle button for the selected gun.
    */
   public final void show() {
      // parent is left unchanged when show is called again from this screen, so Close still leads
      // back to the original screen.
      if (GameController.currentScreen != this) {
         this.parent = GameController.currentScreen;
      }

      for(int i = 0; i < 10; ++i) {
         short[] gear = Strings.clientState.tableA[i];
         // Each slot's registry gets five entries of (slot, part 0..4, value from tableA for that
         // part).
         this.slots[i] = new EquipRegistry(new short[][]{{(short) i, 0, gear[0]}, {(short) i, 1, gear[1]}, {(short) i, 2, gear[2]}, {(short) i, 3, gear[3]}, {(short) i, 4, gear[4]}});
      }

      this.updateAction();
      super.show();
   }

   /**
    * Applies pending left/right key presses before the base class handles the key.
    */
   public final void activateButton(int key) {
      this.handleInput();
      super.activateButton(key);
   }

   /**
    * Key presses are processed first. Then, with the bottom bar excluded, a click on the left side
    * steps back, a click on the right side steps forward, and a click in the 60-pixel middle strip
    * runs the middle button.
    */
   public final void updateHoverIdle(int x, int y, int w) {
      super.updateHoverIdle(x, y, w);
      this.handleInput();
      if (GameController.pointerClicked[w]) {
         boolean leftHit = GameController.isPointerInside(0, 0, GameController.screenWidth / 2 - 30, GameController.screenHeight - bottomBarHeight, w);
         int step = this.slotWidth;
         int[] positions = this.slotX;
         if (leftHit) {
            // step back one slot, wrapping around, and line up the two slots before it
            int current = selected - 1;
            if (current < 0) {
               current = 9;
            }

            selected = current;
            int previous = current - 1;
            if (previous < 0) {
               previous = 9;
            }

            int beforePrevious = previous - 1;
            if (beforePrevious < 0) {
               beforePrevious = 9;
            }

            // Places the two previous slots one and two steps left of the new selection, so the
            // row stays continuous after wrapping. For example, current 0 at x=100 with step 70
            // puts slot 9 at 30 and slot 8 at -40.
            positions[previous] = positions[current] - step;
            positions[beforePrevious] = positions[current] - step * 2;
            this.updateAction();
         }

         int hw = GameController.screenWidth / 2;
         // The right region starts 30 pixels past the centre and runs to the screen edge.
         if (GameController.isPointerInside(hw + 30, 0, hw - 30, GameController.screenHeight - bottomBarHeight, w)) {
            // step forward one slot and line up the two slots after it
            selected = nextIndex(selected);
            int next = nextIndex(selected);
            int afterNext = nextIndex(next);
            positions[next] = positions[selected] + step;
            positions[afterNext] = step * 2 + positions[selected];
            this.updateAction();
         }

         if (GameController.isPointerInside(GameController.screenWidth / 2 - 30, 0, 60, GameController.screenHeight - bottomBarHeight, w)) {
            this.middleButton.action.run();
         }
      }

      BaseScreen.resetKeys();
   }

   public final void render(SpriteCanvas canvas) {
      Backdrop.draw(canvas);
      HudRenderer.drawIcons(canvas);
      int midY = height >> 1;
      canvas.setColorRgb(8040447);
      canvas.fillRect(width / 2 - 70, midY - 62, 140, 124, false);
      canvas.setColorRgb(16777215);
      canvas.drawRect(width / 2 - 70, midY - 62, 140, 124, false);
      // The panel title is the TeamScreen.characterNames entry for the selected index.
      TextRenderer.big.draw(width / 2, midY - 62, 2, canvas, TeamScreen.characterNames[selected]);
      int i = 0;

      // Draws each slot; at i == 10 it draws the stat lines if they are enabled, then the base
      // screen, and returns.
      while(true) {
         if (i >= 10) {
            if (this.centered) {
               midY -= 4;
               int statX = width / 2 - 60;
               TextRenderer.normal.draw(statX, midY + 20, 0, canvas, String.valueOf((new StringBuilder()).append(hints[0]).append(slotStats[selected][0])));
               TextRenderer.normal.draw(statX, midY + 34, 0, canvas, hints[1]);
               TextRenderer.normal.draw(statX, midY + 48, 0, canvas, hints[2]);
               canvas.setColorRgb(0);
               canvas.fillRect(statX + 70, midY + 38, 50, 10, false);
               canvas.fillRect(statX + 70, midY + 52, 50, 10, false);
               canvas.setColorRgb(4868682);
               canvas.fillRect(statX + 72, midY + 40, 46, 6, false);
               canvas.fillRect(statX + 72, midY + 54, 46, 6, false);
               canvas.setColorRgb(16741888);
               // A full bar is 46 pixels. The dataA stat is scaled against 35 and the pixelBuffer
               // stat against 100, so a value of 14 gives 46*14/35 = 18 pixels.
               canvas.fillRect(statX + 72, midY + 40, 46 * slotStats[selected][1] / 35, 6, false);
               canvas.fillRect(statX + 72, midY + 54, 46 * slotStats[selected][2] / 100, 6, false);
            }

            canvas.setColorRgb(16777215);
            super.render(canvas);
            return;
         }

         EquipRegistry slot = this.slots[i];
         int[] positions = this.slotX;
         slot.drawAll(0, 0, positions[i], midY - 11, canvas);
         if (locked[i] == 0) {
            int scale = SpriteCanvas.scale;
            canvas.drawTileAt(positions[i], midY - 11 + 5, 17, font, false);
            if (selected == i) {
               String priceA = String.valueOf((new StringBuilder()).append(costA[selected]).append(Strings.unitA[0]));
               String priceB = String.valueOf((new StringBuilder()).append(costB[selected]).append(Strings.unitB[0]));
               // A costB of -1 drops the second price, leaving the first price followed by a dash.
               if (costB[selected] == -1) {
                  priceB = "";
               }

               TextRenderer.normal.draw(this.slotX[i], midY - 11 + 41 - 11, 2, canvas, String.valueOf((new StringBuilder()).append(priceA).append("-").append(priceB)));
               this.centered = false;
            }
         }

         ++i;
      }
   }

   /**
    * Moves every slot by half the selected slot's distance to centerX, at least one pixel, so
    * their spacing is kept. For example, at 40 with the centre at 120 the slot moves to 80, then
    * 100, 110, 115 and so on; the call that finds it at the centre sets centered.
    */
   public final void onHide() {
      HudRenderer.updateIcons();
      this.centered = false;
      int current = this.slotX[selected];
      int target = this.centerX;
      int step = Math.abs(target - current >> 1);
      if (step < 1) {
         step = 1;
      }

      current = this.slotX[selected];
      int slot = 0;
      if (current < target) {
         while(slot < 10) {
            this.slotX[slot] += step;
            ++slot;
         }
      } else if (this.slotX[selected] > target) {
         while(slot < 10) {
            this.slotX[slot] -= step;
            ++slot;
         }
      } else {
         this.centered = true;
      }
   }

   /**
    * keyPressed[4] steps back and keyPressed[6] steps forward; both flags are then cleared so each
    * press moves one slot. If both are set, the back step runs first, so the selection ends where
    * it started.
    */
   public final void handleInput() {
      boolean[] keys = GameController.keyPressed;
      int step = this.slotWidth;
      int[] positions = this.slotX;
      if (keys[4]) {
         // step back one slot, wrapping around, and line up the two slots before it
         int current = selected - 1;
         if (current < 0) {
            current = 9;
         }

         selected = current;
         int previous = current - 1;
         if (previous < 0) {
            previous = 9;
         }

         int beforePrevious = previous - 1;
         if (beforePrevious < 0) {
            beforePrevious = 9;
         }

         positions[previous] = positions[current] - step;
         positions[beforePrevious] = positions[current] - step * 2;
         this.updateAction();
      }

      if (keys[6]) {
         // step forward one slot and line up the two slots after it
         selected = nextIndex(selected);
         int next = nextIndex(selected);
         int afterNext = nextIndex(next);
         positions[next] = positions[selected] + step;
         positions[afterNext] = step * 2 + positions[selected];
         this.updateAction();
      }

      keys[6] = false;
      keys[4] = false;
   }

   /**
    * Unlocked slots get the HP option alone, or a menu of HP and attack when costB is not -1; a
    * nonzero locked value gives the end-turn action.
    */
   public final void updateAction() {
      if (locked[selected] == 0) {
         NamedAction action = new NamedAction(Strings.labelHp[0], new HpAction());
         NamedAction atk = new NamedAction(Strings.labelAttack[0], new AttackAction());
         NamedAction menu = new NamedAction(Strings.labelMenu[0], new ChoiceMenuAction(action, atk));
         if (costB[selected] != -1) {
            this.middleButton = menu;
         } else {
            this.middleButton = action;
         }
      } else {
         this.middleButton = new NamedAction(Strings.labelMenu[0], new EndTurnAction());
      }

   }

   static {
      // The badge drawn on unlocked slots is GameScreen's lockBadge image.
      font = GameScreen.lockBadge;
   }
}
