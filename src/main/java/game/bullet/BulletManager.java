/*
 * Runs the local player's current shot from the shooter's pose to the report of its hits. update
 * first waits delay ticks in the pose, then calls fire, which launches the first bullets along the
 * paths in pathXs and pathYs and sets how many results remainingShots still awaits. After that,
 * update advances the bullets, launches later paths of a burst and creates a second-stage bullet
 * type when a first bullet asks for one through the statics read by nextStage. onBulletHit records
 * each result in the static arrays and sends them as packet 79 once remainingShots reaches zero.
 * render draws the bullets together with the laser, shield and weather effects, and loadEffects
 * reloads effect sheets asynchronously when currentTile changes.
 */
package game.bullet;

import app.game2.Bar;
import app.game2.BulletCallback;
import app.io.ConnectionManager;
import app.io.NetBase;
import app.io.Packet;
import app.net.GameClient;
import app.net.ImageRef;
import app.net.TextureEnums;
import app.net.PixelTexture;
import app.net.SpriteCanvas;
import app.render.Airstrike;
import app.render.Camera;
import app.render.WeatherLayer;
import app.state.GameController;
import entity.Monster2;
import game.ui.GameScreen;
import gear.EquipRegistry;

import java.io.DataOutputStream;
import java.util.Vector;

/**
 * Creates, draws and reports the local player's shot projectiles.
 */
public final class BulletManager {

    public static int     BOSS_MONSTER_NUM;
    public static boolean shootLock;
    public static boolean laserActive;
    public static boolean laserFading;
    public static boolean shieldActive;
    public static boolean weatherActive;
    public static boolean HAKA_MONSTER_ATTACK_1;
    public static boolean MONSTER_1_ATTACK_1;
    public static boolean MONSTER_1_ATTACK_2;
    public static boolean MONSTER_1_ATTACK_3;
    public static boolean BOSS_MONSTER_ATTACK_1;
    /**
     * Number of result slots filled so far; onBulletHit writes slot bulletCount - 1, and fire and
     * reset set it back to 0.
     */
    public static int     bulletCount;
    /**
     * Draw position of the laser image; fire puts it at (400, 20) for a type 4 shot, and render
     * adds 0 to 2 pixels of jitter to y.
     */
    public static int     laserX;
    public static int     laserY;
    /**
     * Foot of the shield beam, which render draws as a 4 pixel wide column from y -100 down to
     * shieldY.
     */
    public static int     shieldX;
    public static int     shieldY;
    public static int     offsetX;
    public static int     offsetY;
    /**
     * A type 19 shot copies this point into targetX and targetY on every hit, replacing the point
     * the bullet reported.
     */
    public static int     fixedTargetX;
    public static int     fixedTargetY;
    public static int     lastTime;
    public static boolean active;
    public static byte    bulletType;
    public static boolean ready;
    /** Number of paths of the current shot (packet 22/84). */
    public static int     burstIndex;
    /** Spark angle of types 14 and 40, sub type of types 44, 45 and 47 (packet 22/84). */
    public static int     pendingCount;
    public static final Vector<Airstrike> airstrikes = new Vector<>();
    public static boolean trackAirstrikes;
    public static boolean warningActive;
    public static boolean airstrikeTriggered;
    public static boolean spreadActive;
    public static int     spreadX;
    public static int     spreadY;
    public static boolean shootingPaused;
    public static boolean missilesPaused;
    /** While set, update leaves the shot where it is. */
    public static boolean paused;
    /** Type 43 launches one path after the other instead of all at once. */
    public static boolean multiPath;
    /** Bullet steps per tick of the current shot. */
    public static int     timing;
    /** Ticks in the shooting pose before the bullets leave. */
    public static int     delay;
    /**
     * Holds whatever reference GameScreen.laserSprite had when this class was initialised, so a
     * later reassignment of that field does not reach render.
     */
    public static final ImageRef laserImage = GameScreen.laserSprite;

    // Per-hit results sent to the server once every bullet of a shot is resolved.
    public static final int[]   bulletXs = new int[20];
    /**
     * Twenty slots, filled through bulletCount, so a single shot can record at most twenty
     * results.
     */
    public static final int[]   bulletYs = new int[20];
    public static final int[]   bulletSpeeds = new int[20];
    public static final int[]   bulletFrames = new int[20];

    /**
     * Holds WeatherLayer objects: render casts each element to that type, and every finished shot
     * lowers their life while weatherActive is set.
     */
    public static final Vector weatherLayers = new Vector<>();
    public static boolean hitLocalPlayer = false;
    public static final Vector pendingShots = new Vector<>();

