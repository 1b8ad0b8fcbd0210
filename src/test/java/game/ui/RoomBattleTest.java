package game.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static support.GameHarness.*;

import app.game2.ClientState;
import app.net.Strings;
import app.state.GameController;
import com.badlogic.gdx.Input;
import entity.EntityTable;
import org.junit.jupiter.api.Test;
import stubs.Battle;
import stubs.GameServer;
import stubs.Rooms;

/** A room's battle against a player the stand-in plays, from joining the room to the reset room after the result. */
class RoomBattleTest {
   @Test
   void roomBattleEndsWithTheResultAndTheRoomResets() throws Exception {
      loginToMenu("ban", "mk1");
      GameServer.Account me = server.accounts.get("ban");
      Rooms.readyDelay = 0;
      server.battle.aimError = 0;
      enter(); // the notice
      waitFor(() -> !GameController.gameCanvas.visibleFlag, 3000);
      enter(); // "Chơi": the zones
      waitFor(() -> GameController.currentScreen instanceof RoomListScreen && GameController.roomListScreen.items.size() > 1, 10000);
      enter(); // zone 1: its rooms
      waitFor(() -> GameController.currentScreen instanceof AreaListScreen, 5000);
      key(Input.Keys.DOWN);
      enter(); // "Vào chơi nào": its host is a player the stand-in plays, bet 100
      waitFor(() -> GameController.currentScreen instanceof TeamScreen, 5000);
      Rooms.Room room = server.rooms.room(1, 1);
      key(Input.Keys.ESCAPE); // ready: the host starts the battle (20)
      waitFor(() -> GameController.currentScreen instanceof GameScreen && GameScreen.teamManager != null, 15000);
      Battle.Match m = server.battle.matches.get(room.seats[1].session);
      int mine = onGl(() -> (int) GameScreen.currentPlayer);
      assertEquals(1, mine);
      // the host's unit in seat 0, the player's in seat 1, as the stand-in placed them
      for (int i = 0; i < 2; i++) {
         int index = i;
         assertEquals(m.units[i].x, (int) onGl(() -> EntityTable.entities[index].posX));
         assertEquals(m.units[i].name, onGl(() -> EntityTable.entities[index].label));
      }
      int xu = me.xu;
      // the stand-in plays both sides (auto mode) until one falls
      waitFor(() -> EntityTable.selectedIndex == mine && GameController.dialogList != null, 30000);
      BattleTest.menu(1);
      waitFor(() -> GameController.currentDialog != null, 3000);
      enter();
      int[] result = {-1};
      waitFor(() -> GameController.battleCanvas != null && (result[0] = GameController.battleCanvas.result) != -1, 120000);
      boolean won = result[0] == 1;
      assertEquals(won, !m.units[1].dead);
      assertEquals(won ? xu + 200 : xu - 100, me.xu);
      // the room again, reset: no battle, the player not ready
      waitFor(() -> GameController.currentScreen instanceof TeamScreen && GameScreen.teamManager == null, 15000);
      waitFor(() -> !room.playing && !room.seats[1].ready, 5000);
      assertFalse(server.battle.matches.containsKey(room.seats[1].session));
   }
}
