/*
 * Models one battle unit of a turn-based shooting game and draws it: its position, hit points, aim
 * angle, shot power and a state byte. Sprite images shared by every unit sit in static fields that
 * loadImages fills from archiveData before any unit is built. Each tick, update runs state timers,
 * walks units with isAlly set toward their anchor, drops units onto terrain through
 * LevelManager.isBlocked and clamps the aim, and render then calls drawBody, drawHpBar, drawName
 * and the floating texts. Firing goes advanceCharge, handleCharge, performAction, sendShot;
 * applyServerState takes the server's reply and loads its paths into GameScreen.battleManager,
 * while static flags such as turnShotFired and BulletManager.shootLock gate move and landing
 * packets for all units.
 */
package entity;

import app.game2.ArchiveReader;
import app.game2.ClientState;
import app.game2.Bar;
import app.game2.Rect;
import app.game2.Rand;
import app.game2.TextRenderer;
import app.io.ConnectionManager;
import app.io.Packet;
import app.net.GameClient;
import app.net.ImageRef;
import app.net.TextureEnums;
import app.net.PixelTexture;
import app.net.SpriteCanvas;
import app.net.Strings;
import app.render.ImageData;
import app.render.Projectile;
import app.state.GameController;
import game.bullet.BulletManager;
import game.level.Backdrop;
import game.level.LevelManager;
import game.tribe.TribeSprites;
import game.ui.GameScreen;
import game.ui.BaseScreen;
import game.ui.GiftScreen;
import game.ui.TeamScreen;
import gear.EquipRegistry;
import gear.Equipment;
import shop.ShopScreen;

import java.io.DataOutputStream;

public class Monster2 {
   public static ImageRef khiCauImage;
   public static ImageRef gunImage;
   public static ImageRef bombImage;
   public static ImageRef fan1Image;
   public static ImageRef fan2Image;
   public static ImageRef bigGunImage;
   public static ImageRef eyeImage;
   public static ImageRef backFanImage;
   public static ImageRef frontFanImage;
   public static ImageRef injuredImage;
   public static ImageRef maImage;
   public static ImageRef ma2Image;
   public static ImageRef fireImage;
   public static ImageRef ufoImage;
   public static ImageRef ufoFireImage;
   public static ImageRef spiderImage;
   public static ImageRef extraImage;
   public static TribeSprites tribeSprites;
   /**
    * Per-kind aim limit in degrees: a unit with facing 2 may not aim below baseAngles[kind], one
    * with facing 0 not above 180 minus it. The constructor reads it for kinds below 11, so it must
    * be filled before any unit is built.
    */
   public static short[] baseAngles;
   /**
    * Per-kind values copied back into baseAngles[kind] at the end of each performAction.
    */
   public static short[] defaultAngles;
   public static ImageRef bugGunImage;
   public static ImageRef bugBodyImage;
   public static ImageRef bugLegImage;
   /**
    * Both copied from the server's turn data in applyServerState.
    */
   public static int turnValue;
   public static int turnExtra;
   /**
    * Set once a fully charged shot fires in advanceCharge; while it is true checkHit ignores
    * touches.
    */
   public static boolean keyHeld;
   /**
    * Shared by every unit: drawBody counts flashTicks up on each call while flashActive is set and
    * clears both after 10 calls.
    */
   public static boolean flashActive;
   public static int flashTicks;
   /**
    * Shared bob state for kinds 13 and 15 in drawSprite: bobTicks runs 0 to 9 and bobOffset is 1
    * for ticks 5 to 9, 0 otherwise. Every such unit drawn in a frame advances the same counter.
    */
   public static int bobOffset;
   public static int bobTicks;
   /**
    * Kind 17 float cycle in drawSprite: floatTicks runs 0 to 19 and floatOffset is -1 for ticks 0
    * to 10, 0 for 11 to 19.
    */
   public static int floatTicks;
   public static int floatOffset;
   public static ImageRef aimArrowImage;
   /**
    * Set when a unit starts its shot; while true, sendMove, endTurn, landing broadcasts and
    * checkHit stop sending positions or taking touches.
    */
   public static boolean turnShotFired;
   public static boolean shotStarted;
   public static ArchiveReader archiveReader;
   /**
    * Raw archive bytes that loadImages wraps in an ArchiveReader; they must be set before
    * loadImages runs, and the reader is dropped afterwards.
    */
   public static byte[] archiveData;
   public static ImageRef armImage;
   public static ImageRef legImage;
   public static ImageRef bodyImage;
   public static ImageRef bodyInjuredImage;
   /**
    * Body sprites indexed by kind, 0 to 27; slots 16, 17, 19, 20 and 22 to 26 are never filled by
    * loadImages.
    */
   public static final ImageRef[] sprites = new ImageRef[28];
   public static final ImageRef shieldImage = ImageData.shieldSprite;
   /**
    * Set by takeHit once its skill is sent; alignAngle then applies item-specific aim limits, and
    * advanceCharge gives the second stage only to units that are also attacking.
    */
   public boolean dead;
   public boolean attacking;
   public boolean highlighted;
   public boolean stunPending;
   public boolean hitFlag2;
   public boolean targeted;
   public int delayTicks;
   /**
    * Destination of moveToward; spawnX/spawnY replace it when the unit wraps past the right map
    * edge.
    */
   public int homeX;
   public int homeY;
   public int spawnX;
   public int spawnY;
   public int stepXR;
   public boolean delayed;
   /**
    * Ground y found straight below home once moveToward arrives.
    */
   public int scanY;
   public int drawOffsetX;
   public int restartCounter;
   public int drawOffsetY;
   public int savedX;
   public int savedY;
   /**
    * Tick counter shared by state 8 (more than 25 ticks until recovery), state 7 (a frame change
    * every 5 ticks) and walk (a frame change every 3 ticks).
    */
   public int lastStep;
   public int markX;
   public int markY;
   /**
    * Paths kept from a type 43 shot; a later type 47 shot reads point [2][3] of them.
    */
   public short[][] savedPathX;
   public short[][] savedPathY;
   public boolean shouldAttack;
   public int auxCounter;
   public int blinkFrame;
   public boolean turnActive;
   public int shieldTicks;
   public boolean cannotWalk;
   public int shieldFrame;
   public boolean hitFlag;
   public boolean alive2;
   public boolean locked;
   public int damageTimer;
   public int tickCount;
   public int bubbleTimer;
   /**
    * Shots in the current attack: 1, or 2 when action 2 doubles it in performAction.
    */
   public byte shotCount;
   public int numberTimer;
   public boolean pauseFlag;
   /**
    * Shield cap; setMaxShield sets shieldFull exactly when it is 100, which makes drawBody draw
    * the shield overlay for kinds below 11.
    */
   public byte maxShield;
   public int frameIndex;
   public ImageRef markerImage;
   /**
    * Recharged by 2 per update while the selected index is the current player, trimmed back to
    * maxShield.
    */
   public byte shield;
   public boolean shieldFull;
   public boolean selected;
   public boolean healFlag;
   /**
    * Counts checkHit touches; only the first one can set selected.
    */
   public int touchCount;
   public int hitBoxX;
   public boolean needsImpact;
   public int hitBoxY;
   public boolean sparkling;
   public boolean hasAlerted;
   public int sparkTicks;
   public String label;
   public boolean visible = true;
   public boolean frozen = false;
   public boolean specialShot = false;
   public int extraValue = 0;
   public int extraCount = 0;
   /**
    * Item code for the next shot, -1 for none. performAction turns the codes it knows into a shot
    * type and resets this to -1; drawAttackEffect and alignAngle read it to shape the aim.
    */
   public int action = -1;
   public int lastPower = 0;
   public int lastSecondPower = 0;
   /**
    * Pixel steps walked by a unit without isAlly; walk stops moving such a unit once it reaches
    * 60.
    */
   public int walkSteps = 0;
   public byte kind;
   /**
    * In a two-stage charge, set once stage one is full or released; secondPower only fills while
    * it is set.
    */
   public boolean firing;
   /**
    * Selects the two-stage charge: power first, then secondPower, before the shot fires.
    */
   public boolean canTrigger;
   /**
    * First-stage charge, raised by advanceCharge up to maxPower; secondPower is the second stage,
    * up to maxCharge. sendShot and takeHit reset both to 0.
    */
   public byte power;
   public byte secondPower;
   public int maxPower;
   public int maxCharge;
   /**
    * Aim in degrees; 0 gives a positive x step in drawAttackEffect, and turning around mirrors it
    * as 180 minus the angle.
    */
   public int aimAngle;
   /**
    * Not a speed: drawBody passes it as the frame row of the sprite sheet. updateSpeedLevel gives
    * 0 to 3 from the aim, walk 4 and 5, startCharge 6, die 7, and state 7 cycles 8 and 9.
    */
   public int speed2;
   /**
    * Direction drawn while in state 8, set by startCharge.
    */
   public int hitFacing;
   /**
    * 1 is set by walk, 3 by advanceCharge, 4 by applyServerState, 5 by die and 8 by startCharge; 0
    * is the resting state they return to. setAction never changes 5.
    */
   public byte state;
   /**
    * Side of the saved type 43 point relative to the unit, 0 to 3, set for a type 47 shot; starts
    * at 1.
    */
   public int quadrant;
   public boolean readyToFire;
   public boolean movedToSafezone;
   public String damageText;
   public String expText;
   public String healText;
   /**
    * Shot type of the current attack: from the kind in performAction and advanceCharge, from the
    * server in applyServerState, and -1 once moveToward arrives.
    */
   public byte actionSnapshot;
   /**
    * Pixels checked per falling tick, grown by one each tick so the fall speeds up; reset to 0 on
    * landing.
    */
   public int fallSteps;
   public int smokeTimer;
   public boolean stunned;
   public byte stunKind;
   public boolean autoMoving;
   /**
    * Width in pixels of the HP bar fill, meant as 0 to 25, set by showDamage; drawHpBar clamps
    * larger values to 25.
    */
   public int hpBarFill;
   public boolean showDamage;
   public boolean showBubble;
   public boolean showNumber;
   public int damageAmount;
   public byte walkSpeed;
   public int playerId;
   /**
    * Team slot of the unit, compared with GameScreen.currentPlayer to find the unit whose turn it
    * is; its parity sets facesRight.
    */
   public final byte group;
   public boolean isAlly;
   /**
    * 0 or 2: walk moves x down for 0 and up for 2.
    */
   public int facing;
   public EquipRegistry gear;
   /**
    * When set, update counts restartCounter and after 200 ticks puts the unit back on
    * savedX/savedY; reaching that point earlier clears it.
    */
   public boolean noMove;
   public boolean facesRight;
   public int gearLevel;
   /**
    * Frame grid of the kind's sprite; stays null for kinds 16, 17, 19, 20 and 22 to 26.
    */
   public Bar sheet;
   /**
    * Set at spawn and whenever a step leaves no ground; update then drops the unit until
    * LevelManager.isBlocked reports ground.
    */
   public boolean falling;
   public boolean isColliding;
   /**
    * Lets a landing send its position; starts true.
    */
   public boolean broadcastLanding;
   public int posX;
   public int posY;
   /**
    * Position saved by stun.
    */
   public int lastSafeX;
   public int lastSafeY;
   public int targetX;
   public int targetY;
   /**
    * Point a unit with isAlly walks toward in update; resetAnchor and applyServerState set it, and
    * landing sets anchorY.
    */
   public int anchorX;
   public int anchorY;
   /**
    * x at the last sendMove; a move counts only when posX differs from it, so a change in y alone
    * sends nothing.
    */
   public short prevPosX;
   /**
    * One entry per battle item slot; takeHit sets an entry to -1 when the item is used outside
    * game mode 7.
    */
   public int[] hitCooldowns;
   public int maxHitPoints;
   public int currentHp;
   public boolean smoking;
   /**
    * Both taken from the aim arrow image in the constructor; checkHit uses them as the size of the
    * unit's touch box.
    */
   public final int frameHeight;
   public final int frameWidth;
   /** Set when the shot ends and the units may move again. */
   public static boolean canMove;
   /** Asks the next impact to copy every unit's position into EntityTable.entityXs/entityYs. */
   public static boolean pendingSync;
   public static ImageRef baseSprite;
   /** Kinds 13 and 14: the unit moves with its own shot instead of walking. */
   public boolean isFrozen;
   /** The controlled unit's position went out this turn. */
   public boolean landed;
   public boolean triggered;
   /** Kinds 14 and 15: rising after an alert. */
   public boolean alertFlag;
   /** Kinds 14 and 22: moving with the shot, or dropping onto a target. */
   public boolean fleeFlag;
   /** Kind 13 leg frame. */
   public int dir;
   /** Kind 13 recoil: x offset and ticks, both easing back to 0. */
   public int recoilX;
   public int recoilTicks;
   /** Kind 13: x the unit heads for with its shot. */
   public int speed;
   public boolean alive = true;
   /** Offset of the HP bar drawn by Monster. */
   public int offsetX = 0, offsetY = 0;

