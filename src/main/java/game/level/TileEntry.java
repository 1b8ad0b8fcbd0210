package game.level;

import app.net.ImageRef;

/**
 * A terrain piece image known by id. image is null while the image is still requested.
 */
public final class TileEntry {
        public final int id;
        public final ImageRef image;

        public TileEntry(int id, ImageRef image) {
                this.id = id;
                this.image = image;
        }
}
