/*
 * Loads a level's terrain from a compact byte record into pixel-buffered entities, builds its
 * stage backdrop, paints the parallax background each frame, and rewrites terrain pixels where
 * sprites hit. loadLevelData parses the map size and placed pieces, creating an Entity per piece
 * and asking the client for any image not yet in tileImages. loadLevel then reads mapHeight and
 * currentLevelId, both set by loadLevelData, to compute Backdrop.groundLine and build currentStage
 * from the matching LevelRecord, so it reflects the level most recently parsed there. render draws
 * from currentStage and Backdrop.theme, while isBlocked and paintPath read and rewrite the pixel
 * buffers that loadLevelData filled. Nearly all state is static and shared with GameScreen,
 * Camera, Backdrop and EntityTable.
 */
package game.level;

import app.game2.Rand;
import app.game2.Widget2;
import app.net.GameClient;
import app.net.ImageRef;
import app.net.PixelTexture;
import app.net.SpriteCanvas;
import app.render.Camera;
import app.render.Projectile;
import app.render.Snowfall;
import app.state.GameController;
import entity.EntityTable;
import entity.Monster2;
import game.ui.MenuScreen;
import game.ui.GameScreen;
import game.ui.BaseScreen;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Level state lives mostly in static fields shared with screens and the renderer; the only
 * instance fields are the counters baseOffset and slotCount that loadLevelData resets.
 */
public final class LevelManager {
        
        /**
         * Read from the first four bytes of the level data; mapHeight feeds groundLine in
         * loadLevel and is the lower limit of the kind-16 scan in paintPath.
         */
        public static int mapWidth;
        public static int mapHeight;
        /**
         * Set to 0 by the constructor and by loadLevelData; nothing else in this class changes it.
         */
        public int baseOffset;
        public static boolean hasOverride;
        /**
         * Set together with hasOverride by loadLevel when a record's mode is not -1. loadLevelData
         * clears hasOverride but leaves overrideMode as it was, so trySpawn keeps using the last
         * mode a record set.
         */
        public static byte overrideMode;
        public static int currentLevelId;
        /**
         * Stage built by loadLevel; render draws nothing while it is null, and loadLevel leaves
         * the previous stage in place when no record matches.
         */
        public static Backdrop currentStage;
        public static byte mapTheme;
        public static String[] labels;
        /**
         * Number of distinct image ids loadLevelData had to request because tileImages lacked
         * them; 0 means every piece already had its image.
         */
        public int slotCount;
        public static String[] keys;
        /**
         * Piece ids whose entities get false as the last constructor argument. loadLevelData reads
         * its length for every piece, so it must be non-null before a level with pieces is parsed.
         */
        public static short[] exemptIds;
        
        /**
         * Terrain pieces with their own pixel buffers; loadLevelData only appends to it, and
         * isBlocked and paintPath walk it in order.
         */
        public static final Vector<Entity> entities = new Vector<>();
        /**
         * Level definitions: loadLevelData takes the raw bytes of the last record with the
         * requested id, while loadLevel applies the stage settings of the first matching record.
         */
        public static final Vector<LevelRecord> levelRecords = new Vector<>();
        /**
         * Images already available, matched by piece id; a piece whose id is absent is created
         * without an image and its id is requested from the client.
         */
        public static final Vector<TileEntry> tileImages = new Vector<>();
        /**
         * Particle records appended by paintPath, one per entity per call in which a mask pixel
         * was written; this class never removes them.
         */
        public static final Vector<Object> hitMarks = new Vector<>();
        
        public LevelManager() {
                baseOffset = 0;
                slotCount = 0;
        }
        
        /**
         * Spawns a splash at (x, y) where kinds 0, 1 and 2 make one, two and three pieces. Returns
         * true when it spawned something or a gameMode cap was reached, and false when the point
         * is above the mode's threshold, the kind is outside 0..2 or overrideMode is not 0, 1 or
         * 2, so false always means nothing was created. Example: overrideMode 0, groundLine 300, y
         * 360 and kind 1 pass the 348 threshold and make two projectiles at y 355 and 366.
         */
        public static boolean trySpawn(byte kind, int x, int y) {
                if (GameScreen.gameMode == 2) {
                        // With gameMode 2, more than three live effects counts as handled and
                        // nothing is spawned.
                        if (GameScreen.effects.size() > 3) {
                                return true;
                        }
                }
                // gameMode 1 allows more: seven or more live effects count as handled. Other game
                // modes have no cap here.
                if (GameScreen.gameMode == 1 && GameScreen.effects.size() > 6) {
                        return true;
                }
                // overrideMode picks the style: 0 makes Projectiles below the ground line, 1 and 2
                // emit particles of types 6 and 14 below Backdrop.bottomLimit.
                byte mode = overrideMode;
                if (mode == 0) {
                        // The threshold sits 48 past groundLine, so a point at groundLine itself
                        // spawns nothing in this mode.
                        if (y >= Backdrop.groundLine + 48) {
                                if (kind == 0) {
                                        new Projectile((byte)2, x, y);
                                        return true;
                                }
                                if (kind == 1) {
                                        // The two projectiles are stacked on the vertical axis, 5
                                        // before and 6 after the point.
                                        new Projectile((byte)2, x, y - 5);
                                        new Projectile((byte)2, x, y + 6);
                                        return true;
                                }
                                if (kind == 2) {
                                        // Three projectiles in a triangle: one 10 before the point
                                        // on y and two 12 to either side on x.
                                        new Projectile((byte)2, x, y - 10);
                                        new Projectile((byte)2, x + 12, y);
                                        new Projectile((byte)2, x - 12, y);
                                        return true;
                                }
                        }
                } else if (mode == 1) {
                        if (y >= Backdrop.bottomLimit) {
                                if (kind == 0) {
                                        // Each particle gets a random horizontal speed around zero
                                        // and a negative vertical speed; the -4..4 and -11..-9
                                        // ranges are reused for mode 2's single particle.
                                        GameScreen.particles.emit(x, y, Rand.randomRange(-4, 4), Rand.randomRange(-11, -9), (byte)6);
                                        return true;
                                }
                                if (kind == 1) {
                                        // The first particle has the stronger vertical range and
                                        // the second the wider horizontal range, so the pair
                                        // separates.
                                        GameScreen.particles.emit(x, y, Rand.randomRange(-4, 4), Rand.randomRange(-14, -12), (byte)6);
                                        GameScreen.particles.emit(x, y, Rand.randomRange(-6, 6), Rand.randomRange(-11, -9), (byte)6);
                                        return true;
                                }
                                if (kind == 2) {
                                        GameScreen.particles.emit(x, y, Rand.randomRange(-4, 4), Rand.randomRange(-13, -11), (byte)6);
                                        GameScreen.particles.emit(x, y, Rand.randomRange(-6, 6), Rand.randomRange(-11, -9), (byte)6);
                                        // The third particle has the narrowest horizontal and the
                                        // strongest vertical range of the three, so it travels
                                        // furthest along the vertical axis.
                                        GameScreen.particles.emit(x, y, Rand.randomRange(-2, 2), Rand.randomRange(-17, -15), (byte)6);
                                        return true;
                                }
                        }
                } else if (mode == 2 && y >= Backdrop.bottomLimit) {
                        if (kind == 0) {
                                GameScreen.particles.emit(x, y, Rand.randomRange(-4, 4), Rand.randomRange(-11, -9), (byte)14);
                                return true;
                        }
                        if (kind == 1) {
                                GameScreen.particles.emit(x, y, Rand.randomRange(-4, 4), Rand.randomRange(-14, -12), (byte)14);
                                GameScreen.particles.emit(x, y, Rand.randomRange(-6, 6), Rand.randomRange(-11, -9), (byte)14);
                                return true;
                        }
                        if (kind == 2) {
                                GameScreen.particles.emit(x, y, Rand.randomRange(-4, 4), Rand.randomRange(-13, -11), (byte)14);
                                GameScreen.particles.emit(x, y, Rand.randomRange(-6, 6), Rand.randomRange(-11, -9), (byte)14);
                                GameScreen.particles.emit(x, y, Rand.randomRange(-2, 2), Rand.randomRange(-17, -15), (byte)14);
                                return true;
                        }
                }

                // Reached when no branch above created anything and no cap applied.
                return false;
        }
        
