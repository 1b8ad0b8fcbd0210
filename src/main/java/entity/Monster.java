/*
 * Monster specializes an enemy by its kind. The constructor sets kind-dependent flags and slot
 * positions, and some kinds create a Projectile at spawn. Each tick, update() runs the inherited
 * step and then a per-kind step that changes positions, counters and frame fields. render() later
 * reads those fields to choose tiles and offsets, and it also advances a few counters itself, so
 * those step once per render call. The static scrollY and bounceOffset are written by kind 17's
 * update and read when kinds 17 to 21 are drawn, which makes those parts move together. Kind 27
 * skips the switch and uses a TimedStateQueue; both update and render lock on that queue.
 */
package entity;

import app.net.ImageRef;
import app.net.SpriteCanvas;

import app.game2.CountdownTimer;
import app.game2.Rand;

import app.io.ConnectionManager;
import app.io.PacketHandler;

import app.render.Camera;
import app.render.Projectile;

import app.state.GameController;

import game.level.LevelManager;

import game.tribe.TimedStateQueue;
import game.tribe.TribeSprites;

import game.ui.GameScreen;
import game.ui.TeamScreen;

import java.util.Random;

/**
 * Monster — an enemy entity whose update and drawing depend on its kind.
 */
public final class Monster extends Monster2 {

    /**
     * Kind-specific setup runs after the base constructor, using this.kind, posX and posY as they
     * stand once it returns; this class's field initializers, such as boxY = 0, have also run by
     * then.
     */
    public Monster(int index, byte kind, int x, int y,
                   boolean facingRight, int hp, byte extraData, int summonFrom) {
        super(index, kind, x, y, facingRight, hp, extraData, null, summonFrom);

        new Random().nextInt(1);
        // Starting rise speed for kinds 14 and 15; their update resets it to 18 after each rise.
        dropSpeed = 18;

        // Kinds 11, 23, 25 and 26 each create a type 1 Projectile when constructed.
        if (this.kind == 11) new Projectile((byte) 1, posX, posY);
        if (this.kind == 13 || this.kind == 14) isFrozen = true;
        // Kind 23 is the only kind from 16 to 26 that does not get hitFlag.
        if (this.kind == 16 || this.kind == 17 || this.kind == 19 || this.kind == 18
            || this.kind == 21 || this.kind == 20 || this.kind == 22 || this.kind == 24
            || this.kind == 25 || this.kind == 26) hitFlag = true;

        // Kind 22 spreads six slots left to right: slot 0 has x between 20 and screenWidth / 3,
        // and each later slot is at least 25 to the right of the one before, plus a random step of
        // up to mapWidth / 3 - 20. Every y lies within 44 above posY. With screenWidth 240, slot
        // 0's x falls between 20 and 80.
        if (this.kind == 22) {
            for (int i = 0; i < 6; i++) {
                if (i == 0) {
                    slotX[i] = Rand.randomRange(20, GameController.screenWidth / 3);
                    slotY[i] = Rand.randomRange(posY - 44, posY);
                } else {
                    slotX[i] = slotX[i - 1] + 25 + Rand.randomRange(0, LevelManager.mapWidth / 3 - 20);
                    slotY[i] = Rand.randomRange(posY - 44, posY);
                }
            }
        }

        // boxY is still its initial 0 here; update moves it down to posY later.
        if (this.kind == 23) new Projectile((byte) 1, posX, boxY);
        if (this.kind == 25 || this.kind == 26) new Projectile((byte) 1, posX, posY);
        // The queue is seeded with currentHp, and from then on update and render handle kind 27
        // only through it.
        if (this.kind == 27) effect = new TimedStateQueue(currentHp);
    }

