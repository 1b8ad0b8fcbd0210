/*
 * When a texture arrives, stores it as the first entity image and copies its pixels into a new
 * width × height int array. run hides the current dialog.
 */
package game.ui;

import app.game2.Action;
import app.game2.BulletCallback;
import app.net.ImageRef;
import app.net.PixelTexture;
import app.state.GameController;
import game.level.Entity;

public final class TextureLoader implements Action, BulletCallback {
    public void run() {
        GameController.hideDialog();
    }

    public void onLoaded(PixelTexture src) {
        Entity.images[0] = new ImageRef(src);
        // Size is taken from the texture held by the new image
        PixelTexture texture = Entity.images[0].image;
        int w = texture.width;
        int h = texture.height;
        Entity.spritePixels[0] = new int[w * h];
        ImageRef ref = Entity.images[0];
        // Writes all w × h pixels from offset 0 with a row stride of w, so the array size matches
        // exactly.
        ref.draw(Entity.spritePixels[0], w, 0, w, h);
    }
}