    /**
     * Point the camera drags to while a second stage waits; a single-hit bullet's hit sets it in
     * onBulletHit.
     */
    public int     targetX;
    public int     targetY;
    /**
     * Bullet type of the shot: it picks the case in createBullets and the awaited count and burst
     * timing in fire.
     */
    public byte    shootType;
    public byte    facing;
    /**
     * 1 while the shooter holds its pose; update sets it to 2 when fire runs.
     */
    public int     stepCount;
    public ImageRef effectImage;
    /**
     * One path per bullet; types that launch in turn read them through pathIndex, the others at
     * fixed rows, so type 29 needs at least 14 rows and type 24 at least 8.
     */
    public short[][] pathXs;
    public short[][] pathYs;
    /**
     * Read only by type 48, at the same row as the main path.
     */
    public short[][] altPathXs;
    public short[][] altPathYs;
    /**
     * Picks the bullet and hit counts of types 1 and 2 and whether type 10 launches as a burst.
     */
    public byte    shootMode;
    /** Sprite variant of the shot's bullets (0 or 1). */
    public byte    bulletMode;
    public int     cachedTiming = 1;
    public int     cachedDelay = 10;
    /**
     * Tile passed to some projectiles; loadEffects reloads the sheets when it differs from
     * targetTile.
     */
    public int     currentTile;
    /**
     * Raised by each load in loadEffects; a callback whose captured generation no longer matches
     * drops its texture.
     */
    public int     loadGeneration;
    /**
     * Set by finishShot; while it is set, createBullets adds no type 18 bullets.
     */
    public boolean finished;
    /**
     * Live projectiles of the shot: update advances them, render draws them in this order and
     * onBulletHit removes each when it resolves.
     */
    public final Vector<Projectile> bullets = new Vector<>();
    /**
     * Nonzero asks for a second stage of that bullet type; nextStage serves this request before
     * all others and clears it.
     */
    public byte    phase = 0;
    /**
     * Ticks between burst launches, copied from sampleTypePrev at the end of fire; update treats
     * values below 1 as 1.
     */
    public byte    sampleType = -1;
    public byte    sampleTypePrev = -1;
    public int     currentFrame = 1;
    /**
     * Ticks since fire ran; it paces the pose wait, the burst launches and the shield flash
     * window.
     */
    public int     timer = 0;
    /**
     * Ticks spent so far waiting for a second stage; it returns to 0 when that stage is created.
     */
    public int     counter = 0;
    /**
     * True when fire has already launched all of the shot's bullets; types that clear it launch
     * the rest as a burst from update.
     */
    public boolean delayed = true;
    /**
     * Rows per bullet type 0 to 57 and two columns for bulletMode 0 and 1; entries no code fills
     * stay null.
     */
    public final Bar[][] effectFrames;
    /**
     * Row of pathXs the next launch uses; createBullets moves it past the rows each launch
     * consumes.
     */
    public int     pathIndex;
    /** Last tile the effect frames were loaded for. */
    public int     targetTile;
    /**
     * Results still awaited: fire sets it, type 20 raises it at each launch, and onBulletHit
     * lowers it and reports the shot when it reaches 0.
     */
    public int     remainingShots;

    public BulletManager() {
        effectFrames = new Bar[58][2];
        // Types 7 and 31 draw the grenade sheet, eight square frames.
        effectFrames[7][0] = new Bar(8, Projectile.grenadeImage.image);
        pathIndex = 0;
        // An impossible tile, so the first loadEffects call sees a difference from currentTile (0
        // by default) and loads the sheets.
        targetTile = Integer.MIN_VALUE;
        // Constructing a manager clears the shared static lock, which ends a shot another instance
        // was running.
        shootLock = false;
        remainingShots = 0;
        phase = 0;
    }

    /** Returns {@code frame} if the vertical strip {@code image} has such a frame, else 0. */
    public static int clampFrame(int frame, ImageRef image) {
        if (image != null) {
            PixelTexture texture = image.image;
            if (texture != null) {
                int width = texture.width;
                if (width > 0) {
                    // Frames are square and stacked vertically: a 32 by 128 strip has 4 frames, so
                    // frame 3 is kept and frame 5 or -1 becomes 0; the width test above avoids
                    // dividing by zero.
                    int frameCount = texture.height / width;
                    return frame < 0 || frame >= frameCount ? 0 : frame;
                }
            }
        }
        return 0;
    }

    public static void clearWeather() {
        weatherLayers.removeAllElements();
    }

    /** Clears what earlier shots left in the statics; a new battle starts with it (packet 20). */
    public static void reset() {
        shootLock = false;
        paused = false;
        multiPath = false;
        active = false;
        laserActive = false;
        laserFading = false;
        shieldActive = false;
        weatherActive = false;
        hitLocalPlayer = false;
        trackAirstrikes = false;
        warningActive = false;
        airstrikeTriggered = false;
        spreadActive = false;
        shootingPaused = false;
        missilesPaused = false;
        bulletCount = 0;
        burstIndex = 0;
        pendingCount = 0;
        // Only statics are cleared here; each manager's bullets, pathIndex and remainingShots keep
        // their values.
        airstrikes.removeAllElements();
        pendingShots.removeAllElements();
        clearWeather();
    }

    /**
     * The bullet type of the second stage a first bullet asked for, clearing the request: phase
     * (type 16 sets 12), the airstrike warning (23 -> 24), the missile burst (26 -> 27), the
     * airstrike (28 -> 29), the split (17 -> 18), the laser's bomb (4 -> 3) and the shield (14 ->
     * 15).
     */
    private byte nextStage() {
        // 15 is the shield's second stage, returned when none of the other requests is set.
        byte next = 15;
        // Each call serves one request, in this order, and clears only that one; if several are
        // set, stagePending stays true and later calls serve the rest.
        if (phase != 0) {
            next = phase;
            phase = 0;
        } else if (warningActive) {
            warningActive = false;
            next = 24;
        } else if (missilesPaused) {
            missilesPaused = false;
            next = 27;
        } else if (airstrikeTriggered) {
            airstrikeTriggered = false;
            next = 29;
        } else if (shootingPaused) {
            shootingPaused = false;
            next = 18;
        } else if (laserActive && !laserFading) {
            // Setting laserFading makes the laser's stage term in stagePending false, so the bomb
            // (type 3) is created only once.
            laserFading = true;
            next = 3;
        } else {
            // The shield's own stage: pathIndex moves on so it runs once.
            pathIndex = 1;
        }
        return next;
    }

