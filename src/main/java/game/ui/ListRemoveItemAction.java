/*
 * Action that deletes the selected entry of a PlayerListScreen and recomputes its scroll limit.
 */
package game.ui;

import java.util.Vector;

import app.game2.Action;
import app.state.GameController;

final class ListRemoveItemAction implements Action {

	ListRemoveItemAction(PlayerListScreen list) {
		this.list = list;
	}

	private final PlayerListScreen list;

	@Override
	public final void run() {
		final PlayerListScreen l = this.list;

		int i = l.selectedIndex;
		final Vector list = l.items;
		// Indices outside the vector, such as -1, skip the removal, but maxScroll is still
		// recomputed.
		if ((i >= 0) && (i < list.size())) {
			list.removeElementAt(l.selectedIndex);
		}
		// Each item counts 40 units; e.g. 10 items with screenHeight 300 give 400 - 200 = 200, and
		// a short list gives a negative value.
		l.maxScroll = list.size() * 40 - (GameController.screenHeight - 100);
	}
}
