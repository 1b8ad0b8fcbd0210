package game.ui;

import app.game2.Action;
import com.badlogic.gdx.Gdx;

/**
 * Deletes the "rms/" record store in the game's local storage. Any failure is ignored.
 */
final class ClearStorageAction implements Action {
    ClearStorageAction() {
    }

    @Override
    public final void run() {
        try {

            Gdx.files.local("rms/").deleteDirectory();
        } catch (Exception ignored) {

        }
    }
}