    /**
     * Runs the shot one tick. Once Monster2.applyServerState has filled the shot and set shootLock,
     * the shooter holds its pose for delay ticks (stepCount 1); then fire creates the bullets
     * (stepCount 2) and each bullet advances timing steps a tick until the last one is gone. Type
     * 43 (multiPath) launches its next path every delay ticks.
     */
    public final void update() {
        // The timer counts even while the shot is unlocked or paused.
        timer++;
        if (!shootLock) {
            // The laser and the shield leave with the end of their shot.
            laserActive = false;
            shieldActive = false;
            return;
        }
        if (paused) {
            return;
        }
        // Pose stage: with delay 10, fire runs on the tenth tick after the shot was armed,
        // assuming timer was 0 at that moment.
        if (stepCount == 1) {
            if (timer >= delay) {
                stepCount = 2;
                timer = 0;
                // Setting timer back to 0 makes the burst launches count from the first launch,
                // and the cleared list and path index make the shot begin at path 0.
                pathIndex = 0;
                bullets.removeAllElements();
                fire();
            }
            return;
        }
        // A first bullet can hand the shot on to a second stage: once its bullets are gone the
        // camera looks at the manager's target for delay ticks, then the next type is created
        // from the remaining paths.
        if (bullets.isEmpty() && stagePending()) {
            // The drag is repeated on every waiting tick; with delay 10 the stage is created on
            // the tenth waiting tick.
            GameScreen.camera.startDrag(targetX, targetY);
            if (++counter >= delay) {
                counter = 0;
                createBullets(nextStage());
            }
            return;
        }
        // Types that cleared delayed in fire launch one bullet of the next path every sampleType
        // ticks until the paths run out (a burst); type 43 (multiPath) every delay ticks.
        boolean morePaths = (multiPath || !delayed) && pathIndex < pathXs.length;
        // Example: a type 1 shot has sampleType 5 and fire already launched path 0, so paths 1, 2
        // and so on leave at timer 5, 10 and so forth. pathXs must be set whenever this code runs.
        if (morePaths && timer % Math.max(1, multiPath ? delay : sampleType) == 0) {
            createBullets(shootType);
        }
        // Iterating over a copy lets the list change while bullets advance, and the contains test
        // skips a bullet removed earlier in the same pass.
        for (int step = 0; step < Math.max(1, timing); step++) {
            Projectile[] flying = new Projectile[bullets.size()];
            bullets.copyInto(flying);
            for (int n = 0; n < flying.length; n++) {
                if (bullets.contains(flying[n])) {
                    flying[n].advance();
                }
            }
        }
        // A shot whose bullets are all gone is over, even when fewer hits than awaited came in.
        if (shootLock && bullets.isEmpty() && !morePaths && !stagePending()) {
            finishShot();
        }
    }

    /** A first bullet asked for a second stage (nextStage) that has not started yet. */
    private boolean stagePending() {
        // The terms follow nextStage's order; the last one covers a type 14 shield whose stage has
        // not run, which nextStage serves in its default branch by moving pathIndex to 1.
        return phase != 0 || warningActive || missilesPaused || airstrikeTriggered || shootingPaused
                || laserActive && !laserFading || shieldActive && shootType == 14 && pathIndex == 0;
    }

