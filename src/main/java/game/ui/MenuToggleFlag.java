/*
 * Action that flips the static roundStarted flag, closes the menu and sets nextActionTime 300 ms
 * ahead.
 */
package game.ui;

import app.game2.Action;

final class MenuToggleFlag implements Action {

	MenuToggleFlag(GameScreen game) {
		this.game = game;
	}

	private final GameScreen game;

	@Override
	public final void run() {
		GameScreen.roundStarted = !GameScreen.roundStarted;
		this.game.menuOpen = false;
		this.game.nextActionTime = System.currentTimeMillis() + 300L;
	}
}
