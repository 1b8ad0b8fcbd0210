/*
 * Builds the pop-up menu for one shop item and passes it to GameController.menuList.layout. A
 * craft entry comes first when the item's label starts with the craft prefix. The two buy actions
 * it was given follow, each added only when the price that action charges is not negative.
 */
package shop;

import app.game2.Action;
import app.io.NamedAction;
import app.net.GameClient;
import app.net.Strings;
import app.state.GameController;
import gear.Equipment;

import java.util.Vector;

public final class ItemMenuAction implements Action {
	public final Equipment equipment;
	public final NamedAction firstAction;
	public final NamedAction secondAction;

	public ItemMenuAction(Equipment item, NamedAction first, NamedAction second) {
		this.equipment = item;
		this.firstAction = first;
		this.secondAction = second;
	}

	@Override
	public final void run() {
		Vector entries = new Vector();
		Equipment item = this.equipment;
		// The null check must come before startsWith. An item with no label gets no craft entry.
		if (item.label != null && this.equipment.label.startsWith(Strings.craftPrefix[0])) {
			entries.addElement(new NamedAction(Strings.craftLabel[0], new Action() {
				@Override
				public final void run() {
					// The craft request names the item by getPower(), the same id the screen uses
					// to match icons and purchases.
					GameClient.getInstance().sendCraft((byte) 1, (byte) -1, ItemMenuAction.this.equipment.getPower());
				}
			}));
		}

		if (item.cost >= 0) {
			entries.addElement(this.firstAction);
		}

		if (this.equipment.weight >= 0) {
			entries.addElement(this.secondAction);
		}

		GameController.menuList.layout(0, entries);
	}
}