    /**
     * Adds the bullets of one launch of the given type. Cases that break move pathIndex to
     * nextIndex; cases that return use fixed rows and leave pathIndex alone. Type 18 advances
     * pathIndex itself, and an unknown type adds nothing.
     */
    public final void createBullets(byte type) {
        Vector<Projectile> bullets = this.bullets;
        int nextIndex;
        switch (type) {
            case 0: {
                int index = pathIndex;
                bullets.addElement(new Projectile(type, pathXs[index], pathYs[index], facing, currentTile));
                nextIndex = pathIndex + 1;
                break;
            }
            case 1: {
                int index = pathIndex;
                bullets.addElement(new Projectile(type, pathXs[index], pathYs[index], facing, currentTile));
                nextIndex = pathIndex + 1;
                break;
            }
            case 2: {
                int count = 7;
                if (shootMode == 0) {
                    count = 3;
                }
                for (int n = 0; n < count; n++) {
                    int index = pathIndex;
                    // Uses rows pathIndex to pathIndex + count - 1.
                    bullets.addElement(new Projectile(type, pathXs[n + index], pathYs[index + n], facing, currentTile));
                }
                nextIndex = pathIndex + 3;
                break;
            }
            case 3:
                bullets.addElement(new Projectile(type, pathXs[1], pathYs[1], facing));
                // GameScreen.shotPending is cleared when the laser's second-stage bomb is created.
                GameScreen.shotPending = false;
                return;
            case 4:
                bullets.addElement(new Projectile(type, pathXs[0], pathYs[0], facing));
                return;
            case 5:
            case 36:
                bullets.addElement(new Projectile(type, pathXs[0], pathYs[0], facing));
                return;
            case 6:
                for (int n = 0; n < 3; n++) {
                    bullets.addElement(new Projectile(type, pathXs[n], pathYs[n], facing, currentTile));
                }
                return;
            case 7:
            case 31:
                bullets.addElement(new Projectile(type, pathXs[0], pathYs[0], facing));
                return;
            case 8:
                bullets.addElement(new Projectile(type, pathXs[0], pathYs[0], facing));
                return;
            case 9:
                for (int n = 0; n < 4; n++) {
                    int index = pathIndex;
                    bullets.addElement(new Projectile(type, pathXs[n + index], pathYs[index + n], facing, currentTile));
                }
                nextIndex = pathIndex + 4;
                break;
            case 10: {
                int index = pathIndex;
                bullets.addElement(new Projectile(type, pathXs[index], pathYs[index], facing, currentTile));
                nextIndex = pathIndex + 1;
                break;
            }
            case 11: {
                int index = pathIndex;
                bullets.addElement(new Projectile(type, pathXs[index], pathYs[index], facing, currentTile));
                nextIndex = pathIndex + 1;
                break;
            }
            case 12:
                // Rows 1 to 6, since row 0 carried the first-stage type 16 bullet.
                for (int n = 1; n <= 6; n++) {
                    bullets.addElement(new Projectile(type, pathXs[n], pathYs[n], facing));
                }
                return;
            case 13:
            case 17: {
                int index = pathIndex;
                bullets.addElement(new Projectile(type, pathXs[index], pathYs[index], facing, currentTile));
                nextIndex = pathIndex + 1;
                break;
            }
            case 14:
            case 40:
                bullets.addElement(new Projectile(type, pathXs[0], pathYs[0], facing));
                return;
            case 15:
                bullets.addElement(new Projectile(type, pathXs[1], pathYs[1], facing));
                return;
            case 16:
                bullets.addElement(new Projectile((byte) 16, pathXs[0], pathYs[0], facing));
                return;
            case 18:
                if (!finished) {
                    // Three bullets from consecutive rows after the split bullet's row: with
                    // pathIndex 1 it uses rows 1, 2 and 3 and leaves pathIndex at 4.
                    for (int n = 0; n < 3; n++) {
                        int index = pathIndex;
                        bullets.addElement(new Projectile(type, pathXs[index], pathYs[index], facing, currentTile));
                        pathIndex++;
                    }
                }
                return;
            case 19: {
                int index = pathIndex;
                bullets.addElement(new Projectile(type, pathXs[index], pathYs[index], facing, currentTile));
                nextIndex = pathIndex + 1;
                break;
            }
            case 20: {
                int index = pathIndex;
                bullets.addElement(new Projectile(type, pathXs[index], pathYs[index], facing));
                // Each type 20 launch adds one more awaited result on top of the count fire set.
                remainingShots++;
                nextIndex = pathIndex + 1;
                break;
            }
            case 21: {
                int index = pathIndex;
                bullets.addElement(new Projectile(type, pathXs[index], pathYs[index], facing, currentTile));
                nextIndex = pathIndex + 1;
                break;
            }
            case 22: {
                int index = pathIndex;
                bullets.addElement(new Projectile(type, pathXs[index], pathYs[index], facing));
                return;
            }
            case 23:
                bullets.addElement(new Projectile(type, pathXs[0], pathYs[0], facing));
                return;
            case 24:
                // Rows 1 to 7 follow the first bullet's row 0; types 27 and 29 do the same with
                // rows 1 to 4 and 1 to 13.
                for (int n = 1; n <= 7; n++) {
                    bullets.addElement(new Projectile(type, pathXs[n], pathYs[n], facing));
                }
                return;
            case 25:
                bullets.addElement(new Projectile(type, pathXs[0], pathYs[0], facing));
                return;
            case 26:
                bullets.addElement(new Projectile(type, pathXs[0], pathYs[0], facing));
                return;
            case 27:
                for (int n = 1; n <= 4; n++) {
                    bullets.addElement(new Projectile(type, pathXs[n], pathYs[n], facing));
                }
                return;
            case 28:
                bullets.addElement(new Projectile(type, pathXs[0], pathYs[0], facing));
                return;
            case 29:
                for (int n = 1; n <= 13; n++) {
                    bullets.addElement(new Projectile(type, pathXs[n], pathYs[n], facing));
                }
                return;
            case 30:
                bullets.addElement(new Projectile(type, pathXs[0], pathYs[0], facing));
                return;
            case 32:
            case 34:
            case 35:
            case 37:
            case 41:
            case 42:
            case 45:
            case 50:
            case 51:
            case 52:
            case 54:
            case 55:
            case 57: {
                int index = pathIndex;
                bullets.addElement(new Projectile(type, pathXs[index], pathYs[index], facing));
                nextIndex = pathIndex + 1;
                break;
            }
            case 33:
            case 44:
            case 47: {
                int index = pathIndex;
                bullets.addElement(new Projectile(type, pathXs[index], pathYs[index], facing));
                nextIndex = pathIndex + 1;
                break;
            }
            case 43: {
                int index = pathIndex;
                bullets.addElement(new Projectile(type, pathXs[index], pathYs[index], facing));
                nextIndex = pathIndex + 1;
                break;
            }
            case 48: {
                int index = pathIndex;
                // The alternate path at the same row goes with the main path, so altPathXs needs
                // as many rows as pathXs uses.
                bullets.addElement(new Projectile(type, pathXs[index], pathYs[index], facing, altPathXs[index], altPathYs[index]));
                nextIndex = pathIndex + 1;
                break;
            }
            case 49: {
                int index = pathIndex;
                bullets.addElement(new Projectile(type, pathXs[index], pathYs[index], facing, currentTile));
                nextIndex = pathIndex + 1;
                break;
            }
            case 56:
                for (int n = 0; n < 3; n++) {
                    int index = pathIndex;
                    bullets.addElement(new Projectile(type, pathXs[n + index], pathYs[index + n], facing));
                }
                nextIndex = pathIndex + 3;
                break;
            default:
                return;
        }
        this.pathIndex = nextIndex;
    }

