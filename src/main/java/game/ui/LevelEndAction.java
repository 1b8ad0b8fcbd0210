/*
 * On run, compares its trigger index with the wheel's bigBet and smallBet and sends state 0 or 1
 * to the server for a match. It then shows the level-end message whether or not either matched.
 */
package game.ui;

import app.game2.Action;
import app.net.GameClient;
import app.net.Strings;
import app.state.GameController;

public final class LevelEndAction implements Action {
    public final WheelScreen owner;
    public final int triggerIndex;

    public LevelEndAction(WheelScreen l, int trigger) {
        owner = l;
        triggerIndex = trigger;
    }

    public final void run() {
        WheelScreen wheel = owner;
        if (triggerIndex == wheel.bigBet) {
            GameClient.getInstance().sendState((byte) 0);
            // The bigBet match clears power and awaitingReply only for indexes below 1000, and the
            // smallBet match only for indexes below 1. If both bets are equal, both messages are
            // sent.
            if (triggerIndex < 1000 + 0) {
                wheel.power = 0;
                wheel.awaitingReply = false;
            }
        }
        int i = triggerIndex;
        if (i == owner.smallBet) {
            GameClient.getInstance().sendState((byte) 1);
            if (i < 1) {
                owner.power = 0;
                owner.awaitingReply = false;
            }
        }
        GameController.showMessage(Strings.levelEndText[0]);
    }
}
