/*
 * Second step of the account form: it stores the non-empty password in the flow's values[1] and
 * prompts with labels[2]. LoginStepTwo handles the answer, and LoginRetryAction handles cancel.
 */
package game.ui;

import app.game2.Action;
import app.net.Strings;
import app.state.GameController;

public final class LoginStepOne implements Action {
    public final LoginFlow flow;

    public LoginStepOne(final LoginFlow flow) {
        this.flow = flow;
    }

    @Override
    public final void run() {
        // An empty password shows a message, and LoginStepTwoDone returns to battleScreen.
        if (GameController.battleScreen.input.text.equals("")) {
            GameController.showMessageThen(Strings.emptyPasswordMessage[0], new LoginStepTwoDone());
            return;
        }
        this.flow.values[1] = GameController.battleScreen.input.text;
        GameController.battleScreen.showInput(this.flow.labels[2], new LoginStepTwo(this), new LoginRetryAction(this), 2);
    }
}