   public Monster2(int playerId, byte group, int x, int y, boolean isAlly, int facing, byte kind, EquipRegistry gear, int maxHp) {
      this.kind = 0;
      this.firing = false;
      this.canTrigger = false;
      this.power = 0;
      this.secondPower = 0;
      this.maxPower = 30;
      this.maxCharge = 30;
      this.aimAngle = 0;
      this.speed2 = 5;
      this.hitFacing = 2;
      this.state = 0;
      this.quadrant = 1;
      this.readyToFire = false;
      this.movedToSafezone = false;
      this.damageText = "";
      this.expText = "";
      this.healText = "";
      this.actionSnapshot = 0;
      this.fallSteps = 0;
      this.smokeTimer = 100;
      this.stunned = false;
      this.stunKind = -1;
      this.autoMoving = false;
      this.hpBarFill = 25;
      this.showDamage = false;
      this.showBubble = false;
      this.showNumber = false;
      this.damageAmount = 0;
      this.walkSpeed = 1;
      this.playerId = playerId;
      this.group = group;
      this.isAlly = isAlly;
      this.facing = facing;
      this.kind = kind;
      this.gear = gear;
      this.noMove = false;
      // Kinds 11 and up start aiming at 0; the others start at their kind's limit, mirrored for
      // facing 0. Example: baseAngles[kind] 30 gives 30 with facing 2 and 150 otherwise; a
      // negative limit is raised to 0 only for facing 2.
      if (kind >= 11) {
         this.aimAngle = 0;
      } else {
         int angle;
         if (facing == 2) {
            angle = baseAngles[kind];
            if (angle < 0) {
               angle = 0;
            }
         } else {
            angle = 180 - baseAngles[kind];
         }

         this.aimAngle = angle;
      }

      // facesRight is true for even groups; it picks the name font in drawName and the side test
      // in render.
      this.facesRight = group % 2 == 0;
      // Gear level is the unsigned tier, 0 to 255, of the first equipment slot; it stays 0 when
      // gear or that slot is missing.
      if (gear != null) {
         Equipment[] parts = gear.slots;
         if (parts != null && parts.length > 0) {
            Equipment first = parts[0];
            if (first != null) {
               this.gearLevel = first.tier & 0xff;
            }
         }
      }

      // frame size of each kind's sprite sheet; kinds drawn by drawSprite() get none
      if (kind == 27) {
         // Kind 27 uses its whole tribe image as one frame, and stays without a sheet when the
         // tribe images did not load.
         ImageRef image = sprites[27];
         if (image != null) {
            PixelTexture texture = image.image;
            if (texture != null) {
               this.sheet = new Bar(texture, texture.width, texture.height);
            }
         }
      } else if (kind == 3) {
         // For the listed kinds sprites[kind] must already be loaded, otherwise reading its image
         // throws a NullPointerException.
         this.sheet = new Bar(sprites[kind].image, 30, 32);
      } else if (kind == 6) {
         this.sheet = new Bar(sprites[kind].image, 29, 24);
      } else if (kind == 7) {
         this.sheet = new Bar(sprites[kind].image, 32, 32);
      } else if (kind == 11) {
         this.sheet = new Bar(sprites[kind].image, 18, 19);
      } else if (kind == 12) {
         this.sheet = new Bar(sprites[kind].image, 30, 28);
      } else if (kind == 14) {
         this.sheet = new Bar(sprites[kind].image, 24, 30);
      } else if (kind == 13) {
         this.sheet = new Bar(sprites[kind].image, 15, 15);
      } else if (kind == 15) {
         this.sheet = new Bar(sprites[kind].image, 35, 40);
      } else if (kind == 9) {
         this.sheet = new Bar(sprites[kind].image, 24, 24);
      } else if (kind == 10) {
         this.sheet = new Bar(sprites[kind].image, 32, 32);
      } else if (kind == 18) {
         this.sheet = new Bar(sprites[kind].image, 21, 20);
      } else if (kind == 21) {
         this.sheet = new Bar(sprites[kind].image, 12, 12);
      } else if (kind != 16 && kind != 17 && kind != 19 && kind != 20 && kind != 22 && kind != 23 && kind != 24 && kind != 25 && kind != 26) {
         this.sheet = new Bar(sprites[kind].image, 24, 24);
      }

      // A new unit starts out falling, so the first updates drop it onto the ground.
      this.falling = true;
      this.isColliding = false;
      this.broadcastLanding = true;
      this.posX = x;
      this.posY = y;
      this.lastSafeX = x;
      this.lastSafeY = y;
      this.targetX = x;
      this.targetY = y;
      this.anchorX = x;
      this.anchorY = y;
      this.prevPosX = (short) x;
      this.action = -1;
      // hitCooldowns has one slot per battle item slot, so takeHit's index must be below
      // GameScreen.itemSlots.length.
      this.hitCooldowns = new int[GameScreen.itemSlots.length];
      this.maxHitPoints = maxHp;
      this.currentHp = maxHp;
      this.smoking = false;
      // aimArrowImage is set by loadImages, so loadImages must run before the first unit is built.
      PixelTexture arrow = aimArrowImage.image;
      this.frameHeight = arrow.height;
      this.frameWidth = arrow.width;
   }

   /**
    * Draws one frame of a kind at x, y with no instance needed. Kinds 13, 15, 16, 17, 22, 25 and
    * 26 are put together from several part images, kind 27 comes from the tribe set, and the rest
    * come from gear or from one row of sprites[kind].
    */
   public static void drawSprite(int kind, int frame, int x, int y, int dir, EquipRegistry gear, SpriteCanvas canvas) {
      if (kind == 27) {
         TribeSprites tribe = tribeSprites;
         if (tribe != null) {
            tribe.drawFrame(0, 2, x, y, dir, canvas);
         }

         return;
      }

      // Row height for sheet kinds: 24 by default, 32 for kinds 3 and 7, 28 for 12, 30 for 14
      // (which always uses row 0) and 22 for 10.
      int frameHeight = 32;
      int baseHeight = kind == 3 ? 32 : 24;
      if (kind != 7) {
         frameHeight = baseHeight;
      }

      if (kind == 12) {
         frameHeight = 28;
      }

      if (kind == 14) {
         frameHeight = 30;
         frame = 0;
      }

      if (kind == 10) {
         frameHeight = 22;
      }

      if (kind == 13) {
         if (++bobTicks == 10) {
            bobTicks = 0;
         }

         if (bobTicks == 5) {
            bobOffset = 1;
         }

         if (bobTicks == 0) {
            bobOffset = 0;
         }

         int defaultAnchor = SpriteCanvas.defaultAnchor;
         // Body and gun rise by bobOffset while the legs stay put.
         canvas.drawTile(bugBodyImage, 0, 0, 42, 30, 2, x + 4, y - 10 + bobOffset, 33, false);
         canvas.drawTile(bugLegImage, 0, 0, 44, 25, 2, x, y, 33, false);
         canvas.drawTile(bugGunImage, 0, 15, 15, 15, 0, x - 15, y - 15 + bobOffset, 33, false);
      } else if (kind == 15) {
         if (++bobTicks == 10) {
            bobTicks = 0;
         }

         if (bobTicks == 5) {
            bobOffset = 1;
         }

         if (bobTicks == 0) {
            bobOffset = 0;
         }

         int defaultAnchor = SpriteCanvas.defaultAnchor;
         canvas.drawTileAt(x, y, 33, legImage, false);
         // Both arms and the body move with bobOffset; the legs are drawn first so the arms and
         // body cover them.
         canvas.drawTile(armImage, 0, 0, 35, 40, 0, x - 20, bobOffset + (y - 22), 3, false);
         canvas.drawTileAt(x - 1, bobOffset + (y - 10), 33, bodyImage, false);
         canvas.drawTile(armImage, 0, 0, 35, 40, 0, x, y - 20 + bobOffset, 3, false);
      } else if (kind == 16) {
         canvas.drawTile(ufoImage, 0, 0, 51, 46, 0, x, y, 33, false);
         // The flame alternates source rows: row 0 on every third paint count, row 11 on the
         // others.
         int phase = GameController.paintCounter % 3;
         canvas.drawTile(ufoFireImage, 0, phase == 0 ? 0 : 11, 16, 11, 0, x, y - 5, 17, false);
      } else if (kind == 17) {
         if (++floatTicks == 20) {
            floatTicks = 0;
         }

         if (floatTicks <= 10) {
            floatOffset = -1;
         } else {
            floatOffset = 0;
         }

         // Kind 17 uses the backdrop's float image, lifted one pixel for most of the cycle.
         canvas.drawTileAt(x, y + floatOffset, 33, Backdrop.floatImage, false);
      } else if (kind == 22) {
         canvas.setColorRgb(8026746);
         // Kind 22 draws the spider image twice, one copy 22 px above the other, with transform 1
         // and 0.
         canvas.drawTile(spiderImage, 0, 0, 41, 22, 1, x + 1, y, 33, false);
         canvas.drawTile(spiderImage, 0, 0, 41, 22, 0, x, y - 22, 33, false);
      } else {
         ImageRef image;
         if (kind == 25) {
            image = maImage;
         } else {
            if (kind != 26) {
               // Equipment, when given, draws the whole unit instead of the sprite sheet.
               if (gear != null) {
                  gear.drawAll(dir, frame, x, y, canvas);
                  return;
               }

               ImageRef sprite = sprites[kind];
               int width = sprite.image.width;
               int defaultAnchor = SpriteCanvas.defaultAnchor;
               // Example: kind 3 with frame 2 reads the 32-pixel row that starts at y 64.
               canvas.drawTile(sprite, 0, frame * frameHeight, width, frameHeight, dir, x, y, 33, false);
               return;
            }

            image = ma2Image;
         }

         canvas.drawTile(image, 0, 0, 35, 32, 0, x, y, 33, false);
      }
   }

