package game.ui;

import app.game2.Action;
import app.io.ConnectionManager;
import app.net.GameClient;
import app.net.Strings;
import platform.FinishTask;
import platform.GameActivity;

final class QuitGameAction implements Action {
    QuitGameAction() {
    }

    @Override
    public final void run() {
        // The finish task is posted to the activity handler before the process exits.
        GameActivity activity = Strings.activity;
        activity.handler.post(new FinishTask(activity));
        System.exit(-1);
        GameClient.getInstance().sendCancel();
        ConnectionManager.instance.reset();
    }
}