    /**
     * Makes the first launch of shootType, then sets how many results the shot awaits, whether the
     * remaining paths leave as a burst and at what interval, and which bullet the camera follows.
     */
    public final void fire() {
        System.out.println("===================>BM CReateBullet nShoot: " + (int) this.shootType);
        // Index of the bullet the camera follows first.
        int focusIndex = 1;
        delayed = true;
        bulletCount = 0;
        // All twenty slots start out as misses (-1), so a slot never filled reads like a miss.
        for (int n = 0; n < 20; n++) {
            bulletXs[n] = -1;
            bulletYs[n] = -1;
            bulletSpeeds[n] = -1;
            bulletFrames[n] = -1;
        }
        // Bullets are created before the switch so the camera below has the first launch to
        // follow.
        createBullets(this.shootType);
        byte shootType = this.shootType;
        switch (shootType) {
            case 0:
            case 5:
            case 7:
            case 8:
            case 13:
            case 17:
            case 19:
            case 21:
            case 22:
            case 25:
            case 30:
            case 31:
            case 32:
            case 35:
            case 36:
            case 37:
            case 40:
            case 41:
            case 42:
            case 45:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 54:
            case 55:
            case 57:
                remainingShots = 1;
                focusIndex = 0;
                break;
            case 1:
                // Burst: the next path leaves every 5 ticks, and 2 results are awaited in
                // shootMode 0, 6 otherwise.
                sampleTypePrev = 5;
                delayed = false;
                remainingShots = shootMode == 0 ? 2 : 6;
                focusIndex = 0;
                break;
            case 2:
                // The awaited count matches the 3 or 7 bullets created for the mode; any other
                // mode keeps the previous remainingShots.
                if (shootMode == 0) {
                    remainingShots = 3;
                }
                if (shootMode == 1) {
                    remainingShots = 7;
                }
                break;
            case 4:
                laserActive = false;
                laserFading = false;
                laserX = 400;
                laserY = 20;
                // Two results: the laser bullet and its second-stage bomb (type 3).
                remainingShots = 2;
                focusIndex = 0;
                break;
            case 6:
                remainingShots = 3;
                break;
            case 9:
                remainingShots = 4;
                focusIndex = 0;
                break;
            case 10:
                // Outside modes 0 and 1, type 10 stays a single launch with delayed still true.
                if (shootMode != 0 && shootMode != 1) {
                    focusIndex = 0;
                    break;
                }
                sampleTypePrev = 3;
                delayed = false;
                remainingShots = 3;
                focusIndex = 0;
                break;
            case 11:
            case 33:
                sampleTypePrev = 5;
                delayed = false;
                remainingShots = 5;
                focusIndex = 0;
                break;
            case 14:
                // Two results: the shield and its second stage, type 15.
                remainingShots = 2;
                focusIndex = 0;
                break;
            case 16:
                // Seven results: the type 16 bullet plus the six type 12 bullets of rows 1 to 6;
                // type 23 similarly awaits 1 + 7, type 26 awaits 1 + 4 and type 28 awaits 1 + 13.
                remainingShots = 7;
                focusIndex = 0;
                break;
            case 23:
                remainingShots = 8;
                focusIndex = 0;
                break;
            case 26:
                remainingShots = 5;
                focusIndex = 0;
                break;
            case 28:
                remainingShots = 14;
                focusIndex = 0;
                break;
            case 34:
                remainingShots = 1;
                focusIndex = 0;
                break;
            case 43:
                sampleTypePrev = 11;
                delayed = false;
                remainingShots = 10;
                focusIndex = 0;
                break;
            case 44:
                sampleTypePrev = 3;
                delayed = false;
                remainingShots = 15;
                focusIndex = 0;
                break;
            case 47:
                sampleTypePrev = 2;
                delayed = false;
                remainingShots = 5;
                focusIndex = 0;
                break;
            case 56:
                remainingShots = 3;
                focusIndex = 0;
                break;
            default:
                focusIndex = 0;
                break;
        }
        // elementAt throws when the launch created fewer than focusIndex + 1 bullets; types 2 and
        // 6 keep index 1 and follow their second bullet.
        if (shootType != 43) {
            GameScreen.camera.focus(bullets.elementAt(focusIndex));
        }
        this.currentFrame = remainingShots;
        sampleType = sampleTypePrev;
    }

    /**
     * Ends the shot. Clearing shootLock makes update stop on its next tick, finished blocks later
     * type 18 launches, and weather layers age by one per shot. Both update and onBulletHit can
     * call it.
     */
    public final void finishShot() {
        shootLock = false;
        remainingShots = 0;
        phase = 0;
        finished = true;
        if (weatherActive) {
            for (int n = 0; n < weatherLayers.size(); n++) {
                ((WeatherLayer) weatherLayers.elementAt(n)).life--;
            }
        }
        GameController.shotDone = true;
        GameController.shotTimer = 0;
        Monster2.canMove = true;
    }

