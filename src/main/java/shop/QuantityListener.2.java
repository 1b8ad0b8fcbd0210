package shop;

import app.game2.ClientState;
import app.game2.NumberPrompt;
import app.net.GameClient;
import app.net.Strings;
import app.state.GameController;
import gear.Equipment;

/**
 * Receives the picked quantity and sends a purchase. Mode 0 pays by cost, mode 1 by weight.
 */
public final class QuantityListener implements NumberPrompt.NumberCallback {
	public final Equipment item;
	public final ShopScreen2 outerInstance;
	public final byte mode;

	public QuantityListener(ShopScreen2 screen, Equipment item, byte mode) {
		this.outerInstance = screen;
		this.item = item;
		this.mode = mode;
	}

	@Override
	public final void accept(int quantity) {
		// The shop list may change while the picker is open.
		if (!this.outerInstance.visibleItems.contains(this.item)) {
			return;
		}

		int price = this.mode == 0 ? this.item.cost : this.item.weight;
		if (price < 0) {
			return;
		}

		ClientState state = Strings.clientState;
		// The product is computed in long so that large prices times quantities cannot wrap past
		// the int range.
		if ((long) price * (long) quantity > (this.mode == 0 ? state.costBalance : state.weightBalance)) {
			GameController.showMessage(Strings.insufficientFundsMessage[0]);
			return;
		}

		this.item.upgradeLevel = 0;
		GameClient.getInstance().sendSpecialShop((byte) 1, this.mode, this.item.getPower(), (byte) quantity);
	}
}