    /**
     * Per-kind logic runs after the inherited update each tick; several cases return early and do
     * nothing further that tick.
     */
    @Override
    public final void update() {
        super.update();

        if (kind == 27) {
            if (effect != null) {
                // Both steps lock on effect, the same monitor render uses, so a render never reads
                // baseTime, stateTime and state halfway through an update.
                synchronized (effect) {
                    effect.update(effect.baseTime, currentHp, state);
                }
                synchronized (effect) {
                    // baseTime is raised by TimedStateQueue.limit in place and the new value is
                    // passed on. With a limit of 40, baseTime goes 0, 40, 80, and a state's phase
                    // in render, age / 120, changes every three updates.
                    effect.advance(effect.baseTime += TimedStateQueue.limit);
                }
            }
            return;
        }

        switch (kind) {
            // In state 5, kinds 11 and 12 keep speed2 at 3 and skip everything else.
            case 11: case 12:
                if (state == 5) {
                    speed2 = 3;
                    return;
                }
                // A non-frozen ally walks toward anchorX, using walk(0) when the anchor is to the
                // left and walk(2) when it is to the right. frameTick cycles through ten values,
                // so speed2 is 1 for five ticks and then 2 for five.
                if (isAlly && !isFrozen) {
                    if (anchorX < posX && !falling) {
                        walk(0);
                        frameTick++;
                        if (frameTick == 10) frameTick = 0;
                        speed2 = (frameTick < 5) ? 1 : 2;
                        return;
                    }
                    if (anchorX > posX && !falling) {
                        walk(2);
                        frameTick++;
                        if (frameTick == 10) frameTick = 0;
                        speed2 = (frameTick < 5) ? 1 : 2;
                        return;
                    }
                    // Once x matches the anchor, an idle ally standing on ground snaps straight to
                    // anchorY.
                    if (anchorX == posX && anchorY != posY && state == 0 && !falling) {
                        posY = anchorY;
                    }
                }

                // Only kind 12 can set fallDone, and only while triggered. Kind 11 keeps whatever
                // value it had, and fallDone is cleared whenever the monster is not triggered.
                if (triggered) {
                    if (kind == 12) fallDone = true;
                } else {
                    fallDone = false;
                }

                // fallDone gives speed2 4; otherwise speed2 alternates between 0 and 1 every five
                // ticks.
                if (fallDone) {
                    speed2 = 4;
                } else {
                    frameTick++;
                    if (frameTick == 10) frameTick = 0;
                    speed2 = (frameTick < 5) ? 0 : 1;
                }
                break;

            case 13:
                // State 5 fixes the leg row (dir 2), the body row (dodgeCounter 1) and speed2 0,
                // which render reads to draw the downed pose.
                if (state == 5) {
                    dir = 2;
                    dodgeCounter = 1;
                    speed2 = 0;
                    return;
                } else {
                    // recoilX recovers toward 0 by 2 per tick and recoilTicks counts down to 0.
                    // Both are clamped so they never overshoot.
                    if (recoilX < 0) recoilX += 2;
                    if (recoilX > 0) recoilX = 0;
                    if (recoilTicks > 0) recoilTicks--;
                    if (recoilTicks < 0) recoilTicks = 0;
                    // blinkTick cycles through ten values; blinkFrame2 becomes 1 at tick 5 and
                    // returns to 0 at tick 0, moving the body one pixel down for half of each
                    // cycle. State 4 holds it at 0.
                    if (state != 4) {
                        blinkTick++;
                        if (blinkTick == 10) blinkTick = 0;
                        if (blinkTick == 5) blinkFrame2 = 1;
                        if (blinkTick == 0) blinkFrame2 = 0;
                    }
                    if (state == 4) { blinkTick = 0; blinkFrame2 = 0; }
                    // While dir is nonzero, facing flips to 2 when posX is closer to the left edge
                    // than speed, and is 0 otherwise.
                    if (dir != 0) {
                        if (posX < speed) { facing = 2; return; }
                        facing = 0;
                    }
                    return;
                }

            case 14:
                if (alertFlag) {
                    // The rise slows by one each tick: y drops by 18, 17, … 1, which is 171 pixels
                    // over 18 ticks. Then the rise ends, dropSpeed is restored and falling is set.
                    posY = posY - dropSpeed--;
                    if (dropSpeed == 0) {
                        alertFlag = false;
                        dropSpeed = 18;
                        falling = true;
                        return;
                    }
                    return;
                }
                return;

            case 15: {
                if (state != 4) {
                    blinkTick++;
                    if (blinkTick == 10) blinkTick = 0;
                    if (blinkTick == 5) blinkFrame2 = 1;
                    if (blinkTick == 0) blinkFrame2 = 0;
                }
                if (alertFlag) {
                    // Unlike kind 14, this rise is not stopped when dropSpeed reaches 0. dropSpeed
                    // keeps decreasing below zero, so posY starts growing and the monster comes
                    // back down until isBlocked reports ground.
                    posY = posY - dropSpeed--;
                    if (dropSpeed == 0) falling = true;
                }
                if (alertFlag && LevelManager.isBlocked(posX, posY)) {
                    alive2 = true;
                    dropSpeed = 18;
                    alertFlag = false;
                }
                // Landing emits eight particles at posX ± n*20 for n from 0 to 3, so two start at
                // posX. The random arguments widen with power: power 30 gives randomBelow(14) and
                // randomRange(-18, -15). Each landing also sets Camera.cameraX to 3.
                if (alive2) {
                    alive2 = false;
                    for (int n = 0; n < 4; n++) {
                        GameScreen.particles.emit(posX - n * 20, posY,
                            Rand.randomBelow(power / 3 + 4), Rand.randomRange(-8 - power / 3, -5 - power / 3), (byte) 3);
                        GameScreen.particles.emit(posX + n * 20, posY,
                            Rand.randomBelow(power / 3 + 4), Rand.randomRange(-8 - power / 3, -5 - power / 3), (byte) 3);
                    }
                    Camera.cameraX = 3;
                }
                break;
            }

            case 16:
                // While autoMoving, kind 16 only calls moveToward(10), and the wobble is frozen.
                if (autoMoving) {
                    moveToward(10);
                    break;
                }
                if (state != 4 && state != 5) {
                    // The wobble advances only on even paintCounter values. wobbleX rises for 10
                    // steps and falls for 10; wobbleY falls for 5 and rises for 5. Each cycle
                    // returns both to where they started.
                    if (GameController.paintCounter % 2 == 0) {
                        wobbleTick++;
                        if (wobbleTick == 20) wobbleTick = 0;
                        wobbleX = (wobbleTick < 10) ? wobbleX + 1 : wobbleX - 1;
                        wobbleTick2++;
                        if (wobbleTick2 == 10) wobbleTick2 = 0;
                        wobbleY = (wobbleTick2 < 5) ? wobbleY - 1 : wobbleY + 1;
                    }
                } else {
                    wobbleX = 0;
                    wobbleY = 0;
                }
                break;

            case 17:
                // When downed, kind 17 sinks one pixel per tick and, on every fifth paintCounter,
                // creates a type 0 Projectile within 50 px horizontally and 40 px above.
                if (state == 5) {
                    posY++;
                    falling = false;
                    if (GameController.paintCounter % 5 == 0)
                        new Projectile((byte) 0,
                            Rand.randomRange(posX - 50, posX + 50),
                            Rand.randomRange(posY - 40, posY));
                }
                // scrollY is static, so zeroing it here or copying EntityTable.moveCounter into it
                // shifts every Monster whose render adds scrollY.
                if (autoMoving) {
                    moveToward(10);
                    scrollY = 0;
                    // With actionSnapshot 43, bounceOffset grows by 2 per tick, and the camera is
                    // dragged to that growing offset below the body.
                    if (actionSnapshot == 43) {
                        bounceOffset += 2;
                        GameScreen.camera.startDrag(posX, posY + bounceOffset);
                    }
                } else {
                    bounceOffset = 0;
                    scrollY = EntityTable.moveCounter;
                }
                // Each tick the whole entity table is scanned, and parts of kinds 18 to 20 are
                // pinned to fixed offsets from this body unless they are in state 5; kind 21 is
                // pinned even when downed. For example, kind 18 sits at (posX + 51, posY + 10).
                for (int j = 0; j < EntityTable.entities.length; j++) {
                    Monster2 tgt = EntityTable.entities[j];
                    if (tgt != null) {
                        if (tgt.state != 5) {
                            if (tgt.kind == 18) { tgt.posX = posX + 51; tgt.posY = posY + 10; }
                            if (tgt.kind == 19) { tgt.posX = posX - 10; tgt.posY = posY + 30; }
                            if (tgt.kind == 20) { tgt.posX = posX - 60; tgt.posY = posY - 13; }
                        }
                        if (tgt.kind == 21) { tgt.posX = posX + 53; tgt.posY = posY - 24; }
                    }
                }
                break;

            case 22:
                stepSize = 5;
                // lastTick is the spider's sprite row. While moving, frameTick cycles through four
                // values and gives rows 0, 0, 1, 1; otherwise state 5 gives row 3, state 8 gives
                // row 2, and anything else gives row 0.
                if (autoMoving) {
                    frameTick++;
                    if (frameTick == 4) frameTick = 0;
                    lastTick = (frameTick >= 2) ? (byte) 1 : (byte) 0;
                } else if (state == 5) {
                    lastTick = 3;
                } else if (state == 8) {
                    lastTick = 2;
                } else {
                    lastTick = 0;
                }
                if (autoMoving) moveToward(8);
                if (stunned) {
                    if (stunned) {
                        // While stunned, the spider is drawn in quadrant 3 and the lift runs in
                        // two phases that use stunKind as an entity table index. That index must
                        // name a present entity.
                        falling = false;
                        quadrant = 3;
                        // Descend phase: the spider drops 6 px per tick until it is 24 px above
                        // the held entity. If that entity is at posY 200, the spider stops at 176
                        // and switches to the lift phase.
                        if (fleeFlag) {
                            posY += 6;
                            int limit = EntityTable.entities[stunKind].posY - 24;
                            if (posY >= limit) { posY = limit; fleeFlag = false; hasTarget = true; }
                        }
                        // Lift phase: the spider rises 6 px per tick and keeps the held entity,
                        // with its anchorY, 24 px below it. Reaching lastSafeY ends the stun and
                        // sets GameController.paused.
                        if (hasTarget) {
                            posY -= 6;
                            EntityTable.entities[stunKind].posY = posY + 24;
                            EntityTable.entities[stunKind].anchorY = posY + 24;
                            if (posY <= lastSafeY) {
                                posY = lastSafeY; anchorY = lastSafeY;
                                hasTarget = false; stunned = false;
                                GameController.paused = true;
                            }
                            break;
                        }
                    }
                }
                break;

            case 23: // BOX_ITEM
                // In game mode 7, once PacketHandler is initialized, the box skips its fall and is
                // placed at rest immediately.
                if (TeamScreen.gameMode == 7 && PacketHandler.initialized) { boxY = posY; dropDone = true; ConnectionManager.connectCount = 0; }
                if (!dropDone) {
                    // dropTick is incremented before it is added, so the fall speeds up. After n
                    // ticks boxY has moved n(n+1)/2 pixels; after 4 ticks, 1+2+3+4 = 10.
                    boxY += ++dropTick;
                    GameScreen.camera.startDrag(posX, boxY);
                    // Passing posY clamps the box, adds 2 to CountdownTimer.countdown and pauses
                    // the game. Because dropDone is set, this happens once.
                    if (boxY > posY) { dropDone = true; boxY = posY; CountdownTimer.countdown += 2; GameController.selectedIndex = 0; GameController.paused = true; }
                }
                // itemSpawned ensures a downed box creates its Projectile only once.
                if (state == 5 && !itemSpawned) { itemSpawned = true; new Projectile((byte) 1, posX, posY); }
                break;

            case 24: // BOX_RISE
                if (TeamScreen.gameMode == 7 && PacketHandler.initialized) { riseY = posY; riseDone = true; ConnectionManager.connectCount = 0; }
                if (!riseDone) {
                    // The box rises 9 px per tick from 30 below the map height. With mapHeight 320
                    // and posY 200, it starts at 350 and is clamped to 200 on the 17th tick, when
                    // riseY reaches 197.
                    riseY -= 9;
                    GameScreen.camera.startDrag(posX, riseY);
                    if (riseY < posY) { riseDone = true; riseY = posY; CountdownTimer.countdown += 2; GameController.selectedIndex = 0; GameController.paused = true; }
                } else {
                    // After the rise, riseY swings between posY - 4 and posY + 4, and each flag
                    // flips when a bound is crossed.
                    if (bobDown) riseY--;
                    if (bobUp) riseY++;
                    if (riseY < posY - 3) { bobUp = true; bobDown = false; }
                    if (riseY > posY + 3) { bobUp = false; bobDown = true; }
                }
                if (state == 5 && !itemSpawned) { itemSpawned = true; new Projectile((byte) 1, posX, posY); }
                break;

            case 25: case 26:
                // When not paused, the icon alternates frames 0 and 1 every five ticks, and
                // animStep is reset so the next pause starts from 0.
                if (!pauseFlag) {
                    animTick++;
                    if (animTick == 10) animTick = 0;
                    animFrame2 = (animTick < 5) ? 0 : 1;
                    animStep = 0;
                } else {
                    // During a pause, animStep runs once through the sequence: frame 2 at step 5,
                    // frame 3 and the charge at step 10, then release at step 18.
                    animStep++;
                    if (animStep == 5) animFrame2 = 2;
                    // At step 10 the entity at index delayTicks starts charging, facing opposite
                    // to this one. delayTicks must be a valid table index that holds an entity at
                    // that moment.
                    if (animStep == 10) {
                        animFrame2 = 3;
                        EntityTable.entities[delayTicks].startCharge(facing == 2 ? 0 : 2);
                        GameScreen.particles.emit((byte) 22,
                            EntityTable.entities[delayTicks].posX,
                            EntityTable.entities[delayTicks].posY);
                    }
                    if (animStep == 18) { pauseFlag = false; ConnectionManager.connectCount = 0; }
                }
                if (autoMoving) moveToward(10);
                break;
        }
    }