    /** Reloads the effect sheets when the tile changed; stale loads are ignored by generation. */
    public final void loadEffects() {
        int targetTile = this.targetTile;
        int currentTile = this.currentTile;
        // The same tile needs no reload.
        if (targetTile == currentTile) {
            return;
        }
        ImageRef[] images = EquipRegistry.placeholders;
        ImageRef firstImage = images[3];
        // Sheets 3, 8 and 6 are required; without them nothing loads and targetTile keeps its old
        // value, so the next call tries again.
        if (firstImage != null && images[8] != null && images[6] != null) {
            // The callbacks capture this generation; a later load raises loadGeneration, so
            // textures from this round that arrive afterwards are dropped.
            int generation = loadGeneration + 1;
            loadGeneration = generation;
            // targetTile is set before any texture arrives, so further calls for the same tile do
            // not start a second load.
            this.targetTile = currentTile;
            // A tile beyond the strip's frame count loads frame 0.
            GameController.drawTileRow(firstImage, clampFrame(currentTile, firstImage), new BulletCallback() {
                @Override
                public final void onLoaded(PixelTexture texture) {
                    BulletManager manager = BulletManager.this;
                    if (generation != manager.loadGeneration) {
                        return;
                    }
                    manager.effectFrames[9][0] = new Bar(4, texture);
                }
            });
            ImageRef secondImage = images[8];
            GameController.drawTileRow(secondImage, clampFrame(currentTile, secondImage), new BulletCallback() {
                @Override
                public final void onLoaded(PixelTexture texture) {
                    BulletManager manager = BulletManager.this;
                    if (generation != manager.loadGeneration) {
                        return;
                    }
                    manager.effectFrames[17][0] = new Bar(8, texture);
                }
            });
            ImageRef thirdImage = images[6];
            GameController.drawTileRow(thirdImage, clampFrame(currentTile, thirdImage), new BulletCallback() {
                @Override
                public final void onLoaded(PixelTexture texture) {
                    BulletManager manager = BulletManager.this;
                    if (generation != manager.loadGeneration) {
                        return;
                    }
                    manager.effectImage = new ImageRef(texture);
                }
            });
            // Type 2 draws the two-frame bullet of gun kind 2's own strip, in either mode.
            ImageRef ownImage = images[2];
            if (ownImage != null) {
                GameController.drawTileRow(ownImage, clampFrame(currentTile, ownImage), new BulletCallback() {
                    @Override
                    public final void onLoaded(PixelTexture texture) {
                        BulletManager manager = BulletManager.this;
                        if (generation == manager.loadGeneration) {
                            manager.effectFrames[2][0] = new Bar(2, texture);
                            manager.effectFrames[2][1] = manager.effectFrames[2][0];
                        }
                    }
                });
            }
            // Sheets 2 and 7 are optional and are loaded only when present.
            ImageRef fourthImage = images[7];
            if (fourthImage != null) {
                GameController.drawTileRow(fourthImage, clampFrame(currentTile, fourthImage), new BulletCallback() {
                    @Override
                    public final void onLoaded(PixelTexture texture) {
                        BulletManager manager = BulletManager.this;
                        if (generation != manager.loadGeneration) {
                            return;
                        }
                        manager.effectFrames[21][0] = new Bar(4, texture);
                    }
                });
            }
        }
    }