        /**
         * Sets the ground line from mapHeight and the two bar images, then builds currentStage
         * from the first levelRecords entry whose id equals currentLevelId and applies that
         * record's optional fields, where -1 means keep the value the new Backdrop was built with.
         */
        public static void loadLevel() {
                // This is computed before the early return, so groundLine is set even when
                // gameMode is 2 and no stage is built. Example: mapHeight 400 with bars 30
                // and 20 high gives 400 - 50 + 37 = 387.
                Backdrop.groundLine = mapHeight - (Backdrop.topBar.image.height + Backdrop.bottomBar.image.height) + 37;
                // In gameMode 2 no stage is built: currentStage keeps its previous value and
                // overrideMode is left alone.
                if (GameScreen.gameMode == 2) {
                        return;
                }

                // When no record matches, currentStage and overrideMode both keep whatever they
                // held before.
                for (int i = 0; i < levelRecords.size(); ++i) {
                        LevelRecord record = levelRecords.elementAt(i);
                        if (currentLevelId == record.id) {
                                // kind is narrowed to byte, so only values in -128..127 reach
                                // Backdrop unchanged.
                                Backdrop stage = new Backdrop((byte)record.kind);
                                currentStage = stage;
                                if (record.offsetY != -1) {
                                        stage.offsetY = record.offsetY;
                                }

                                if (record.dropRaw != -1) {
                                        // The stored value is offset by 100: a raw 160 gives dropY
                                        // 60 and a raw 40 gives -60.
                                        stage.dropY = record.dropRaw - 100;
                                }

                                if (record.groundAdd != -1) {
                                        // Added to the groundLine computed at the top of this
                                        // call, so repeated calls do not accumulate the offset.
                                        Backdrop.groundLine += record.groundAdd;
                                }

                                if (record.mode != -1) {
                                        // This is the splash style trySpawn uses for the level.
                                        overrideMode = (byte)record.mode;
                                        hasOverride = true;
                                }
                                // Only the first matching record is applied.
                                return;
                        }
                }

        }

        /**
         * Pixel-accurate hit test: returns true as soon as (x, y) lands on a pixel with a nonzero
         * top byte in any entity's buffer, and false when the point is outside every box or only
         * on pixels whose top byte is zero. Inactive entities are tested too. The buffer is
         * row-major with stride entity.width, so the index is valid only while Rand.inBounds
         * limits localX to 0..width-1 and localY to 0..height-1. Example: an entity at (100, 50),
         * 20 wide, with point (105, 52) reads pixels[2 * 20 + 5], index 45.
         */
        public static boolean isBlocked(int x, int y) {
                for (int i = 0; i < entities.size(); ++i) {
                        Entity entity = entities.elementAt(i);
                        if (Rand.inBounds(x, y, entity.x, entity.y, entity.width, entity.height)) {
                                int localX = x - entity.x;
                                int localY = y - entity.y;
                                // -16777216 masks the top byte; paintPath removes blocking by
                                // writing 16777215, whose top byte is zero, and keeps it by
                                // writing -16777216.
                                if ((entity.pixels[localY * entity.width + localX] & -16777216) != 0) {
                                        return true;
                                }
                        }
                }
                return false;
        }

