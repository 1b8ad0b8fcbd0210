/*
 * Action that shows a cancel dialog, maps the paged menu's selection to a byte and, for an entry
 * inside itemCount, sends it in a type-75 packet and shows an info message.
 */
package game.ui;

import java.io.IOException;

import app.game2.Action;
import app.io.ConnectionManager;
import app.io.Packet;
import app.net.GameClient;
import app.net.Strings;
import app.net.TextureEnums;
import app.state.GameController;
import game.level.LevelManager;

final class SendLevelAction implements Action {

	SendLevelAction(PagedMenu panel) {
		this.panel = panel;
	}

	private final PagedMenu panel;

	@Override
	public final void run() {
		final PagedMenu p = this.panel;

		GameController.showCancelDialog(Strings.cancelMessage[0]);

		int v = 0;
		// With extra items the index is shifted by mapTheme minus the reward-level count; e.g.
		// mapTheme 5 and 3 reward levels add 2.
		if (p.hasExtraItems) {
			v = LevelManager.mapTheme - TeamScreen.rewardLevels.length;
		}
		byte selected = -1;
		// A selection at or past itemCount keeps -1, so no packet or info message follows.
		if (PagedMenu.selectedIndex < p.itemCount) {
			selected = (byte) (PagedMenu.selectedIndex + v);
		}
		if (selected != -1) {
			GameClient client = GameClient.getInstance();

			final Packet pkt = TextureEnums.createBuffer(client, (byte) 75);
			try {
				pkt.dataOut.writeByte(selected);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			((ConnectionManager) client.handle).send(pkt);
			pkt.close();
			GameController.showInfo(Strings.infoMessage[0]);
		}
	}
}
