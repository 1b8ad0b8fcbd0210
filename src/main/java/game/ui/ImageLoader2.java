/*
 * Serves two roles. As an Action it only closes the dialog. As a BulletCallback it installs a
 * loaded texture as entity image 7 and fills Entity.spritePixels[7] with a width-by-height buffer
 * drawn from it.
 */
package game.ui;

import app.game2.Action;
import app.game2.BulletCallback;
import app.net.ImageRef;
import app.net.PixelTexture;
import app.state.GameController;
import game.level.Entity;

public class ImageLoader2 implements Action, BulletCallback {
    @Override
    public void run() {
        GameController.hideDialog();
    }

    @Override
    public void onLoaded(PixelTexture pngData) {
        Entity.images[7] = new ImageRef(pngData);
        int w = Entity.images[7].image.width;
        int h = Entity.images[7].image.height;
        Entity.spritePixels[7] = new int[w * h];
        Entity.images[7].draw(Entity.spritePixels[7], w, 0, w, h);
    }
}