        /**
         * Stamps the sprite for kind, centred on (x, y), into every active entity whose box it
         * overlaps, using the sprite's pixels as a mask that darkens or clears terrain. Monsters
         * inside the sprite box then get their hit flags, kind-16 monsters rescan for solid
         * ground, and all pending hit markers are closed. Callers pass the impact centre; the
         * sprite's half width and height give its corner.
         */
        public static void paintPath(int x, int y, byte kind) {
                ImageRef[] sprites = Entity.images;
                // groupIndex maps kind to the sprite slot; these sizes only build the overlap box,
                // and the per-entity pass rereads them from the same image.
                int spriteWidth = sprites[Entity.groupIndex(kind)].image.width;
                int spriteHeight = sprites[Entity.groupIndex(kind)].image.height;

                for (int i = 0; i < entities.size(); ++i) {
                        Entity entity = entities.elementAt(i);
                        if (entity.active) {
                                // left and top are the sprite's corner; the tests below include
                                // touching edges, so a sprite ending exactly at entity.x still
                                // counts as overlapping.
                                int left = x - spriteWidth / 2;
                                int top = y - spriteHeight / 2;
                                // the sprite's box overlaps the entity's box
                                if (spriteWidth + left >= entity.x && left <= entity.x + entity.width
                                                && spriteHeight + top >= entity.y && top <= entity.y + entity.height) {
                                        // Same element as entity; the clip and copy below work on
                                        // target.
                                        Entity target = entities.elementAt(i);
                                        // currentSprite and currentWidth are static on Entity;
                                        // currentWidth holds the full sprite width before width is
                                        // clipped, because it is the row stride of spritePixels.
                                        PixelTexture texture = sprites[Entity.currentSprite = Entity.groupIndex(kind)].image;
                                        int width = texture.width;
                                        Entity.currentWidth = width;
                                        int height = texture.height;
                                        int halfWidth = width / 2;
                                        int spriteLeft = x - halfWidth;
                                        int halfHeight = height / 2;
                                        int spriteTop = y - halfHeight;
                                        int startX;
                                        // Clip columns in sprite coordinates: startX skips columns
                                        // left of the entity and width becomes the end column.
                                        // Example: sprite 40 wide, spriteLeft 90, target.x 100 and
                                        // target.width 20 give startX 10, and since 30 > 20 the
                                        // end becomes 30, so columns 10..29 cover the entity's 20
                                        // columns.
                                        if (spriteLeft < target.x) {
                                                startX = target.x - spriteLeft;
                                                if (width - startX > target.width) {
                                                        width = target.width + startX;
                                                }
                                        } else {
                                                // Sprite starts inside or right of the entity:
                                                // visible counts the entity columns from spriteLeft
                                                // to its right edge. Example: target.x 100, width 20
                                                // and spriteLeft 110 give visible 10, so only
                                                // columns 0..9 are copied; a sprite wholly to the
                                                // right gives visible 0 or less and copies nothing.
                                                int visible = 0 + target.width - spriteLeft + target.x;
                                                if (visible <= width) {
                                                        width = visible;
                                                }
                                                startX = 0;
                                        }

                                        int startY;
                                        // Rows are clipped exactly as columns, using target.y and
                                        // target.height.
                                        if (spriteTop < target.y) {
                                                startY = target.y - spriteTop;
                                                if (height - startY > target.height) {
                                                        height = target.height + startY;
                                                }
                                        } else {
                                                int visible = 0 + target.height - spriteTop + target.y;
                                                if (visible <= height) {
                                                        height = visible;
                                                }
                                                startY = 0;
                                        }

                                        // offsetX equals spriteLeft - target.x, so px = offsetX +
                                        // col turns a sprite column into an entity-local column;
                                        // offsetY does the same for rows.
                                        int offsetX = x - target.x - halfWidth;
                                        int offsetY = y - target.y - halfHeight;
                                        boolean marked = false;

                                        for (int row = startY; row < height; ++row) {
                                                for (int col = startX; col < width; ++col) {
                                                        int px = offsetX + col;
                                                        int py = offsetY + row;
                                                        // Skips any sprite pixel that would fall outside the
                                                        // entity's buffer.
                                                        if (Rand.inBounds(px, py, 0, 0, target.width, target.height)) {
                                                                // Read with the unclipped width as stride, so row
                                                                // and col address the full sprite image.
                                                                int maskValue = Entity.spritePixels[Entity.currentSprite][Entity.currentWidth * row + col];
                                                                int pixelIndex = py * target.width + px;
                                                                // Mask -65536 only darkens pixels that are already
                                                                // solid, writing -16777216 so they still block. Mask
                                                                // -16777216 or 16777216 writes 16777215, whose top
                                                                // byte is zero, so that pixel stops blocking. Any
                                                                // other mask value leaves the pixel alone and adds
                                                                // no mark.
                                                                if (maskValue == -65536 && (target.pixels[pixelIndex] & -16777216) != 0) {
                                                                        target.pixels[pixelIndex] = -16777216;
                                                                } else if (maskValue == -16777216 || maskValue == 16777216) {
                                                                        target.pixels[pixelIndex] = 16777215;
                                                                } else {
                                                                        continue;
                                                                }
                                                                // record only the first changed pixel per entity
                                                                if (!marked) {
                                                                        // The mark holds the impact centre and kind, not the
                                                                        // pixel, cast to short, so coordinates past 32767
                                                                        // wrap. entityIndex is the piece's position in the
                                                                        // level data, set by loadLevelData.
                                                                        Particle mark = new Particle();
                                                                        mark.entityIndex = (short)target.index;
                                                                        mark.x = (short)x;
                                                                        mark.y = (short)y;
                                                                        mark.kind = kind;
                                                                        hitMarks.addElement(mark);
                                                                        marked = true;
                                                                }
                                                        }
                                                }
                                        }

                                        // Flagged for every overlapping entity, whether or not a
                                        // pixel was written.
                                        target.dirty = true;
                                }
                        }
                }

                // Monsters whose position lies inside the sprite box react; the box uses the same
                // corner and size as the entity pass.
                for (int i = 0; i < EntityTable.entities.length; ++i) {
                        Monster2 monster = EntityTable.entities[i];
                        if (monster != null) {
                                if (Rand.inBounds(monster.posX, monster.posY, x - spriteWidth / 2, y - spriteHeight / 2, spriteWidth, spriteHeight)) {
                                        // State 5 or actionSnapshot 30 skips the charge, while the
                                        // flags below are set either way. The argument is 2 when
                                        // the hit centre lies at greater x than the monster and 0
                                        // otherwise, including equal x.
                                        if (EntityTable.entities[i].state != 5 && EntityTable.entities[i].actionSnapshot != 30) {
                                                EntityTable.entities[i].startCharge(x > EntityTable.entities[i].posX ? 2 : 0);
                                        }

                                        // Cleared and set for every monster inside the box,
                                        // whether or not it charged.
                                        EntityTable.entities[i].targeted = false;
                                        EntityTable.entities[i].isColliding = true;
                                        EntityTable.entities[i].landed = true;
                                }

                                // Kind-16 monsters are rescanned whether or not they were hit:
                                // scanY grows by one until isBlocked finds a solid pixel at posX
                                // or scanY passes mapHeight, ending at mapHeight + 1 when nothing
                                // is solid. The do-while tests the current scanY before stepping,
                                // so a monster already on a solid pixel keeps its scanY.
                                if (EntityTable.entities[i].kind == 16) {
                                        do {
                                                if (isBlocked(EntityTable.entities[i].posX, EntityTable.entities[i].scanY)) {
                                                        break;
                                                }

                                                ++EntityTable.entities[i].scanY;
                                        } while (EntityTable.entities[i].scanY <= mapHeight);
                                }
                        }
                }

                // Every marker still pending is closed by this call; null entries are skipped.
                for (int i = 0; i < GameScreen.hitMarkers.size(); ++i) {
                        Widget2 marker = (Widget2)GameScreen.hitMarkers.elementAt(i);
                        if (marker != null && !marker.done) {
                                marker.done = true;
                        }
                }

        }

