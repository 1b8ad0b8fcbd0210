/*
 * Models one projectile that walks a precomputed path held in two parallel short arrays and fires
 * type-specific effects along the way and at impact. setup takes its sprite or image and its
 * behaviour flags from the byte type and from battleManager.bulletMode. It then does the launch
 * work: muzzle effect, sound, and recoil on the selected monster. Each advance call moves to the
 * point at pathStep, emits particles for whichever flags are on, then reports an exit, steps
 * forward, or detonates at the last point. applyEffect writes its impact results into
 * BulletManager, GameScreen, Camera and EntityTable statics and reports through
 * battleManager.onBulletHit. Shared images come from the item archive in the static initializer.
 */
package game.bullet;

import app.game2.ArchiveReader;
import app.game2.Bar;
import app.game2.Rand;
import app.game2.Rect;
import app.net.ImageRef;
import app.net.PixelTexture;
import app.net.Strings;
import app.render.Airstrike;
import app.render.Camera;
import app.render.ImageData;
import app.state.GameController;
import game.ui.GameScreen;
import game.level.Entity;
import game.level.LevelManager;
import gear.EquipRegistry;
import entity.EntityTable;
import entity.Monster2;

import java.util.Vector;

public final class Projectile {
   /**
    * Image fields are filled by the static initializer; boomerangBigImage, grenadeImage and
    * chuoi2Image are set only from inside their load callbacks, not from the loader's return
    * value.
    */
   public static ImageRef boomerangBigImage;
   /**
    * Read together with spawnX by advance: when both are nonzero, a type-49 projectile holds at
    * its second-to-last path point instead of detonating at the last one.
    */
   public static int lifeStep;
   public static int spawnX;
   public static ImageRef grenadeImage;
   public static ImageRef chuoi2Image;
   public static ImageRef bombImage;
   public static ImageRef specialBulletImage;
   public static ImageRef webImage;
   public static ImageRef gaBull2Image;
   public static ImageRef rocketImage;
   public static ImageRef goldEggImage;
   public static ImageRef eggImage;
   public static ImageRef mouseBulletImage;
   public static ImageRef meteorImage;
   public static ImageRef bulletImage;
   public static ImageRef missile13Image;
   public static ImageRef mineImage;
   public static ImageRef drillImage;
   public static ImageRef drill2Image;
   public static ImageRef starImage;
   public static ImageRef phlegmImage;
   public static ImageRef bigMissileImage;
   public static ImageRef laserImage;
   public static ImageRef cannonImage;
   public static ImageRef noImage;
   public static ImageRef acidImage;
   public static byte[] pixelBuffer = null;
   /**
    * Id source for the Entity objects applyEffect creates for types 8 and 56; it starts at 200 and
    * increases by one for each entity made.
    */
   public static int nextProjectileId = 200;
   /**
    * Set once LevelManager.trySpawn succeeds in advance, so the spawn is retried on every call
    * until one attempt succeeds and is never tried again after that.
    */
   public boolean detected;
   public int angle;
   public boolean reachedTarget;
   public byte type;
   /**
    * Parallel path coordinates indexed together by pathStep; both must be non-empty, because setup
    * reads index 0, and must be of equal length.
    */
   public short[] pathX;
   public short[] pathY;
   public boolean armed;
   /**
    * For type 49, set in setup from the first path point with the smallest y, then overwritten by
    * the hold point in advance.
    */
   public int targetX;
   public int targetY;
   public boolean flagged;
   /**
    * Counts type-49 holding calls; it wraps at 15 and sets cycleEnd on each wrap.
    */
   public int frameCounter;
   public int lifeTicks;
   public int spawnTicks;
   public int hitPoints;
   public int energy;
   public int posX;
   public long timestamp;
   public int posY;
   public int prevX;
   public int prevY;
   public int sparkX1;
   public int sparkX2;
   public int sparkY1;
   public int sparkY2;
   /**
    * Type-15 call counter: detonations are queued at counts 5 and 8, and the hit is reported at
    * 26.
    */
   public int lifeCounter;
   /**
    * Values 0 and 2 come from comparing x with the selected monster's x; type 37 also uses 0 and 3
    * depending on its heading.
    */
   public int facing = 0;
   public boolean reachedEnd = false;
   /**
    * Type-17 flag, set when tickCounter reaches BulletManager.bulletType and cleared at the path
    * end or on leaving the map; applyEffect pauses shooting while it is set.
    */
   public boolean returned = false;
   /**
    * Type-28 flag set at the end of the path; after that, advance detonates once every 20 calls.
    */
   public boolean finished = false;
   public byte ownerId;
   public boolean cycleEnd;
   /**
    * For type 49 only: the colour sampled from the icon texture in setup, or the default when the
    * sample fails.
    */
   public int pixelColor;
   public boolean aimed = false;
   public boolean followPlayer = false;
   /**
    * bounceOffset and bounceStep feed the type-48 bounce frame in advance: animFrame is offset +
    * step + heightOffset for the duration of the bounce.
    */
   public int bounceOffset;
   public int bounceStep;
   public int lastAngle;
   /**
    * Shared by several types: flying types compare it to BulletManager.bulletType, and type 28
    * counts it to 20 and resets it; types 25 and 30 also increment it.
    */
   public int tickCounter = 0;
   /**
    * Index of the next waypoint in targetPoints that a type-48 projectile must hit exactly.
    */
   public int targetIndex;
   /**
    * Grows by 4 at each waypoint reached and is the animFrame a bounce settles on.
    */
   public int heightOffset;
   public int bounceCount;
   public boolean bouncing = false;
   public boolean turnedBack = false;
   public ImageRef image = null;
   /**
    * Frame strip used by stepAnimation; it must be non-null whenever animated or turning is set,
    * because frameTotal is read from it.
    */
   public Bar sprite = null;
   public int animFrame = 0;
   public int animTimer = 0;
   /**
    * drawsTrail emits particle kind 0 on every fourth advance call, counted through animTimer.
    */
   public boolean drawsTrail = false;
   /**
    * tracking emits particle kind 19 near the position on each call outside game mode 2, plus one
    * at the midpoint of any step of 10 px or more.
    */
   public boolean tracking = false;
   /**
    * shaking emits particle kind 21 within 7 px of the position, plus a midpoint particle on long
    * steps.
    */
   public boolean shaking = false;
   public boolean wobbling = false;
   public boolean animated = false;
   public boolean spreading = false;
   /**
    * turning runs stepAnimation in reverse, the counterpart of animated.
    */
   public boolean turning = false;
   /**
    * Type-15 trigger consumed by advance: it is set at setup and again at lifeCounter 5 and 8, and
    * each time it causes one applyEffect.
    */
   public boolean pendingDetonate = false;
   /**
    * Type 15 clears this in setup, so its lifeCounter starts counting on the first advance call.
    */
   public boolean firstStep = true;
   public boolean flashing = false;
   /**
    * glowing emits particle kind 8 whenever GameController.paintCounter is a multiple of 10.
    */
   public boolean glowing = false;
   public int fuse = 0;
   /**
    * Current index into pathX/pathY; advance reads the point before incrementing and stops
    * incrementing at the last index.
    */
   public int pathStep = 0;
   /**
    * Set for types 19, 26, 27, 29 and 33; types 26, 27, 29 and 33 get a new ImageRef around the
    * rocket texture each time.
    */
   public ImageRef trailImage = null;
   /**
    * Waypoints for type 48 as Rect(x, y) entries; the other constructors leave this null.
    */
   public Vector targetPoints;
   /**
    * The bob fields drive emitSparks: bobOffset moves by bobStep each call, and the direction
    * flips every third call.
    */
   public boolean bobDirection = false;
   public int bobOffset = 0;
   public int bobTick = 0;
   public int bobStep = 4;
   /**
    * Requested frame in an icon strip; setup's cases validate it against the image size and fall
    * back to 0 when it is out of range.
    */
   public int frameIndex;
   /**
    * Kind-1 spark pair placed at twice the distance of sparkX1/sparkY1 (shift by 9 instead of 10).
    */
   public int farSparkX1;
   public int farSparkY1;
   public int farSparkX2;
   public int farSparkY2;

