/*
 * Action that sends setting value -2 through the GameClient singleton, then drops the grid
 * screen's upper and middle button references.
 */
package game.ui;

import app.game2.Action;
import app.net.GameClient;

final class ExitAction implements Action {

	ExitAction(SlotGridScreen game) {
		this.game = game;
	}

	private final SlotGridScreen game;

	@Override
	public final void run() {
		GameClient.getInstance().sendSetting((byte) -2);
		this.game.upperButton = null;
		this.game.middleButton = null;
	}
}
