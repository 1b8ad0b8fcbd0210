/*
 * Action on a SlotGridScreen that turns blinking on and, only while the blink counter is zero, may
 * reset the selected slot and then spawns a projectile at the cursor.
 */
package game.ui;

import app.game2.Action;
import app.game2.GridCell;
import app.net.GameClient;
import app.render.Projectile;

final class LevelSelectAction implements Action {

	LevelSelectAction(SlotGridScreen game) {
		this.game = game;
	}

	private final SlotGridScreen game;

	@Override
	public final void run() {
		this.game.blinking = true;

		if (this.game.blinkCounter == 0) {
			// A level of -1 marks a cleared slot, so pressing on an already cleared slot sends
			// nothing and keeps its cell.
			if (this.game.slotLevels[this.game.selectedSlot] != -1) {
				this.game.slotLevels[this.game.selectedSlot] = -1;

				final GridCell s = new GridCell();
				s.running = true;
				this.game.slots[this.game.selectedSlot] = s;
				GameClient.getInstance().sendSetting((byte) this.game.selectedSlot);
			}
			new Projectile((byte) 1, this.game.cursorX, this.game.cursorY);
		}
	}
}
