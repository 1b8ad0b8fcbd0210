/*
 * Action that enters the item menu only when a player is selected, but in every case closes the
 * menu, selects slot 7 and delays the next action 300 ms.
 */
package game.ui;

import app.game2.Action;
import entity.EntityTable;

final class MenuUnlockMode7 implements Action {

	MenuUnlockMode7(GameScreen game) {
		this.game = game;
	}

	private final GameScreen game;

	@Override
	public final void run() {
		if (EntityTable.isPlayerSelected()) {
			this.game.inItemMenu = true;
		}
		this.game.menuOpen = false;
		GameScreen.selectedSlot = 7;
		this.game.nextActionTime = System.currentTimeMillis() + 300L;
	}
}
