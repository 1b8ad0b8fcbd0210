package game.ui;

import app.game2.Action;
import app.net.Strings;
import app.state.GameController;

/**
 * Menu action that asks for a room number and then a zone number before
 * sending the room request.
 */
public final class RoomJoinAction implements Action {
    /**
     * Each of the two prompts fills one of these numbers; ZoneNumberAction reads both.
     */
    public int roomNumber;
    public int zoneNumber;

    @Override
    public final void run(){
        // Setting currentDialog makes the prompt the active dialog.
        GameController.battleScreen.showInput(Strings.roomPrompt[0], new RoomNumberAction(this), new RoomCancelAction(), 1);
        GameController.currentDialog=GameController.battleScreen;
    }
}
