/*
 * Action that opens GameScreen's static power prompt.
 */
package game.ui;

import app.game2.Action;

final class MenuCallStaticG implements Action {

	MenuCallStaticG(GameScreen game) {
		this.game = game;
	}

	private final GameScreen game;

	@Override
	public final void run() {
		GameScreen.showPowerPrompt();
	}
}
