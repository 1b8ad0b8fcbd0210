/*
 * Opens a menu of the team's slot states, leaving out the slot held by Strings.clientState and
 * empty slots marked -1. Each option carries the player's name and runs CancelLevelAction for that
 * state.
 */
package game.ui;

import app.game2.Action;
import app.game2.ClientState;
import app.io.NamedAction;
import app.net.Strings;
import app.state.GameController;
import java.util.Vector;

public final class InventoryOpenAction implements Action {
    public final TeamScreen source;

    public InventoryOpenAction(TeamScreen s) { source = s; }

    public final void run() {
        TeamScreen team = source;
        team.getClass();
        Vector opts = new Vector();
        for (int j = 0; j < team.slots.size(); j++) {
            ClientState cs = (ClientState) team.slots.elementAt(j);
            if (cs.slot != Strings.clientState.slot && cs.slot != -1) {
                opts.addElement(new NamedAction(cs.name, new CancelLevelAction(cs)));
            }
        }
        GameController.menuList.layout(0, opts);
    }
}
