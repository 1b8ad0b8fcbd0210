/*
 * Builds the team screen's options menu and lays it out in the shared menu list at position 0.
 * Three entries open a text input on the battle screen, each with its own confirm and cancel
 * actions. Each then makes the battle screen the current dialog so that input goes to it. The
 * fourth entry lays out a nested menu of match sizes in the same list, replacing this one. Entries
 * appear in the order they are added.
 */
package game.ui;

import app.game2.Action;
import app.game2.Menu;
import app.io.NamedAction;
import app.net.Strings;
import app.state.GameController;
import java.util.Vector;

public final class GameMenuAction implements Action {
   /**
    * Screen handed to ConfirmAmountAction when the amount input is confirmed.
    */
   public final TeamScreen menu;

   public GameMenuAction(TeamScreen menu) {
      this.menu = menu;
   }

   @Override
   public final void run() {
      Vector options = new Vector();
      NamedAction amountItem = new NamedAction(Strings.amountOption[0], new Action() {
         @Override
         public final void run() {
            TeamScreen screen = GameMenuAction.this.menu;
            GameController.battleScreen.showInput(Strings.amountTitle[0], new ConfirmAmountAction(screen), new ReturnAction(), 1);
            Menu dialog = GameController.battleScreen;
            // The input must be the current dialog, or key and pointer input would keep going to
            // whatever dialog was active before.
            GameController.currentDialog = dialog;
         }
      });
      NamedAction sendNameItem = new NamedAction(Strings.sendNameOption[0], new Action() {
         @Override
         public final void run() {
            String[] names = TeamScreen.characterNames;
            GameController.battleScreen.showInput(Strings.sendNameOption[0], new SendNameAction(), new GameTickAction(), 3);
            Menu dialog = GameController.battleScreen;
            GameController.currentDialog = dialog;
         }
      });
      NamedAction modeItem = new NamedAction(Strings.matchModeOption[0], new Action() {
         @Override
         public final void run() {
            Vector modes = new Vector();
            NamedAction fourItem = new NamedAction("4 vs 4", new FourVsFourAction());
            NamedAction threeItem = new NamedAction("3 vs 3", new ThreeVsThreeAction());
            NamedAction twoItem = new NamedAction("2 vs 2", new MenuAction());
            NamedAction oneItem = new NamedAction("1 vs 1", new OneVsOneAction());
            // Added largest first, so the submenu lists 4 vs 4 at the top; the 2 vs 2 entry runs
            // MenuAction.
            modes.addElement(fourItem);
            modes.addElement(threeItem);
            modes.addElement(twoItem);
            modes.addElement(oneItem);
            GameController.menuList.layout(0, modes);
         }
      });
      NamedAction nameItem = new NamedAction(Strings.nameOption[0], new Action() {
         @Override
         public final void run() {
            String[] names = TeamScreen.characterNames;
            GameController.battleScreen.showInput(Strings.nameOption[0], new NameSubmitAction(), new NameCancelAction(), 0);
            Menu dialog = GameController.battleScreen;
            GameController.currentDialog = dialog;
         }
      });
      options.addElement(amountItem);
      options.addElement(sendNameItem);
      options.addElement(modeItem);
      options.addElement(nameItem);
      GameController.menuList.layout(0, options);
   }
}
