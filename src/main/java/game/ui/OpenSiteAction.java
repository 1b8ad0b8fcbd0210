package game.ui;

import app.game2.Action;
import app.platform.Browser;

public final class OpenSiteAction implements Action {
    public final EffectController screen;

    public OpenSiteAction(EffectController screen) {
        this.screen = screen;
    }

    @Override
    public final void run() {
        // The address comes from a static field of EffectController, not from the screen held by
        // this action.
        Browser.open(EffectController.siteUrl);
    }
}