        /**
         * Draws the backdrop for Backdrop.theme: first a flat background fill, then, unless
         * gameMode is 2, parallax tile rows, ground fills and for some themes the sun and drops.
         * It does nothing in a hero scene or while currentStage is null, and it ends by
         * translating the canvas by the camera position for the drawing that follows. Themes 8 and
         * 11 and values outside 0..15 draw nothing but still get both translations.
         */
        public static void render(SpriteCanvas canvas) {
                if (!GameScreen.isHeroScene) {
                        Backdrop stage = currentStage;
                        if (stage != null) {
                                byte theme = Backdrop.theme;
                                canvas.translate(-(canvas.offsetX / SpriteCanvas.scale), -(canvas.offsetY / SpriteCanvas.scale));
                                // Set by themes 0, 1, 4, 6 and 9, which get their drops drawn once
                                // after the switch; theme 2 draws its drops inside its own case.
                                boolean drawParticles = false;
                                int scroll;
                                int scroll2;
                                int baseY;
                                int i;
                                switch (theme) {
                                        case 0:
                                                canvas.setColorRgb(8831994);
                                                canvas.fillRect(0, 0, BaseScreen.width + 10, BaseScreen.height + 10, false);
                                                // With gameMode 2, every theme draws only its
                                                // flat background fill, and parallax layers and
                                                // drops are skipped.
                                                if (GameScreen.gameMode != 2) {
                                                        // Scroll pattern shared by the themes: camera x is
                                                        // shifted to slow the layer, then taken modulo the
                                                        // tile width, and tiles go at i * width - scroll for
                                                        // i from 0 to tileCount + 1, the extra tile filling
                                                        // the gap the scroll opens. Example: targetX 600
                                                        // gives 150 % 128 = 22, so tiles start at -22, 106,
                                                        // 234. A shift of 3 moves a layer at half the speed
                                                        // of a shift of 2.
                                                        scroll = (Camera.targetX >> 2) % 128;
                                                        // The addition happens before the shift: (targetY +
                                                        // height) >> 2. Example: BaseScreen.height 320 and
                                                        // targetY 80 give 400 >> 2 = 100, so baseY is 220
                                                        // plus stage.offsetY.
                                                        baseY = BaseScreen.height - (Camera.targetY + BaseScreen.height >> 2) + stage.offsetY;
                                                        canvas.setColorRgb(2002158);
                                                        canvas.fillRect(0, baseY, BaseScreen.width, BaseScreen.height - baseY, false);

                                                        for (i = 0; i <= Backdrop.tileCount + 1; ++i) {
                                                                canvas.drawTileAt(i * 128 - scroll, baseY, 6, Backdrop.skyImage, false);
                                                        }

                                                        // The sun sits 100 above the layer base and follows
                                                        // it vertically, but its x is fixed at sunX, so it
                                                        // does not scroll with the camera.
                                                        canvas.drawTileAt(Backdrop.sunX, baseY - 100, 0, Backdrop.sunImage, false);
                                                        drawParticles = true;
                                                } else {
                                                        // Only theme 0 draws a second full-screen fill in
                                                        // gameMode 2, covering the first.
                                                        canvas.setColorRgb(8438010);
                                                        canvas.fillRect(0, 0, BaseScreen.width, BaseScreen.height, false);
                                                }
                                                break;
                                        case 1:
                                                canvas.setColorRgb(8180459);
                                                canvas.fillRect(0, 0, BaseScreen.width + 10, BaseScreen.height + 10, false);
                                                if (GameScreen.gameMode != 2) {
                                                        // Theme 1 matches theme 0 with 64-wide hills tiles,
                                                        // no ground fill and the sun 200 above the base.
                                                        scroll = (Camera.targetX >> 2) % 64;
                                                        baseY = BaseScreen.height - (Camera.targetY + BaseScreen.height >> 2) + stage.offsetY;

                                                        for (i = 0; i <= Backdrop.tileCount + 1; ++i) {
                                                                canvas.drawTileAt(i * 64 - scroll, baseY, 36, Backdrop.hillsImage, false);
                                                        }

                                                        canvas.drawTileAt(Backdrop.sunX, baseY - 200, 0, Backdrop.sunImage, false);
                                                        drawParticles = true;
                                                }
                                                break;
                                        case 2:
                                                canvas.setColorRgb(8180459);
                                                canvas.fillRect(0, 0, BaseScreen.width + 10, BaseScreen.height + 10, false);
                                                if (GameScreen.gameMode != 2) {
                                                        scroll = (Camera.targetX >> 2) % 64;
                                                        // Theme 2 lowers its base by an extra 150.
                                                        baseY = BaseScreen.height - (Camera.targetY + BaseScreen.height >> 2) + 150 + stage.offsetY;

                                                        for (i = 0; i <= Backdrop.tileCount + 1; ++i) {
                                                                canvas.drawTileAt(i * 64 - scroll, baseY, 36, Backdrop.fieldImage, false);
                                                        }

                                                        canvas.drawTileAt(Backdrop.sunX, baseY - 200, 0, Backdrop.sunImage, false);
                                                        // Theme 2 draws its drops here, before its ground
                                                        // fill, so the fill from baseY down covers any drop
                                                        // below that line; drawParticles stays false to
                                                        // avoid a second pass.
                                                        canvas.translate(-(canvas.offsetX / SpriteCanvas.scale), -(canvas.offsetY / SpriteCanvas.scale) + 1);

                                                        for (i = 0; i < stage.xs.length; ++i) {
                                                                canvas.drawTileAt(stage.xs[i], stage.dropY + stage.ys[i], 0, Backdrop.particleImage, false);
                                                        }

                                                        canvas.setColorRgb(18797);
                                                        canvas.fillRect(0, baseY, GameController.screenWidth, 500, false);
                                                }
                                                break;
                                        case 3:
                                                canvas.setColorRgb(8711932);
                                                canvas.fillRect(0, 0, BaseScreen.width + 10, BaseScreen.height + 10, false);
                                                if (GameScreen.gameMode != 2) {
                                                        scroll = (Camera.targetX >> 2) % 72;
                                                        baseY = BaseScreen.height - (Camera.targetY + BaseScreen.height >> 2) + stage.offsetY;

                                                        for (i = 0; i <= Backdrop.tileCount + 1; ++i) {
                                                                canvas.drawTileAt(i * 72 - scroll, baseY, 36, Backdrop.treeImage, false);
                                                        }
                                                }
                                                break;
                                        case 4:
                                                canvas.setColorRgb(14282750);
                                                canvas.fillRect(0, 0, BaseScreen.width + 10, BaseScreen.height + 10, false);
                                                if (GameScreen.gameMode != 2) {
                                                        // Two layers at different speeds: rocks with shift 3
                                                        // and width 241, grass with shift 2 and width 226;
                                                        // the grass row count comes from Backdrop.bushTiles
                                                        // rather than tileCount.
                                                        scroll = (Camera.targetX >> 3) % 241;
                                                        scroll2 = (Camera.targetX >> 2) % 226;
                                                        baseY = BaseScreen.height - (Camera.targetY + BaseScreen.height >> 2) + stage.offsetY;

                                                        for (i = 0; i <= Backdrop.tileCount + 1; ++i) {
                                                                // The rock row sits 5 above the grass row.
                                                                canvas.drawTileAt(i * 241 - scroll, baseY - 5, 36, Backdrop.rockImage, false);
                                                        }

                                                        for (i = 0; i <= Backdrop.bushTiles + 1; ++i) {
                                                                canvas.drawTileAt(i * 226 - scroll2, baseY, 36, Backdrop.grassImage, false);
                                                        }

                                                        canvas.setColorRgb(7434609);
                                                        canvas.fillRect(0, baseY, GameController.screenWidth, 100, false);
                                                        drawParticles = true;
                                                }
                                                break;
                                        case 5:
                                                canvas.setColorRgb(16775152);
                                                canvas.fillRect(0, 0, BaseScreen.width + 10, BaseScreen.height + 10, false);
                                                if (GameScreen.gameMode != 2) {
                                                        scroll = (Camera.targetX >> 3) % 241;
                                                        scroll2 = (Camera.targetX >> 2) % 241;
                                                        // Themes 5, 6, 9 and 10 move their base by half the
                                                        // camera y instead of the quarter formula. Example:
                                                        // height 320, targetY 80 and offsetY 0 give 280.
                                                        baseY = BaseScreen.height - Camera.targetY / 2 + stage.offsetY;

                                                        for (i = 0; i <= Backdrop.tileCount + 1; ++i) {
                                                                canvas.drawTileAt(i * 241 - scroll, baseY, 36, Backdrop.mountainImage, false);
                                                        }

                                                        for (i = 0; i <= Backdrop.tileCount + 1; ++i) {
                                                                canvas.drawTileAt(i * 241 - scroll2, baseY, 36, Backdrop.cloudImage, false);
                                                        }

                                                        canvas.setColorRgb(7905231);
                                                        canvas.fillRect(0, baseY, GameController.screenWidth, 100, false);
                                                }
                                                break;
                                        case 6:
                                                canvas.setColorRgb(16706268);
                                                canvas.fillRect(0, 0, BaseScreen.width + 10, BaseScreen.height + 10, false);
                                                if (GameScreen.gameMode != 2) {
                                                        scroll = (Camera.targetX >> 3) % 238;
                                                        scroll2 = (Camera.targetX >> 2) % 225;
                                                        baseY = BaseScreen.height - Camera.targetY / 2 + stage.offsetY;

                                                        for (i = 0; i <= Backdrop.tileCount + 1; ++i) {
                                                                canvas.drawTileAt(i * 238 - scroll, baseY, 36, Backdrop.wallImage, false);
                                                        }

                                                        for (i = 0; i <= Backdrop.tileCount + 1; ++i) {
                                                                canvas.drawTileAt(i * 225 - scroll2, baseY, 36, Backdrop.wallCapImage, false);
                                                        }

                                                        canvas.setColorRgb(10268132);
                                                        canvas.fillRect(0, baseY, GameController.screenWidth, 600, false);
                                                        drawParticles = true;
                                                }
                                                break;
                                        case 7:
                                                canvas.setColorRgb(15267327);
                                                canvas.fillRect(0, 0, BaseScreen.width + 10, BaseScreen.height + 10, false);
                                                if (GameScreen.gameMode != 2) {
                                                        scroll = (Camera.targetX >> 3) % 269;
                                                        scroll2 = (Camera.targetX >> 2) % 368;
                                                        // Theme 7 uses a third of the camera y and raises
                                                        // the base by 100; the second house row is 150 lower
                                                        // and 30 further right, and the tower row uses its
                                                        // own 368 width.
                                                        baseY = BaseScreen.height - Camera.targetY / 3 + stage.offsetY - 100;

                                                        for (i = 0; i <= Backdrop.tileCount + 1; ++i) {
                                                                canvas.drawTileAt(i * 269 - scroll, baseY, 36, Backdrop.houseImage, false);
                                                        }

                                                        for (i = 0; i <= Backdrop.tileCount + 1; ++i) {
                                                                canvas.drawTileAt(i * 269 - scroll + 30, baseY + 150, 36, Backdrop.houseImage, false);
                                                        }

                                                        for (i = 0; i <= Backdrop.tileCount + 1; ++i) {
                                                                canvas.drawTileAt(i * 368 - scroll2 + 50, baseY, 36, Backdrop.towerImage, false);
                                                        }
                                                }
                                                break;
                                        case 9:
                                                canvas.setColorRgb(16752448);
                                                canvas.fillRect(0, 0, BaseScreen.width + 10, BaseScreen.height + 10, false);
                                                if (GameScreen.gameMode != 2) {
                                                        scroll = (Camera.targetX >> 3) % 238;
                                                        scroll2 = (Camera.targetX >> 2) % 225;
                                                        baseY = BaseScreen.height - Camera.targetY / 2 + stage.offsetY;

                                                        for (i = 0; i <= Backdrop.tileCount + 1; ++i) {
                                                                canvas.drawTileAt(i * 238 - scroll, baseY, 36, Backdrop.wallImage, false);
                                                        }

                                                        for (i = 0; i <= Backdrop.tileCount + 1; ++i) {
                                                                canvas.drawTileAt(i * 225 - scroll2, baseY, 36, Backdrop.wallCapImage, false);
                                                        }

                                                        canvas.setColorRgb(12373247);
                                                        canvas.fillRect(0, baseY, GameController.screenWidth, 100, false);
                                                        drawParticles = true;
                                                }
                                                break;
                                        case 10:
                                                canvas.setColorRgb(7106965);
                                                canvas.fillRect(0, 0, BaseScreen.width + 10, BaseScreen.height + 10, false);
                                                if (GameScreen.gameMode != 2) {
                                                        scroll = (Camera.targetX >> 3) % 238;
                                                        scroll2 = (Camera.targetX >> 2) % 225;
                                                        baseY = BaseScreen.height - Camera.targetY / 2 + stage.offsetY;

                                                        for (i = 0; i <= Backdrop.tileCount + 1; ++i) {
                                                                canvas.drawTileAt(i * 238 - scroll, baseY, 36, Backdrop.ruinImage, false);
                                                        }

                                                        for (i = 0; i <= Backdrop.tileCount + 1; ++i) {
                                                                canvas.drawTileAt(i * 225 - scroll2, baseY, 36, Backdrop.ruinShadowImage, false);
                                                        }

                                                        canvas.setColorRgb(3093573);
                                                        canvas.fillRect(0, baseY, GameController.screenWidth, 600, false);
                                                        // Theme 10 applies the same +1 translation the drop
                                                        // pass uses but draws no drops itself.
                                                        canvas.translate(-(canvas.offsetX / SpriteCanvas.scale), -(canvas.offsetY / SpriteCanvas.scale) + 1);
                                                }
                                                break;
                                        case 12:
                                                // A flash starts on every 200th paint counted by
                                                // paintCounter. This test runs even in gameMode 2,
                                                // but the flash is only drawn and advanced inside
                                                // the layer branch.
                                                if (GameController.paintCounter % 200 == 0) {
                                                        stage.flash = true;
                                                }

                                                canvas.setColorRgb(530454);
                                                canvas.fillRect(0, 0, BaseScreen.width + 10, BaseScreen.height + 10, false);
                                                if (GameScreen.gameMode != 2) {
                                                        scroll = (Camera.targetX >> 4) % 108;
                                                        scroll2 = (Camera.targetX >> 3) % 108;
                                                        baseY = BaseScreen.height - (Camera.targetY + BaseScreen.height >> 2) + stage.offsetY;

                                                        for (i = 0; i <= Backdrop.tileCount + 1; ++i) {
                                                                canvas.drawTileAt(i * 108 - scroll, baseY, 6, Backdrop.gearImage, false);
                                                        }

                                                        if (stage.flash) {
                                                                // flashTimer counts frames after the start and wraps
                                                                // on the tenth, clearing flash. The band is drawn on
                                                                // even counts, so frames 2, 4, 6, 8 and the wrapping
                                                                // frame, whose count is back to 0, show it: five
                                                                // flashes over ten frames.
                                                                if (++stage.flashTimer == 10) {
                                                                        stage.flashTimer = 0;
                                                                        stage.flash = false;
                                                                }

                                                                if (stage.flashTimer % 2 == 0) {
                                                                        canvas.setColorRgb(16777215);
                                                                        canvas.fillRect(0, baseY - 60, GameController.screenWidth, 130, false);
                                                                }
                                                        }

                                                        if (stage.snow != null) {
                                                                // Snow is clipped to a band starting 50 above the
                                                                // base and 120 high; the scissor is reset to a wide
                                                                // 2000 by 2000 area afterwards.
                                                                canvas.setScissor(0, baseY - 50, 1000, 120);

                                                                Snowfall snow = stage.snow;
                                                                for (int flake = 0; flake < snow.count; ++flake) {
                                                                        if (snow.mode == 1) {
                                                                                canvas.setColorRgb(10921638);
                                                                                int shake = Math.abs(GameScreen.windX);
                                                                                if (shake == 0) {
                                                                                        canvas.drawLine(snow.xPositions[flake], snow.yPositions[flake], snow.xPositions[flake] + 1, snow.yPositions[flake] + 2, false);
                                                                                }

                                                                                if (shake > 0) {
                                                                                        canvas.drawLine(snow.xPositions[flake], snow.yPositions[flake], snow.xPositions[flake] + (GameScreen.windX > 0 ? 2 : -2), snow.yPositions[flake] + 2, false);
                                                                                }
                                                                        }
                                                                }

                                                                canvas.setScissor(0, 0, 2000, 2000);
                                                        }

                                                        canvas.setScissor(0, baseY - 50, 1000, 100);
                                                        canvas.setScissor(0, 0, 2000, 2000);

                                                        // The second gear row uses shift 3 against the first
                                                        // row's shift 4, so it scrolls twice as fast.
                                                        for (i = 0; i <= Backdrop.tileCount + 1; ++i) {
                                                                canvas.drawTileAt(i * 108 - scroll2, baseY, 6, Backdrop.gearImage2, false);
                                                        }

                                                        canvas.translate(-(canvas.offsetX / SpriteCanvas.scale), -(canvas.offsetY / SpriteCanvas.scale) + 1);
                                                }
                                                break;
                                        case 13:
                                                canvas.setColorRgb(8229794);
                                                canvas.fillRect(0, 0, BaseScreen.width + 10, BaseScreen.height + 10, false);
                                                if (GameScreen.gameMode != 2) {
                                                        // Theme 13 sizes its rows from screenWidth / tile
                                                        // width + 1 rather than Backdrop.tileCount and draws
                                                        // back to front: sand, a fill below, dunes, a dark
                                                        // fill above, dust, then a final fill below.
                                                        int slowX = Camera.targetX >> 2;
                                                        scroll = slowX % 144;
                                                        scroll2 = slowX % 176;
                                                        int farScroll = (Camera.targetX >> 3) % 69;
                                                        // All three layers stand on the same line.
                                                        baseY = -Camera.targetY / 3 + 120;

                                                        // Example: screenWidth 480 gives 480 / 69 + 1 = 7,
                                                        // so eight tiles cover 552 pixels before the scroll,
                                                        // past the right edge.
                                                        for (i = 0; i <= GameController.screenWidth / 69 + 1; ++i) {
                                                                canvas.drawTileAt(i * 69 - farScroll, baseY, 36, Backdrop.sandImage, false);
                                                        }

                                                        canvas.setColorRgb(9728620);
                                                        canvas.fillRect(0, baseY, GameController.screenWidth, 300, false);

                                                        for (i = 0; i <= GameController.screenWidth / 144 + 1; ++i) {
                                                                canvas.drawTileAt(i * 144 - scroll, baseY, 36, Backdrop.dunesImage, false);
                                                        }

                                                        canvas.setColorRgb(3223857);
                                                        // The rectangle starts at -500 and is baseY + 500 -
                                                        // 88 high, so it always ends exactly 88 above baseY
                                                        // whatever the camera height.
                                                        canvas.fillRect(0, -500, GameController.screenWidth, baseY + 500 - 88, false);

                                                        for (i = 0; i <= GameController.screenWidth / 176 + 1; ++i) {
                                                                canvas.drawTileAt(i * 176 - scroll2, baseY, 36, Backdrop.dustImage, false);
                                                        }

                                                        canvas.setColorRgb(4996403);
                                                        canvas.fillRect(0, baseY, GameController.screenWidth, 300, false);
                                                }
                                                break;
                                        case 14:
                                                canvas.setColorRgb(6606845);
                                                // Themes 14 and 15 size their fill from the screen
                                                // rather than from BaseScreen.
                                                canvas.fillRect(0, 0, GameController.screenWidth + 10, GameController.screenHeight + 10, false);
                                                if (GameScreen.gameMode != 2) {
                                                        scroll = (Camera.targetX >> 2) % 128;
                                                        scroll2 = (Camera.targetX >> 3) % 128;
                                                        // Theme 14 anchors both lamp rows to the screen
                                                        // height and ignores camera y; the slower row, with
                                                        // shift 3, sits 10 lower.
                                                        baseY = GameController.screenHeight;

                                                        for (i = 0; i <= GameController.screenWidth / 128 + 1; ++i) {
                                                                canvas.drawTileAt(i * 128 - scroll2, baseY + 10, 36, Backdrop.lampImage, false);
                                                        }

                                                        for (i = 0; i <= GameController.screenWidth / 128 + 1; ++i) {
                                                                canvas.drawTileAt(i * 128 - scroll, baseY, 36, Backdrop.lampImage2, false);
                                                        }

                                                        // Themes 14 and 15 place the sun at Backdrop.sunY
                                                        // instead of tying it to the base.
                                                        canvas.drawTileAt(Backdrop.sunX, Backdrop.sunY, 0, Backdrop.sunImage, false);
                                                }
                                                break;
                                        case 15:
                                                canvas.setColorRgb(16694934);
                                                canvas.fillRect(0, 0, GameController.screenWidth + 10, GameController.screenHeight + 10, false);
                                                if (GameScreen.gameMode != 2) {
                                                        // Theme 15 draws its shrine base first at the sun
                                                        // position, then two shrine rows each followed by a
                                                        // ground fill; its base subtracts stage.offsetY
                                                        // where the other themes add it.
                                                        canvas.drawTileAt(Backdrop.sunX, Backdrop.sunY, 0, Backdrop.shrineBase, false);
                                                        scroll = (Camera.targetX >> 2) % 241;
                                                        scroll2 = (Camera.targetX >> 3) % 241;
                                                        baseY = GameController.screenHeight - Camera.targetY / 3 - stage.offsetY;

                                                        for (i = 0; i <= GameController.screenWidth / 241 + 1; ++i) {
                                                                canvas.drawTileAt(i * 241 - scroll2, baseY, 36, Backdrop.shrineTile, false);
                                                        }

                                                        canvas.setColorRgb(7628133);
                                                        canvas.fillRect(0, baseY, GameController.screenWidth, 200, false);

                                                        for (i = 0; i <= GameController.screenWidth / 241 + 1; ++i) {
                                                                canvas.drawTileAt(i * 241 - scroll, baseY, 36, Backdrop.shrineTop, false);
                                                        }

                                                        canvas.setColorRgb(2491910);
                                                        canvas.fillRect(0, baseY, GameController.screenWidth, 200, false);
                                                }
                                                break;
                                        default:
                                                break;
                                }

                                // Drop pass for themes 0, 1, 4, 6 and 9: drop i is drawn at xs[i]
                                // and dropY + ys[i] after a translation shifted by 1 on y.
                                if (drawParticles) {
                                        canvas.translate(-(canvas.offsetX / SpriteCanvas.scale), -(canvas.offsetY / SpriteCanvas.scale) + 1);

                                        for (i = 0; i < stage.xs.length; ++i) {
                                                canvas.drawTileAt(stage.xs[i], stage.dropY + stage.ys[i], 0, Backdrop.particleImage, false);
                                        }
                                }

                                // Leaves the canvas translated by the camera position for whatever
                                // is drawn after the backdrop.
                                canvas.translate(-Camera.targetX, -Camera.targetY);
                        }
                }
        }