    /**
     * Draws each bullet with the first of these that it has: a rotated trail image, an animated
     * Bar, a plain image, or a drawn beam. Type 49 bullets add their arrow lines. After the
     * bullets come the laser, the shield flash and the weather columns.
     */
    public final void render(SpriteCanvas canvas) {
        int i = 0;
        while (true) {
            Vector<Projectile> bullets = this.bullets;
            if (i >= bullets.size()) {
                break;
            }
            Projectile elem = bullets.elementAt(i);
            // Bullets that turned back and type 31 bullets are not drawn.
            if (!elem.turnedBack && elem.type != 31) {
                if (elem.reachedTarget) {
                    // The fuse is raised before drawing, so the 32 by 32 explosion frames show in
                    // the order 1, 2, 3, 4, 0 from the sheet's rows at y = fuse * 32.
                    if (++elem.fuse == 5) {
                        elem.fuse = 0;
                    }
                    canvas.drawTile(Projectile.noImage, 0, elem.fuse * 32, 32, 32, 0, elem.posX, elem.posY, 3, false);
                }
                ImageRef trailImage = elem.trailImage;
                if (trailImage != null) {
                    int ang = elem.lastAngle;
                    int px = elem.posX;
                    int py = elem.posY;
                    int paintCounter = GameController.paintCounter;
                    PixelTexture bmg = trailImage.image;
                    int wBmp = bmg.width;
                    int hBmp = bmg.height;
                    int xOff = wBmp / 2;
                    int yOff = hBmp / 2;
                    // Rotate around the image centre while drawing.
                    if (ang != 0) {
                        canvas.hasRotation = true;
                        canvas.rotationOffset = ang;
                        canvas.pivotX = xOff;
                        canvas.pivotY = yOff;
                    }
                    int anchor = SpriteCanvas.defaultAnchor;
                    canvas.drawTileAt(px, py, 3, trailImage, false);
                    canvas.hasRotation = false;
                    canvas.pivotX = 0;
                    canvas.pivotY = 0;
                } else {
                    Bar sprite = elem.sprite;
                    if (sprite != null) {
                        boolean framed = elem.armed;
                        // Armed type 2 bullets take row animFrame * 2 + frameIndex: animFrame 3
                        // with frameIndex 1 gives row 7, at y = 7 * frameWidth.
                        if (framed && elem.type == 2) {
                            // 2 frames per animation step
                            int idx = elem.animFrame * 2 + elem.frameIndex;
                            canvas.drawTile(sprite.ref, 0, idx * sprite.frameWidth,
                                    sprite.frameWidth, sprite.frameHeight,
                                    0, elem.posX, elem.posY, 3, false);
                        } else if (!framed) {
                            sprite.draw(elem.frameIndex, elem.posX, elem.posY, elem.facing, 3, canvas, false);
                        } else {
                            // 4 frames per animation step
                            int dirFlip = elem.type == 11 ? 0 : elem.facing;
                            int idx = elem.animFrame * 4 + elem.frameIndex;
                            canvas.drawTile(sprite.ref, 0, idx * sprite.frameWidth,
                                    sprite.frameWidth, sprite.frameHeight,
                                    dirFlip, elem.posX, elem.posY, 3, false);
                        }
                    } else {
                        ImageRef image = elem.image;
                        if (image != null) {
                            byte type = elem.type;
                            // These types step through square frames down the strip: frame k
                            // starts at y = k * width.
                            if (type >= 0 && type <= 8 || type == 49) {
                                // square frames stacked vertically
                                int k = elem.animFrame;
                                int d = image.image.width;
                                int px = elem.posX;
                                int py = elem.posY;
                                int anchor = SpriteCanvas.defaultAnchor;
                                canvas.drawTile(image, 0, k * d, d, d, 0, px, py, 3, false);
                            } else {
                                int px = elem.posX;
                                int py = elem.posY;
                                int anchor = SpriteCanvas.defaultAnchor;
                                canvas.drawTileAt(px, py, 3, image, false);
                            }
                        } else if (!elem.firstStep) {
                            // Beam that narrows as it ages.
                            int k = elem.posX - 10;
                            // While lifeCounter is below 15 the beam has four nested layers 20,
                            // 16, 10 and 4 pixels wide; at 15 to 16 it has three, at 17 to 19 two,
                            // at 20 to 22 one, and from 23 on nothing is drawn.
                            if (elem.lifeCounter < 15) {
                                canvas.setColorRgb(16771821);
                                canvas.fillRect(k, -500, 20, elem.posY + 20 + 500, false);
                                canvas.setColorRgb(16756407);
                                canvas.fillRect(k + 2, -500, 16, elem.posY + 20 + 500, false);
                                canvas.setColorRgb(16737907);
                                canvas.fillRect(k + 5, -500, 10, elem.posY + 20 + 500, false);
                                canvas.setColorRgb(15745615);
                                canvas.fillRect(k + 8, -500, 4, elem.posY + 20 + 500, false);
                            }
                            if (elem.lifeCounter >= 15 && elem.lifeCounter < 17) {
                                canvas.setColorRgb(16771821);
                                canvas.fillRect(k + 3, -500, 14, elem.posY + 20 + 500, false);
                                canvas.setColorRgb(16737907);
                                canvas.fillRect(k + 5, -500, 10, elem.posY + 20 + 500, false);
                                canvas.setColorRgb(15745615);
                                canvas.fillRect(k + 8, -500, 4, elem.posY + 20 + 500, false);
                            }
                            if (elem.lifeCounter >= 17 && elem.lifeCounter < 20) {
                                canvas.setColorRgb(16771821);
                                canvas.fillRect(k + 6, -500, 8, elem.posY + 20 + 500, false);
                                canvas.setColorRgb(15745615);
                                canvas.fillRect(k + 8, -500, 4, elem.posY + 20 + 500, false);
                            }
                            if (elem.lifeCounter >= 20 && elem.lifeCounter < 23) {
                                canvas.setColorRgb(16771821);
                                canvas.fillRect(k + 8, -500, 4, elem.posY + 20 + 500, false);
                            }
                        }
                    }
                }
                if (elem.type == 49 && elem.cycleEnd) {
                    // In bulletMode 1 the arrows use a fixed colour instead of the bullet's own.
                    int arrowColor = this.bulletMode == 1 ? 718162 : elem.pixelColor;
                    if (!elem.flagged) {
                        // Outgoing arrow grows until it reaches the target height.
                        int dx = elem.lifeTicks += Projectile.lifeStep;
                        int dy = elem.spawnTicks += Projectile.spawnX;
                        GameScreen.camera.startDrag(elem.pathX[0] + dx, elem.pathY[0] + dy);
                        short startY = elem.pathY[0];
                        int headY = elem.spawnTicks + startY;
                        int targetY = elem.targetY;
                        if (headY < targetY) {
                            elem.spawnTicks = targetY - startY;
                            elem.lifeTicks = elem.targetX - elem.pathX[0];
                            elem.flagged = true;
                        }
                    } else {
                        // Return arrow grows every 20 ms until it reaches the path end.
                        GameScreen.camera.startDrag(elem.targetX + elem.hitPoints, elem.targetY - elem.energy);
                        int headY = elem.targetY - elem.energy;
                        short[] pathY = elem.pathY;
                        // Once the return head reaches the y of the path's last point, the bullet
                        // is placed at that point and applyEffect runs.
                        if (headY >= pathY[pathY.length - 1]) {
                            short[] pathX = elem.pathX;
                            elem.posX = pathX[pathX.length - 1];
                            elem.posY = pathY[pathY.length - 1];
                            elem.applyEffect();
                        }
                        // Because timestamp is set 20 ms ahead, each growth step needs more than
                        // 40 ms since the previous one.
                        if (System.currentTimeMillis() - elem.timestamp > 20L) {
                            elem.hitPoints += Projectile.lifeStep;
                            elem.energy += Projectile.spawnX;
                            elem.timestamp = System.currentTimeMillis() + 20L;
                        }
                    }
                    // Outside game mode 2, each arrow is drawn as ten 1 pixel lines from x - 5 to
                    // x + 4, with the middle three (ii 4 to 6) in a fixed colour; mode 2 draws a
                    // single line per arrow.
                    if (GameScreen.gameMode != 2) {
                        for (int ii = 0; ii < 10; ii++) {
                            if (ii < 7 && ii > 3) {
                                canvas.setColorRgb(16777215);
                            } else {
                                canvas.setColorRgb(arrowColor);
                            }
                            int lineX = elem.pathX[0] - 5 + ii;
                            short lineY = elem.pathY[0];
                            canvas.drawLine(lineX, lineY, elem.lifeTicks + lineX, lineY + elem.spawnTicks, false);
                        }
                        for (int ii = 0; ii < 10; ii++) {
                            if (ii < 7 && ii > 3) {
                                canvas.setColorRgb(16777215);
                            } else {
                                canvas.setColorRgb(arrowColor);
                            }
                            int lineX = elem.targetX - 5 + ii;
                            int lineY = elem.targetY;
                            canvas.drawLine(lineX, lineY, elem.hitPoints + lineX, lineY - elem.energy, true);
                        }
                    } else {
                        canvas.setColorRgb(arrowColor);
                        short startX = elem.pathX[0];
                        short startY = elem.pathY[0];
                        canvas.drawLine(startX, startY, startX + elem.lifeTicks, startY + elem.spawnTicks, true);
                        canvas.setColorRgb(arrowColor);
                        int targetX = elem.targetX;
                        int targetY = elem.targetY;
                        canvas.drawLine(targetX, targetY, targetX + elem.hitPoints, targetY - elem.energy, true);
                    }
                }
            }
            i++;
        }
        if (laserActive) {
            ImageRef image = laserImage;
            int x = laserX;
            // paintCounter % 3 shakes the laser by 0 to 2 pixels each frame.
            int y = GameController.paintCounter % 3 + laserY;
            int anchor = SpriteCanvas.defaultAnchor;
            canvas.drawTileAt(x, y, 3, image, false);
        }
        if (shieldActive) {
            int timer = this.timer;
            // The shield flash shows only while timer is between 6 and 19.
            if (timer > 5 && timer < 20) {
                canvas.setColorRgb(16771821);
                canvas.fillRect(shieldX - 2, -100, 4, shieldY + 100, false);
            }
        }
        if (weatherActive) {
            for (int layerIndex = 0; layerIndex < weatherLayers.size(); layerIndex++) {
                WeatherLayer layer = (WeatherLayer) weatherLayers.elementAt(layerIndex);
                if (layer.renderer != null) {
                    for (int n = 0; n < layer.columns; n++) {
                        Bar bar = layer.renderer;
                        int frame = layer.columnTypes[n];
                        int x = layer.spawnX;
                        // Column n sits 20 pixels above column n - 1, counted up from scrollY +
                        // Camera.offsetY.
                        int y = GameController.scrollY + Camera.offsetY - n * 20;
                        int anchor = SpriteCanvas.defaultAnchor;
                        bar.draw(frame, x, y, 0, 3, canvas);
                    }
                }
            }
        }
    }

