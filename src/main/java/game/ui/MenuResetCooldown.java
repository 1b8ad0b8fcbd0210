/*
 * Action that closes the game menu and sets nextActionTime 300 ms after now.
 */
package game.ui;

import app.game2.Action;

final class MenuResetCooldown implements Action {

	MenuResetCooldown(GameScreen game) {
		this.game = game;
	}

	private final GameScreen game;

	@Override
	public final void run() {
		this.game.menuOpen = false;
		this.game.nextActionTime = System.currentTimeMillis() + 300L;
	}
}
