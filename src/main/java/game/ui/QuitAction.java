package game.ui;

import app.game2.Action;
import app.net.Strings;
import app.platform.AppHost;
import app.platform.FinishTask;

public final class QuitAction implements Action {
    @Override
    public final void run() {
        final AppHost host = Strings.host;
        // Posts a FinishTask to the host's handler, then ends the process with status -1.
        host.handler.post(new FinishTask(host));
        System.exit(-1);
    }
}