    /**
     * Draws nothing for a dead or downed monster. A larger yOffset raises the bar, and
     * offsetX/offsetY shift it with the sprite offsets set in render.
     */
    public final void drawBar(int yOffset, SpriteCanvas g) {
        if (state == 5 || currentHp <= 0) return;
        g.setColorRgb(0xffffff);
        g.fillRect(posX - 15 + offsetX, posY + 5 - yOffset + offsetY, 25, 4, false);
        // The colour is chosen from hpBarFill before it is capped: above 16 gives green, 9 to 16
        // orange, and below that red. A value of 20 draws a green fill 20 px wide inside the 25 px
        // frame.
        g.setColorRgb(hpBarFill > 16 ? 0xff00 : hpBarFill > 8 ? 0xff8040 : 0xff0000);
        // The cap writes back to hpBarFill, so a stored value above 25 stays at 25 afterwards.
        if (hpBarFill > 25) hpBarFill = 25;
        g.fillRect(posX - 15 + offsetX, posY + 5 - yOffset + offsetY, hpBarFill, 4, false);
        g.setColorRgb(0x000000);
        g.drawRect(posX - 15 + offsetX, posY + 5 - yOffset + offsetY, 25, 4, false);
        drawHp(posX + offsetX, posY + 5 - yOffset + offsetY, g);
    }

