/*
 * Action that only closes the current dialog when run.
 */
package app.game2;

import app.state.GameController;

public final class ReloadAction implements Action {
	@Override
	public void run(){ GameController.hideDialog(); }
}
