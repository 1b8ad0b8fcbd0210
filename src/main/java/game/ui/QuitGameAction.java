package game.ui;

import app.game2.Action;
import app.io.ConnectionManager;
import app.net.GameClient;
import com.badlogic.gdx.Gdx;

final class QuitGameAction implements Action {
    QuitGameAction() {
    }

    @Override
    public final void run() {
        // The application ends after this frame; the server is told and the connection dropped
        // on the way out.
        Gdx.app.exit();
        GameClient.getInstance().sendCancel();
        ConnectionManager.INSTANCE.reset();
    }
}