    public final void drawItemIcon(int which, SpriteCanvas g) {
        // which 0 selects maImage and any other value selects ma2Image. The row is animFrame2 *
        // 32, so frames 0 to 3 step down 32 px each.
        g.drawTile(which == 0 ? maImage : ma2Image, 0, animFrame2 * 32, 35, 32, facing, posX, posY, 33, false);
    }

    @Override
    public final void checkHit(int x1, int x2, int x3) {
        super.checkHit(x1, x2, x3);
    }

    /**
     * Each kind draws its own way and then returns. Kind 14 first adds flames and continues on,
     * and kinds not handled below end in the inherited render.
     */
    @Override
    public final void render(SpriteCanvas g) {
        // kind 27: the sprite frame follows the queued state and how long it has been active
        if (kind == 27) {
            if (visible && effect != null) {
                TribeSprites bank = tribeSprites;
                int sheetFrame;
                synchronized (effect) {
                    long stateAge = effect.baseTime - effect.stateTime;
                    // phaseIdx is the state's age in 120-unit steps, capped to 0 to 3; an age of
                    // 250 gives phase 2.
                    int phaseIdx = (int) Math.max(0L, Math.min(3L, stateAge / 120L));
                    int state = effect.state;
                    // States 1 to 3 each own one sheet row of four frames, and the column counts
                    // down as the state ages. State 2 at phase 2 gives frame 9, which is row 2,
                    // column 1.
                    if (state >= 1 && state <= 3) {
                        sheetFrame = 3 - phaseIdx + state * 4;
                    } else if (state == 4) {
                        sheetFrame = (phaseIdx != 0) ? 0 : 1;
                    } else if (state != 5) {
                        sheetFrame = 2;
                    } else if (phaseIdx != 0) {
                        // In state 5, phases 0, 1, 2 and 3 give frames 1, 0, 3 and 3.
                        sheetFrame = (phaseIdx == 1) ? 0 : 3;
                    } else {
                        sheetFrame = 1;
                    }
                }
                // A missing sprite bank skips only the sprite; the bar and damage text are still
                // drawn.
                if (bank != null) {
                    bank.drawFrame(sheetFrame / 4, sheetFrame % 4,
                        posX, posY, facing, g);
                }
                drawBar(60, g);
                drawDamageText(g);
            }
            return;
        }
        if (visible) {
            if (kind == 13) {
                // The head offsets depend on speed2 and are mirrored by facing. Any speed2 not
                // listed keeps the previous offsets.
                if (facing == 2) {
                    if (speed2 == 1) { offsetX = 15; offsetY = 0; }
                    if (speed2 == 2) { offsetX = 15; offsetY = -5; }
                    if (speed2 == 3) { offsetX = 7; offsetY = -12; }
                    tailX = 4;
                } else {
                    if (speed2 == 1) { offsetX = -15; offsetY = 0; }
                    if (speed2 == 2) { offsetX = -15; offsetY = -5; }
                    if (speed2 == 3) { offsetX = -7; offsetY = -12; }
                    tailX = -4;
                }
                // update keeps recoilX at 0 or below, so facing 0 negates it. Facing 0 with
                // recoilX -6 and speed2 1 moves the body to posX + 4 + 6. Horizontal recoil
                // applies only for speed2 1 and 2, and recoilTicks drops the body only for speed2
                // 2 and 3.
                int shiftX = (facing == 0) ? -(recoilX) : recoilX;
                int bx = posX - tailX + ((speed2 == 1 || speed2 == 2) ? shiftX : 0);
                int by = posY - 10 + blinkFrame2 + ((speed2 == 2 || speed2 == 3) ? recoilTicks : 0);
                int dx = posX + offsetX + ((speed2 == 1 || speed2 == 2) ? shiftX : 0);
                int dy = posY - 15 + blinkFrame2 + offsetY + ((speed2 == 2 || speed2 == 3) ? recoilTicks : 0);
                // Body and leg rows come from dodgeCounter and dir, and the tiles are flipped
                // opposite to facing.
                g.drawTile(bugBodyImage, 0, dodgeCounter * 30, 42, 30,
                    facing == 2 ? 0 : 2, bx, by, 33, false);
                g.drawTile(bugLegImage, 0, dir * 25, 44, 25,
                    facing == 2 ? 0 : 2, posX, posY, 33, false);
                // speed2 0 or 6 is rewritten to frame 1 in the field itself, not only for this
                // draw.
                if (speed2 == 0 || speed2 == 6) speed2 = 1;
                sheet.draw(speed2, dx, dy,
                    facing, 33, g);
                drawBar(50, g);
                drawDamageText(g);
                return;
            }

            if (kind == 15) {
                if (state == 5) {
                    g.drawTileAt(posX, posY, 33, bodyInjuredImage, false);
                } else {
                    // speed2 above 3 is reset to 1 in the field. The sheet is drawn twice, with
                    // its last argument switching to 33 only for frame 3.
                    if (speed2 > 3) speed2 = 1;
                    g.drawTileAt(posX, posY, 33, legImage, false);
                    offsetX = speed2 == 2 ? -15 : speed2 == 3 ? -15 : -20;
                    sheet.draw(speed2, posX + offsetX, posY - 22 + blinkFrame2, 0,
                        speed2 != 3 ? 3 : 33, g);
                    g.drawTileAt(posX - 1, posY - 10 + blinkFrame2, 33, bodyImage, false);
                    sheet.draw(speed2, posX, posY - 20 + blinkFrame2, 0,
                        speed2 != 3 ? 3 : 33, g);
                    if (alertFlag) {
                        // pulseTick advances once per render. Frame 0 covers six of ten ticks and
                        // frame 1 the other four.
                        pulseTick++;
                        if (pulseTick == 10) pulseTick = 0;
                        pulseFrame = (pulseTick <= 5) ? 0 : 1;
                        g.drawTile(fireImage, 0, pulseFrame * 10, 5, 10, 0,
                            posX - 10, posY, 17 | 0, false);
                        g.drawTile(fireImage, 0, pulseFrame * 10, 5, 10, 0,
                            posX + 10, posY, 17 | 0, false);
                        g.drawTile(fireImage, 0, pulseFrame * 10, 5, 10, 0,
                            posX - 15, posY, 17 | 0, false);
                        g.drawTile(fireImage, 0, pulseFrame * 10, 5, 10, 0,
                            posX + 15, posY, 17 | 0, false);
                    }
                }
                drawBar(60, g);
                drawDamageText(g);
                return;
            }

            if (kind == 16) {
                // The UFO's source row is 46 in state 8, 92 in state 5, and 0 otherwise.
                int src = state == 8 ? 46 : state == 5 ? 92 : 0;
                g.drawTile(ufoImage, 0, src, 51, 46, 0,
                    posX + wobbleX, posY + wobbleY, 33, false);
                if (state != 5) {
                    int frame = GameController.paintCounter % 3;
                    g.drawTile(ufoFireImage, 0, frame == 0 ? 0 : 11, 16, 11, 0,
                        posX + wobbleX, posY + wobbleY - 5, 17 | 0, false);
                    if (pathBlocked) {
                        g.setColorRgb(0x024991);
                        int x;
                        // The beam is barWidth one-pixel lines running from the UFO down to
                        // beamEndY. Lines more than a third of the width away from the centre use
                        // the second colour. With barWidth 8, x = 3 to 5 are white and x = 0 to 2,
                        // 6 and 7 are not.
                        for (x = 0; x < barWidth; x++) {
                            boolean isWhite = x < barWidth / 2 + barWidth / 3
                                && x > barWidth / 2 - barWidth / 3;
                            g.setColorRgb(isWhite ? 0xffffff : 0x59bbbb);
                            g.drawLine(posX - barWidth / 2 + x + wobbleX, posY + wobbleY,
                                posX - barWidth / 2 + x + wobbleX, beamEndY, false);
                        }
                        // barWidth moves between 0 and 8, by one on each even paintCounter render,
                        // reversing at the ends.
                        if (barWidth == 0) barGrowing = true;
                        if (barWidth == 8) barGrowing = false;
                        if (GameController.paintCounter % 2 == 0)
                            barWidth = barGrowing ? barWidth + 1 : barWidth - 1;
                    }
                }
                drawBar(55, g);
                drawDamageText(g);
                return;
            }

            if (kind == 17) {
                g.drawTileAt(posX, posY + scrollY, 33, khiCauImage, false);
                // flipFrame toggles on every render, so both small fans alternate rows each frame;
                // fan2 appears only on even paintCounter values.
                g.drawTile(fan1Image, 0, flipFrame * 23, 4, 23, 0,
                    posX - 8, posY - 18 + scrollY, 33, false);
                if (flipFrame == 0) flipFrame = 1;
                else if (flipFrame == 1) flipFrame = 0;
                if (GameController.paintCounter % 2 == 0) {
                    g.drawTileAt(posX + 10, posY - 35 + scrollY, 33, fan2Image, false);
                    g.drawTileAt(posX + 34, posY - 35 + scrollY, 33, fan2Image, false);
                }
                g.drawTileAt(posX - 5, posY - 43 + scrollY, 33, frontFanImage, false);
                g.drawTile(fan1Image, 0, flipFrame * 23, 4, 23, 0,
                    posX, posY - 46 + scrollY, 33, false);

                int[] injuryX = { posX, posX - 30, posX + 20 };
                int[] injuryY = { posY - 20, posY - 35, posY - 25 };
                // In state 5, three tiles from injuredImage are drawn at fixed points around the
                // body, each taking its own 12 px row.
                if (state == 5) {
                    for (int n = 0; n < injuryX.length; n++)
                        g.drawTile(injuredImage, 0, n * 12, 14, 12, 0,
                            injuryX[n], injuryY[n] + scrollY, 0, false);
                }
                return;
            }

            if (kind == 18) {
                // Farther than 50 px from playerX, kind 18 turns toward the player with frame 0;
                // within that range it uses frame 1.
                if (playerX > posX + 50 || playerX < posX - 50) {
                    if (playerX > posX + 50) { speed2 = 0; facing = 0; }
                    else if (playerX < posX - 50) { speed2 = 0; facing = 2; }
                } else {
                    speed2 = 1;
                }
                if (speed2 > 1) speed2 = 0;
                // A downed part ignores scrollY and stays where it fell, while live parts follow
                // kind 17's scroll.
                int yOff = state == 5 ? 0 : scrollY;
                g.drawTileAt(posX, posY - 7 + yOff, 33, gunImage, false);
                sheet.draw(speed2, posX + 2, posY + yOff - 7, facing, 3, g);
                drawBar(-7, g);
                drawDamageText(g);
                return;
            }

            if (kind == 19) {
                int yOff = state == 5 ? 0 : scrollY;
                g.drawTileAt(posX, posY + yOff, 33, bigGunImage, false);
                drawBar(-7, g);
                drawDamageText(g);
                return;
            }

            if (kind == 20) {
                int yOff = state == 5 ? 0 : scrollY;
                g.drawTileAt(posX, posY + yOff, 33, backFanImage, false);
                drawBar(30, g);
                drawDamageText(g);
                return;
            }

            if (kind == 21) {
                // Kind 21 uses frame 2 when downed; otherwise it alternates frames 0 and 1 on
                // paintCounter parity.
                sheet.draw(state == 5 ? 2
                    : GameController.paintCounter % 2 == 0 ? 0 : 1,
                    posX + 2, posY + scrollY - 1, 0, 33, g);
                drawBar(15, g);
                drawDamageText(g);
                return;
            }

            if (kind == 22) {
                g.setColorRgb(0x7a7a7a);
                for (int n = 0; n < 3; n++)
                    g.drawLine(0, lastSafeY + n * 22 - 44,
                        LevelManager.mapWidth, lastSafeY + n * 22 - 44, false);
                for (int n = 0; n < 3; n++)
                    g.drawTileAt(slotX[n], slotY[n], 1 | 2, extraImage, false);

                // quadrant selects the pair of frames for the last int arguments 1/0, 3/2, 4/5 and
                // 6/7. Quadrants 0 and 1 stack the tiles vertically 22 px apart; 2 and 3 place
                // them side by side.
                if (quadrant == 0) {
                    g.drawTile(spiderImage, 0, lastTick * 22, 41, 22, 1,
                        posX + 1, posY, 33, false);
                    g.drawTile(spiderImage, 0, lastTick * 22, 41, 22, 0,
                        posX, posY - 22, 33, false);
                }
                if (quadrant == 1) {
                    g.drawTile(spiderImage, 0, lastTick * 22, 41, 22, 3,
                        posX, posY, 33, false);
                    g.drawTile(spiderImage, 0, lastTick * 22, 41, 22, 2,
                        posX, posY - 22, 33, false);
                }
                if (quadrant == 2) {
                    g.drawTile(spiderImage, 0, lastTick * 22, 41, 22, 4,
                        posX, posY, 40, false);
                    g.drawTile(spiderImage, 0, lastTick * 22, 41, 22, 5,
                        posX + 22, posY, 40, false);
                }
                if (quadrant == 3) {
                    g.drawTile(spiderImage, 0, lastTick * 22, 41, 22, 6,
                        posX, posY, 40, false);
                    g.drawTile(spiderImage, 0, lastTick * 22, 41, 22, 7,
                        posX + 22, posY, 40, false);
                }
                if (stunned) {
                    g.setColorRgb(0x525252);
                    // While stunned, a one-pixel-wide strip runs from lastSafeX down toward the
                    // spider, growing as posY moves below lastSafeY.
                    g.fillRect(lastSafeX, lastSafeY - 41, 1, posY - lastSafeY, false);
                }
                drawBar(48, g);
                drawDamageText(g);
                return;
            }

            // Kind 14 does not return after its flames, so it still reaches the inherited render
            // below.
            if (kind == 14 && (fleeFlag || alertFlag)) {
                pulseTick++;
                if (pulseTick == 10) pulseTick = 0;
                pulseFrame = (pulseTick <= 5) ? 0 : 1;
                g.drawTile(fireImage, 0, pulseFrame * 10, 5, 10, 0,
                    posX - 5, posY + 2, 17 | 16, false);
                g.drawTile(fireImage, 0, pulseFrame * 10, 5, 10, 0,
                    posX + 5, posY + 2, 17 | 16, false);
            }

            if (kind != 25 && kind != 26) {
                if (kind == 23) {
                    // The box has no bar; it is hidden once downed or out of hp.
                    if (state == 5 || currentHp <= 0) return;
                    g.drawTileAt(posX, boxY, 33, boxImage, false);
                    return;
                }

                if (kind == 24) {
                    // pulseTick2 advances only while the rising box is drawn, and the bong tile
                    // alternates every five renders.
                    if (state == 5) return;
                    pulseTick2++;
                    if (pulseTick2 == 10) pulseTick2 = 0;
                    pulseFrame2 = (pulseTick2 < 5) ? 0 : 1;
                    g.drawTileAt(posX, riseY - 8, 33, box2Image, false);
                    g.drawTile(bongImage, 0, pulseFrame2 * 35, 35, 35, 0,
                        posX, riseY, 33, false);
                    return;
                }

                super.render(g);
                return;
            }

            // Kinds 25 and 26 draw the item icon, with kind 26 using the second image, followed by
            // a bar and damage text.
            drawItemIcon(kind == 26 ? 1 : 0, g);
            drawBar(40, g);
            drawDamageText(g);
        }
    }