   /**
    * Fills the shared sprite slots and part images from archiveData. Any exception is printed and
    * stops loading, leaving later slots as they were.
    */
   public static void loadImages() {
      try {
         archiveReader = new ArchiveReader(archiveData);
         aimArrowImage = GameScreen.aimArrow;
         ImageRef[] sprites = Monster2.sprites;
         sprites[0] = archiveReader.loadImage("yellowP.png");
         sprites[1] = archiveReader.loadImage("cuteGirl.png");
         sprites[2] = archiveReader.loadImage("greenP.png");
         sprites[3] = archiveReader.loadImage("conKhiP.png");
         sprites[4] = archiveReader.loadImage("rocketer.png");
         sprites[5] = archiveReader.loadImage("robot.png");
         sprites[6] = archiveReader.loadImage("ga.png");
         sprites[7] = archiveReader.loadImage("tazz.png");
         sprites[8] = archiveReader.loadImage("apache.png");
         sprites[9] = archiveReader.loadImage("cowg.png");
         sprites[10] = archiveReader.loadImage("magenta.png");
         sprites[11] = archiveReader.loadImage("bosssmall.png");
         sprites[12] = archiveReader.loadImage("bossbig.png");
         bugGunImage = archiveReader.loadImage("bug_gun.png");
         bugBodyImage = archiveReader.loadImage("bug_body.png");
         bugLegImage = archiveReader.loadImage("bug_leg.png");
         fireImage = archiveReader.loadImage("fire.png");
         armImage = archiveReader.loadImage("arm.png");
         legImage = archiveReader.loadImage("leg.png");
         bodyImage = archiveReader.loadImage("body.png");
         bodyInjuredImage = archiveReader.loadImage("body_injured.png");
         sprites[14] = archiveReader.loadImage("bossrobot.png");
         ufoImage = archiveReader.loadImage("UFO.png");
         ufoFireImage = archiveReader.loadImage("UFOFire.png");
         khiCauImage = archiveReader.loadImage("khicau.png");
         gunImage = archiveReader.loadImage("gun.png");
         bombImage = archiveReader.loadImage("bomb.png");
         fan1Image = archiveReader.loadImage("fan1.png");
         fan2Image = archiveReader.loadImage("fan2.png");
         bigGunImage = archiveReader.loadImage("gunbig.png");
         archiveReader.loadImage("mainGun.png");
         eyeImage = archiveReader.loadImage("eye.png");
         maImage = archiveReader.loadImage("ma.png");
         ma2Image = archiveReader.loadImage("ma2.png");
         backFanImage = archiveReader.loadImage("back_fan.png");
         frontFanImage = archiveReader.loadImage("front_fan.png");
         injuredImage = archiveReader.loadImage("injured.png");
         spiderImage = archiveReader.loadImage("spider.png");
         extraImage = archiveReader.loadImage("diamond.png");
         sprites[18] = archiveReader.loadImage("mainGun.png");
         // Kinds 21, 13 and 15 reuse part images as their sprite slot, which is what sizes their
         // sheets in the constructor.
         sprites[21] = eyeImage;
         sprites[13] = bugGunImage;
         sprites[15] = armImage;
         // The previous tribe set is disposed only after a new one has loaded; slot 27 is null
         // when the new set reports it is not loaded.
         TribeSprites loaded = TribeSprites.load(archiveReader);
         TribeSprites previous = tribeSprites;
         if (previous != null) {
            previous.dispose();
         }

         tribeSprites = loaded;
         if (!loaded.loaded) {
         }

         TribeSprites current = tribeSprites;
         sprites[27] = current.loaded ? current.images[2] : null;
      } catch (Exception e) {
         e.printStackTrace();
      }

      // The reader is dropped even after a failure; archiveData itself is kept.
      archiveReader = null;
   }

   /**
    * Splits speed along angle into whole x and y steps. The shift by 10 removes Rand's fixed-point
    * scale, and y is negated because posY grows downward (falling adds to it). Example: angle 0
    * gives an x of about speed and a y of 0.
    */
   public static Rect velocityOf(int angle, int speed) {
      int x = Rand.cos(Rand.toAngleIndex(angle)) * speed >> 10;
      int y = -(Rand.sin(Rand.toAngleIndex(angle)) * speed) >> 10;
      return new Rect(x, y);
   }

   public final void drawBody(SpriteCanvas canvas) {
      byte state = this.state;
      byte kind = this.kind;
      // The shield overlay is 4 frames of 47 px, advanced on every second call, for living kinds
      // below 11 with a full shield.
      if (state != 5 && kind < 11 && this.shieldFull) {
         if (++this.shieldTicks == 2) {
            this.shieldTicks = 0;
            if (++this.shieldFrame > 3) {
               this.shieldFrame = 0;
            }
         }

         canvas.drawTile(shieldImage, 0, this.shieldFrame * 47, 41, 47, 0, this.posX, this.posY, 33, false);
      }

      // In state 8 the unit is drawn toward hitFacing instead of its facing.
      int dir = this.state == 8 ? this.hitFacing : this.facing;
      if (kind != 15 && kind != 16 && kind != 17 && kind != 19 && kind != 21 && kind != 22 && kind != 23 && kind != 24) {
         byte mode = TeamScreen.gameMode;
         // Game mode 7 hides dead units and units at 0 HP.
         if (mode != 7 || mode == 7 && this.state != 5 && this.currentHp != 0) {
            EquipRegistry gear = this.gear;
            if (gear != null) {
               // speed2 is the frame row here.
               gear.drawAll(dir, this.speed2, this.posX, this.posY, canvas);
            } else {
               this.sheet.draw(this.speed2, this.posX, this.posY, dir, 33, canvas);
            }
         }

         ImageRef marker = this.markerImage;
         if (marker != null && GameScreen.showMarkers) {
            canvas.drawTileAt(this.posX, this.posY - 47, 33, marker, false);
         }

         if (flashActive && ++flashTicks == 10) {
            flashTicks = 0;
            flashActive = false;
         }

         // A smoking unit emits a smoke projectile on every fifth paint count, within 10 px to
         // either side and from 20 px above to 2 px below its feet.
         if (this.smoking && GameController.paintCounter % 5 == 0) {
            new Projectile((byte) 10, Rand.randomRange(this.posX - 10, this.posX + 10), Rand.randomRange(this.posY - 20, this.posY + 2));
         }

         // blinkFrame alternates 0 and 1, changing on each even paint count, for the current
         // player's unit while battleManager.bulletMode is 0.
         if (GameScreen.battleManager.bulletMode == 0 && this.group == GameScreen.currentPlayer && GameController.paintCounter % 2 == 0 && ++this.blinkFrame == 2) {
            this.blinkFrame = 0;
         }
      }
   }

   public final void drawHpBar(SpriteCanvas canvas) {
      // Any status text on screen hides every HP bar.
      if (GameScreen.statusText.equals("")) {
         byte kind = this.kind;
         if (kind != 15 && this.state != 5 && this.currentHp > 0) {
            int offset;
            // The bar sits 35 px above the feet, or 41 px for kind 10, since its y is posY + 5 -
            // offset.
            if (kind != 10) {
               offset = 40;
            } else {
               offset = 46;
            }

            canvas.setColorRgb(16777215);
            canvas.fillRect(this.posX - 15, this.posY + 5 - offset, 25, 4, false);
            int fill = this.hpBarFill;
            // Color bands: fill above 16, above 8, or the rest. The color is chosen before the
            // clamp below, so an oversized fill still gets the first band.
            canvas.setColorRgb(fill > 16 ? 65280 : fill > 8 ? 16744512 : 16711680);
            if (this.hpBarFill > 25) {
               this.hpBarFill = 25;
            }

            canvas.fillRect(this.posX - 15, this.posY + 5 - offset, this.hpBarFill, 4, false);
            canvas.setColorRgb(0);
            canvas.drawRect(this.posX - 15, this.posY + 5 - offset, 25, 4, false);
            // HP numbers are drawn 23 px above the bar.
            this.drawHp(this.posX, this.posY + 5 - offset, canvas);
         }
      }
   }

   public final void drawDamageText(SpriteCanvas canvas) {
      if (this.showDamage) {
         canvas.setColorRgb(16711680);
         int defaultAnchor = SpriteCanvas.defaultAnchor;
         // The text rises one pixel per call; showDamage starts damageTimer at 25, so it shows for
         // 26 calls before being cleared past 50.
         TextRenderer.damageFont.drawString(this.posX, this.posY - this.damageTimer, 3, canvas, this.damageText);
         if (++this.damageTimer > 50) {
            this.showDamage = false;
            this.damageText = "";
         }
      }
   }

   public final void setTarget(int x, int y) {
      // Only the unit whose turn it is keeps a target; calls for other units are ignored.
      if (this.isControlled()) {
         this.targetX = x;
         this.targetY = y;
      }
   }

   /**
    * Sends the shot with opcode 84 in auto mode and 22 otherwise; both carry type, x, y, angle,
    * first power, the second power for flying types only, and count. Coordinates are cut to 16
    * bits. A write error is swallowed and the packet is still sent.
    */
   public final void sendShot(byte type, byte count) {
      if (GameScreen.autoMode) {
         GameClient client = GameClient.getInstance();
         short x = (short) this.posX;
         short y = (short) this.posY;
         short angle = (short) this.aimAngle;
         byte firstPower = this.power;
         byte nextPower = this.secondPower;
         Packet packet = TextureEnums.createBuffer(client, (byte) 84);
         DataOutputStream out = packet.dataOut;
         try {
            out.writeByte(type);
            out.writeShort(x);
            out.writeShort(y);
            out.writeShort(angle);
            out.writeByte(firstPower);
            if (game.bullet.Projectile.isFlyingType(type)) {
               out.writeByte(nextPower);
            }

            out.writeByte(count);
         } catch (Exception e) {
         }

         ((ConnectionManager) client.handle).send(packet);
         packet.close();
      } else {
         GameClient client = GameClient.getInstance();
         short x = (short) this.posX;
         short y = (short) this.posY;
         short angle = (short) this.aimAngle;
         byte firstPower = this.power;
         byte nextPower = this.secondPower;
         Packet packet = TextureEnums.createBuffer(client, (byte) 22);
         DataOutputStream out = packet.dataOut;
         try {
            out.writeByte(type);
            out.writeShort(x);
            out.writeShort(y);
            out.writeShort(angle);
            out.writeByte(firstPower);
            if (game.bullet.Projectile.isFlyingType(type)) {
               out.writeByte(nextPower);
            }

            out.writeByte(count);
         } catch (Exception e) {
         }

         ((ConnectionManager) client.handle).send(packet);
         packet.close();
      }

      // The powers are kept in lastPower/lastSecondPower and cleared, so the next aim starts from
      // 0.
      this.lastPower = this.power;
      this.lastSecondPower = this.secondPower;
      this.power = 0;
      this.secondPower = 0;
   }

   /**
    * Every state change goes through here, so once die sets 5 the unit stays in it.
    */
   public final void setAction(byte newState) {
      if (this.state != 5) {
         this.state = newState;
      }
   }

