package game.ui;

import app.game2.Action;
import app.game2.BulletCallback;
import app.net.ImageRef;
import app.net.PixelTexture;
import game.level.Entity;

/**
 * Callback that sets the tutorial step and stores a loaded texture as the entity background.
 */
public final class GameStartupListener implements Action, BulletCallback {
    /**
     * Sets the tutorial step to 3 and nothing else.
     */
    @Override
    public void run() { GameScreen.tutorialStep = 3; }

    /** Wraps the loaded texture as the shared background image. */
    @Override
    public void onLoaded(PixelTexture cb) {
        // Each loaded texture replaces the background shared by all entities.
        Entity.background = new ImageRef(cb);
    }
}
