/*
 * Hides the dialog when run. When its texture finishes loading, it becomes Entity image 5, and a
 * width × height int buffer in spritePixels[5] is filled by drawing that image into it.
 */
package game.ui;

import app.game2.Action;
import app.game2.BulletCallback;
import app.net.ImageRef;
import app.net.PixelTexture;
import app.state.GameController;
import game.level.Entity;

 public final class StartImageAction implements Action, BulletCallback {
    @Override
    public void run() {
       GameController.hideDialog();
    }

    @Override
    public void onLoaded(PixelTexture texture) {
        Entity.images[5] = new ImageRef(texture);
        Entity.spritePixels[5] = new int[Entity.images[5].image.width * Entity.images[5].image.height];
        Entity.images[5].draw(Entity.spritePixels[5], Entity.images[5].image.width, 0, Entity.images[5].image.width, Entity.images[5].image.height);
    }
 }
