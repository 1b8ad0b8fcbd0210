/*
 * Stops the owning MenuScreen by clearing its running and looping flags and setting finished.
 */
package game.ui;

import app.game2.Action;

public final class ClearFlagsTask implements Action {
    public final MenuScreen owner;

    public ClearFlagsTask(MenuScreen owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.running = false;
        owner.finished = true;
        owner.looping = false;
    }
}
