/*
 * Action that sends skill code 100, then sets the selected entity alive and visible with 100 HP
 * and zero offsets, and closes the menu with a 300 ms delay.
 */
package game.ui;

import app.game2.Action;
import app.net.GameClient;
import entity.EntityTable;

final class MenuResetPlayerState implements Action {

	MenuResetPlayerState(GameScreen game) {
		this.game = game;
	}

	private final GameScreen game;

	@Override
	public final void run() {
		GameClient.getInstance().sendSkill((byte) 100);
		EntityTable.getSelected().alive = true;
		EntityTable.getSelected().currentHp = 100;
		EntityTable.getSelected().offsetX = 0;
		EntityTable.getSelected().offsetY = 0;
		EntityTable.getSelected().visible = true;
		this.game.menuOpen = false;
		this.game.nextActionTime = System.currentTimeMillis() + 300L;
	}
}