   public final void performAction() {
      // Any walk not yet reported is sent before the shot, so the server gets the shot from the
      // current position.
      if (this.isControlled() && GameScreen.teamManager != null && EntityTable.isPlayerSelected()) {
         this.sendMove();
      }

      this.readyToFire = false;
      byte count = 1;
      // Marks the turn's shot as fired; from here on, sendMove and landing broadcasts stop sending
      // positions.
      turnShotFired = true;
      this.turnActive = true;
      this.shotCount = 1;
      shotStarted = true;
      byte kind = this.kind;
      // The default shot type comes from the unit's kind; an item action in the switch replaces
      // it.
      byte type = game.bullet.Projectile.convertTypeCode(kind);
      this.actionSnapshot = type;
      // items replace the kind's own shot type with their own code
      switch (this.action) {
         case 1:
            this.action = -1;
            this.sendShot((byte) 5, count);
            break;
         // Action 2 keeps the kind's type but doubles count: shotCount 1 becomes 2.
         case 2:
            count = (byte) (this.shotCount * 2);
            this.shotCount = count;
            this.action = -1;
            this.sendShot(type, count);
            break;
         case 6:
            this.action = -1;
            this.sendShot((byte) 6, (byte) 1);
            break;
         case 7:
            this.action = -1;
            this.sendShot((byte) 7, (byte) 1);
            break;
         case 8:
            this.action = -1;
            this.sendShot((byte) 4, count);
            break;
         case 9:
            this.action = -1;
            this.sendShot((byte) 8, (byte) 1);
            break;
         case 11:
            this.action = -1;
            this.sendShot((byte) 16, (byte) 1);
            break;
         case 16:
            this.action = -1;
            this.sendShot((byte) 14, count);
            break;
         case 17:
            this.action = -1;
            this.sendShot((byte) 13, count);
            break;
         case 18:
            this.action = -1;
            this.sendShot((byte) 22, (byte) 1);
            break;
         case 19:
            this.action = -1;
            this.sendShot((byte) 26, (byte) 1);
            break;
         case 20:
            this.action = -1;
            this.sendShot((byte) 25, (byte) 1);
            break;
         case 21:
            this.action = -1;
            this.sendShot((byte) 23, (byte) 1);
            break;
         case 22:
            this.action = -1;
            this.sendShot((byte) 28, (byte) 1);
            break;
         case 23:
            this.action = -1;
            this.sendShot((byte) 30, count);
            break;
         case 24:
            this.action = -1;
            this.sendShot((byte) 50, count);
            break;
         case 25:
            this.action = -1;
            this.sendShot((byte) 51, count);
            break;
         case 26:
            this.action = -1;
            this.sendShot((byte) 52, count);
            break;
         case 27:
            this.action = -1;
            this.sendShot((byte) 53, count);
            break;
         case 28:
            this.action = -1;
            this.sendShot((byte) 54, count);
            break;
         case 29:
            this.action = -1;
            this.sendShot((byte) 55, count);
            break;
         case 30:
            this.action = -1;
            this.sendShot((byte) 56, count);
            break;
         case 31:
            this.action = -1;
            this.sendShot((byte) 57, count);
            break;
         // With no item pending (action -1, or a code not listed such as 100), action is left
         // unchanged and the kind's own type is sent.
         default:
            this.sendShot(type, this.shotCount);
      }

      // Undoes any change made to this kind's aim limit during the turn.
      baseAngles[kind] = defaultAngles[kind];
   }

   /**
    * Takes the server's description of a shot: moves the unit to x, y, picks facing, works out the
    * gear level, and loads paths, type, timing and mode into GameScreen.battleManager.
    */
   public final void applyServerState(byte mode, byte subType, short x, short y, byte shotType, short[][] pathX, short[][] pathY, byte variant, byte effectCode,
         short angle, short[][] extraPathX, short[][] extraPathY, int turnValue, int turnExtra) {
      this.turnActive = true;
      this.delayed = false;
      // Only the local player's own unit has its fire state cleared.
      if (EntityTable.isPlayerSelected() && this.isControlled()) {
         this.readyToFire = false;
         turnShotFired = true;
      }

      this.prevPosX = x;
      this.anchorX = x;
      this.posX = x;
      this.anchorY = y;
      this.posY = y;
      // Resets anchor and saved points so the walk and stuck checks in update take x, y as the new
      // resting point.
      this.resetAnchor();
      Monster2.turnValue = turnValue;
      Monster2.turnExtra = turnExtra;
      this.setTarget(this.posX, this.posY);
      // Faces toward the first point of the first path, so pathX[0] must hold a point unless
      // shotType is 36. Example: x 100 and a first point at 150 give facing 2.
      if (shotType != 36) {
         if (pathX[0][0] > x) {
            this.facing = 2;
         } else {
            this.facing = 0;
         }
      }

      this.actionSnapshot = shotType;
      this.aimAngle = angle;
      this.updateSpeedLevel();
      EquipRegistry shown = this.gear;
      int level;
      // Level search: for the local player's own unit of kind 0 to 9, the player's equipped item
      // wins; otherwise the tier of the first slot of the shown registry, else the stored
      // gearLevel raised to at least 0.
      found: {
         // the local player's equipped gear decides the level shown for its own character
         if (!this.isAlly) {
            ClientState player = Strings.clientState;
            if (player != null && this.playerId == player.slot) {
               byte playerKind = player.kind;
               byte kind = this.kind;
               if (kind == playerKind && kind >= 0 && kind < 10) {
                  // With flags[kind] set, the level comes from EquipRegistry.find or from the
                  // secondary registry; without it, the primary registry replaces the shown one
                  // when its first slot is filled.
                  if (Strings.flags[kind]) {
                     Equipment part = EquipRegistry.find(kind, (byte) 0, player.tableB[kind][0]);
                     if (part != null) {
                        level = part.tier & 0xff;
                        break found;
                     }

                     EquipRegistry equipped = Strings.clientState.secondary;
                     if (equipped != null && equipped.defaultKind == kind) {
                        Equipment[] parts = equipped.slots;
                        if (parts != null && parts.length > 0) {
                           part = parts[0];
                           if (part != null) {
                              level = part.tier & 0xff;
                              break found;
                           }
                        }
                     }
                  } else {
                     EquipRegistry preview = player.primary;
                     if (preview != null && preview.defaultKind == kind) {
                        Equipment[] parts = preview.slots;
                        if (parts != null && parts.length > 0 && parts[0] != null) {
                           shown = preview;
                        }
                     }
                  }
               }
            }
         }

         Equipment[] parts;
         Equipment part;
         if (shown != null && (parts = shown.slots) != null && parts.length > 0 && (part = parts[0]) != null) {
            level = part.tier & 0xff;
         } else {
            level = Math.max(0, this.gearLevel);
         }
      }

      this.gearLevel = level;
      BulletManager turn = GameScreen.battleManager;
      turn.shootType = shotType;
      turn.pathXs = pathX;
      turn.pathYs = pathY;
      turn.altPathXs = extraPathX;
      turn.altPathYs = extraPathY;
      turn.bulletMode = mode;
      turn.currentTile = Math.max(0, level);
      // Timing and delay are copied from battleManager's cached values only after loadEffects has
      // run.
      turn.loadEffects();
      BulletManager.timing = turn.cachedTiming;
      BulletManager.delay = turn.cachedDelay;
      turn.facing = subType;
      BulletManager.bulletType = effectCode;
      BulletManager.shootLock = true;
      turn.shootMode = variant;
      turn.stepCount = 1;
      turn.timer = 0;
      BulletManager.paused = false;
      turn.finished = false;
      BulletManager.multiPath = false;
      // Only type 43 turns multiPath on; every other shot clears it.
      if (shotType == 43) {
         BulletManager.multiPath = true;
      }

      // State 4 for the shot, unless the unit is already dead.
      this.setAction((byte) 4);
      if (shotType == 35) {
         this.specialShot = true;
      }

      // Type 43 keeps its paths for a later type 47 and starts a move to 100 px beyond the right
      // map edge, at the first path's starting y.
      if (shotType == 43) {
         for (int i = 0; i < pathX.length; i++) {
            short pointX = pathX[i][0];
            int width = LevelManager.mapWidth;
            if (width / 10 + pointX >= width) {
               break;
            }
         }

         this.savedPathX = pathX;
         this.savedPathY = pathY;
         EntityTable.beginMove(subType, (short) (LevelManager.mapWidth + 100), pathY[0][0]);
      }

      // Type 44 hands the last x of the first path to Monster.
      if (shotType == 44) {
         short[] first = pathX[0];
         Monster.finalPathX = first[first.length - 1];
      }

      // Type 47 picks the quadrant of saved point [2][3] relative to the unit; without saved
      // paths, or with shorter ones, the exception is swallowed and quadrant keeps its value.
      if (shotType == 47) {
         try {
            short pointX = this.savedPathX[2][3];
            short pointY = this.savedPathY[2][3];
            int side = ImageData.quadrant(this.posX, this.posY, pointX, pointY);
            if (side == 0) {
               this.quadrant = 0;
            } else if (side == 1) {
               this.quadrant = 1;
            } else if (side == 2) {
               this.quadrant = 2;
            } else if (side == 3) {
               this.quadrant = 3;
            }
         } catch (Exception e) {
         }
      }
   }

