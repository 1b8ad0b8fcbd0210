package game.ui;

import app.game2.Action;
import com.badlogic.gdx.Gdx;

/**
 * Action for the server list's quit button, ending the libGDX application.
 */
public final class QuitAction implements Action {
    @Override
    public final void run() {
        // Ends the application.
        Gdx.app.exit();
    }
}