        /**
         * Passes bytes 0 to length of data to ImageRef.loadWithCallback; the result goes to the
         * LevelLoadCallback built with this manager and id instead of being returned here.
         */
        public final void decodeInto(int id, int length, byte[] data) {
                ImageRef.loadWithCallback(data, 0, length, new LevelLoadCallback(this, id));
        }

        /**
         * Parses the raw bytes of level levelId into entities. Layout: unsigned shorts for width
         * at offset 0 and height at 2, a piece count in byte 4, then one 5-byte record per piece
         * holding an id byte and unsigned shorts x and y. Example: count 3 puts records at offsets
         * 5, 10 and 15 and needs 20 bytes. Each piece becomes an Entity whose index is its record
         * position, and ids without an image are requested from the client once per call.
         */
        public final void loadLevelData(int levelId) {
                // Cleared before the lookup, so a level with no data also loses the flag;
                // currentLevelId is updated either way for loadLevel to read.
                hasOverride = false;
                currentLevelId = levelId;
                byte[] levelData = null;
                // No break: if several records share the id, the last one's data wins.
                for (int i = 0; i < levelRecords.size(); ++i) {
                        LevelRecord record = levelRecords.elementAt(i);
                        if (record.id == levelId) {
                                levelData = record.data;
                        }
                }

                // Unknown level or no data: nothing else changes, including mapWidth, mapHeight,
                // slotCount and entities.
                if (levelData == null) {
                        return;
                }

                slotCount = 0;
                baseOffset = 0;
                mapWidth = Rand.readUnsignedShort(0, levelData);
                mapHeight = Rand.readUnsignedShort(2, levelData);

                // Masked to 0..255 so counts above 127 do not turn negative.
                int count = levelData[4] & 0xFF;
                int[] imageIds = new int[count];
                Hashtable imageMap = new Hashtable();
                int offset = 5;
                for (int i = 0; i < count; ++i) {
                        // The id byte is not masked, so ids 128..255 are stored sign-extended as
                        // -128..-1, and tileImages and exemptIds are compared against that signed
                        // value.
                        imageIds[i] = levelData[offset];
                        boolean exists = false;

                        for (int j = 0; j < tileImages.size(); ++j) {
                                if (tileImages.elementAt(j).id == (byte)imageIds[i]) {
                                        exists = true;
                                        break;
                                }
                        }

                        // Known image: the entity gets it at once and nothing is requested.
                        if (exists) {
                                int x = Rand.readUnsignedShort(offset + 1, levelData);
                                int y = Rand.readUnsignedShort(offset + 3, levelData);
                                ImageRef img = null;

                                for (int j = 0; j < tileImages.size(); ++j) {
                                        TileEntry tile = tileImages.elementAt(j);
                                        if (tile.id == imageIds[i]) {
                                                img = tile.image;
                                                break;
                                        }
                                }

                                boolean exclude = false;
                                for (int j = 0; j < exemptIds.length; ++j) {
                                        if (imageIds[i] == exemptIds[j]) {
                                                exclude = true;
                                                break;
                                        }
                                }

                                // The last argument is false for ids listed in exemptIds and true
                                // otherwise.
                                Entity entity = new Entity(imageIds[i], x, y, img, !exclude);
                                entity.index = i;
                                entities.addElement(entity);
                        } else {
                                int x = Rand.readUnsignedShort(offset + 1, levelData);
                                int y = Rand.readUnsignedShort(offset + 3, levelData);

                                boolean exclude = false;
                                for (int j = 0; j < exemptIds.length; ++j) {
                                        if (imageIds[i] == exemptIds[j]) {
                                                exclude = true;
                                                break;
                                        }
                                }

                                // Missing image: the entity starts with a null image.
                                Entity entity = new Entity(imageIds[i], x, y, null, !exclude);
                                entity.index = i;
                                entities.addElement(entity);

                                // request each missing image only once
                                if (!imageMap.containsKey(String.valueOf(imageIds[i]))) {
                                        GameClient.getInstance().sendCommand((byte)2, imageIds[i], -1);
                                }
                                imageMap.put(String.valueOf(imageIds[i]), new TileEntry(imageIds[i], null));
                        }

                        // Each record is 5 bytes: one id byte plus two 2-byte coordinates.
                        offset += 5;
                }

                // The count of distinct ids requested above.
                slotCount = imageMap.size();
                // One-shot flag, consumed here and answered with sendReset(0) after all pieces are
                // read.
                if (MenuScreen.resetPending) {
                        MenuScreen.resetPending = false;
                        GameClient.getInstance().sendReset((byte)0);
                }

                // With no images requested, hideDialog is called at once.
                if (slotCount == 0) {
                        GameController.hideDialog();
                }

        }

}
