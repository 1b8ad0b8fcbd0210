package app.state;

import app.game2.Action;
import app.io.ConnectionManager;
import app.io.ReadState;

/**
 * "Yes" of the idle prompt: the player is still there, so the prompt closes and the 30 s idle
 * timer starts again.
 */
public final class SaveStateTask implements Action {
    @Override
    public final void run() {
        ReadState readState = ConnectionManager.INSTANCE.readState;
        synchronized (readState) {
            readState.lastActivity = readState.clock.now();
        }
        GameController.closeDialog();
    }
}
