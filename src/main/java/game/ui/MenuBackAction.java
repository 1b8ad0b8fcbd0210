/*
 * Action for leaving the slot grid: when it is locked, it shows the current BaseScreen or, if
 * there is none, the room list; otherwise it sends setting -2 to the server.
 */
package game.ui;

import app.game2.Action;
import app.net.GameClient;
import app.state.GameController;

final class MenuBackAction implements Action {

	MenuBackAction(SlotGridScreen game) {
		this.game = game;
	}

	private final SlotGridScreen game;

	@Override
	public final void run() {
		if (this.game.locked) {
			BaseScreen sc = BaseScreen.instance;
			if (sc != null) {
				sc.show();
			} else {
				GameController.roomListScreen.show();
			}
		} else {
			GameClient.getInstance().sendSetting((byte) -2);
		}
	}
}
