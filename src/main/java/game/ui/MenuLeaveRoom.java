/*
 * Action that, for a selected player, clears readyToFire, sends a type-49 packet unless in auto
 * mode, and disables the game timer; it then spends one action and closes the menu.
 */
package game.ui;

import app.game2.Action;
import app.io.ConnectionManager;
import app.io.Packet;
import app.net.GameClient;
import entity.EntityTable;

final class MenuLeaveRoom implements Action {

	MenuLeaveRoom(GameScreen game) {
		this.game = game;
	}

	private final GameScreen game;

	@Override
	public final void run() {
		if (EntityTable.isPlayerSelected()) {
			EntityTable.getPlayer().readyToFire = false;
			GameClient client = GameClient.getInstance();
			if (!GameScreen.autoMode) {
				// No payload is written; the packet is closed right after sending.
				final Packet pkt = new Packet((byte) 49);
				((ConnectionManager) client.handle).send(pkt);
				pkt.close();
			}
			GameScreen.timer.enabled = false;
		}
		// actionsLeft drops on every call, even when no player is selected.
		this.game.actionsLeft--;
		this.game.menuOpen = false;
		this.game.nextActionTime = System.currentTimeMillis() + 300L;
	}
}
