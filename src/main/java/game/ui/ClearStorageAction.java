package game.ui;

import app.game2.Action;
import app.game2.Rand;
import com.badlogic.gdx.Gdx;
import java.util.Random;

/**
 * Deletes the "rms/" record store in the game's local storage. Any failure is ignored.
 */
final class ClearStorageAction implements Action {
    ClearStorageAction() {
    }

    @Override
    public final void run() {
        Random random = Rand.random;
        try {

            Gdx.files.local("rms/").deleteDirectory();
        } catch (Exception ignored) {

        }
    }
}