   static {
      // Runs once when the class is initialised; an exception is printed and stops the remaining
      // loads in the try, so every field after the failing load stays null.
      try {
         ArchiveReader reader = new ArchiveReader(GameController.getResPath("item/item"));
         bombImage = reader.loadImageWith("bomb.png", new BombImageCallback());
         specialBulletImage = reader.loadImageWith("specialbullet.png", new SpecialBulletImageCallback());
         // The return value is dropped; grenadeImage is assigned only inside
         // GrenadeImageCallback.onLoaded.
         reader.loadImageWith("grenade.png", new GrenadeImageCallback());
         webImage = reader.loadImage("web.png");
         // The return value is dropped; chuoi2Image is assigned only inside
         // Chuoi2ImageCallback.onLoaded.
         reader.loadImageWith("chuoi2.png", new Chuoi2ImageCallback());
         gaBull2Image = reader.loadImageWith("gaBull2.png", new GaBull2ImageCallback());
         rocketImage = reader.loadImageWith("rocket2.png", new RocketImageCallback());
         goldEggImage = reader.loadImageWith("trungvang.png", new GoldEggImageCallback());
         eggImage = reader.loadImageWith("trung2.png", new EggImageCallback());
         mouseBulletImage = reader.loadImageWith("chuotBull.png", new MouseBulletImageCallback());
         meteorImage = reader.loadImageWith("thienthach.png", new MeteorImageCallback());
         bulletImage = reader.loadImageWith("dan.png", new BulletImageCallback());
         missile13Image = reader.loadImageWith("13Missile.png", new Missile13ImageCallback());
         mineImage = reader.loadImageWith("khoang.png", new MineImageCallback());
         drillImage = reader.loadImageWith("daodat.png", new DaoDatImageCallback());
         drill2Image = reader.loadImageWith("daodat2.png", new DaoDat2ImageCallback());
         starImage = reader.loadImageWith("saobang.png", new StarImageCallback());
         reader.loadImageWith("gunIcon.png", new GunIconImageCallback());
         bigMissileImage = reader.loadImageWith("bigMissile.png", new BigMissileImageCallback());
         laserImage = reader.loadImageWith("laser.png", new LaserImageCallback());
         cannonImage = reader.loadImageWith("cannon.png", new CannonImageCallback());
         phlegmImage = reader.loadImageWith("chatlong.png", new PhlegmImageCallback());
         // The return value is dropped; boomerangBigImage is assigned only inside
         // BoomerangBigImageCallback.onLoaded.
         reader.loadImageWith("boomerang-big.png", new BoomerangBigImageCallback());
         // These two load from absolute resource paths instead of from the item archive.
         noImage = ImageRef.loadFromFile("/effect/no.png");
         acidImage = ImageRef.loadFromFile("/item/axit.png");
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * frameIndex keeps its default of 0 for setup.
    */
   public Projectile(byte type, short[] pathX, short[] pathY, byte ownerId) {
      this.setup(type, pathX, pathY, ownerId);
   }

   public Projectile(byte type, short[] pathX, short[] pathY, byte ownerId, int frameIndex) {
      // Assigned before setup because several setup cases (2, 6, 10, 11, 12, 21, 49) read
      // frameIndex to choose an icon frame.
      this.frameIndex = frameIndex;
      this.setup(type, pathX, pathY, ownerId);
   }

   /**
    * Builds one Rect per index from the paired point arrays; pointsY must be at least as long as
    * pointsX.
    */
   public Projectile(byte type, short[] pathX, short[] pathY, byte ownerId, short[] pointsX, short[] pointsY) {
      this.setup(type, pathX, pathY, ownerId);
      this.targetPoints = new Vector<>();
      if (this.type == 48) {
         for (int i = 0; i < pointsX.length; ++i) {
            this.targetPoints.addElement(new Rect(pointsX[i], pointsY[i]));
         }
      }

   }

   /**
    * Returns {x, y} of the first point whose y is smallest; for xs {5, 6, 7} and ys {50, 20, 20}
    * it gives {6, 20}. ys must be non-empty and xs at least as long as ys; for non-empty input the
    * minimum is always found, so the loop returns.
    */
   public static int[] findMinEntry(short[] xs, short[] ys) {
      short min = ys[0];

      for (int i = 1; i < ys.length; ++i) {
         if (ys[i] < min) {
            min = ys[i];
         }
      }

      for (int i = 0; i < ys.length; ++i) {
         if (ys[i] == min) {
            return new int[]{xs[i], ys[i]};
         }
      }

      return null;
   }

   /**
    * Types 17 and 19 get the tickCounter check against BulletManager.bulletType in advance.
    */
   public static boolean isFlyingType(int type) {
      return type == 17 || type == 19;
   }

   /**
    * Maps an outside code to a projectile type, for example 3 to 9, 10 to 48 and 14 to 33; codes
    * 11 to 13 and any unlisted code give 0.
    */
   public static byte convertTypeCode(byte code) {
      switch (code) {
         case 1:
            return 1;
         case 2:
            return 2;
         case 3:
            return 9;
         case 4:
            return 10;
         case 5:
            return 11;
         case 6:
            return 19;
         case 7:
            return 21;
         case 8:
            return 17;
         case 9:
            return 49;
         case 10:
            return 48;
         case 11:
         case 12:
         case 13:
         default:
            return 0;
         case 14:
            return 33;
         case 15:
            return 37;
      }
   }

   /**
    * Forward mode: types 3, 4 and 20 alternate frames 0 and 1 every two GameScreen frames, type 55
    * advances only on even paintCounter, and every other type advances one frame per call. With
    * frameTotal 3, frames run 0, 1, 2, 0.
    */
   public final void stepAnimation(boolean reverse) {
      if (!reverse) {
         if (this.type == 3 || this.type == 4 || this.type == 20) {
            this.animFrame = GameScreen.frameCount / 2 % 2;
         } else if (this.type != 55 || GameController.paintCounter % 2 == 0) {
            ++this.animFrame;
         }

         // The wrap uses equality, so animFrame must start inside 0 to frameTotal - 1 for the wrap
         // to catch it.
         if (this.animFrame == this.sprite.frameTotal) {
            this.animFrame = 0;
         }
      } else if (this.animFrame < 0) {
         this.animFrame = this.sprite.frameTotal;
         --this.animFrame;
      } else if (this.type == 4) {
         this.animFrame = GameScreen.frameCount / 2 % 2;
      } else {
         --this.animFrame;
      }

   }

   /**
    * Resolves an impact at posX,posY in three stages: an optional charge on a nearby monster,
    * exactly one type-specific branch, then onBulletHit (except for type 15) and an optional
    * position sync.
    */
   public final void applyEffect() {
      // For types other than 6, 5, 22 and 30, the first monster whose box holds the impact starts
      // a charge, in direction 0 if it faces 0 and 2 otherwise. The box is 34 px square from (posX
      // - 17, posY - 29) of the monster, so a monster at (100, 200) gives left 83, top 171.
      if (this.type != 6 && this.type != 5 && this.type != 22 && this.type != 30) {
         for (int i = 0; i < EntityTable.entities.length; ++i) {
            Monster2 entity = EntityTable.entities[i];
            if (entity != null) {
               int left = entity.posX - 12;
               int top = entity.posY - 24;
               if (Rand.inBounds(this.posX, this.posY, left - 5, top - 5, 34, 34)) {
                  Monster2 hit = EntityTable.entities[i];
                  hit.startCharge(hit.facing == 0 ? 0 : 2);
                  break;
               }
            }
         }
      }

      if (this.type == 34) {
         new app.render.Projectile((byte) 1, this.posX, this.posY);
      } else if (this.type == 4) {
         // Type 4 turns on the laser at (-400, -320) from the impact, drags the camera there and
         // hides the minimap; advance shows the minimap again in game mode 0.
         BulletManager.laserActive = true;
         BulletManager.laserX = this.posX - 400;
         BulletManager.laserY = this.posY - 320;
         GameScreen.camera.startDrag(this.posX - 180, BulletManager.laserY);
         GameScreen.minimapVisible = false;
      } else if (this.type == 14) {
         BulletManager.shieldActive = true;
         BulletManager.shieldX = this.posX;
         BulletManager.shieldY = this.posY;
         GameScreen.camera.startDrag(this.posX, this.posY);
      } else if (this.type == 13) {
         BulletManager.airstrikes.addElement(new Airstrike(this.posX));
      } else if (this.type == 23) {
         BulletManager.warningActive = true;
      } else if (this.type == 16) {
         new app.render.Projectile((byte) 0, this.posX, this.posY);
         // Type 16 aims the battle manager 500 px above the impact and switches it to phase 12.
         BulletManager manager = GameScreen.battleManager;
         manager.targetX = this.posX;
         manager.targetY = this.posY - 500;
         manager.phase = 12;
      } else if (this.type == 17) {
         if (this.returned) {
            BulletManager manager = GameScreen.battleManager;
            BulletManager.shootingPaused = true;
            Rand.angleOf(manager.targetX - this.posX, manager.targetY - this.posY);
         }

         new app.render.Projectile((byte) 0, this.posX, this.posY);
         GameScreen.mapManager.paintPath(this.posX, this.posY, this.type);
      } else if (this.type == 26) {
         if (this.reachedEnd) {
            BulletManager.missilesPaused = true;
            if (BulletManager.pendingCount < 90) {
            }
         }

         new app.render.Projectile((byte) 0, this.posX, this.posY);
         GameScreen.mapManager.paintPath(this.posX, this.posY, this.type);
      } else if (this.type == 28) {
         BulletManager.airstrikeTriggered = true;
         new app.render.Projectile((byte) 0, this.posX, this.posY);
      } else if (this.type == 30) {
         // Type 30 places the owner at the selected monster's position, not at the impact;
         // EntityTable.getSelected() must be non-null here.
         Monster2 selected = EntityTable.getSelected();
         GameScreen.teamManager.placeEntity(this.ownerId, (short) selected.posX, (short) selected.posY);
         new app.render.Projectile((byte) 1, this.posX, this.posY);
      } else if (this.type != 5 && this.type != 36) {
         if (this.type == 8 || this.type == 56) {
            // The web entity sits 21 px left of and 20 px above the impact; its index is the list
            // size before the add, which equals its position in LevelManager.entities.
            Entity web = new Entity(nextProjectileId++, this.posX - 21, this.posY - 20, Entity.background, true);
            Vector<Entity> entities = LevelManager.entities;
            web.index = entities.size();
            entities.addElement(web);
            new app.render.Projectile((byte) 1, this.posX, this.posY);
         } else if (this.type == 57) {
            new app.render.Projectile((byte) 1, this.posX, this.posY);
         } else if (this.type == 53) {
         } else if (this.type == 47) {
            new app.render.Projectile((byte) 10, this.posX, this.posY);
            GameScreen.mapManager.paintPath(this.posX, this.posY, this.type);
         } else {
            // Default impact: the map is painted first, then debris. nextInt(debrisBound) < 1
            // chooses kind 3 with probability 1/2 for types 0, 3, 7, 31 and 32, and 1/3 for the
            // rest.
            GameScreen.mapManager.paintPath(this.posX, this.posY, this.type);
            int debrisBound;
            if (this.type != 0 && this.type != 7 && this.type != 3 && this.type != 31 && this.type != 32) {
               debrisBound = 3;
            } else {
               // Types 31 and 32 also hide the selected monster.
               if (this.type == 31 || this.type == 32) {
                  EntityTable.getSelected().visible = false;
               }

               debrisBound = 2;
            }

            if (this.type == 31) {
               new app.render.Projectile((byte) 0, this.posX - 30, this.posY + 5);
               new app.render.Projectile((byte) 0, this.posX, this.posY);
               new app.render.Projectile((byte) 0, this.posX + 30, this.posY + 5);
               GameScreen.particles.emit((byte) 4, this.posX - 30, this.posY + 5);
               GameScreen.particles.emit((byte) 4, this.posX, this.posY);
               GameScreen.particles.emit((byte) 4, this.posX + 30, this.posY + 5);
               GameScreen.particles.emit(this.posX, this.posY, Rand.randomOffset(4), Rand.randomRange(-8, -5), (byte) 3);
               GameScreen.particles.emit(this.posX, this.posY, Rand.randomOffset(3), Rand.randomRange(-8, -4), (byte) 3);
               GameScreen.particles.emit(this.posX, this.posY, Rand.randomOffset(2), Rand.randomRange(-8, -4), (byte) 3);
            }

            // Two mirrored pairs of particles: each pair has the same speed magnitude of up to 4
            // on either x side and a y velocity between -8 and -10; type 19 always uses kind 8.
            for (int i = 0; i < 2; ++i) {
               byte debris = (byte) (Rand.random.nextInt(debrisBound) < 1 ? 3 : 2);
               if (this.type == 19) {
                  debris = 8;
               }

               GameScreen.particles.emit(this.posX, this.posY, Math.abs(Rand.randomOffset(4)), -Rand.randomRange(8, 10), debris);
               GameScreen.particles.emit(this.posX, this.posY, -Math.abs(Rand.randomOffset(4)), -Rand.randomRange(8, 10), debris);
            }

            // Type 3 places three explosions 30 px apart, with the two outer ones 5 px lower.
            if (this.type == 3) {
               new app.render.Projectile((byte) 0, this.posX - 30, this.posY + 5);
               new app.render.Projectile((byte) 0, this.posX, this.posY);
               new app.render.Projectile((byte) 0, this.posX + 30, this.posY + 5);
               GameScreen.particles.emit((byte) 4, this.posX - 30, this.posY + 5);
               GameScreen.particles.emit((byte) 4, this.posX, this.posY);
               GameScreen.particles.emit((byte) 4, this.posX + 30, this.posY + 5);
            } else if (this.type == 15) {
               new app.render.Projectile((byte) 0, this.posX, this.posY + 20);
               GameScreen.particles.emit((byte) 4, this.posX, this.posY);
            } else if (this.type == 13) {
            } else if (this.type == 19) {
               GameScreen.particles.emit(this.posX, this.posY, Rand.randomOffset(4), Rand.randomRange(-8, -5), (byte) 10);
            } else if (this.type == 22) {
               new app.render.Projectile((byte) 0, this.posX - 30, this.posY + 5);
               new app.render.Projectile((byte) 0, this.posX, this.posY);
               new app.render.Projectile((byte) 0, this.posX + 30, this.posY + 5);
               GameScreen.particles.emit(this.posX, this.posY, Rand.randomOffset(4), Rand.randomRange(-8, -5), (byte) 9);
            } else if (this.type == 35) {
               if (EntityTable.getSelected().kind != 15) {
                  new app.render.Projectile((byte) 0, this.posX - 15, this.posY + 15);
                  new app.render.Projectile((byte) 0, this.posX + 15, this.posY + 15);
               }
            } else if (this.type == 37) {
               GameScreen.showExplosion = true;
               GameScreen.effectX = this.posX;
               GameScreen.effectY = this.posY;
            } else if (this.type == 40) {
               GameScreen.showSparks = true;
               GameScreen.sparkX = this.posX;
               GameScreen.sparkY = this.posY;
            } else if (this.type == 54) {
               GameScreen.showHit = true;
               GameScreen.hitX = this.posX;
               GameScreen.hitY = this.posY;
            } else if (this.type == 50) {
               GameScreen.showFlash = true;
               GameScreen.flashX = this.posX;
               GameScreen.flashY = this.posY;
               Camera.cameraX = 2;
            } else if (this.type == 55) {
               GameScreen.showSmoke = true;
               GameScreen.smokeX = this.posX;
               GameScreen.smokeY = this.posY;
            } else if (this.type == 55) {
               new app.render.Projectile((byte) 15, this.posX, this.posY);
            } else if (this.type == 54) {
               new app.render.Projectile((byte) 14, this.posX, this.posY);
            } else if (this.type == 42) {
               // Type 42 queues one shot from each kind-16 monster not in state 5 toward the
               // impact, then enables BulletManager.active.
               for (int i = 0; i < EntityTable.entities.length; ++i) {
                  Monster2 entity = EntityTable.entities[i];
                  if (entity != null && entity.kind == 16 && entity.state != 5) {
                     BulletManager.pendingShots.addElement(new Rect(entity.posX, entity.posY, this.posX, this.posY));
                  }
               }

               BulletManager.active = true;
            } else if (this.type == 45) {
               // ownerId indexes EntityTable.entities directly, so the owner slot must be occupied
               // for type 45.
               Monster2 owner = EntityTable.entities[this.ownerId];
               GameScreen.particles.burst(owner.posX, owner.posY, this.posX, this.posY, 0);
               GameScreen.showSparks = true;
               GameScreen.sparkX = this.posX;
               GameScreen.sparkY = this.posY;
            } else if (this.type == 43) {
               new app.render.Projectile((byte) 7, this.posX, this.posY);
            } else if (this.type == 44) {
               new app.render.Projectile((byte) 9, this.posX, this.posY);
            } else if (this.type == 48) {
               new app.render.Projectile((byte) 7, this.posX, this.posY);
            } else if (this.type == 51) {
               new app.render.Projectile((byte) 12, this.posX, this.posY);
            } else if (this.type == 53) {
            } else if (GameScreen.battleManager.bulletMode == 0) {
               if (this.type == 49) {
                  new app.render.Projectile((byte) 9, this.posX, this.posY);
               } else {
                  new app.render.Projectile((byte) 0, this.posX, this.posY);
                  GameScreen.particles.emit((byte) 4, this.posX, this.posY);
               }
            } else {
               if (this.type == 0) {
                  new app.render.Projectile((byte) 0, this.posX, this.posY);
                  new app.render.Projectile((byte) 0, this.posX - 35, this.posY);
                  new app.render.Projectile((byte) 0, this.posX + 35, this.posY);
               } else if (this.type == 10) {
                  new app.render.Projectile((byte) 7, this.posX, this.posY);
               } else if (this.type == 49) {
                  // Type 49 queues three shots that start at y 0 at a random x across the visible
                  // width (Camera.targetX to Camera.targetX + screenWidth) and end at the impact.
                  for (int i = 0; i < 3; ++i) {
                     BulletManager.pendingShots.addElement(new Rect(Rand.randomRange(Camera.targetX, GameController.screenWidth + Camera.targetX), 0, this.posX, this.posY));
                  }

                  BulletManager.active = true;
                  new app.render.Projectile((byte) 0, this.posX, this.posY);
               } else if (this.type != 20 && this.type != 9) {
                  new app.render.Projectile((byte) 0, this.posX, this.posY);
                  GameScreen.particles.emit((byte) 4, this.posX, this.posY);
               } else {
                  new app.render.Projectile((byte) 7, this.posX, this.posY);
               }

               Camera.cameraX = 2;
            }

            if (BulletManager.trackAirstrikes) {
               Vector strikes = BulletManager.airstrikes;
               for (int i = 0; i < strikes.size(); ++i) {
                  int strikeX = ((Airstrike) strikes.elementAt(i)).x;
               }
            }

            // Impact sound 0 is played only on the default path, after its particles.
            Strings.playSound(0, Strings.soundVolume);
         }
      } else {
         // Types 5 and 36 place the owner monster at the impact and mark it falling without a
         // landing broadcast.
         GameScreen.teamManager.placeEntity(this.ownerId, (short) this.posX, (short) this.posY);
         Monster2 owner = EntityTable.entities[this.ownerId];
         owner.falling = true;
         owner.broadcastLanding = false;
         // On a frozen selected monster, kind 13 gets dir 0 and recoilTicks 8, and kind 14 loses
         // its alert and flee flags. Otherwise there is a plain explosion.
         if (EntityTable.getSelected().isFrozen) {
            if (EntityTable.getSelected().kind == 13) {
               EntityTable.getSelected().dir = 0;
               EntityTable.getSelected().recoilTicks = 8;
               GameScreen.particles.emit(this.posX, this.posY, Rand.randomOffset(4), Rand.randomRange(-8, -5), (byte) 3);
               GameScreen.particles.emit(this.posX, this.posY, Rand.randomOffset(3), Rand.randomRange(-8, -4), (byte) 3);
               GameScreen.particles.emit(this.posX, this.posY, Rand.randomOffset(2), Rand.randomRange(-8, -4), (byte) 3);
            }

            if (EntityTable.getSelected().kind == 14) {
               EntityTable.getSelected().alertFlag = false;
               EntityTable.getSelected().fleeFlag = false;
            }
         } else {
            new app.render.Projectile((byte) 1, this.posX, this.posY);
         }
      }

      // Type 15 reports its hit from advance at lifeCounter 26 instead, so its repeated
      // detonations produce only effects.
      if (this.type != 15) {
         GameScreen.battleManager.onBulletHit(this, true, this.posX, this.posY, this.posX, this.posY, this.ownerId);
      }

      // When Monster2.pendingSync is set, every entity position is snapshotted as shorts into
      // EntityTable's arrays, with -1 for empty slots, and the flag is cleared so this runs once
      // per request.
      if (Monster2.pendingSync) {
         for (int i = 0; i < EntityTable.entities.length; ++i) {
            if (EntityTable.entities[i] != null) {
               EntityTable.entityXs[i] = (short) EntityTable.entities[i].posX;
               EntityTable.entityYs[i] = (short) EntityTable.entities[i].posY;
            } else {
               EntityTable.entityXs[i] = -1;
               EntityTable.entityYs[i] = -1;
            }
         }

         Monster2.pendingSync = false;
      }

   }

   /**
    * Reads the point at pathStep before incrementing it, so a path of n points takes n calls and
    * the end branch runs on the call that sits at the last point. For 3 points: p0, p1, then p2
    * with applyEffect.
    */
   public final void advance() {
      // The previous position, used for heading, midpoint particles and the waypoint quadrant.
      int oldX = this.posX;
      int oldY = this.posY;
      this.posX = this.pathX[this.pathStep];
      this.posY = this.pathY[this.pathStep];
      // Given a final vector, type 49 holds at the second-to-last point. It records that
      // point as the target, detonates if it is horizontally off the map, and sets cycleEnd every
      // 15 calls. It returns without stepping.
      if (this.type == 49) {
         if (lifeStep != 0 && spawnX != 0) {
            if (this.pathStep == this.pathX.length - 2) {
               this.targetX = this.posX;
               this.targetY = this.posY;
               if (this.posX < 0 || this.posX > LevelManager.mapWidth) {
                  this.applyEffect();
               }

               ++this.frameCounter;
               if (this.frameCounter == 15) {
                  this.frameCounter = 0;
                  this.cycleEnd = true;
               }

               return;
            }
         } else if (this.pathStep == this.pathX.length - 1) {
            this.applyEffect();
            return;
         }
      }

      if (GameScreen.gameMode != 2 && this.tracking) {
         GameScreen.particles.emit((byte) 19, this.posX + Rand.randomRange(-3, 3), this.posY + Rand.randomRange(-3, 3));
      }

      // Type 36 keeps pathStep at least 1 so that pathStep - 1 is a valid index, and it drags a
      // frozen selected monster one point behind the projectile.
      if (this.type == 36) {
         if (this.pathStep < 1) {
            this.pathStep = 1;
         }

         if (EntityTable.getSelected().isFrozen) {
            EntityTable.getSelected().posX = this.pathX[this.pathStep - 1];
            EntityTable.getSelected().posY = this.pathY[this.pathStep - 1];
         }
      }

      // Past the last index: pathStep is clamped, types 26 and 17 reset their state and set
      // remainingShots to 1, and every type except 28 detonates; type 28 instead sets finished and
      // starts the 20-call countdown.
      if (this.pathStep > this.pathX.length - 1) {
         this.pathStep = this.pathX.length - 1;
         if (this.type == 27) {
            new app.render.Projectile((byte) 0, this.posX, this.posY);
         }

         if (this.type == 26) {
            this.reachedEnd = false;
            GameScreen.battleManager.remainingShots = 1;
         }

         if (this.type == 17) {
            this.returned = false;
            GameScreen.battleManager.remainingShots = 1;
         }

         this.posX = this.pathX[this.pathStep];
         this.posY = this.pathY[this.pathStep];
         if (this.type != 28) {
            this.applyEffect();
         }

         if (this.type == 28) {
            this.finished = true;
            this.animated = true;
         }
      }

      if (this.drawsTrail) {
         ++this.animTimer;
         if (this.animTimer > 3) {
            GameScreen.particles.emit((byte) 0, this.posX, this.posY);
            this.animTimer = 0;
         }
      }

      if (this.wobbling) {
         ++this.animTimer;
         if (this.animTimer > 3) {
            GameScreen.particles.emit((byte) 1, this.posX, this.posY);
            this.animTimer = 0;
         }
      }

      if (this.shaking) {
         int jitterX = Rand.randomRange(-7, 7);
         int jitterY = Rand.randomRange(-7, 7);
         GameScreen.particles.emit((byte) 21, this.posX + jitterX, this.posY + jitterY);
      }

      // Landing exactly on Monster2's turn point spawns an explosion and marks the projectile as
      // having reached its target.
      if (this.posX == Monster2.turnValue && this.posY == Monster2.turnExtra) {
         new app.render.Projectile((byte) 0, this.posX, this.posY);
         this.reachedTarget = true;
      }

      // On reaching the next waypoint exactly, a bounce starts and heightOffset grows by 4. The
      // step is 3 when ImageData.quadrant gives 0 or 1, and 1 otherwise.
      if (this.type == 48) {
         if (this.targetIndex < this.targetPoints.size()) {
            Rect point = (Rect) this.targetPoints.elementAt(this.targetIndex);
            int pointX = point.x;
            int pointY = point.y;
            int direction = ImageData.quadrant(oldX, oldY, this.posX, this.posY);
            int step = direction != 0 && direction != 1 ? 1 : 3;
            if (this.posX == pointX && this.posY == pointY) {
               this.bounceOffset = 0;
               this.bounceStep = step;
               this.bouncing = true;
               ++this.targetIndex;
               this.heightOffset += 4;
            }
         }
      }

      // A bounce lasts three calls: with heightOffset 4 and step 3, the frames are 7 and 7, then
      // bouncing ends and animFrame settles at 4.
      if (this.bouncing) {
         this.animFrame = this.bounceOffset + this.bounceStep + this.heightOffset;
         ++this.bounceCount;
         if (this.bounceCount == 3) {
            this.bounceCount = 0;
            this.bouncing = false;
            this.animFrame = this.heightOffset;
         }
      }

      // Long steps of 10 px or more in either axis leave a gap, so one extra trail particle is
      // dropped at the midpoint.
      if (this.tracking && (Math.abs(this.posX - oldX) >= 10 || Math.abs(this.posY - oldY) >= 10)) {
         GameScreen.particles.emit((byte) 19, (this.posX + oldX) / 2 + Rand.randomRange(-3, 3), (this.posY + oldY) / 2 + Rand.randomRange(-3, 3));
      }

      if (this.glowing && GameController.paintCounter % 10 == 0) {
         int velocityX = Rand.randomOffset(4);
         int velocityY = Rand.randomRange(-8, -5);
         GameScreen.particles.emit(this.posX, this.posY, velocityX, velocityY, (byte) 8);
      }

      if (this.shaking) {
         int jitterX = Rand.randomRange(-7, 7);
         int jitterY = Rand.randomRange(-7, 7);
         if (Math.abs(this.posX - oldX) >= 10 || Math.abs(this.posY - oldY) >= 10) {
            GameScreen.particles.emit((byte) 21, (this.posX + oldX) / 2 + jitterX, (this.posY + oldY) / 2 + jitterY);
         }
      }

      // tickCounter increases every call for types 17 and 19, so the match with
      // BulletManager.bulletType fires on one call only. Type 17 then returns before advancing
      // pathStep, so the next call repeats the same point.
      if (isFlyingType(this.type)) {
         ++this.tickCounter;
         if (BulletManager.burstIndex > 1) {
            if (this.tickCounter == BulletManager.bulletType && this.type == 17) {
               this.returned = true;
               GameScreen.battleManager.remainingShots += 3;
               return;
            }

            if (this.tickCounter == BulletManager.bulletType && this.type == 19) {
               BulletManager.spreadActive = true;
               BulletManager.spreadX = this.posX;
               BulletManager.spreadY = this.posY;
            }
         }
      }

      if (this.spreading) {
         if (this.type == 14) {
            this.emitSparks(0);
         }

         if (this.type == 40) {
            this.emitSparks(1);
         }
      }

      // Type 25 paints through blocked cells as it passes, and it detonates when x leaves 0 to
      // mapWidth or when y goes below mapHeight or above 100.
      if (this.type == 25) {
         ++this.tickCounter;
         if (GameScreen.mapManager.isBlocked(this.posX, this.posY)) {
            GameScreen.particles.emit(this.posX, this.posY, Rand.randomOffset(4), Rand.randomRange(-8, -5), (byte) 2);
            GameScreen.mapManager.paintPath(this.posX, this.posY, this.type);
         }

         if (this.posX < 0 || this.posX > LevelManager.mapWidth || this.posY > LevelManager.mapHeight || this.posY < 100) {
            this.applyEffect();
         }
      }

      if (this.type == 52 && GameScreen.mapManager.isBlocked(this.posX, this.posY)) {
         GameScreen.particles.emit(this.posX, this.posY, Rand.randomOffset(4), Rand.randomRange(-8, -5), (byte) 2);
         new app.render.Projectile((byte) 0, this.posX, this.posY);
         GameScreen.mapManager.paintPath(this.posX, this.posY, this.type);
      }

      // After finishing its path, type 28 detonates every 20 calls: tickCounter counts to 20 and
      // is then reset.
      if (this.type == 28 && this.finished) {
         ++this.tickCounter;
         if (this.tickCounter == 20) {
            this.tickCounter = 0;
            this.applyEffect();
         }
      }

      // Type 30 sits 2 px below its path point for the rest of the call; on a blocked cell, the
      // map is painted 5 px above that point.
      if (this.type == 30) {
         ++this.posY;
         ++this.posY;
         int phase = GameController.paintCounter % 3;
         if (GameScreen.mapManager.isBlocked(this.posX, this.posY)) {
            GameScreen.mapManager.paintPath(this.posX, this.posY - 5, this.type);
            GameScreen.particles.emit(this.posX, this.posY, Rand.randomOffset(5), Rand.randomOffset(5), (byte) 2);
            GameScreen.particles.emit(this.posX, this.posY, -Rand.randomOffset(5), Rand.randomOffset(5), (byte) 2);
         }

         ++this.tickCounter;
         if (this.tickCounter == 0) {
            this.applyEffect();
         }
      }

      if (this.flashing) {
         GameScreen.particles.emit((byte) 1, this.posX, this.posY);
      }

      // Heading is quantised to 16 sectors of 22.5 degrees: 90 degrees gives 180 / 45 = 4. Type 44
      // folds any frame above 7 back, so frame 10 becomes 5.
      if (this.aimed) {
         int heading = Rand.angleOf(this.posX - oldX, this.posY - oldY);
         this.animFrame = (heading << 1) / 45;
         this.lastAngle = heading;
         if (this.type == 44 && this.animFrame > 7) {
            this.animFrame = 15 - this.animFrame;
         }
      }

      if (this.followPlayer) {
         this.facing = this.posX > EntityTable.getSelected().posX ? 0 : 2;
      }

      if (this.animated) {
         // Type 37 faces 0 when heading straight along -90 or 270 and 3 at 90, dropping a smoke
         // particle 15 px to the matching side on even paintCounter.
         if (this.type == 37) {
            this.angle = Rand.angleOf(this.posX - oldX, this.posY - oldY);
            if (this.angle == -90 || this.angle == 270) {
               this.facing = 0;
               if (GameController.paintCounter % 2 == 0) {
                  GameScreen.particles.emit((byte) 15, this.posX, this.posY + 15);
               }
            }

            if (this.angle == 90) {
               this.facing = 3;
               if (GameController.paintCounter % 2 == 0) {
                  GameScreen.particles.emit((byte) 15, this.posX, this.posY - 15);
               }
            }
         }

         this.stepAnimation(false);
      } else if (this.turning) {
         this.stepAnimation(true);
      }

      if (this.type == 4 && GameScreen.gameMode == 0) {
         GameScreen.minimapVisible = true;
      }

      if (this.type == 23 || this.type == 54) {
         GameScreen.particles.emit((byte) 11, this.posX - Rand.randomOffset(5), this.posY - Rand.randomOffset(5));
         GameScreen.particles.emit((byte) 11, Rand.randomOffset(5) + this.posX, Rand.randomOffset(5) + this.posY);
         GameScreen.particles.emit((byte) 11, Rand.randomOffset(5) + this.posX, this.posY - Rand.randomOffset(5));
      }

      // Because setup sets pendingDetonate and clears firstStep, type 15 detonates on calls 1, 5
      // and 8 and reports its hit on call 26; it is excluded from the end-of-path detonation.
      if (this.type == 15) {
         if (!this.firstStep) {
            ++this.lifeCounter;
            if (this.lifeCounter == 26) {
               GameScreen.battleManager.onBulletHit(this, true, this.posX, this.posY, this.posX, this.posY, this.ownerId);
               return;
            }

            if (this.lifeCounter == 5 || this.lifeCounter == 8) {
               this.pendingDetonate = true;
            }
         }

         if (this.pendingDetonate) {
            this.pendingDetonate = false;
            this.applyEffect();
         }
      }

      // While LevelManager.hasOverride is on, spawn kind 1 is tried for type 0 and kind 0 for any
      // other type.
      if (LevelManager.hasOverride && !this.detected) {
         byte spawnKind = this.type == 0 ? (byte) 1 : 0;
         if (LevelManager.trySpawn(spawnKind, this.posX, this.posY)) {
            this.detected = true;
         }
      }

      // The horizontal margin is 500 px for type 19 and 100 px otherwise, and only the bottom edge
      // is checked vertically. With mapWidth 1000, type 19 is kept until x < -500 or x > 1500.
      int margin = this.type == 19 ? 500 : 100;
      if (this.posX < -margin || this.posX > LevelManager.mapWidth + margin || this.posY > LevelManager.mapHeight + 100) {
         if (GameScreen.minimapVisible) {
            GameScreen.minimapVisible = false;
         }

         this.prevX = this.posX;
         this.prevY = this.posY;
         if (this.type == 26) {
            this.reachedEnd = false;
            GameScreen.battleManager.remainingShots = 1;
         }

         if (this.type == 17) {
            this.returned = false;
            GameScreen.battleManager.remainingShots = 1;
         }

         // Leaving the map reports a hit with false instead of true; applyEffect is not run.
         GameScreen.battleManager.onBulletHit(this, false, this.posX, this.posY, this.posX, this.posY, this.ownerId);
      } else if (this.pathStep < this.pathX.length - 1) {
         ++this.pathStep;
      } else {
         // At the last point, type 26 sets reachedEnd and 4 remaining shots unless burstIndex is
         // 1, where it sets 1.
         if (this.type == 26) {
            if (BulletManager.burstIndex != 1) {
               this.reachedEnd = true;
               GameScreen.battleManager.remainingShots = 4;
            } else {
               GameScreen.battleManager.remainingShots = 1;
            }
         }

         if (this.type != 15) {
            this.applyEffect();
         }
      }

   }

   /**
    * Resets position to the first path point and configures the projectile from type and
    * battleManager.bulletMode, then does launch work. GameScreen.battleManager and
    * EntityTable.getSelected() must be non-null, since both are dereferenced for every type.
    */
   public final void setup(byte type, short[] pathX, short[] pathY, byte ownerId) {
      this.type = type;
      this.ownerId = ownerId;
      this.pathX = pathX;
      this.pathY = pathY;
      this.posX = pathX[0];
      this.posY = pathY[0];
      this.trailImage = null;
      BulletManager manager = GameScreen.battleManager;
      byte mode = manager.bulletMode;
      switch (type) {
         case 0:
            // Type 0 uses the placeholder image with tracking in mode 0, and a 14 px cannon sprite
            // with shaking in mode 1.
            if (mode == 0) {
               this.image = EquipRegistry.placeholders[0];
               this.tracking = true;
               this.sprite = null;
            }

            if (mode == 1) {
               this.shaking = true;
               this.sprite = new Bar(cannonImage.image, 14, 14);
               this.animated = true;
               this.image = null;
            }
            break;
         case 1:
            GameController.drawTileRow(EquipRegistry.placeholders[1], this.frameIndex, new ImageAssigner(this));
            this.aimed = true;
            this.drawsTrail = true;
            break;
         case 2:
            this.frameIndex = this.computeFrameIndex(2, EquipRegistry.placeholders[2]);
            this.armed = true;
            if (mode == 0) {
               this.sprite = manager.effectFrames[2][0];
               // The Bar is the manager's shared effectFrames entry, so setting frameTotal to 2
               // here changes it for every user of that entry.
               this.sprite.frameTotal = 2;
               this.animated = true;
            }

            if (mode == 1) {
               this.sprite = manager.effectFrames[2][1];
               this.sprite.frameTotal = 2;
               this.animated = true;
            }
            break;
         case 3:
            this.sprite = new Bar(bombImage.image, 24, 24);
            this.animated = true;
            this.wobbling = true;
            break;
         case 4:
         case 16:
            this.sprite = new Bar(specialBulletImage.image, 32, 32);
            this.drawsTrail = true;
            this.animated = true;
            break;
         case 5:
         case 36:
            this.sprite = new Bar(specialBulletImage.image, 32, 32);
            // Types 5 and 36 draw a trail only when the selected monster is not frozen.
            if (!EntityTable.getSelected().isFrozen) {
               this.drawsTrail = true;
            }
            break;
         case 6:
            ImageRef[] frames6 = EquipRegistry.placeholders;
            this.frameIndex = this.computeFrameIndex(4, frames6[5]);
            this.armed = true;
            this.sprite = new Bar(frames6[5].image, 20, 20);
            this.sprite.frameTotal = 4;
            this.animated = true;
            break;
         case 7:
         case 31:
            this.sprite = manager.effectFrames[7][0];
            // animate forward when right of the selected entity, backward otherwise
            if (this.posX > EntityTable.getSelected().posX) {
               this.animated = true;
            } else {
               this.turning = true;
            }

            this.drawsTrail = true;
            break;
         case 8:
         case 56:
            this.sprite = new Bar(webImage.image, 12, 12);
            if (this.posX > EntityTable.getSelected().posX) {
               this.animated = true;
            } else {
               this.turning = true;
            }

            this.drawsTrail = true;
            break;
         case 9:
            if (mode == 0) {
               this.sprite = manager.effectFrames[9][0];
            }

            if (mode == 1) {
               this.sprite = manager.effectFrames[9][1];
            }

            // Type 9 faces 0 when to the right of the selected monster and 2 otherwise.
            this.facing = this.posX > EntityTable.getSelected().posX ? 0 : 2;
            this.animated = true;
            break;
         case 10:
            if (mode == 0) {
               GameController.drawTileRow(EquipRegistry.placeholders[4], this.frameIndex, new ImageReadyHandler(this));
            }

            if (mode == 1) {
               GameController.drawTileRow(EquipRegistry.placeholders[4], this.frameIndex, new ImageReadyFlagHandler(this));
            }
            break;
         case 11:
            if (mode == 0) {
               ImageRef[] frames11 = EquipRegistry.placeholders;
               this.frameIndex = this.computeFrameIndex(4, frames11[5]);
               this.armed = true;
               this.sprite = new Bar(frames11[5].image, 20, 20);
               this.sprite.frameTotal = 4;
               this.wobbling = true;
               this.animated = true;
            }

            if (mode == 1) {
               // In mode 1, type 11 drops the requested frame and uses the plain bullet sprite.
               this.frameIndex = 0;
               this.sprite = new Bar(bulletImage.image, 18, 18);
               this.drawsTrail = true;
               this.animated = true;
            }
            break;
         case 12:
            ImageRef[] frames12 = EquipRegistry.placeholders;
            this.frameIndex = this.computeFrameIndex(4, frames12[5]);
            this.armed = true;
            this.sprite = new Bar(frames12[5].image, 20, 20);
            this.sprite.frameTotal = 4;
            this.wobbling = true;
            this.animated = true;
            break;
         case 13:
         case 34:
         case 57:
            this.flashing = true;
            break;
         case 14:
         case 40:
            this.spreading = true;
            break;
         case 15:
            // These two flags make advance detonate on its first call and start lifeCounter
            // counting right away.
            this.pendingDetonate = true;
            this.firstStep = false;
            break;
         case 17:
         case 18:
            this.sprite = manager.effectFrames[17][0];
            if (mode == 1) {
               this.shaking = true;
            }

            this.animated = true;
            this.followPlayer = true;
            break;
         case 19:
            if (mode == 0) {
               this.trailImage = manager.effectImage;
            }

            if (mode == 1) {
               this.sprite = new Bar(gaBull2Image.image, 25, 25);
               this.trailImage = gaBull2Image;
               this.glowing = true;
               this.tracking = true;
            }

            this.aimed = true;
            break;
         case 20:
            if (mode == 0) {
               this.sprite = new Bar(goldEggImage.image, 12, 11);
            }

            if (mode == 1) {
               this.sprite = new Bar(eggImage.image, 20, 20);
            }

            this.animated = true;
            break;
         case 21:
            if (mode == 0) {
               this.sprite = manager.effectFrames[21][0];
               ImageRef strip = EquipRegistry.placeholders[7];
               if (strip != null) {
                  PixelTexture texture = strip.image;
                  if (texture != null) {
                     // Frames are stacked squares, so the count is height / width: a 20 x 80 strip
                     // has 4 frames, and a frameIndex of 5 falls back to 0.
                     int frameTotal = texture.height / texture.width;
                     int frame = this.frameIndex;
                     GameController.drawTileRow(strip, frame < 0 || frame >= frameTotal ? 0 : frame, new StreamAssigner(this));
                  }
               }

               this.animated = true;
            }

            if (mode == 1) {
               this.sprite = GameScreen.battleManager.effectFrames[21][1];
               this.animated = true;
               this.shaking = true;
            }
            break;
         case 22:
            this.sprite = new Bar(mouseBulletImage.image, 25, 13);
            this.animated = true;
            this.followPlayer = true;
            break;
         case 23:
            this.sprite = new Bar(starImage.image, 15, 15);
            this.animated = true;
            this.aimed = true;
            break;
         case 24:
            this.sprite = new Bar(meteorImage.image, 27, 28);
            this.animated = true;
            break;
         case 25:
            this.sprite = new Bar(drillImage.image, 16, 16);
            this.animated = true;
            break;
         case 26:
         case 27:
         case 33:
            // Each rocket-type projectile wraps the shared rocket texture in its own ImageRef.
            this.trailImage = new ImageRef(rocketImage.image);
            this.aimed = true;
            this.drawsTrail = true;
            break;
         case 28:
            this.sprite = new Bar(missile13Image.image, 23, 23);
            // Type 28 starts without animation; advance turns it on when the path ends.
            this.animated = false;
            break;
         case 29:
            this.trailImage = new ImageRef(rocketImage.image);
            this.aimed = true;
            break;
         case 30:
            this.sprite = new Bar(mineImage.image, 32, 32);
            this.animated = true;
            break;
         case 32:
         case 41:
            this.image = null;
            this.drawsTrail = true;
            break;
         case 37:
            this.sprite = new Bar(bigMissileImage.image, 18, 39);
            this.animated = true;
            break;
         case 43:
            this.image = Monster2.bombImage;
            break;
         case 44:
            this.sprite = new Bar(laserImage.image, 19, 19);
            this.aimed = true;
            break;
         case 47:
            this.sprite = new Bar(acidImage.image, 15, 15);
            this.aimed = true;
            break;
         case 48:
            throw null;
         case 49:
            // Type 49 renders frame frameIndex of the square icon into a size x size buffer,
            // builds a texture from it and takes element 5 of the region read back as pixelColor.
            // Any exception during the read keeps the default colour.
            ImageRef icon = EquipRegistry.placeholders[9];
            this.image = icon;
            if (GameScreen.gameMode == 0) {
               this.tracking = true;
            }

            int frame = this.frameIndex;
            int paintTick = GameController.paintCounter;
            int size = icon.image.width;
            int[] pixels = new int[size * size];
            icon.draw(pixels, size, frame * size, size, size);
            PixelTexture texture = PixelTexture.createAsync(pixels, size, size, null);
            int color = 16722988;

            try {
               int width = texture.width;
               int height = texture.height;
               int[] region = new int[width * height];
               texture.readRegion(region, width, 0, width, height);
               color = region[5];
            } catch (Exception e) {
            }

            this.pixelColor = color;
            break;
         case 51:
         case 53:
            this.tracking = true;
            break;
         case 52:
            this.sprite = new Bar(drill2Image.image, 24, 24);
            this.animated = true;
            break;
         case 54:
            this.sprite = new Bar(starImage.image, 15, 15);
            this.animated = true;
            this.aimed = true;
            break;
         case 55:
            this.sprite = new Bar(phlegmImage.image, 20, 20);
            this.animated = true;
            this.image = null;
      }

      // The type-49 target is the first path point with the smallest y, the same point
      // findMinEntry returns on both calls.
      if (type == 49) {
         this.targetX = findMinEntry(pathX, pathY)[0];
         this.targetY = findMinEntry(pathX, pathY)[1];
         ImageRef baseSprite = Monster2.baseSprite;
      }

      // cameraX is reset on every setup; types 31, 32 and 35 detonate at once at the launch point
      // and set it to 2 unless the selected monster is kind 15.
      Camera.cameraX = 0;
      if (this.type == 31 || this.type == 32 || this.type == 35) {
         this.applyEffect();
         if (EntityTable.getSelected().kind != 15) {
            Camera.cameraX = 2;
         }
      }

      // Any projectile set up while the selected monster is kind 13 sets its recoil (-5 px, 5 ticks).
      // Type 36 also sets that monster's speed to the last path x.
      if (EntityTable.getSelected().kind == 13) {
         EntityTable.getSelected().recoilX = -5;
         EntityTable.getSelected().recoilTicks = 5;
         if (this.type == 36) {
            EntityTable.getSelected().dir = 1;
            Monster2 selected = EntityTable.getSelected();
            short[] path = this.pathX;
            selected.speed = path[path.length - 1];
            this.turnedBack = true;
         }
      }

      // A kind-14 selected monster also takes the type-36 path end as its speed and starts
      // fleeing.
      if (EntityTable.getSelected().kind == 14 && this.type == 36) {
         Monster2 selected = EntityTable.getSelected();
         short[] path = this.pathX;
         selected.speed = path[path.length - 1];
         EntityTable.getSelected().fleeFlag = true;
         this.turnedBack = true;
      }

      // The muzzle effect is an explosion at the path start in mode 1, except for types 11 and 18;
      // in other modes it is particle kind 0, except for types 42 and 47.
      if (GameScreen.battleManager.bulletMode == 1) {
         if (this.type != 11 && this.type != 18) {
            new app.render.Projectile((byte) 0, this.pathX[0], this.pathY[0]);
         }
      } else if (this.type != 42 && this.type != 47) {
         GameScreen.particles.emit((byte) 0, this.pathX[0], this.pathY[0]);
      }

      // Type 45 pauses the game controller and resets its selection to index 0.
      if (this.type == 45) {
         GameController.paused = true;
         GameController.selectedIndex = 0;
      }

      Strings.playSound(2, Strings.soundVolume);
   }

   /**
    * Places two sparks on opposite sides of the projectile along the angle taken from
    * BulletManager.pendingCount, at bobOffset / 1024 scaled by Rand's cos and sin. Starting from 0
    * and moving down, bobOffset goes -4, -6, -8, -6, -4, -2, -4, because the first step is 4 and
    * later steps are 2.
    */
   public final void emitSparks(int kind) {
      if (this.bobDirection) {
         this.bobOffset += this.bobStep;
      } else {
         this.bobOffset -= this.bobStep;
      }

      this.bobStep = 2;
      this.sparkX1 = this.posX + (Rand.cos(Rand.toAngleIndex(BulletManager.pendingCount)) * this.bobOffset >> 10);
      this.sparkY1 = this.posY + -(Rand.sin(Rand.toAngleIndex(BulletManager.pendingCount)) * this.bobOffset >> 10);
      this.sparkX2 = this.posX - (Rand.cos(Rand.toAngleIndex(BulletManager.pendingCount)) * this.bobOffset >> 10);
      this.sparkY2 = this.posY - -(Rand.sin(Rand.toAngleIndex(BulletManager.pendingCount)) * this.bobOffset >> 10);
      GameScreen.particles.emit((byte) (kind == 0 ? 7 : 13), this.sparkX1, this.sparkY1);
      GameScreen.particles.emit((byte) (kind == 0 ? 7 : 13), this.sparkX2, this.sparkY2);
      // Kind 1 adds a second pair at twice the distance, using kind-7 particles.
      if (kind == 1) {
         this.farSparkX1 = this.posX + (Rand.cos(Rand.toAngleIndex(BulletManager.pendingCount)) * this.bobOffset >> 9);
         this.farSparkY1 = this.posY + -(Rand.sin(Rand.toAngleIndex(BulletManager.pendingCount)) * this.bobOffset >> 9);
         this.farSparkX2 = this.posX - (Rand.cos(Rand.toAngleIndex(BulletManager.pendingCount)) * this.bobOffset >> 9);
         this.farSparkY2 = this.posY - -(Rand.sin(Rand.toAngleIndex(BulletManager.pendingCount)) * this.bobOffset >> 9);
         GameScreen.particles.emit((byte) 7, this.farSparkX1, this.farSparkY1);
         GameScreen.particles.emit((byte) 7, this.farSparkX2, this.farSparkY2);
      }

      ++this.bobTick;
      if (this.bobTick == 3) {
         this.bobTick = 0;
         this.bobDirection = !this.bobDirection;
      }

   }

   /**
    * Returns frameIndex when it lies in 0 up to the number of frameCount-sized groups of 20 px
    * rows; otherwise, or when ref, its image or frameCount is unusable, it returns 0. A height of
    * 160 with frameCount 4 allows indexes 0 and 1.
    */
   public final int computeFrameIndex(int frameCount, ImageRef ref) {
      int result = 0;
      if (ref != null && ref.image != null && frameCount > 0) {
         int available = ref.image.height / 20 / frameCount;
         if (this.frameIndex >= 0 && this.frameIndex < available) {
            result = this.frameIndex;
         }
      }

      return result;
   }
}
