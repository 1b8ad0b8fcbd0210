/*
 * Action that removes every element from the items vector of the PlayerListScreen passed to its
 * constructor.
 */
package game.ui;

import app.game2.Action;

final class ClearListAction implements Action {

	ClearListAction(PlayerListScreen list) {
		this.list = list;
	}

	private final PlayerListScreen list;

	@Override
	public final void run() {
		this.list.items.removeAllElements();
	}
}
