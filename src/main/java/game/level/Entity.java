package game.level;

import app.net.ImageRef;
import app.net.PixelTexture;
import app.net.SpriteCanvas;

/**
 * A destructible terrain piece at (x, y). pixels holds its ARGB image; a pixel with a non-zero
 * alpha byte is solid. LevelManager.paintPath cuts holes into pixels and sets dirty, and draw
 * uploads the changed pixels before drawing. The statics hold the hole masks that paintPath cuts
 * with: images[slot] and their ARGB pixels spritePixels[slot].
 */
public final class Entity {
        /** Hole masks by slot: 0 h32x26, 1 and 2 smallhole, 3 h36x30, 4 rocket, 5 rangehole, 6 hrangcua, 7 hgrenade, 8 h14x12, 9 h55x50. */
        public static final ImageRef[] images = new ImageRef[10];
        public static final int[][] spritePixels = new int[10][];
        public static int currentSprite;
        public static int currentWidth;
        /** The spider web piece image (mangnhen.png). */
        public static ImageRef background;
        /** The setting "drawRGB" (0 on); a cut piece is drawn with its cut whatever it says. */
        public static boolean rgbEnabled = true;

        public final int id;
        public int x;
        public int y;
        public int width;
        public int height;
        public int[] pixels;
        /** Inactive pieces (exemptIds) are never cut. */
        public boolean active;
        public boolean dirty;
        /** Position of the piece in the level blob. */
        public int index;
        public ImageRef image;
        /** Whether image is this piece's own copy, so an upload does not touch other pieces. */
        private boolean ownImage;

        public Entity(int id, int x, int y, ImageRef image, boolean active) {
                this.id = id;
                this.x = x;
                this.y = y;
                this.active = active;
                this.pixels = new int[0];
                if (image != null) {
                        setImage(image);
                }
        }

        /** Takes the piece image and reads its pixels. */
        public final void setImage(ImageRef image) {
                this.image = image;
                this.ownImage = false;
                PixelTexture texture = image.image;
                this.width = texture.width;
                this.height = texture.height;
                this.pixels = new int[this.width * this.height];
                image.draw(this.pixels, this.width, 0, this.width, this.height);
        }

        /** Hole mask slot for a shot of the given type. */
        public static int groupIndex(byte type) {
                switch (type) {
                        case 2:
                        case 9:
                        case 12:
                        case 24:
                        case 27:
                        case 29:
                        case 56:
                                return 1;
                        case 6:
                                return 2;
                        case 10:
                                return 3;
                        case 5:
                        case 7:
                        case 26:
                        case 31:
                        case 33:
                        case 36:
                                return 4;
                        case 19:
                        case 21:
                                return 5;
                        case 17:
                        case 18:
                                return 6;
                        case 8:
                        case 11:
                                return 7;
                        case 13:
                        case 20:
                        case 22:
                        case 34:
                        case 57:
                                return 8;
                        case 4:
                        case 14:
                        case 16:
                        case 23:
                        case 28:
                        case 40:
                        case 43:
                        case 44:
                        case 47:
                        case 48:
                        case 49:
                                return 9;
                        default:
                                return 0;
                }
        }

        public final void draw(SpriteCanvas canvas) {
                if (this.image == null) {
                        return;
                }
                if (this.dirty) {
                        this.dirty = false;
                        if (!this.ownImage) {
                                this.image = new ImageRef(new PixelTexture());
                                this.ownImage = true;
                        } else if (this.image.image.texture != null) {
                                this.image.image.texture.dispose();
                        }
                        this.image.image.uploadPixels(this.width, this.height, this.pixels);
                }
                canvas.drawTileAt(this.x, this.y, 0, this.image, false);
        }
}
