/*
 * Keeps a static, slot-indexed table of Monster2 entities and the selected slot, which the game
 * code reads and changes by index. beginMove and updateTarget set where an entity is headed.
 * placeEntity snaps an entity to a point. selectEntity moves the selection, resets per-turn flags
 * on every non-null entity and may send the player's position through GameClient. The instance
 * method spawnEntities fills slots from baseIndex using the level screen's entries and then
 * empties that list. The index-based methods use the slot without a null check, so the slot must
 * be filled before they are called.
 */
package entity;

import app.io.ConnectionManager;
import app.net.GameClient;
import app.game2.ClientState;
import app.game2.CountdownTimer;
import app.game2.Rand;
import app.state.GameController;
import game.bullet.BulletManager;
import game.ui.GameScreen;
import game.ui.TeamScreen;

/**
 * Table of world entities, with the index of the currently selected one.
 */
public final class EntityTable {

    public static int frameCounter;

    /** Monster entities indexed by slot.*/
    public static Monster2[] entities;

    public static int entityTotal;

    public static int entityCapacity;

    public static int  [] entityOrder;

    public static int  [] entityStates;

    public static int  [] entityGroups;

    /** Index of the selected entity. */
    public static byte selectedIndex;

    public static int moveCounter;

    public static short[] entityXs, entityYs;
    /**
     * baseIndex is the first slot the next spawnEntities call writes. That call advances it by the
     * number of level-screen entries it consumes.
     */
    public int loadedCount, baseIndex;

    /** Starts moving entity i toward (x, y) and turns it to face that way. */
    public static void beginMove(int i, short x, short y) {
        Monster2 m = entities[i];
        m.autoMoving = true;
        m.homeX = x;
        m.homeY = y;
        // The current position becomes the start of the move, so the path runs from spawnX/spawnY
        // to homeX/homeY.
        m.spawnX = m.posX;
        m.spawnY = m.posY;
        // Facing 2 and quadrant 1 are set only when the target is strictly to the right. A target
        // at the same X, such as start 100 and target 100, gets facing 0.
        if (x > m.spawnX) {
            m.facing = 2;
            m.quadrant = 1;
        } else {
            m.facing = 0;
            m.quadrant = 0;
        }
    }

    public static Monster2 getSelected() {
        Monster2 e = entities[selectedIndex];
        return (e == null) ? null : e;
    }

    public static Monster2 getPlayer() {
        return entities[GameScreen.currentPlayer];
    }

    /**
     * Does a linear scan that skips empty slots and returns the first entity with a matching
     * playerId. It returns null if the table is unset or nothing matches.
     */
    public static Monster2 findById(int id) {
        if (entities == null) return null;
        for (int i = 0; i < entities.length; i++) {
            Monster2 e = entities[i];
            if (e == null) continue;
            if (e.playerId == id) return e;
        }
        return null;
    }

    public static boolean isPlayerSelected() {
        return selectedIndex == GameScreen.currentPlayer;
    }

    /** Sets a new target position for entity i. */
    public static void updateTarget(int i, short x, short y) {
        Monster2 m = entities[i];
        m.anchorX = x;
        m.anchorY = y;
        m.savedX = x;
        m.savedY = y;
        // The old noMove is captured first so that a change from true to false can be detected
        // after the recompute.
        boolean wasReturning = m.noMove;
        // Only a non-player slot, or an allied player entity, whose position differs from the new
        // target gets noMove set. A non-allied player slot always clears it.
        m.noMove = (i != GameScreen.currentPlayer || entities[i].isAlly)
                && (entities[i].posX != x || entities[i].posY != y);
        m.restartCounter = 0;
        if (wasReturning && !m.noMove) ConnectionManager.connectCount = 0;
    }

    /**
     * Handles a tap for the player entity.
     */
    public static void handleTap(int index) {
        Monster2 e = entities[GameScreen.currentPlayer];
    
        // Runs only with no key held, no open dialog, the dialog list hidden and the pointer
        // outside the band that starts 10 pixels above the fire button and runs to the screen
        // bottom.
        if (!Monster2.keyHeld && GameController.currentDialog == null && !
            GameController.isPointerInside( 0,  GameScreen .fireButtonY - 10, 
                                            GameController.screenWidth, 
                                            GameController.screenHeight, index) && 
                                            !GameController.dialogList.visible) {
            if (GameController.firstRun) {
                if (e.state != 5 && !e.falling && !Monster2.turnShotFired) {
                    e.touchCount++;
                    // Only the first counted tap can mark the entity selected. Later taps just
                    // raise touchCount.
                    if (e.touchCount == 1) {
                        GameController.isPointerInside(e.hitBoxX, e.hitBoxY, e.frameWidth, e.frameHeight, index);
                        // Tests pointer 0 against a 50-by-50 box whose corner is 15 pixels up and
                        // left of the fire button position.
                        if (GameController.isPointerInside(GameScreen.fireButtonX - 15, 
                        GameScreen.fireButtonY - 15, 50, 50, 0)) {
                            e.selected = true;
                        }
                    }
                }
            }
        }
    }

