package game.ui;

import app.game2.Action;
import app.net.GameClient;
import app.net.Strings;
import app.state.GameController;

/**
 * Action bound to the second prompt of the room-number/zone-number flow.
 *
 * <p>It converts the two numeric inputs into the packed value sent with the
 * room request.
 */
public final class ZoneNumberAction implements Action {
    public final RoomNumberAction outer;

    public ZoneNumberAction(RoomNumberAction parent){ this.outer=parent; }

    @Override
    public final void run(){
        String val=GameController.battleScreen.input.text;
        RoomJoinAction parent=this.outer.outer;
        try{
            parent.zoneNumber=Integer.parseInt(val==null?"":val.trim());
            if(parent.zoneNumber<0||parent.zoneNumber>255) throw new NumberFormatException();
        }catch(NumberFormatException ex){
            GameController.showMessageThen("Số khu vực phải từ 0 đến 255.", new ZoneNumberErrorAction());
            return;
        }
        // The room and zone are packed as decimal room*1000+zone. Example: room 12, zone 7 give
        // "12007". Because zone is at most 255, the parts never overlap.
        GameClient.getInstance().requestRoomAction((byte)2, (byte)-1,
            String.valueOf(parent.roomNumber * 1000 + parent.zoneNumber));
        GameController.hideDialog();
        GameController.showCancelDialog(Strings.closeText[0]);
    }
}
