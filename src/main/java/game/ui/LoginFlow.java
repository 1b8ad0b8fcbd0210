/*
 * First step of a three-prompt account form on GameController.battleScreen. It stores the account
 * in values[0] and then prompts with labels[1], with LoginStepOne handling the answer.
 * LoginStepOne and LoginStepTwo fill values[1] and values[2] in turn, all sharing this object's
 * arrays, so values must hold at least three slots and labels index 2.
 */
package game.ui;

import app.game2.Action;
import app.net.Strings;
import app.state.GameController;

public final class LoginFlow implements Action {
    public final MenuScreen screen;
    public final String[] values;
    public final String[] labels;

    public LoginFlow(MenuScreen screen, final String[] values, final String[] labels) {
        this.screen = screen;
        this.values = values;
        this.labels = labels;
    }

    @Override
    public final void run() {
        // An empty account shows a message, and LoginCheckAction then puts battleScreen back;
        // nothing is stored.
        if (GameController.battleScreen.input.text.equals("")) {
            GameController.showMessageThen(Strings.emptyAccountMessage[0], new LoginCheckAction());
            return;
        }
        this.values[0] = GameController.battleScreen.input.text;
        // Cancelling the next prompt calls the menu screen's onCancel and closes the dialog.
        GameController.battleScreen.showInput(this.labels[1], new LoginStepOne(this), new Action() {
            @Override
            public final void run() {
                LoginFlow.this.screen.onCancel();
                GameController.closeDialog();
            }
        }, 2);
        GameController.currentDialog = GameController.battleScreen;
    }
}