   public void update() {
      // The shield recharges by 2 per tick only while the selected index is the current player;
      // the second test trims overshoot, e.g. 99 with a cap of 100 becomes 101 and then 100.
      if (EntityTable.selectedIndex == GameScreen.currentPlayer) {
         if (this.shield < this.maxShield) {
            this.shield += 2;
         }

         if (this.shield > this.maxShield) {
            this.shield = this.maxShield;
         }
      }

      switch (this.state) {
         // State 8 ends after 26 ticks: the unit dies if its HP ran out meanwhile, otherwise it
         // returns to 0 with a frame taken from its aim. Falls through to the break below.
         case 8:
            this.lastStep++;
            if (this.lastStep > 25) {
               if (this.currentHp <= 0) {
                  this.die();
               } else {
                  this.setAction((byte) 0);
                  this.updateSpeedLevel();
                  this.lastStep = 0;
               }
            }
         case 0:
         case 2:
         case 3:
         case 4:
         case 6:
         default:
            break;
         // Dead units other than kinds 23 to 26 give off smoke once every 101 ticks.
         case 5:
            if (this.kind != 23 && this.kind != 24 && this.kind != 25 && this.kind != 26) {
               if (this.smokeTimer <= 0) {
                  GameScreen.particles.emit((byte) 5, this.posX, this.posY - 8);
                  this.smokeTimer = 100;
               } else {
                  this.smokeTimer--;
               }
            }
            break;
         // State 7 cycles frames 8 and 9, changing every 5 ticks.
         case 7:
            this.lastStep++;
            if (this.lastStep > 4) {
               this.speed2++;
               if (this.speed2 == 10) {
                  this.speed2 = 8;
               }

               this.lastStep = 0;
            }
      }

      // Aim arrow offset, 30 px along aimAngle, drawn by render.
      this.drawOffsetX = Rand.cos(this.aimAngle) * 30 >> 10;
      this.drawOffsetY = Rand.sin(this.aimAngle) * 30 >> 10;
      // Unless hit or alerted, a unit with isAlly calls walk once per tick toward anchorX while on
      // the ground, stops walking once it stands on the anchor, and snaps to anchorY once x
      // matches.
      if (this.isAlly && !this.hitFlag && !this.hasAlerted) {
         if (this.anchorX == this.posX && this.anchorY == this.posY && this.state == 1) {
            this.setAction((byte) 0);
            this.updateSpeedLevel();
         }

         if (this.anchorX < this.posX && !this.falling) {
            this.walk(0);
         } else if (this.anchorX > this.posX && !this.falling) {
            this.walk(2);
         }

         if (this.anchorX == this.posX && this.anchorY != this.posY && this.state == 0 && !this.falling) {
            this.posY = this.anchorY;
         }
      }

      // A collision held during the shot turns into a fall once shootLock is released.
      if (this.isColliding && !BulletManager.shootLock) {
         this.isColliding = false;
         this.falling = true;
         this.targeted = true;
      }

      landing:
      if (this.falling) {
         // When hit or stunned, kinds 25 and 26 stop falling at once (and vanish with a burst if
         // dead), other living units stop, and dead ones keep falling.
         if (this.hitFlag || this.stunned) {
            if (this.kind == 25 || this.kind == 26) {
               this.falling = false;
               this.targeted = false;
               if (this.state == 5) {
                  new Projectile((byte) 1, this.posX, this.posY);
                  this.visible = false;
               }

               break landing;
            }

            if (this.state != 5) {
               this.falling = false;
               this.targeted = false;
               break landing;
            }
         }

         // Above the cut-off depth of mapHeight + 200, the unit moves down one pixel at a time,
         // fallSteps + 1 pixels per tick after the increment: 2 pixels on the first tick, 3 on the
         // next, and so on until it meets ground.
         int startY = this.posY;
         if (startY <= LevelManager.mapHeight + 200) {
            int steps = Math.abs(++this.fallSteps + startY - startY);

            for (int i = 0; i <= steps; ++i) {
               if (LevelManager.isBlocked(this.posX, this.posY)) {
                  this.fallSteps = 0;
                  this.falling = false;
                  // A landing after a walk or collision sets hitFlag2, and also alive2 when the
                  // selected unit is kind 15.
                  boolean wasTargeted = this.targeted;
                  if (wasTargeted) {
                     this.hitFlag2 = true;
                     this.targeted = false;
                     Monster2 current = EntityTable.getSelected();
                     if (current != null && current.kind == 15) {
                        this.alive2 = true;
                     }
                  }

                  this.anchorY = this.posY;
                  if (this.state != 1) {
                     this.setTarget(this.posX, this.anchorY);
                  }

                  // The landing position is sent only for the local unit's own fall outside a walk
                  // and before any shot this turn.
                  if (wasTargeted && this.isControlled() && this.state != 1 && this.state != 5 && !BulletManager.shootLock && !turnShotFired && this.broadcastLanding) {
                     GameClient.getInstance().sendPosition((short) this.posX, (short) this.posY);
                  }

                  // After action 23 the landing spot is also recorded in EntityTable.
                  if (this.isControlled() && this.state != 1 && this.state != 5 && !BulletManager.shootLock && this.broadcastLanding && this.action == 23) {
                     EntityTable.placeEntity(this.group, (short) this.posX, (short) this.posY);
                  }

                  break;
               }

               ++this.posY;
            }
         } else {
            // fell out of the map
            if (this.targeted) {
               this.hitFlag2 = true;
               this.targeted = false;
               // The local unit reports its last position and dies only once; movedToSafezone
               // stops this from repeating on later ticks.
               if (this.state != 5 && this.isControlled() && !this.movedToSafezone) {
                  GameClient.getInstance().sendPosition((short) this.posX, (short) this.posY);
                  this.die();
                  this.movedToSafezone = true;
               }

               this.falling = false;
               // In auto mode the server is told through sendAutoMode, auto mode is switched off
               // and the unit dies.
               if (GameScreen.autoMode) {
                  GameClient.getInstance().sendAutoMode((byte) 1);
                  GameScreen.autoMode = false;
                  this.die();
               }
            }

            this.anchorY = this.posY;
            if (this.state != 1) {
               this.setTarget(this.posX, this.anchorY);
            }
         }

         // While the level has an override, each falling tick tries trySpawn with code 2 until it
         // succeeds; shouldAttack then stops further tries.
         if (LevelManager.hasOverride && !this.shouldAttack && LevelManager.trySpawn((byte) 2, this.posX, this.posY)) {
            this.shouldAttack = true;
         }
      }

      // Keeps the aim of kinds 0 to 9 inside the kind's limit. Example: a limit of 20 keeps a unit
      // with facing 2 at 20 or more and a unit with facing 0 at 160 or less.
      if (!this.dead && this.kind <= 9 && this.kind != 15 && this.kind != 17) {
         if (this.facing == 0 && this.aimAngle > 180 - baseAngles[this.kind]) {
            this.aimAngle = 180 - baseAngles[this.kind];
         }

         if (this.facing == 2 && this.aimAngle < baseAngles[this.kind]) {
            this.aimAngle = baseAngles[this.kind];
         }
      }

      if (this.sparkling) {
         this.sparkTicks++;
         if (this.sparkTicks == 20) {
            this.sparkTicks = 0;
            this.sparkling = false;
            GameController.paused = true;
         }

         // Spark projectiles appear on every even paint count, in the same box as the smoke in
         // drawBody.
         if (GameController.paintCounter % 2 == 0) {
            new Projectile((byte) 10, Rand.randomRange(this.posX - 10, this.posX + 10), Rand.randomRange(this.posY - 20, this.posY + 2));
         }
      }

      // Stuck watchdog: reaching savedX/savedY clears noMove, otherwise the unit is put back there
      // after 200 ticks. Both paths reset ConnectionManager.connectCount.
      if (this.posX == this.savedX && this.posY == this.savedY && this.noMove) {
         this.noMove = false;
         this.restartCounter = 0;
         ConnectionManager.connectCount = 0;
      }

      if (this.noMove) {
         ++this.restartCounter;
         if (this.restartCounter == 200) {
            this.posX = this.savedX;
            this.posY = this.savedY;
            this.restartCounter = 0;
            this.noMove = false;
            ConnectionManager.connectCount = 0;
         }
      }
   }

   /**
    * shieldFull is true exactly when the cap is 100; any other cap clears it.
    */
   public final void setMaxShield(byte maxShield) {
      this.maxShield = maxShield;
      if (this.maxShield == 100) {
         this.shieldFull = true;
      }

      if (this.maxShield != 100) {
         this.shieldFull = false;
      }
   }

   /**
    * Floats a signed number with a coin icon: n 5 shows " +5" and n -3 shows "-3". It starts at
    * numberTimer 35 and render clears it past 200, so it rises for 166 frames; the camera is
    * dragged to the unit.
    */
   public final void showHeal(int n) {
      this.showNumber = true;
      this.numberTimer = 35;
      if (n >= 0) {
         this.healText = " +";
      } else {
         this.healText = "";
      }

      this.healText = this.healText + n;
      GameScreen.camera.startDrag(this.posX, this.posY);
      GameScreen.requestRedraw();
   }

   /**
    * Works like showHeal for experience, e.g. "exp: +12" or "exp: -4", shown from bubbleTimer 30
    * until render passes 200, which is 171 frames.
    */
   public final void showExp(int n) {
      this.showBubble = true;
      this.bubbleTimer = 30;
      if (n >= 0) {
         this.expText = "exp: +";
      } else {
         this.expText = "exp: ";
      }

      this.expText = this.expText + n;
      GameScreen.camera.startDrag(this.posX, this.posY);
      GameScreen.requestRedraw();
   }

   /**
    * lvl becomes the HP bar width and nextHp the new HP. A drop shows "- " and the amount, drags
    * the camera and redraws; a gain or no change shows "+ ". Example: 80 to 65 shows "- 15". HP of
    * 0 or less calls die.
    */
   public final void showDamage(byte lvl, int nextHp) {
      boolean flag = false;
      this.showDamage = true;
      this.hpBarFill = lvl;
      if (nextHp < this.currentHp) {
         this.damageAmount = Math.abs(this.currentHp - nextHp);
         this.damageText = "- " + this.damageAmount;
         if (GameScreen.camera != null) {
            GameScreen.camera.startDrag(this.posX, this.posY);
         }

         flag = true;
      } else {
         this.damageAmount = Math.abs(nextHp - this.currentHp);
         this.damageText = "+ " + this.damageAmount;
      }

      this.damageTimer = 25;
      this.currentHp = nextHp;
      if (this.currentHp <= 0) {
         this.die();
      }

      if (flag) {
         GameScreen.requestRedraw();
      }
   }

   /**
    * With flag false, reports skill k to the server once, marks item slot n as spent (except in
    * game mode 7) and sets dead so this happens only once. With flag true, applies item k locally:
    * it spawns the item's effect projectiles, stores k as action for performAction and the aim
    * helpers, returns the unit to state 0 and takes one from the current player's stock of that
    * item. n must be below hitCooldowns.length.
    */
   public final void takeHit(int k, int n, boolean flag) {
      if (!flag) {
         if (!this.dead) {
            GameClient.getInstance().sendSkill((byte) k);
            if (TeamScreen.gameMode != 7) {
               this.hitCooldowns[n] = -1;
            }

            this.dead = true;
         }
      } else {
         // Code 100 spawns its effect with code 38 instead of its own code.
         if (k != 100) {
            switch (k) {
               case 0:
               case 2:
               case 32:
               case 33:
                  this.attacking = true;
                  new Projectile(this.posX, this.posY - 12, (byte) 5, this.group, (byte) k);
                  break;
               case 1:
               case 6:
               case 7:
               case 8:
               case 9:
               case 11:
               case 16:
               case 17:
               case 18:
               case 19:
               case 21:
               case 24:
               case 25:
               case 26:
               case 27:
               case 28:
               case 29:
               case 30:
                  this.attacking = false;
                  new Projectile(this.posX, this.posY - 12, (byte) 5, this.group, (byte) k);
                  break;
               // Items 3, 4 and 34 add a second effect at the feet; 4 and 34 also set healFlag,
               // which stops later feet effects for item 3 and the type 3 effect below.
               case 3:
                  this.attacking = true;
                  this.needsImpact = true;
                  new Projectile(this.posX, this.posY - 12, (byte) 5, this.group, (byte) k);
                  if (!this.healFlag) {
                     new Projectile(this.posX, this.posY, (byte) 4, this.group, (byte) k);
                  }
                  break;
               case 4:
               case 34:
                  this.attacking = true;
                  this.healFlag = true;
                  new Projectile(this.posX, this.posY - 12, (byte) 5, this.group, (byte) k);
                  new Projectile(this.posX, this.posY, (byte) 4, this.group, (byte) k);
                  break;
               case 5:
               case 10:
               case 35:
                  this.attacking = true;
                  new Projectile(this.posX, this.posY - 12, (byte) 5, this.group, (byte) k);
                  if (k == 35) {
                     new Projectile(this.posX, this.posY, (byte) 4, this.group, (byte) k);
                  }
                  break;
               // Item 20 flattens the aim along the facing, 22 sets it to 89 and 23 to -89.
               case 20:
                  if (this.facing == 2) {
                     this.aimAngle = 0;
                  }

                  if (this.facing == 0) {
                     this.aimAngle = 180;
                  }

                  this.attacking = false;
                  new Projectile(this.posX, this.posY - 12, (byte) 5, this.group, (byte) k);
                  break;
               case 22:
                  this.aimAngle = 89;
                  this.attacking = false;
                  new Projectile(this.posX, this.posY - 12, (byte) 5, this.group, (byte) k);
                  break;
               case 23:
                  this.aimAngle = -89;
                  this.attacking = false;
                  new Projectile(this.posX, this.posY - 12, (byte) 5, this.group, (byte) k);
                  break;
               default:
                  break;
            }
         } else {
            new Projectile(this.posX, this.posY - 12, (byte) 5, this.group, (byte) 38);
         }

         this.action = k;
         this.setAction((byte) 0);
         if (!this.healFlag) {
            new Projectile(this.posX, this.posY - 12, (byte) 3, this.group, (byte) k);
         }

         // Only the current player's own unit spends stock, and code 100 never does.
         if (this.group == GameScreen.currentPlayer && k != 100) {
            ShopScreen.getItem(k).state--;
         }

         Strings.update(1, Strings.clientState);
         this.power = 0;
         this.secondPower = 0;
         if (this.action != 100 && this.firing) {
            this.firing = false;
         }

         // Kinds 6 and 8 get a two-stage charge after using an item.
         if (this.kind == 6 || this.kind == 8) {
            this.canTrigger = true;
         }
      }
   }

   /**
    * Starts the 26-tick state 8 reaction, drawn toward direction n with frame 6; the call is
    * ignored while already in state 8 or dead.
    */
   public final void startCharge(int n) {
      if (this.state != 8 && this.state != 5) {
         this.setAction((byte) 8);
         this.lastStep = 0;
         this.speed2 = 6;
         this.hitFacing = n;
      }
   }

