/*
 * First step of a two-prompt numeric entry. When the battle screen input holds a whole number, it
 * is saved as TeamScreen.pendingSlot and a second prompt opens, whose confirm runs
 * ConfirmInputAction.
 */
package game.ui;

import app.game2.Action;
import app.game2.ChatBox;
import app.net.Strings;
import app.state.GameController;

public final class NumericInputAction implements Action {
    @Override
    public final void run() {
        String input = GameController.battleScreen.input.text;
        if (input == null || input.equals("")) {
            return;
        }

        ChatBox chatBox = GameController.battleScreen.input;
        // only go on when the entered text is a whole number
        boolean numeric = false;
        try {
            Integer.parseInt(chatBox.text);
            numeric = true;
        } catch (Exception e) {
        }
        // Non-numeric input does nothing and leaves the current prompt open.
        if (numeric) {
            TeamScreen.pendingSlot = Integer.parseInt(GameController.battleScreen.input.text);
            GameController.battleScreen.showInput(Strings.ENTER_VALUE_PROMPT[0], new ConfirmInputAction(),
                    new InputCancelAction(), 1);
        }
    }
}
