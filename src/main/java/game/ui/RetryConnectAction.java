/*
 * Action for the server list's retry button; it starts a new server-list fetch.
 */
package game.ui;

import app.game.ServerList;
import app.game2.Action;

public final class RetryConnectAction implements Action {
    @Override
    public final void run() {
        ServerList.fetchServerList();
    }
}
