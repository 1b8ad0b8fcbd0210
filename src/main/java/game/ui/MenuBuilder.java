/*
 * Action behind the inventory's menu button. Each run builds a fresh list starting with the
 * owner's action button. An equipped highlighted item gets an entry that prompts for an amount and
 * sends it at once through promptQuantity; any other highlighted item gets a sell entry. An
 * inspect entry always comes last, and the list is laid out in GameController.menuList. The first
 * two entries act on the item highlighted when the menu was built, while inspect reads the
 * highlight again when chosen.
 */
package game.ui;

import app.game2.Action;
import app.game2.ItemDetailPanel;
import app.game2.NumberPrompt;
import app.io.NamedAction;
import app.net.GameClient;
import app.net.Strings;
import app.state.GameController;
import gear.Equipment;

import java.util.Vector;

public final class MenuBuilder implements Action {
   public final InventoryPanel owner;

   public MenuBuilder(InventoryPanel owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      Vector menu = new Vector();
      menu.addElement(this.owner.actionButton);
      final Equipment selected;
      NamedAction entry;
      if ((selected = this.owner.currentItem()) != null && selected.equipped) {
         entry = new NamedAction("Ghép ngọc", new Action() {
            @Override
            public final void run() {
               MenuBuilder.this.owner.promptQuantity(selected, true);
            }
         });
         menu.addElement(entry);

      } else if (selected != null) {

         entry = new NamedAction("Bán vật phẩm", new Action() {
            @Override
            public final void run() {
               int scroll = InventoryPanel.scrollTarget;
               Equipment item;
               // Comparing the item with itself fails when it is equipped, has no units, or has
               // its spriteIndex in the client history; a message is shown instead of a prompt.
               if (!InventoryPanel.isSameStack(selected, item = selected)) {
                  GameController.showMessage("Tháo trang bị trước khi bán.");
               } else {
                  Vector matches = new Vector();

                  // collect sellable stacks like the chosen one, one per sprite
                  for (int index = 0; index < ItemShopScreen.allItems.size(); index++) {
                     Equipment candidate;
                     if (InventoryPanel.isSameStack(item, candidate = ItemShopScreen.allItems.elementAt(index))) {
                        boolean duplicate = false;

                        // Only the first candidate per spriteIndex is kept, so each stack appears
                        // once.
                        for (int other = 0; other < matches.size(); other++) {
                           if (((Equipment) matches.elementAt(other)).spriteIndex == candidate.spriteIndex) {
                              duplicate = true;
                           }
                        }

                        if (!duplicate) {
                           matches.addElement(candidate);
                        }
                     }
                  }

                  // The chosen item is moved to the front when present. The prompt's limit is the
                  // number of distinct matching stacks, at most 255.
                  if (matches.removeElement(item)) {
                     matches.insertElementAt(item, 0);
                  }

                  NumberPrompt.askNumber("bán", Math.min(255, matches.size()),
                        new ServerFilter(matches, item));
               }
            }
         });
         menu.addElement(entry);
      }

      entry = new NamedAction(Strings.inspectLabels[0], new Action() {
         @Override
         public final void run() {
            // The highlight is read again here, so this entry acts on whatever is highlighted when
            // it is chosen.
            Equipment item = MenuBuilder.this.owner.currentItem();
            if (item == null) {
               return;
            }

            // Unequipped items open the detail panel. Equipped ones either send sendCraft with
            // getPower() when their label starts with the configured prefix, or show their label,
            // or their name when the label is null.
            if (!item.equipped) {
               ItemDetailPanel.show(item);
            } else {
               if (item.label != null && item.label.startsWith(Strings.prefixLabels[0])) {
                  GameController.showCancelDialog(Strings.messageTexts[0]);
                  GameClient.getInstance().sendCraft((byte)1, (byte)-1, item.getPower());
               } else {
                  String label;
                  if ((label = item.label) == null) {
                     label = item.name;
                  }

                  GameController.showMessage(label);
               }
            }
         }
      });
      menu.addElement(entry);
      GameController.menuList.layout(0, menu);

   }
}
