package game.ui;

import app.game2.Action;
import com.badlogic.gdx.Gdx;

public final class OpenLinkAction implements Action {
    public final MenuScreen screen;

    public OpenLinkAction(MenuScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void run() {
        // The address comes from a static field of MenuScreen, not from the screen held by
        // this action.
        Gdx.net.openURI(MenuScreen.linkUrl);
    }
}
