package game.ui;

import app.game2.Action;
import app.state.GameController;

/**
 * Reopens the prompt after an invalid room number.
 */
public final class RoomNumberErrorAction implements Action {

    @Override
    public final void run(){
        // Returns the prompt to currentDialog after the error message.
        GameController.currentDialog=GameController.battleScreen;
    }
}
