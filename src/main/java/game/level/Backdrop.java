package game.level;

import app.game2.Rand;
import app.net.ImageRef;
import app.net.SpriteCanvas;
import app.render.Snowfall;
import app.state.GameController;
import game.ui.BaseScreen;

/**
 * The themed backdrop behind the battle and the menus. The images and lines are static and shared;
 * an instance is the stage of one map: its theme (0 to 15), the vertical offset of its layers, the
 * drops drawn over it, the flash of theme 12 and the snow of that theme. LevelManager.render draws
 * a stage, draw paints the backdrop of the menus.
 */
public final class Backdrop {
        public static byte theme;
        /** Y of the ground line of the map; water splashes (mode 0) start 48 px below it. */
        public static int groundLine;
        /** Y from which splashes of modes 1 and 2 start. */
        public static int bottomLimit;
        /** Tiles of the far layer across the screen, beyond the two extra drawn. */
        public static int tileCount;
        public static int bushTiles;
        public static int sunX;
        public static int sunY;

        public static ImageRef topBar;
        public static ImageRef bottomBar;
        public static ImageRef skyImage;
        public static ImageRef sunImage;
        public static ImageRef hillsImage;
        public static ImageRef fieldImage;
        public static ImageRef treeImage;
        public static ImageRef rockImage;
        public static ImageRef grassImage;
        public static ImageRef mountainImage;
        public static ImageRef cloudImage;
        public static ImageRef wallImage;
        public static ImageRef wallCapImage;
        public static ImageRef houseImage;
        public static ImageRef towerImage;
        public static ImageRef ruinImage;
        public static ImageRef ruinShadowImage;
        public static ImageRef gearImage;
        public static ImageRef gearImage2;
        public static ImageRef sandImage;
        public static ImageRef dunesImage;
        public static ImageRef dustImage;
        public static ImageRef lampImage;
        public static ImageRef lampImage2;
        public static ImageRef shrineBase;
        public static ImageRef shrineTile;
        public static ImageRef shrineTop;
        public static ImageRef particleImage;
        public static ImageRef floatImage;
        public static ImageRef sparkleImage;
        public static ImageRef hookImage;
        public static ImageRef hillImage;
        public static ImageRef pillarImage;
        public static ImageRef bannerImage;
        /** Frames of the intro animation, 71 x 51 each, stacked vertically. */
        public static ImageRef introFrames;

        public int offsetY;
        public int dropY;
        public final int[] xs;
        public final int[] ys;
        public boolean flash;
        public int flashTimer;
        public Snowfall snow;

