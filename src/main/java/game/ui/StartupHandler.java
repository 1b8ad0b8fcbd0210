/*
 * run resets the tutorial step and auto mode, sends flag 1 and shows the game canvas. onLoaded
 * stores the loaded texture as Entity.images[2] and copies its pixels into Entity.spritePixels[2].
 */
package game.ui;

import app.game2.Action;
import app.game2.BulletCallback;
import app.game2.Rand;
import app.net.GameClient;
import app.net.ImageRef;
import app.net.PixelTexture;
import app.state.GameController;
import game.level.Entity;
import java.util.Random;

public final class StartupHandler implements Action, BulletCallback {
    @Override
    public void run() {
        GameScreen.tutorialStep = 0;
        GameScreen.autoMode = false;
        GameClient.getInstance().sendFlag((byte) 1);
        GameController.gameCanvas.show();
    }

    @Override
    public void onLoaded(final PixelTexture original) {
        Entity.images[2] = new ImageRef(original);
        final PixelTexture image = Entity.images[2].image;
        final int width = image.width;
        final int height = image.height;
        // One int per pixel with a row stride of width, so a 32x16 image fills 512 entries.
        Entity.spritePixels[2] = new int[width * height];
        Entity.images[2].draw(Entity.spritePixels[2], width, 0, width, height);
        final Random rand = Rand.random;
    }
}
