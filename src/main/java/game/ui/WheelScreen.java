/*
 * Runs a ten-sector prize wheel. The player charges power by holding a key or touching the screen,
 * and a release with enough power sends a state message for the selected bet. prepareSpin then
 * supplies the winning index and the ten rewards. onHide drives the animation through spinPending,
 * spinning and settling, each call advancing angle. At the end it shows the reward message and
 * restores the buttons. render draws the wheel at angle, labels each sector from rewards, points
 * the needle by leftBound and draws the power bar. It also sets hitPending when a sector edge
 * passes, which onHide turns into a needle kick.
 */
package game.ui;

import app.game.LayoutScale;
import app.game2.Bar;
import app.game2.Rand;
import app.game2.TextRenderer;
import app.io.ConnectionManager;
import app.io.NamedAction;
import app.net.GameClient;
import app.net.ImageRef;
import app.net.SpriteCanvas;
import app.net.Strings;
import app.state.GameController;
import game.bullet.TileFont;
import game.level.Backdrop;
import java.util.Vector;

public final class WheelScreen extends BaseScreen {
   /**
    * Filled asynchronously by the loader callbacks started in the static block; each stays null
    * until its callback runs.
    */
   public static ImageRef wheelRingImage = null;
   public static ImageRef needleImage = null;
   public static ImageRef wheelCircleImage = null;
   public static Bar barMoveImage = null;
   /**
    * Centres the 170-pixel wheel horizontally; wheelY is centred the same way, but the constructor
    * moves it to 5 if the wheel would reach the bottom bar.
    */
   public final int wheelX = GameController.screenWidth / 2 - 85;
   public int wheelY = GameController.screenHeight / 2 - 85;
   public final int wheelSize = 170;
   /**
    * Wheel rotation in degrees; render subtracts 360 whenever it goes above 360.
    */
   public int angle;
   public final int radius = 85;
   public int tickCount = 0;
   public int frameCount = 0;
   public int speed = 0;
   /**
    * Degrees travelled while settling; once it reaches 2850 the wheel switches to a slow crawl.
    */
   public int settleDistance = 0;
   public int targetIndex;
   /**
    * targetStart..targetEnd is the window of angles in which the free spin is allowed to stop.
    */
   public int targetStart;
   public int targetEnd;
   public boolean hitPending;
   public boolean spinPending;
   public boolean spinning;
   public boolean settling;
   public boolean awaitingReply;
   public boolean powerCharging;
   public int power;
   public int stopStep;
   public Vector rewards = new Vector();
   /**
    * Window start for each target index; index 7 is 0 and gets a narrower window in onHide.
    */
   public final int[] sectorAngles = new int[]{239, 203, 167, 131, 95, 59, 23, 0, 311, 275};
   public final int bigBet = 1000;
   public final int smallBet = 1;
   /**
    * Needle deflection angles, resting at 250, 290 and 270; sector hits push them up and each
    * onHide call relaxes them by 2. leftBound sets the needle's drawn direction.
    */
   public int leftBound = 250;
   public int rightBound = 290;
   public int bottomBound = 270;
   /**
    * Starts at the big bet; the bet menu switches it between bigBet and smallBet, and
    * updatePowerState compares it with both.
    */
   public int selectedBet = 1000;
   public final NamedAction betButton;
   public final NamedAction exitButton;
   public final NamedAction closeButton;