    /**
     * Resolves one bullet: removes it, moves the camera to the next bullet, records the result in
     * the next slot and, once the awaited count reaches 0 with no stage pending, finishes the shot
     * and sends the slots as packet 79.
     */
    public final void onBulletHit(Projectile bullet, boolean hit, int targetX, int targetY, int speed, int frame, byte playerId) {
        Vector<Projectile> bullets = this.bullets;
        bullets.removeElement(bullet);
        // A type 45 bullet ends the shot at once, without recording a slot or sending a packet.
        if (bullet.type == 45) {
            finishShot();
        } else {
            int size = bullets.size();
            if (size > 0) {
                Projectile next = bullets.elementAt(0);
                byte nextType = next.type;
                // Types 19 and 43 leave the camera where it is; type 29 sets camera state 8 and
                // the camera's target directly instead of calling focus.
                if (nextType != 19 && nextType != 43) {
                    if (nextType == 29) {
                        Camera camera = GameScreen.camera;
                        Camera.state = 8;
                        camera.target = next;
                    } else {
                        GameScreen.camera.focus(next);
                    }
                }
            }
            byte type = bullet.type;
            // These types resolve the whole shot with their first hit.
            boolean singleHit = type == 4 || type == 14 || type == 16 || type == 23 || type == 28;
            // Single-hit types record no slot, except within a type 14 shot.
            if (!singleHit || this.shootType == 14) {
                // The slot is the count before the increment: the third recorded result goes to
                // slot 2.
                int slot = ++bulletCount - 1;
                if (hit) {
                    bulletXs[slot] = targetX;
                    bulletYs[slot] = targetY;
                    bulletSpeeds[slot] = speed;
                    bulletFrames[slot] = frame;
                } else {
                    bulletXs[slot] = -1;
                    bulletYs[slot] = -1;
                    bulletSpeeds[slot] = -1;
                    bulletFrames[slot] = -1;
                }
            }
            if (singleHit) {
                // A hit stores the point the camera drags to before the next stage. A miss sets
                // remainingShots to 1, so the decrement below reaches 0 and the shot ends without
                // its second stage.
                if (hit) {
                    this.targetX = targetX;
                    this.targetY = targetY;
                } else {
                    remainingShots = 1;
                }
            }
            if (this.shootType == 19) {
                this.targetX = fixedTargetX;
                this.targetY = fixedTargetY;
            }
            // The report is sent only when the count reaches exactly 0 and phase requests no
            // further stage.
            if (--remainingShots == 0) {
                byte phase = this.phase;
                if (phase == 0) {
                    // Records that this shot's result concerned the local player.
                    if (playerId == GameScreen.currentPlayer) {
                        hitLocalPlayer = true;
                    }
                    if (phase == 0) {
                        finishShot();
                    }
                    GameClient client = GameClient.getInstance();
                    // The count fits in a byte, since it is at most twenty.
                    byte count = (byte) bulletCount;
                    Packet packet = TextureEnums.createBuffer(client, (byte) 79);
                    DataOutputStream out = packet.dataOut;
                    try {
                        // Layout: one byte with the count, then two ints (speed, frame) per slot
                        // in slot order; the slot's x and y are not sent.
                        out.writeByte(count);
                        for (int index = 0; index < count; index++) {
                            int value = bulletSpeeds[index];
                            out.writeInt(value);
                            out.writeInt(bulletFrames[index]);
                        }
                    } catch (Exception e) {
                        // A write failure is only printed; the packet is still sent.
                        e.printStackTrace();
                    }
                    ((ConnectionManager) (NetBase) client.handle).send(packet);
                    // The packet is closed after sending and is not reused.
                    packet.close();
                }
            }
        }
    }
}