   /**
    * While dead is set, items 20, 22 and 23 set their own aim limits per facing; otherwise
    * clampAngle applies. Facing 0: item 20 keeps 180 to 225, 22 fixes 91 and 23 fixes -269, which
    * is 91 minus 360. Facing 2: item 20 keeps -45 to 0, 22 fixes 89 and 23 fixes -89. Item 22 also
    * sets frame 3 when it changes the angle.
    */
   public final void alignAngle() {
      if (this.dead) {
         if (this.facing == 0) {
            if (this.action == 20) {
               if (this.aimAngle > 225) {
                  this.aimAngle = 225;
               }

               if (this.aimAngle < 180) {
                  this.aimAngle = 180;
               }
            } else if (this.action == 22) {
               if (this.aimAngle != 91) {
                  this.aimAngle = 91;
                  this.speed2 = 3;
               }
            } else if (this.action == 23) {
               this.aimAngle = -269;
            } else {
               this.clampAngle();
            }
         }

         // A unit with facing 0 is done here; one with facing 2 and another item falls through to
         // clampAngle below.
         if (this.facing != 2) {
            return;
         }

         if (this.action == 20) {
            if (this.aimAngle > 0) {
               this.aimAngle = 0;
            }

            if (this.aimAngle < -45) {
               this.aimAngle = -45;
            }

            return;
         }

         if (this.action == 22) {
            if (this.aimAngle != 89) {
               this.aimAngle = 89;
               this.speed2 = 3;
            }

            return;
         }

         if (this.action == 23) {
            this.aimAngle = -89;
            return;
         }
      }

      this.clampAngle();
   }

   /**
    * Before the turn ends, any walk not yet reported is sent unless a shot has gone or is locked;
    * then selection and charge are cleared, and a walking or charging unit goes back to state 0.
    */
   public final void endTurn() {
      if (this.isControlled() && !turnShotFired && !BulletManager.shootLock && GameScreen.teamManager != null && EntityTable.isPlayerSelected() && (this.state == 1 || this.prevPosX != this.posX)) {
         this.sendMove();
      }

      this.selected = false;
      this.power = 0;
      this.secondPower = 0;
      this.firing = false;
      if (this.state == 3 || this.state == 1) {
         this.setAction((byte) 0);
      }
   }

   /**
    * Setting stunned stops the fall in update and blocks sendMove for this unit.
    */
   public final void stun(byte b) {
      this.stunned = true;
      this.stunKind = b;
      this.stunPending = true;
      this.lastSafeX = this.posX;
      this.lastSafeY = this.posY;
   }

   /**
    * Picks frame 0 to 3 from the aim, mirrored around 90 degrees: between 90 and 255, up to 115
    * gives 3, up to 165 gives 2, up to 195 gives 1, else 0; outside that, above 65 gives 3, above
    * 15 gives 2, above -15 gives 1, else 0. Example: 30 and 150 both give 2. Dead units keep their
    * frame.
    */
   public final void updateSpeedLevel() {
      if (this.state != 5) {
         if (this.aimAngle < 255 && this.aimAngle > 90) {
            if (this.aimAngle <= 195) {
               if (this.aimAngle <= 165) {
                  if (this.aimAngle <= 115) {
                     this.speed2 = 3;
                  } else {
                     this.speed2 = 2;
                  }
               } else {
                  this.speed2 = 1;
               }
            } else {
               this.speed2 = 0;
            }
         } else if (this.aimAngle > 65) {
            this.speed2 = 3;
         } else if (this.aimAngle > 15) {
            this.speed2 = 2;
         } else if (this.aimAngle > -15) {
            this.speed2 = 1;
         } else {
            this.speed2 = 0;
         }
      }
   }

   /**
    * facing becomes 2 when n is greater than n2, otherwise 0, so equal values give 0.
    */
   public final void faceToward(int n, int n2) {
      if (n > n2) {
         this.facing = 2;
      } else {
         this.facing = 0;
      }
   }

   /**
    * Applies the kind's limit as update does, then for facing 2 turns angles above 270 into
    * negatives and keeps them only within the limit's size. Example with limit 10: 355 becomes -5
    * and stays, while 340 becomes -20 and is reset to 10.
    */
   public final void clampAngle() {
      if (this.facing == 0 && this.aimAngle > 180 - baseAngles[this.kind]) {
         this.aimAngle = 180 - baseAngles[this.kind];
      }

      if (this.facing == 2 && this.aimAngle < baseAngles[this.kind]) {
         this.aimAngle = baseAngles[this.kind];
      }

      if (this.facing == 2 && this.aimAngle > 270) {
         this.aimAngle -= 360;
         int current;
         if (this.aimAngle < 0) {
            current = -this.aimAngle;
         } else {
            current = this.aimAngle;
         }

         int limit;
         if (baseAngles[this.kind] < 0) {
            limit = -baseAngles[this.kind];
         } else {
            limit = baseAngles[this.kind];
         }

         if (current > limit) {
            this.aimAngle = baseAngles[this.kind];
         }
      }
   }

   /**
    * Makes the current spot both the walk anchor and the watchdog's saved point, and stops the
    * watchdog.
    */
   public final void resetAnchor() {
      this.anchorX = this.savedX = this.posX;
      this.anchorY = this.savedY = this.posY;
      this.noMove = false;
      this.restartCounter = 0;
   }

   public final void die() {
      // State 5 goes first, so setAction refuses every later change; frame 7 is set with it.
      this.setAction((byte) 5);
      this.currentHp = 0;
      this.speed2 = 7;
      // The body sparkles for 20 ticks (update), then the pause that follows lets the packets
      // after the death (100) in again.
      this.sparkling = true;
      if (this.healFlag) {
         this.healFlag = false;
      }

      if (this.needsImpact) {
         this.needsImpact = false;
      }

      // A hit unit falls again, except kinds 21 and 17, which also skip the connectCount reset
      // below.
      if (this.hitFlag) {
         if (this.kind == 21) {
            return;
         }

         if (this.kind == 17) {
            return;
         }

         this.falling = true;
      }

      ConnectionManager.connectCount = 0;
   }

   /**
    * Draws the predicted path of a shot type as one line segment per step, until 1000 steps or
    * until the point leaves x -100 to mapWidth + 100 or drops below mapHeight + 100. Wind and
    * gravity are in hundredths of a pixel per step: their accumulators pass whole pixels into the
    * step and keep the remainder. Some types branch into recursive calls for split, bounce or drop
    * shots.
    */
   public final void drawTrajectory(SpriteCanvas canvas, int type, int startX, int startY, int stepX, int stepY, int windX, int windY, int gravity) {
      boolean movingLeft = stepX <= 0;
      int x = startX;
      int y = startY;
      int spin = -1;
      int step = 0;
      int gravityAcc = 0;
      int windXAcc = 0;
      int windYAcc = 0;

      while (step < 1000 && x >= -100 && x <= LevelManager.mapWidth + 100 && y <= LevelManager.mapHeight + 100) {
         int nextX = x + stepX;
         int nextY = y + stepY;
         canvas.drawLine(x, y, nextX, nextY, true);
         if ((type == 19 || type == 17) && step < 30) {
            canvas.setColorRgb(16711680);
            TextRenderer.labelFont.drawString(nextX, nextY + 5, 65, canvas, String.valueOf(step + 1));
            canvas.setColorRgb(255);
         }

         // Wind adds its size each step, and the sign of wind picks the direction. Example: windX
         // -30 adds 30 per step, so after 4 steps the accumulator is 120, stepX drops by 1 and 20
         // is kept.
         windXAcc = Math.abs(windX) + windXAcc;
         windYAcc = Math.abs(windY) + windYAcc;
         gravityAcc += gravity;
         if (Math.abs(windXAcc) >= 100) {
            int delta = windXAcc / 100;
            if (windX > 0) {
               stepX = delta + stepX;
            } else {
               stepX -= delta;
            }

            windXAcc %= 100;
         }

         if (Math.abs(windYAcc) >= 100) {
            int delta = windYAcc / 100;
            if (windY > 0) {
               stepY = delta + stepY;
            } else {
               stepY -= delta;
            }

            windYAcc %= 100;
         }

         // Gravity keeps its sign: 20 adds 1 to stepY every 5 steps, while -50 (item 20) takes 1
         // off every 2 steps, so that path bends upward.
         if (Math.abs(gravityAcc) >= 100) {
            stepY = gravityAcc / 100 + stepY;
            gravityAcc %= 100;
         }

         // splits into three shots aimed around the player
         if (type == 17 && step + 1 == this.maxCharge) {
            canvas.setColorRgb(16776960);
            // The split angle is the direction to the player plus aimAngle, mirrored when aiming
            // below 90; the three shots start 15 degrees below it, step by 15 and use half the
            // power (shift by 11). This happens at step maxCharge.
            int angle = Rand.toAngleIndex(Rand.angleOf(EntityTable.getPlayer().posX - x, EntityTable.getPlayer().posY - y)) + this.aimAngle;
            int spread = (this.aimAngle < 90 ? 180 - angle : angle) - 15;

            for (int i = 0; i < 3; ++i) {
               int splitX = x + (Rand.cos(spread) * 20 >> 10);
               int splitY = y - 12 - (Rand.sin(spread) * 20 >> 10);
               int splitStepX = Rand.cos(spread) * this.maxPower >> 11;
               this.drawTrajectory(canvas, 18, splitX, splitY, splitStepX, -(Rand.sin(spread) * this.maxPower >> 11), windX, windY, gravity);
               spread += 15;
            }

            return;
         }

         // Type 21 curves back: once the shot descends, spin goes from -1 to 0; the next step
         // takes 1 off the horizontal speed, and every later step takes 2, against the starting
         // direction.
         if (type == 21) {
            if (spin == 0) {
               if (movingLeft) {
                  ++stepX;
               } else {
                  --stepX;
               }

               spin = 1;
            } else if (spin == 1) {
               if (movingLeft) {
                  stepX += 2;
               } else {
                  stepX -= 2;
               }
            } else if (stepY > 0) {
               spin = (byte) (spin + 1);
            }
         }

         // Type 49 ends at its apex: a straight line without wind or gravity continues from there,
         // pointing from the start to this point, with size maxPower doubled until the x step is
         // at least 15. Example: bounceX 4 becomes 8, then 16.
         if (stepY >= 0 && type == 49) {
            int angle = Rand.angleOf(nextX - startX, startY - nextY);
            int bounceX = Rand.cos(angle) * this.maxPower >> 10;
            int bounceY = Rand.sin(angle) * this.maxPower >> 10;
            if (bounceX != 0) {
               while (Math.abs(bounceX) < 15) {
                  bounceX += bounceX;
                  bounceY += bounceY;
               }
            }

            canvas.setColorRgb(16711680);
            this.drawTrajectory(canvas, -1, nextX, nextY, bounceX, bounceY, 0, 0, 0);
            return;
         }

         // Type 19 draws a drop from the point reached at step maxCharge, with no starting speed,
         // half the wind and gravity 30, while the main path goes on.
         if (type == 19 && step + 1 == this.maxCharge) {
            canvas.setColorRgb(16776960);
            this.drawTrajectory(canvas, 20, nextX, nextY + 8, 0, 0, windX / 2, windY / 2, 30);
            canvas.setColorRgb(255);
         }

         ++step;
         x = nextX;
         y = nextY;
      }
   }

