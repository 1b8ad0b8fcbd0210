package game.ui;

import app.game2.Action;
import app.net.Strings;
import app.state.GameController;

/**
 * Action bound to the first room-number prompt.
 *
 * <p>After validation it opens the second prompt and hands it enough context to
 * finish the join.
 */
public final class RoomNumberAction implements Action {
    public final RoomJoinAction outer;

    public RoomNumberAction(RoomJoinAction parent){ this.outer=parent; }

    @Override
    public final void run(){
        try{
            // Null input goes to parseInt as "", so it follows the non-numeric path. Out-of-range
            // values reuse the same catch and message.
            outer.roomNumber=Integer.parseInt(GameController.battleScreen.input.text==null?"":GameController.battleScreen.input.text.trim());
            if(outer.roomNumber<0||outer.roomNumber>255) throw new NumberFormatException();
        }catch(NumberFormatException ex){
            GameController.showMessageThen("Số phòng phải từ 0 đến 255.", new RoomNumberErrorAction());
            return;
        }
        GameController.battleScreen.showInput(Strings.zonePrompt[0], new ZoneNumberAction(this), new ZoneCancelAction(), 1);
    }
}