        static {
                topBar = ImageRef.loadFromFile("/bg/topbar.png");
                bottomBar = ImageRef.loadFromFile("/bg/bottombar.png");
                skyImage = ImageRef.loadFromFile("/bg/sky.png");
                sunImage = ImageRef.loadFromFile("/bg/sun.png");
                hillsImage = ImageRef.loadFromFile("/bg/hills.png");
                fieldImage = ImageRef.loadFromFile("/bg/field.png");
                treeImage = ImageRef.loadFromFile("/bg/tree.png");
                rockImage = ImageRef.loadFromFile("/bg/rock.png");
                grassImage = ImageRef.loadFromFile("/bg/grass.png");
                mountainImage = ImageRef.loadFromFile("/bg/mountain.png");
                cloudImage = ImageRef.loadFromFile("/bg/cloud.png");
                wallImage = ImageRef.loadFromFile("/bg/wall.png");
                wallCapImage = ImageRef.loadFromFile("/bg/wallcap.png");
                houseImage = ImageRef.loadFromFile("/bg/house.png");
                towerImage = ImageRef.loadFromFile("/bg/tower.png");
                ruinImage = ImageRef.loadFromFile("/bg/ruin.png");
                ruinShadowImage = ImageRef.loadFromFile("/bg/ruinshadow.png");
                gearImage = ImageRef.loadFromFile("/bg/gear.png");
                gearImage2 = ImageRef.loadFromFile("/bg/gear2.png");
                sandImage = ImageRef.loadFromFile("/bg/sand.png");
                dunesImage = ImageRef.loadFromFile("/bg/dunes.png");
                dustImage = ImageRef.loadFromFile("/bg/dust.png");
                lampImage = ImageRef.loadFromFile("/bg/lamp.png");
                lampImage2 = ImageRef.loadFromFile("/bg/lamp2.png");
                shrineBase = ImageRef.loadFromFile("/bg/shrinebase.png");
                shrineTile = ImageRef.loadFromFile("/bg/shrinetile.png");
                shrineTop = ImageRef.loadFromFile("/bg/shrinetop.png");
                particleImage = ImageRef.loadFromFile("/bg/drop.png");
                floatImage = ImageRef.loadFromFile("/bg/float.png");
                sparkleImage = ImageRef.loadFromFile("/bg/sparkle.png");
                hookImage = ImageRef.loadFromFile("/bg/hook.png");
                hillImage = ImageRef.loadFromFile("/bg/hill.png");
                pillarImage = ImageRef.loadFromFile("/bg/pillar.png");
                bannerImage = ImageRef.loadFromFile("/bg/banner.png");
                introFrames = ImageRef.loadFromFile("/bg/intro.png");
        }

        /** Builds the stage of theme kind: tile counts for the screen, sun, drops and snow. */
        public Backdrop(byte kind) {
                theme = kind;
                int screenWidth = GameController.screenWidth;
                // The narrowest tile of the far layers is 64 px wide.
                tileCount = screenWidth / 64 + 1;
                bushTiles = screenWidth / 226 + 1;
                sunX = screenWidth * 3 / 4;
                sunY = 40;
                bottomLimit = LevelManager.mapHeight - 40;
                this.offsetY = 0;
                this.dropY = 0;
                this.xs = new int[10];
                this.ys = new int[10];
                for (int i = 0; i < this.xs.length; ++i) {
                        this.xs[i] = Rand.randomRange(0, Math.max(1, screenWidth));
                        this.ys[i] = Rand.randomRange(0, 100);
                }
                if (kind == 12) {
                        this.snow = new Snowfall();
                        this.snow.init(1);
                }
        }

        /** The backdrop of the menus: the current stage when there is one, else sky and hills. */
        public static void draw(SpriteCanvas canvas) {
                canvas.translate(-(canvas.offsetX / SpriteCanvas.scale), -(canvas.offsetY / SpriteCanvas.scale));
                if (LevelManager.currentStage != null) {
                        LevelManager.render(canvas);
                        canvas.translate(-(canvas.offsetX / SpriteCanvas.scale), -(canvas.offsetY / SpriteCanvas.scale));
                        return;
                }
                drawBackground(canvas);
                drawForeground(canvas);
        }

        /** Sky and sun of the menus, in screen coordinates. */
        public static void drawBackground(SpriteCanvas canvas) {
                canvas.setColorRgb(8831994);
                canvas.fillRect(0, 0, BaseScreen.width + 10, BaseScreen.height + 10, false);
                if (sunImage != null) {
                        canvas.drawTileAt(BaseScreen.width * 3 / 4, 40, 3, sunImage, false);
                }
        }

        /** A row of hills and the ground below them along the bottom of the menus. */
        public static void drawForeground(SpriteCanvas canvas) {
                int baseY = BaseScreen.height - 60;
                if (hillsImage != null) {
                        for (int i = 0; i <= BaseScreen.width / 64 + 1; ++i) {
                                canvas.drawTileAt(i * 64, baseY, 36, hillsImage, false);
                        }
                }
                canvas.setColorRgb(2002158);
                canvas.fillRect(0, baseY, BaseScreen.width, BaseScreen.height - baseY, false);
        }
}