    /** Makes the entity at index the selected one and resets turn state. */
    public static void selectEntity(byte index) {
        // Nothing changes while the screen shows a message.
        if (Rand.isEmpty( GameScreen.message)) {
            // Clear input state
            if (app.game.GameScreen.instance != null) {
                app.game.GameScreen.instance.clearInput();
            } else {
                GameController.resetKeys();
            }
            for (int i = 0; i < entities.length; i++) {
                Monster2 e = entities[i];
            }
    
            // Reset the newly selected entity
            Monster2 me = entities[index];
            me.broadcastLanding = true;
            // An entity in state 8 keeps its current action and speed level.
            if (me.state != 8) {
            me.setAction((byte)0);
            entities[index].updateSpeedLevel();
            }
            me.walkSteps = 0;
            me.action = -1;
            if (me.dead) {
                me.dead = false;
            }
            // Kind 15 is the only kind not put into the falling state.
            if (me.kind != 15) me.falling = true;
            for (int i = 0; i < entities.length; i++) {
                Monster2 e = entities[i];
                if (e != null) {
                    e.triggered = false;
                    if (e.state != 5) {
                        e.hitFlag2 = false;
                    }
    
                    BulletManager.bulletCount = 0;
                    if (i == GameScreen.currentPlayer) {
                        // The player is snapped to its target before its anchor is reset, so the
                        // position that may be sent is the final one.
                        if (entities[i].posX != entities[i].targetX) {
                            entities[i].posX = entities[i].targetX;
                        }
                        if (entities[i].posY != entities[i].targetY) {
                            entities[i].posY = entities[i].targetY;
                        }
                        entities[i].resetAnchor();
                        // Setting landed after the send stops the position from being sent again
                        // while landed stays true.
                        if (!entities[i].landed && !BulletManager.shootLock && !GameScreen.autoMode) {
                            GameClient.getInstance().sendPosition((short) entities[i].posX, 
                                    (short) entities[i].posY);
                            entities[i].landed = true;
                        }
                    }
                }
            }
            // The countdown restarts from the timer's value. selectedIndex is assigned only after
            // the loop, so the loop never reads the new selection.
            CountdownTimer.countdown = GameScreen.timer.value;
            GameScreen.timer.enabled = true;
            EntityTable.selectedIndex = index;

            // When the player is selected, singlePlayerView follows the player's hitFlag2.
            if (index == GameScreen.currentPlayer) {
                if (entities[selectedIndex].hitFlag2) {
                    GameScreen.singlePlayerView = true;
                } else {
                    GameScreen.singlePlayerView = false;
                }
                Monster2.turnShotFired = false;
            }
            if (GameScreen.camera != null) GameScreen.camera.setFollowIndex(index);
        }
    }

    public static void placeEntity(int index, short x, short y) {
        // Every position copy is set to the same point, so no move is pending afterwards.
        // connectCount is reset whichever slot is placed.
        Monster2 e = entities[index];
        e.posX = x;
        e.posY = y;
        e.anchorX = x;
        e.anchorY = y;
        e.savedX = x;
        e.savedY = y;
        e.prevPosX = x;
        e.noMove = false;
        e.restartCounter = 0;
        ConnectionManager.connectCount = 0;
        if (index == GameScreen.currentPlayer) {
            entities[index].setTarget(x, y);
        }
    }

    /**
     * Creates entities from the level screen's entries and the given X/Y arrays;
     * an X of -1 leaves the slot empty.
     */
    public final void spawnEntities(short[] xArr, short[] yArr) {
        for (int i = 0; i < xArr.length; i++) {
            // Each slot is cleared first, so an X of -1 leaves it null rather than keeping an old
            // entity.
            entities[baseIndex + i] = null;
            if (xArr[i] == -1) {
                continue;
            }
            // The entry is taken by loop index i, so the entries must line up with xArr.
            ClientState entry = (ClientState) GameController.levelScreen.entries.elementAt(i);
    
            // The default deck number is the absolute slot. For example, baseIndex 4 and i 1 give
            // 5.
            int deck = (byte) (baseIndex + i);
            // In mode 7 the entry's own slot is used unless it is the current player's
            if (TeamScreen.gameMode == 7 && entry.dir != GameScreen.currentPlayer) {
                deck = entry.dir;
            }
    
            entities[baseIndex + i] = new Monster(entry.slot, (byte) deck,
                xArr[i], yArr[i], true, 2, entry.kind, entry.zone);
    
            // Initialize entity from the entry
            Monster2 e = entities[baseIndex + i];
            e.label = entry.name;
            // The entry's zone value gives both the maximum and the starting hit points, so a new
            // entity starts at full health.
            e.maxHitPoints = entry.zone;
            e.currentHp = e.maxHitPoints;
            e.facesRight = false;
        }
        // baseIndex advances by the number of entries, not by xArr.length. The entries are then
        // cleared, so the next call needs a new list.
        baseIndex += GameController.levelScreen.entries.size();
        GameController.levelScreen.entries.removeAllElements();
    }
}