   static {
      try {
         ImageRef.loadFileWithCallback("/vong.png", new WheelRingImageLoader());
         ImageRef.loadFileWithCallback("/kim.png", new WheelNeedleImageLoader());
         ImageRef.loadFileWithCallback("/vong_tron.png", new WheelCircleImageLoader());
         ImageRef.loadFileWithCallback("/gui/barMove.png", new WheelBarImageLoader());
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
   public WheelScreen() {
      this.betButton = new NamedAction(Strings.spinLabel[0], new WheelSpinConfirmAction(this));
      this.exitButton = new NamedAction(Strings.betLabel[0], new WheelBetMenuAction(this));
      this.closeButton = new NamedAction(Strings.closeLabel[0], new WheelCloseAction());
      // On first run there is no spin button; instead a touch anywhere above the bottom bar
      // charges power, as handled in updateHoverTick.
      if (!GameController.firstRun) {
         super.middleButton = this.betButton;
      }

      super.lowerButton = this.closeButton;
      super.upperButton = this.exitButton;
      if (this.wheelY + this.wheelSize > GameController.screenHeight - BaseScreen.bottomBarHeight) {
         this.wheelY = 5;
      }

   }

   @Override
   public final void updateHover(int x, int y, int idx) {
      super.updateHover(x, y, idx);
   }

   @Override
   public final void updateHoverTick(int x, int y, int idx) {
      super.updateHoverTick(x, y, idx);
      if (!GameController.firstRun) {
         // Holding key 5 adds 5 power per call up to 200, so a full charge takes 40 calls; nothing
         // charges while a reply is awaited.
         if (!this.awaitingReply && GameController.keyHeld[5]) {
            this.powerCharging = true;
            this.power += 5;
            if (this.power > 200) {
               this.power = 200;
            }
         }

         // Releasing the key ends the charge and may send the bet.
         if (!GameController.keyHeld[5]) {
            this.updatePowerState();
         }
      }

      // The touch path charges at the same rate; for it, the charge ends in handleSelection.
      if (GameController.firstRun && !this.awaitingReply && GameController.isPointerInside(0, 0, GameController.screenWidth, GameController.screenHeight - BaseScreen.bottomBarHeight, idx)) {
         this.powerCharging = true;
         this.power += 5;
         if (this.power > 200) {
            this.power = 200;
         }
      }

   }

   @Override
   public final void updateHoverIdle(int x, int y, int idx) {
      super.updateHoverIdle(x, y, idx);
   }

   @Override
   public final void handleSelection(int x, int y, int idx) {
      super.handleSelection(x, y, idx);
      // Ends a pointer charge.
      this.updatePowerState();
   }

   @Override
   public final void render(SpriteCanvas canvas) {
      String[] coinUnit = Strings.coinUnit;
      Backdrop.draw(canvas);
      int ringRadius = 85;
      // With radius 85 the needle is 16 pixels long, and labels sit 68 pixels from the centre.
      int needleLength = this.radius * 2 / 8 - 5;
      int labelRadius = ringRadius * 4 / 5;
      // Sine and cosine values are fixed-point, scaled by 1024.
      int needleCos = Rand.cos(Rand.toAngleIndex(this.leftBound));
      int needleDx = needleLength * needleCos >> 10;
      int needleSin = Rand.sin(Rand.toAngleIndex(this.leftBound));
      int needleDy = -(needleLength * needleSin) >> 10;
      Rand.cos(Rand.toAngleIndex(this.rightBound));
      Rand.sin(Rand.toAngleIndex(this.rightBound));
      ringRadius = this.radius * 3 / 5;
      Rand.cos(Rand.toAngleIndex(this.bottomBound));
      Rand.sin(Rand.toAngleIndex(this.bottomBound));
      int centerX = this.wheelX + this.wheelSize / 2;
      int centerY = this.wheelY + this.wheelSize / 2;
      // The needle sprite sits 7 pixels right of and 15 above the centre, plus its tilt.
      int needleX = needleDx + centerX + 7;
      int needleY = needleDy + centerY - 15;
      canvas.drawTileAt(centerX + 5, centerY + 5, 3, wheelCircleImage, true);

      for(int sector = 0; sector < 10; ++sector) {
         // render also normalises angle in place, which matters because onHide tests it against
         // windows within 0..360.
         if (this.angle > 360) {
            this.angle -= 360;
         }

         // Sectors are 36 degrees wide, so ten cover the circle; midAngle is the sector's centre.
         int sectorAngle = sector * 36 + this.angle;
         int midAngle = sectorAngle + 18;
         Rand.cos(Rand.toAngleIndex(midAngle));
         Rand.sin(Rand.toAngleIndex(midAngle));
         int halfHeight = TextRenderer.smallFont.lineHeight / 2;
         int edgeCos = Rand.cos(Rand.toAngleIndex(sectorAngle));
         int edgeX = labelRadius * edgeCos >> 10;
         int left = this.wheelX - 5;
         int top = this.wheelY - 5;
         canvas.drawTile(wheelRingImage, 0, 0, 90, 90, 0, left, top, 0, true);
         int right = this.wheelX + 90 - 5;
         canvas.drawTile(wheelRingImage, 0, 0, 90, 90, 2, right, top, 0, true);
         int bottom = this.wheelY + 90 - 5;
         canvas.drawTile(wheelRingImage, 0, 0, 90, 90, 1, left, bottom, 0, true);
         canvas.drawTile(wheelRingImage, 0, 0, 90, 90, 7, right, bottom, 0, true);
         if (this.spinning || this.settling) {
            int step = this.speed;
            // The edge test window grows with speed: speed 10 or more uses 15, slower speeds use
            // speed + 1.
            if (step >= 10) {
               step = 15;
            } else {
               ++step;
            }

            // A sector edge passing the top pushes the needle.
            if (edgeX <= 0 && edgeX + step >= 0) {
               this.hitPending = true;
            }
         }
      }

      for(int sector = 0; sector < 10; ++sector) {
         if (this.angle > 360) {
            this.angle -= 360;
         }

         int sectorAngle = sector * 36 + this.angle;
         int midAngle = sectorAngle + 18;
         int distance = labelRadius;
         int midCos = Rand.cos(Rand.toAngleIndex(midAngle));
         int offsetX = distance * midCos >> 10;
         int midSin = Rand.sin(Rand.toAngleIndex(midAngle));
         int offsetY = -(distance * midSin) >> 10;
         int labelX = centerX + offsetX;
         int labelY = offsetY + centerY - TextRenderer.smallFont.lineHeight / 2;
         // Once non-empty, rewards must hold one entry per sector, ten in all; kind 3 draws no
         // label.
         if (this.rewards != null && this.rewards.size() != 0) {
            WheelScreen.WheelReward reward = (WheelScreen.WheelReward)this.rewards.elementAt(sector);
            int amount = reward.amount;
            byte kind = reward.kind;
            if (kind == 0) {
               // Kind 0 labels show only the amount, drawn 10 pixels lower than the other kinds.
               TextRenderer.textFont.drawString(labelX, labelY + 10, 3, canvas, String.valueOf(amount));
            }

            if (kind == 1) {
               TextRenderer.textFont.drawString(labelX, labelY, 3, canvas, amount + coinUnit[0]);
            }

            if (kind == 2) {
               TextRenderer.textFont.drawString(labelX, labelY, 3, canvas, amount + "XP");
            }
         }
      }

      canvas.drawTileAt(needleX, needleY, 3, needleImage, true);
      TextRenderer font;
      // Balances are drawn only when the layout is at least 200 high, with vx shown in coins and
      // vy in gems.
      if (LayoutScale.tileHeight >= 200) {
         font = TextRenderer.smallFont;
         String line = Strings.clientState.vx + " " + coinUnit[0];
         font.drawString(5, LayoutScale.tileHeight - BaseScreen.bottomBarHeight - 40, 0, canvas, line);
         line = Strings.clientState.vy + " " + Strings.gemUnit[0];
         font.drawString(5, LayoutScale.tileHeight - BaseScreen.bottomBarHeight - 20, 0, canvas, line);
      }

      int barX = LayoutScale.tileWidth / 2;
      // The bar goes near the top on tall layouts and beside the middle otherwise; layouts 320 or
      // wider always put it at the left, at middle height.
      int barY = LayoutScale.tileHeight > 220 ? 10 : LayoutScale.tileHeight / 2 - 30;
      if (LayoutScale.tileWidth >= 320) {
         barY = LayoutScale.tileHeight / 2 - 30;
         barX = 35;
      }

      barMoveImage.draw(3, barX, barY, 3, 0, canvas);
      // Fill percent is power out of 200, so power 150 draws 75.
      barMoveImage.drawFill(2, barX, barY, this.power * 100 / 200, canvas, false);
      super.render(canvas);
   }

   @Override
   public final void onHide() {
      // The spin starts on the 20th call after prepareSpin; tickCount is reset so the final crawl
      // can reuse it.
      if (this.spinPending && ++this.tickCount == 20) {
         this.spinning = true;
         this.spinPending = false;
         this.tickCount = 0;
         // Example: targetIndex 0 gives the window 239..265; index 7 gives 0..13, and the stop
         // test below also accepts 347..360 for it, so the window wraps past zero.
         this.targetStart = Math.abs(this.sectorAngles[this.targetIndex]);
         byte span = (byte)(this.targetIndex != 7 ? 26 : 13);
         this.targetEnd = this.targetStart + span;
         this.stopStep = Rand.randomRange(15, 17);
      }

      if (this.spinning) {
         // Speed climbs by 1 per call from 0 to 19 and then holds. At 19, power drains by 2 per
         // call, and the wheel may stop only once power is spent and angle lies in the target
         // window.
         if (this.speed == 19) {
            this.power -= 2;
            if (this.power <= 0) {
               if (this.angle >= this.targetStart && this.angle <= this.targetEnd || this.targetIndex == 7 && (this.angle >= this.targetStart && this.angle <= this.targetEnd || this.angle >= 347 && this.angle <= 360)) {
                  this.speed = 19;
                  this.settleDistance = 0;
                  this.spinning = false;
                  this.settling = true;
                  this.power = 0;
               } else {
                  this.angle += 19;
               }
            } else {
               this.angle += 19;
            }
         } else {
            this.angle += this.speed;
            int nextSpeed = this.speed;
            if (nextSpeed != this.stopStep || GameController.paintCounter % 1 == 0) {
               ++nextSpeed;
            }

            this.speed = nextSpeed;
         }
      }

      if (this.settling) {
         // Settling spends 15 calls at each speed from 19 down to 1: 15 × (19 + 18 + … + 1) =
         // 2850, so the distance limit is reached just as speed falls to 0.
         if (this.settleDistance < 2850) {
            int step = this.speed;
            this.settleDistance += step;
            this.angle += step;
            ++this.frameCount;
            if (this.frameCount == 15) {
               this.frameCount = 0;
               --step;
               this.speed = step;
            }
         } else {
            int ticks = this.tickCount;
            // The crawl then adds 1 degree on every 2nd paint for the first 15 steps and on every
            // 4th paint after that, 30 degrees in all.
            byte interval = (byte)(ticks < 15 ? 2 : 4);
            if (GameController.paintCounter % interval == 0) {
               this.tickCount = ticks + 1;
               ++this.angle;
            }

            // After 30 crawl steps the reward at targetIndex is shown and the three buttons come
            // back; ResetFlagAction receives this screen.
            if (this.tickCount == 30) {
               this.tickCount = 0;
               this.settleDistance = 0;
               this.speed = 0;
               this.settling = false;
               super.middleButton = this.betButton;
               super.lowerButton = this.closeButton;
               super.upperButton = this.exitButton;
               WheelScreen.WheelReward reward = (WheelScreen.WheelReward)this.rewards.elementAt(this.targetIndex);
               int coins = Strings.clientState.vx;
               GameController.showMessageThen(reward.message, new ResetFlagAction(this));
               ConnectionManager.connectCount = 0;
            }
         }
      }

      if (this.hitPending) {
         this.hitPending = false;
         // Kicks apply only before the crawl; each pushes the bounds by speed + 1, at least 3,
         // capped at 260, 300 and 280.
         if (this.settleDistance < 2850) {
            int push = this.speed + 1;
            if (push < 3) {
               push = 3;
            }

            this.leftBound += push;
            if (this.leftBound > 260) {
               this.leftBound = 260;
            }

            this.rightBound += push;
            if (this.rightBound >= 300) {
               this.rightBound = 300;
            }

            this.bottomBound += push;
            if (this.bottomBound >= 280) {
               this.bottomBound = 280;
            }
         }
      }

      if (this.power < 0) {
         this.power = 0;
      }

      if (this.power > 200) {
         this.power = 200;
      }

      // Every call then relaxes each bound by 2 toward its rest value, so a kick of 10 on
      // leftBound fades over 5 calls.
      if (this.leftBound != 250) {
         this.leftBound -= 2;
      }

      if (this.leftBound < 250) {
         this.leftBound = 250;
      }

      if (this.rightBound != 290) {
         this.rightBound -= 2;
      }

      if (this.rightBound < 290) {
         this.rightBound = 290;
      }

      if (this.bottomBound != 270) {
         this.bottomBound -= 2;
      }

      if (this.bottomBound < 270) {
         this.bottomBound = 270;
      }

      // Ends by running the shared BaseScreen instance's onHide.
      BaseScreen.instance.onHide();
   }

   /**
    * rewards needs ten entries, because render and the final message index it by sector and by
    * targetIndex. Clearing all three buttons locks the screen until the spin ends.
    */
   public final void prepareSpin(int targetIndex, Vector rewards) {
      this.rewards = rewards;
      this.targetIndex = targetIndex;
      super.middleButton = null;
      super.lowerButton = null;
      super.upperButton = null;
      this.spinPending = true;
      // Angle restarts at 0, so each spin begins from the same orientation.
      this.angle = 0;
   }

   /**
    * A charge counts only if power exceeds 20, which takes at least 5 charging calls; state 0 is
    * sent for the big bet and 1 for the small.
    */
   public final void updatePowerState() {
      int small = this.smallBet;
      int big = this.bigBet;
      if (this.powerCharging) {
         this.powerCharging = false;
         if (this.power > 20) {
            if (this.selectedBet == big) {
               GameClient.getInstance().sendState((byte) 0);
               this.awaitingReply = true;
            }

            if (this.selectedBet == small) {
               this.awaitingReply = true;
               GameClient.getInstance().sendState((byte) 1);
            }
         }
      }

      // After that, if the balance cannot cover the selected bet (under 1000 coins, or under 1
      // gem), power and both flags are cleared, which also lets charging start again.
      if (this.selectedBet == big && Strings.clientState.vx < 1000) {
         this.power = 0;
         this.awaitingReply = false;
         this.powerCharging = false;
      }

      if (this.selectedBet == small && Strings.clientState.vy < 1) {
         this.power = 0;
         this.awaitingReply = false;
         this.powerCharging = false;
      }

   }

   /**
    * Reward for one sector: kind 0 is an item named from TileFont.labels by itemIndex, 1 is coins,
    * 2 is XP and 3 is none. message is shown when the spin ends; it stays null for any other kind,
    * and itemIndex is read only for kind 0.
    */
   public static final class WheelReward {
      public final byte kind;
      public final int amount;
      public String message;

      public WheelReward(byte kind, byte itemIndex, int amount) {
         this.kind = kind;
         this.amount = amount;
         String[] prefix = Strings.rewardPrefix;
         if (kind == 0) {
            this.message = prefix[0] + amount + " item " + TileFont.labels[itemIndex] + ".";
         }

         if (kind == 1) {
            this.message = prefix[0] + amount + Strings.coinUnit[0] + ".";
         }

         if (kind == 2) {
            this.message = prefix[0] + amount + "XP.";
         }

         if (kind == 3) {
            this.message = Strings.noRewardMessage[0];
         }

      }
   }
}
