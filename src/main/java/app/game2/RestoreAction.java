/*
 * Reopens the wrapped action's page as the current dialog, but only while that action has not yet
 * sent.
 */
package app.game2;

import app.state.GameController;

public final class RestoreAction implements Action {
	public final SendMessageAction action;
	public RestoreAction(SendMessageAction action){
		this.action = action;
	}
	@Override
	public void run(){ if(!this.action.sent){ GameController.currentDialog = this.action.page; } }
}
