package game.level;

import app.game2.BulletCallback;
import app.net.ImageRef;
import app.net.PixelTexture;
import app.state.GameController;

/**
 * Receives the decoded image of terrain piece id (packet 126 type 2): keeps it in tileImages,
 * gives it to every piece of that id still without one and hides the loading dialog once the
 * last missing image has arrived.
 */
public final class LevelLoadCallback implements BulletCallback {
        public final LevelManager manager;
        public final int id;

        public LevelLoadCallback(LevelManager manager, int id) {
                this.manager = manager;
                this.id = id;
        }

        @Override
        public final void onLoaded(PixelTexture texture) {
                ImageRef image = new ImageRef(texture);
                LevelManager.tileImages.addElement(new TileEntry(id, image));
                for (int i = 0; i < LevelManager.entities.size(); ++i) {
                        Entity entity = LevelManager.entities.elementAt(i);
                        if (entity.id == id && entity.image == null) {
                                entity.setImage(image);
                        }
                }
                if (--manager.slotCount <= 0) {
                        manager.slotCount = 0;
                        GameController.hideDialog();
                }
        }
}