   /**
    * Works out the start and step of the current aim (20 px out from 12 px above the feet, with
    * step size maxPower), picks type, wind share and gravity from the pending item or else from
    * the kind, and hands them to drawTrajectory. Wind shares are percentages of GameScreen's wind:
    * windX 50 at 70 percent gives 35.
    */
   public final void drawAttackEffect(SpriteCanvas canvas) {
      int startX = this.posX + (Rand.cos(this.aimAngle) * 20 >> 10);
      int startY = this.posY - 12 - (Rand.sin(this.aimAngle) * 20 >> 10);
      int stepX = Rand.cos(this.aimAngle) * this.maxPower >> 10;
      int stepY = -(Rand.sin(this.aimAngle) * this.maxPower >> 10);
      canvas.setColorRgb(255);
      int type = 5;
      int windX = 0;
      int windY = 0;
      int gravity = 20;
      switch (this.action) {
         case 1:
            canvas.setColorRgb(65280);
            gravity = 80;
            break;
         case 6:
            canvas.setColorRgb(250514090);
            windX = GameScreen.windX * 70 / 100;
            windY = GameScreen.windY * 70 / 100;
            type = 6;
            gravity = 90;
            break;
         case 7:
            canvas.setColorRgb(250514090);
            windX = GameScreen.windX * 70 / 100;
            windY = GameScreen.windY * 70 / 100;
            type = 7;
            gravity = 80;
            break;
         case 8:
            canvas.setColorRgb(250514090);
            type = 4;
            gravity = 80;
            break;
         case 9:
            canvas.setColorRgb(250514090);
            windX = GameScreen.windX * 70 / 100;
            windY = GameScreen.windY * 70 / 100;
            type = 8;
            gravity = 70;
            break;
         case 11:
            canvas.setColorRgb(250514090);
            type = 16;
            gravity = 100;
            break;
         case 16:
            canvas.setColorRgb(250514090);
            windX = GameScreen.windX * 10 / 100;
            windY = GameScreen.windY * 10 / 100;
            type = 14;
            gravity = 50;
            break;
         case 17:
            canvas.setColorRgb(250514090);
            windX = GameScreen.windX * 50 / 100;
            windY = GameScreen.windY * 50 / 100;
            type = 13;
            gravity = 120;
            break;
         // Items 18, 24 and 27 show no path.
         case 18:
         case 24:
         case 27:
            canvas.setColorRgb(250514090);
            return;
         case 19:
            canvas.setColorRgb(250514090);
            windX = GameScreen.windX * 30 / 100;
            windY = GameScreen.windY * 30 / 100;
            type = 26;
            gravity = 60;
            break;
         case 20:
            canvas.setColorRgb(250514090);
            type = 25;
            gravity = -50;
            break;
         case 21:
            canvas.setColorRgb(250514090);
            windX = GameScreen.windX * 20 / 100;
            windY = GameScreen.windY * 20 / 100;
            type = 23;
            gravity = 100;
            break;
         case 22:
            canvas.setColorRgb(250514090);
            type = 28;
            break;
         // Item 23 drops straight down at 2 px per step, with no gravity or wind.
         case 23:
            canvas.setColorRgb(250514090);
            type = 30;
            stepY = 2;
            stepX = 0;
            gravity = 0;
            break;
         case 25:
            canvas.setColorRgb(250514090);
            windX = GameScreen.windX * 5 / 100;
            windY = GameScreen.windY * 5 / 100;
            type = 51;
            gravity = 60;
            break;
         case 26:
            canvas.setColorRgb(250514090);
            windX = GameScreen.windX * 10 / 100;
            windY = GameScreen.windY * 10 / 100;
            type = 52;
            gravity = 100;
            break;
         case 28:
            canvas.setColorRgb(250514090);
            type = 54;
            gravity = 80;
            break;
         case 29:
            canvas.setColorRgb(250514090);
            windX = GameScreen.windX * 6 / 100;
            windY = GameScreen.windY * 6 / 100;
            type = 55;
            gravity = 60;
            break;
         // Item 30 draws three paths 5 degrees apart, centred on the aim.
         case 30:
            canvas.setColorRgb(250514090);
            for (int i = 0; i < 3; i++) {
               int angle = (i - 1) * 5 + this.aimAngle;
               int shotX = this.posX + (Rand.cos(angle) * 20 >> 10);
               int shotY = this.posY - 12 - (Rand.sin(angle) * 20 >> 10);
               int shotStepX = Rand.cos(angle) * this.maxPower >> 10;
               this.drawTrajectory(canvas, 56, shotX, shotY, shotStepX, -(Rand.sin(angle) * this.maxPower >> 10),
                     GameScreen.windX * 70 / 100, GameScreen.windY * 70 / 100, 70);
            }

            return;
         case 31:
            canvas.setColorRgb(250514090);
            type = 57;
            gravity = 120;
            break;
         default:
            switch (this.kind) {
               case 0:
                  windX = GameScreen.windX * 80 / 100;
                  windY = 80 * GameScreen.windY / 100;
                  type = 0;
                  gravity = 100;
                  break;
               case 1:
                  windX = GameScreen.windX * 50 / 100;
                  windY = GameScreen.windY * 50 / 100;
                  type = 1;
                  gravity = 50;
                  break;
               // Kind 2 fans 3 shots (6 after item 100) 5 degrees apart around the aim: 3 gives
               // -5, 0 and +5, while 6 gives -15 to +10.
               case 2: {
                  int count;
                  if (this.action == 100) {
                     count = 6;
                  } else {
                     count = 3;
                  }

                  int firstAngle = this.aimAngle - count / 2 * 5;
                  for (int i = 0; i < count; i++) {
                     int angle = i * 5 + firstAngle;
                     int shotX = this.posX + (Rand.cos(angle) * 20 >> 10);
                     int shotY = this.posY - 12 - (Rand.sin(angle) * 20 >> 10);
                     int shotStepX = Rand.cos(angle) * this.maxPower >> 10;
                     this.drawTrajectory(canvas, 2, shotX, shotY, shotStepX, -(Rand.sin(angle) * this.maxPower >> 10),
                           GameScreen.windX * 80 / 100, GameScreen.windY * 80 / 100, 60);
                  }

                  return;
               }
               // Kind 3 draws 4 paths at -6, -2, +2 and +6 degrees.
               case 3: {
                  int angle = this.aimAngle - 6;
                  for (int i = 0; i < 4; i++) {
                     int shotX = this.posX + (Rand.cos(angle) * 20 >> 10);
                     int shotY = this.posY - 12 - (Rand.sin(angle) * 20 >> 10);
                     int shotStepX = Rand.cos(angle) * this.maxPower >> 10;
                     this.drawTrajectory(canvas, 9, shotX, shotY, shotStepX, -(Rand.sin(angle) * this.maxPower >> 10),
                           GameScreen.windX * 40 / 100, GameScreen.windY * 40 / 100, 90);
                     angle += 4;
                  }

                  return;
               }
               case 4:
                  windX = GameScreen.windX * 50 / 100;
                  windY = GameScreen.windY * 50 / 100;
                  type = 10;
                  gravity = 80;
                  break;
               case 5:
                  windX = GameScreen.windX * 30 / 100;
                  windY = GameScreen.windY * 30 / 100;
                  type = 11;
                  gravity = 90;
                  break;
               case 6:
                  windX = GameScreen.windX * 20 / 100;
                  windY = GameScreen.windY * 20 / 100;
                  type = 19;
                  gravity = 50;
                  break;
               case 7:
                  windX = GameScreen.windX * 10 / 100;
                  windY = GameScreen.windY * 10 / 100;
                  type = 21;
                  gravity = 50;
                  break;
               case 8:
                  windX = GameScreen.windX * 30 / 100;
                  windY = GameScreen.windY * 30 / 100;
                  type = 17;
                  gravity = 100;
                  break;
               // Kind 9 shoots with 5 more power than maxPower.
               case 9:
                  stepX = Rand.cos(this.aimAngle) * (this.maxPower + 5) >> 10;
                  stepY = -(Rand.sin(this.aimAngle) * (this.maxPower + 5) >> 10);
                  windX = GameScreen.windX * 40 / 100;
                  windY = GameScreen.windY * 40 / 100;
                  type = 49;
                  gravity = 70;
                  break;
               // Any other kind shows no path.
               default:
                  return;
            }
      }

      this.drawTrajectory(canvas, type, startX, startY, stepX, stepY, windX, windY, gravity);
   }

   /**
    * Reports a walk with packet 21 holding x and y, only when the local unit has changed x since
    * prevPosX, no shot has started or is locked, and it is not auto-moving, stunned or dead; in
    * auto mode nothing is sent. prevPosX is updated either way, the anchor and watchdog reset for
    * a local unit that moved or is walking, and a walking unit stops.
    */
   public final void sendMove() {
      boolean moved = this.isControlled() && this.prevPosX != this.posX && GameScreen.teamManager != null && EntityTable.isPlayerSelected()
            && !turnShotFired && !BulletManager.shootLock && !this.autoMoving && !this.stunned && this.state != 5;
      if (moved) {
         this.setTarget(this.posX, this.posY);
         GameClient client = GameClient.getInstance();
         short x = (short) this.posX;
         short y = (short) this.posY;
         if (!GameScreen.autoMode) {
            Packet packet = new Packet((byte) 21);
            DataOutputStream out = packet.dataOut;
            try {
               out.writeShort(x);
               out.writeShort(y);
            } catch (Exception e) {
            }

            ((ConnectionManager) client.handle).send(packet);
            packet.close();
         }
      }

      this.prevPosX = (short) this.posX;
      if (this.isControlled() && (moved || this.state == 1)) {
         this.resetAnchor();
      }

      if (this.state == 1) {
         this.setAction((byte) 0);
      }
   }

   /**
    * One-stage units fire on this call when charging with power above 1; otherwise the charge is
    * dropped. Two-stage units use this call to end stage one while keeping the power; a later call
    * fires if secondPower is above 1 and otherwise keeps waiting.
    */
   public final void handleCharge() {
      if (!this.canTrigger) {
         if (this.power > 1 && this.state == 3) {
            this.setAction((byte) 2);
            this.performAction();
            BaseScreen.resetKeys();
         }

         this.power = 0;
      } else {
         if (this.state == 3) {
            if (!this.firing) {
               this.firing = true;
               return;
            }

            if (this.secondPower <= 1) {
               return;
            }

            this.setAction((byte) 2);
            this.performAction();
            this.firing = false;
            BaseScreen.resetKeys();
         }

         this.power = 0;
         this.secondPower = 0;
      }
   }

   /**
    * Flies the unit toward homeX/homeY by speed per tick; passing the right map edge wraps it to x
    * -100 and retargets it to its spawn point. Within half a speed of home on both axes it snaps
    * there, scans down for ground into scanY (no deeper than mapHeight), sets delayed, ends
    * auto-moving and pauses GameController. Example: speed 10 snaps anywhere from home-5 up to
    * home+4.
    */
   public final void moveToward(int speed) {
      if (this.posX >= LevelManager.mapWidth) {
         this.posX = -100;
         this.homeX = this.spawnX;
         this.homeY = this.spawnY;
         Monster.bounceOffset = 0;
      }

      // posY - homeY flips the y axis to match velocityOf, which negates y.
      int angle = Rand.angleOf(this.homeX - this.posX, this.posY - this.homeY);
      this.stepXR = velocityOf(angle, speed).x;
      int stepY = velocityOf(angle, speed).y;
      this.posX += this.stepXR;
      this.posY += stepY;
      if (this.posX < this.homeX + speed / 2 && this.posX >= this.homeX - speed / 2 && this.posY < this.homeY + speed / 2 && this.posY >= this.homeY - speed / 2) {
         this.posX = this.homeX;
         this.posY = this.homeY;
         this.scanY = this.posY;

         while (!LevelManager.isBlocked(this.posX, this.scanY) && this.scanY < LevelManager.mapHeight) {
            ++this.scanY;
         }

         this.actionSnapshot = -1;
         this.delayed = true;
         this.autoMoving = false;
         GameController.paused = true;
      }
   }

   public final void setDelay(int ticks) {
      this.pauseFlag = true;
      this.delayTicks = ticks;
   }