    /** Name suppressed for Monsters. */
    @Override
    public final void drawName(SpriteCanvas g) {
    }

    // ═══════════════════ FIELDS ═══════════════════════════════

    public boolean fallDone = false;
    /**
     * Set once the falling box reaches posY; it keeps the drop and the pause from repeating.
     */
    public boolean dropDone = false;
    public boolean riseDone = false;
    public boolean bobDown = true;
    public boolean bobUp = false;

    /**
     * y of the falling box for kind 23; it grows toward posY and is then held there.
     */
    public int boxY = 0;
    /**
     * Computed from LevelManager.mapHeight when the object is created, 30 px below it.
     */
    public int riseY = LevelManager.mapHeight + 30;
    public int dropSpeed;

    // Item images; a failed load is printed and the remaining images are skipped
    public static final ImageRef boxImage;
    public static final ImageRef bongImage;
    public static final ImageRef box2Image;
    static {
        ImageRef _i0 = null, _i1 = null, _i2 = null;
        try {
            _i0 = ImageRef.loadFromFile("/item/box.png");
            _i1 = ImageRef.loadFromFile("/item/bongbong.png");
            _i2 = ImageRef.loadFromFile("/item/box2.png");
            ImageRef.loadFromFile("/item/boxEmpty.png");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The finals are assigned after the try, so each gets exactly one assignment even when
        // loading throws; any image not loaded stays null.
        boxImage  = _i0;
        bongImage = _i1;
        box2Image = _i2;
    }

    // Shared animation state
    public static int scrollY = 0;
    /**
     * Compared with posX ± 50 by kind 18's render to choose its facing and frame.
     */
    public static int playerX = 0;
    /**
     * Static, so every kind 17 monster shares one offset; it is reset to 0 whenever kind 17 is not
     * autoMoving.
     */
    public static int bounceOffset = 0;

    // Blink animation
    public int blinkFrame2, blinkTick;

    // Item icon animation
    public int animFrame2, animTick, animStep;

    // Fire animation
    public int pulseFrame, pulseTick;

    // Walk and spider frame counter
    public int frameTick;

    // Box items
    public boolean itemSpawned;
    /**
     * Per-tick fall step for kind 23; it grows by one each tick and is never reset in this class.
     */
    public int dropTick;
    public int pulseFrame2, pulseTick2;

    // Wobble animation
    public int flipFrame, wobbleX, wobbleY, wobbleTick, wobbleTick2;

    /**
     * Filled for kind 22 only; all six are set, while render draws slots 0 to 2.
     */
    public final int[] slotX = new int[6];
    public final int[] slotY = new int[6];
    /**
     * Starts at full width 8 with barGrowing false, so the beam narrows first.
     */
    public int barWidth = 8;
    public boolean barGrowing;

    // Tail offset
    public int tailX = 0;

    // State queue driving the kind 27 sprite
    public TimedStateQueue effect;

    // Spider (kind 22): sprite row, lift and step
    public byte lastTick;
    /**
     * True during the lift phase of the spider's stun, after the descend phase ends.
     */
    public boolean hasTarget;
    public int stepSize;

    // Bug (kind 13) body row
    public int dodgeCounter;

    // UFO (kind 16) beam
    public boolean pathBlocked;
    /**
     * Lower end of every beam line for kind 16.
     */
    public int beamEndY;

    /** Last x of the first path of a type 44 shot. */
    public static int finalPathX;
}