   /**
    * Called each tick while charging; each call adds max(1, spacing). A unit not yet in state 3
    * enters it once power is above 1 or the next step would reach maxPower: its walk is reported,
    * the shot type is fixed, canTrigger picks one or two stages and the turn timer stops.
    * One-stage shots fire when power reaches maxPower; two-stage shots fill power, then
    * secondPower up to maxCharge, and then fire. Example: spacing 3 and maxPower 30 fill in 10
    * calls.
    */
   public final void advanceCharge() {
      boolean[] keys = GameController.keyPressed;
      keys[12] = false;
      keys[13] = false;
      if (this.state != 3) {
         byte current = this.power;
         if (current > 1 || Math.max(1, app.game.GameScreen.spacing) + current >= this.maxPower) {
            if (this.isControlled() && GameScreen.teamManager != null && EntityTable.isPlayerSelected()) {
               this.sendMove();
            }

            this.setAction((byte) 3);
            this.actionSnapshot = game.bullet.Projectile.convertTypeCode(this.kind);
            // Flying shot types get the second stage; once dead is set, only if attacking as well.
            if (game.bullet.Projectile.isFlyingType(this.actionSnapshot) && !this.dead) {
               this.canTrigger = true;
            } else if (this.attacking) {
               this.canTrigger = game.bullet.Projectile.isFlyingType(this.actionSnapshot);
            } else {
               this.canTrigger = false;
            }

            GameScreen.timer.enabled = false;
            return;
         }
      }

      if (!this.canTrigger) {
         this.power = (byte) Math.min(this.maxPower, Math.max(1, app.game.GameScreen.spacing) + this.power);
         if (this.power < this.maxPower) {
            return;
         }

         this.performAction();
         if (game.bullet.Projectile.isFlyingType(this.actionSnapshot)) {
            this.canTrigger = true;
         }
      } else {
         if (!this.firing) {
            this.power = (byte) Math.min(this.maxPower, Math.max(1, app.game.GameScreen.spacing) + this.power);
            if (this.power >= this.maxPower) {
               this.firing = true;
            }

            return;
         }

         this.secondPower = (byte) Math.min(this.maxCharge, Math.max(1, app.game.GameScreen.spacing) + this.secondPower);
         if (this.secondPower < this.maxCharge) {
            return;
         }

         this.performAction();
         this.firing = false;
      }

      BaseScreen.resetKeys();
      keyHeld = true;
   }

   /**
    * True only for a unit without isAlly whose group is the current player and which is the very
    * object stored at that index of EntityTable.entities; a null table or an index out of range
    * gives false.
    */
   public final boolean isControlled() {
      byte current = GameScreen.currentPlayer;
      if (!this.isAlly && this.group == current) {
         Monster2[] entities = EntityTable.entities;
         if (entities != null && current >= 0 && current < entities.length && entities[current] == this) {
            return true;
         }
      }

      return false;
   }

   /**
    * Throws four particles up from 12 px above the feet, two to each side, then selects index 0
    * and pauses GameController.
    */
   public final void drawBurst() {
      GameScreen.particles.emit(this.posX, this.posY - 12, Rand.randomBelow(4), Rand.randomRange(-8, -5), (byte) 20);
      GameScreen.particles.emit(this.posX, this.posY - 12, Rand.randomBelow(3), Rand.randomRange(-8, -4), (byte) 20);
      GameScreen.particles.emit(this.posX, this.posY - 12, -Rand.randomBelow(4), Rand.randomRange(-8, -5), (byte) 20);
      GameScreen.particles.emit(this.posX, this.posY - 12, -Rand.randomBelow(3), Rand.randomRange(-8, -4), (byte) 20);
      GameController.selectedIndex = 0;
      GameController.paused = true;
   }

   /**
    * Moves the unit one tick in dir, where 0 subtracts from x and 2 adds to it; other values do
    * nothing.
    */
   public final void walk(int dir) {
      if (dir == 0 || dir == 2) {
         // Starting to walk sets state 1 and frame 4 from states 0, 2 and 8.
         if (this.state == 0 || this.state == 2 || this.state == 8) {
            this.setAction((byte) 1);
            this.speed2 = 4;
         }

         // Turning around mirrors the aim, so 30 becomes 150; the facing is left alone while
         // charging.
         if (this.state != 3) {
            if (dir == 0 && this.facing != 0) {
               this.aimAngle = 180 - this.aimAngle;
            } else if (dir == 2 && this.facing != 2) {
               this.aimAngle = 180 - this.aimAngle;
            }

            this.facing = dir;
         }

         // A unit without isAlly has a budget of 60 steps counted in walkSteps; this method never
         // refills it.
         if (!this.cannotWalk && this.state == 1 && (this.isAlly || this.walkSteps < 60)) {
            this.targeted = true;
            if (LevelManager.hasOverride && GameScreen.effects.size() == 0) {
               LevelManager.trySpawn((byte) 0, this.posX, this.posY);
            }

            // The local unit repeats the step pixelScale times (1 to 10) per call; other units
            // move once.
            int repeats;
            if (this.isControlled()) {
               repeats = Math.min(10, app.game.GameScreen.pixelScale);
               repeats = Math.max(1, repeats);
            } else {
               repeats = 1;
            }

            int speed;
            if (this.needsImpact) {
               speed = 2;
            } else {
               speed = this.walkSpeed;
            }

            // When following its anchor with noMove set, a unit with isAlly never steps past
            // anchorX.
            if (this.isAlly && this.noMove) {
               speed = Math.min(speed, Math.abs(this.anchorX - this.posX));
            }

            if (speed > 0) {
               if (this.state != 5) {
                  // Walk frames alternate 4 and 5, changing every 3 calls.
                  if (this.speed2 < 4 || this.speed2 > 5) {
                     this.speed2 = 4;
                     this.lastStep = 0;
                  }

                  ++this.lastStep;
                  if (this.lastStep > 2) {
                     ++this.speed2;
                     if (this.speed2 > 5) {
                        this.speed2 = 4;
                     }

                     this.lastStep = 0;
                  }
               }

               for (int i = 0; i < repeats && (this.isAlly || this.walkSteps < 60); ++i) {
                  int oldX = this.posX;
                  int newX;
                  if (dir == 0) {
                     newX = oldX - speed;
                  } else {
                     newX = oldX + speed;
                  }

                  this.posX = newX;
                  this.falling = true;
                  boolean moved;
                  // A wall 5 px above the feet stops the walk and undoes the step.
                  if (LevelManager.isBlocked(newX, this.posY - 5)) {
                     this.posX = oldX;
                     this.falling = false;
                     if (this.isAlly && oldX == this.anchorX && this.posY != this.anchorY) {
                        this.posY = this.anchorY;
                     }

                     moved = false;
                  } else {
                     if (!this.isAlly) {
                        ++this.walkSteps;
                     }

                     // climb up to 4 pixels of slope
                     for (int rise = 4; rise >= 0; --rise) {
                        // Each blocked height lifts the unit by that much and marks it grounded;
                        // if none is blocked the unit stays falling and update drops it.
                        if (LevelManager.isBlocked(this.posX, this.posY - rise)) {
                           this.falling = false;
                           this.anchorY = this.posY -= rise;
                        }
                     }

                     moved = true;
                  }

                  // The repeat loop stops once a step is blocked or leaves the unit in the air.
                  if (!moved || this.falling) {
                     return;
                  }
               }
            }
         }
      }
   }

   /**
    * Takes a touch for units that are not Monster, only while no key is held, no dialog is open
    * and the turn's shot has not started. Only the first counted touch can select the unit, and
    * only when the pointer is inside the 50 px box around the fire button.
    */
   public void checkHit(int x, int y, int pointerId) {
      if (!(this instanceof Monster) && !keyHeld && GameController.currentDialog == null) {
         if ((!EntityTable.isPlayerSelected() || this.state != 5) && !turnShotFired && !GameController.dialogList.visible) {
            if (!GameController.firstRun) {
               return;
            }

            if (++this.touchCount == 1) {
               GameController.isPointerInside(this.hitBoxX, this.hitBoxY, this.frameWidth, this.frameHeight, pointerId);
               if (GameController.isPointerInside(GameScreen.fireButtonX - 15, GameScreen.fireButtonY - 15, 50, 50, pointerId)) {
                  this.selected = true;
               }
            }
         }
      }
   }

   /**
    * Skips invisible units and, in game mode 7, dead ones. Body, HP bar and name are hidden only
    * when a status text shows, healFlag is set and the unit is neither the current player's nor
    * has the player's facesRight; the floating texts always draw.
    */
   public void render(SpriteCanvas canvas) {
      if (this.visible) {
         byte mode = TeamScreen.gameMode;
         if (mode != 7 || mode == 7 && this.state != 5 && this.currentHp > 0) {
            boolean hasStatus = Rand.hasText(GameScreen.statusText);
            byte group = this.group;
            if (!hasStatus || !this.healFlag || group == GameScreen.currentPlayer || this.facesRight == EntityTable.getPlayer().facesRight) {
               this.drawBody(canvas);
               this.drawHpBar(canvas);
               this.drawName(canvas);
            }

            this.drawDamageText(canvas);
            if (this.showBubble) {
               canvas.setColorRgb(16711680);
               int defaultAnchor = SpriteCanvas.defaultAnchor;
               TextRenderer.popupFont.drawString(this.posX, this.posY - this.bubbleTimer, 3, canvas, this.expText);
               if (++this.bubbleTimer > 200) {
                  this.showBubble = false;
                  this.expText = "";
               }
            }

            if (this.showNumber) {
               int defaultAnchor = SpriteCanvas.defaultAnchor;
               TextRenderer.popupFont.drawString(this.posX, this.posY - this.numberTimer, 3, canvas, this.healText);
               canvas.drawTileAt(this.posX + 20, this.posY - this.numberTimer + 10, 3, GiftScreen.coinImage, false);
               if (++this.numberTimer > 200) {
                  this.showNumber = false;
                  this.healText = "";
               }
            }

            // The aim arrow shows only on the current player's own unit, while a player is
            // selected and not during state 8.
            if (EntityTable.isPlayerSelected() && GameScreen.currentPlayer == group && this.state != 8 && !(this instanceof Monster)) {
               int defaultAnchor = SpriteCanvas.defaultAnchor;
               canvas.drawTileAt(this.posX + this.drawOffsetX, this.posY - this.drawOffsetY - 11, 3, aimArrowImage, false);
               int frame = GameController.paintCounter;
            }

            int frame = GameController.paintCounter;
         }
      }
   }

   public final void drawHp(int x, int y, SpriteCanvas canvas) {
      TextRenderer.hpFont.drawText(canvas, "HP: " + this.currentHp + "/" + this.maxHitPoints, x, y - 23, 2, false);
   }

   /**
    * Draws the name 44 px above the feet in the team font chosen by facesRight, so label must not
    * be null; the icon sits 27 px above the feet, or 35 px for kind 10.
    */
   public void drawName(SpriteCanvas canvas) {
      TextRenderer font;
      String name;
      if (EntityTable.selectedIndex == this.group) {
         // the selected unit's name blinks
         if (GameController.paintCounter % 10 > 5) {
            if (!this.facesRight) {
               font = TextRenderer.oddTeamFont;
            } else {
               font = TextRenderer.evenTeamFont;
            }

            name = this.label.toUpperCase();
            font.drawString(this.posX, this.posY - 44, 2, canvas, name);
         }
      } else {
         if (!this.facesRight) {
            font = TextRenderer.oddTeamFont;
         } else {
            font = TextRenderer.evenTeamFont;
         }

         name = this.label.toUpperCase();
         font.drawString(this.posX, this.posY - 44, 2, canvas, name);
      }

      int offset;
      if (this.kind != 10) {
         offset = 27;
      } else {
         offset = 35;
      }

      int defaultAnchor = SpriteCanvas.defaultAnchor;
      TeamScreen.drawIcon(this.frameIndex, this.posX, this.posY - offset, canvas);
   }
}
