package game.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static support.GameHarness.*;

import app.game2.CountdownTimer;
import app.state.GameController;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import entity.EntityTable;
import entity.Monster2;
import game.bullet.BulletManager;
import game.level.LevelManager;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import stubs.Battle;
import stubs.GameServer;

/** The battle, reached through the main menu's training entry against the stand-in, which plays the two enemies. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BattleTest {
   static void hold(int key, long ms) throws Exception {
      onGl(() -> Gdx.input.getInputProcessor().keyDown(key));
      Thread.sleep(ms);
      onGl(() -> Gdx.input.getInputProcessor().keyUp(key));
      Thread.sleep(100);
   }

   /** The stand-in's battle of the test's player, null when none runs. */
   static Battle.Match match() {
      for (Battle.Match m : server.battle.matches.values()) return m;
      return null;
   }

   static Monster2 unit(int i) throws Exception {
      return onGl(() -> EntityTable.entities[i]);
   }

   /** Waits for the local player's turn with no shot in flight, on both sides. */
   static void myTurn() throws Exception {
      waitFor(() -> {
         Battle.Match m = match();
         return m != null && m.turn == 0 && m.awaited == 0 && EntityTable.selectedIndex == 0 && !BulletManager.shootLock
               && app.io.ConnectionManager.connectCount <= 0;
      }, 60000);
   }

   /** Opens the battle menu (upper soft key) and runs its row. */
   static void menu(int row) throws Exception {
      key(Input.Keys.F1);
      waitFor(() -> GameController.dialogList.visible, 3000);
      for (int i = 0; i < row; i++) key(Input.Keys.DOWN);
      enter();
   }

   /** "Rời trận" in the battle menu, confirmed: the main menu shows and the battle is gone. */
   static void leave() throws Exception {
      menu(4);
      waitFor(() -> GameController.currentDialog != null, 3000);
      enter();
      waitFor(() -> GameController.currentScreen instanceof MenuScreen && GameController.battleCanvas == null, 8000);
   }

   static void startTraining() throws Exception {
      if (onGl(() -> GameController.gameCanvas.visibleFlag)) enter(); // the login notice
      onGl(() -> GameController.gameCanvas.pageIndex = 1);
      key(Input.Keys.DOWN); // "Luyện tập"
      enter();
      waitFor(() -> GameController.currentScreen instanceof GameScreen && EntityTable.selectedIndex == 0, 15000);
   }

   @Test
   @Order(1)
   void trainingStartsOnTheMapWithUnitsWindAndTurn() throws Exception {
      loginToMenu("linh", "mk1");
      server.battle.aimError = 3; // the enemies miss, mostly
      startTraining();
      Battle.Match m = match();
      assertNotNull(m);
      // the local player in seat 0 (20) and the two enemies of 89 after the eight seats, with the server's HP
      for (int i : new int[] {0, 8, 9}) {
         Monster2 u = unit(i);
         assertEquals(m.units[i].hp, u.currentHp);
         assertEquals(m.units[i].x, u.posX);
      }
      assertEquals(0, onGl(() -> (int) GameScreen.currentPlayer));
      // every terrain piece has its image (126 type 2) and the units stand on the terrain
      assertTrue(onGl(() -> LevelManager.entities.stream().allMatch(e -> e.image != null && e.width > 0)));
      waitFor(() -> !EntityTable.entities[0].falling && LevelManager.isBlocked(EntityTable.entities[0].posX, EntityTable.entities[0].posY), 3000);
      // wind (25), turn (24) with its countdown
      assertEquals(m.windX, onGl(() -> GameScreen.windX));
      assertEquals(m.windY, onGl(() -> GameScreen.windY));
      // the force shown is the wind's length: 1 for (1, 0), 4 for (4, 0), 5 for (3, -4); then the stand-in's wind again
      GameServer.Session link = server.sessions.get(server.sessions.size() - 1);
      for (int[] w : new int[][] {{1, 0, 1}, {4, 0, 4}, {3, -4, 5}, {m.windX, m.windY, -1}}) {
         GameServer.Out wind = new GameServer.Out(25);
         wind.writeByte(w[0]);
         wind.writeByte(w[1]);
         link.send(wind);
         waitFor(() -> GameScreen.windX == w[0] && GameScreen.windY == w[1], 3000);
         if (w[2] >= 0) assertEquals(w[2], onGl(() -> GameScreen.windForce));
      }
      assertTrue(onGl(() -> GameScreen.timer.enabled));
      // the turn's unit is gone (as when its player leaves a mode-7 battle): the countdown still falls once a second,
      // and past -10 with no unit to put back
      onGl(() -> { EntityTable.selectedIndex = 1; return CountdownTimer.countdown = -8; });
      Thread.sleep(2500);
      int left = onGl(() -> CountdownTimer.countdown);
      assertTrue(left >= -12 && left <= -10, "countdown " + left);
      onGl(() -> { EntityTable.selectedIndex = 0; return CountdownTimer.countdown = GameScreen.timer.value; });
   }

   @Test
   @Order(2)
   void walkAimAndFireAShortShotThatCutsTheTerrain() throws Exception {
      myTurn();
      Battle.Match m = match();
      int x0 = unit(0).posX;
      hold(Input.Keys.RIGHT, 300);
      int x1 = unit(0).posX;
      assertTrue(x1 != x0);
      // the move (21) reaches the stand-in
      waitFor(() -> match().units[0].x == EntityTable.entities[0].posX, 3000);
      // power limit 8 (menu "Lực"): holding fire shoots at that power
      menu(2);
      waitFor(() -> GameController.currentDialog == GameController.battleScreen, 3000);
      key(Input.Keys.DEL);
      key(Input.Keys.DEL);
      type("8");
      enter();
      assertEquals(8, (int) onGl(() -> GameScreen.getCurrentPlayer().maxPower));
      int aim = unit(0).aimAngle;
      hold(Input.Keys.UP, 300);
      assertTrue(unit(0).aimAngle != aim);
      int holes = m.holes.size();
      int shots = m.shots;
      onGl(() -> Gdx.input.getInputProcessor().keyDown(Input.Keys.ENTER));
      waitFor(() -> match().shots > shots, 5000);
      onGl(() -> Gdx.input.getInputProcessor().keyUp(Input.Keys.ENTER));
      int[] expected = m.expected.get(0);
      // the client replays the path and reports its impact (79); the stand-in cuts the same hole
      waitFor(() -> match().holes.size() > holes, 10000);
      int[] hole = m.holes.get(holes);
      assertTrue(Math.abs(hole[0] - expected[0]) <= 2 && Math.abs(hole[1] - expected[1]) <= 2, hole[0] + "," + hole[1]);
      assertFalse(onGl(() -> LevelManager.isBlocked(hole[0], hole[1])));
      // the crater shows on a new profile ("drawRGB" unset): every cut piece is drawn with its cut
      waitFor(() -> LevelManager.entities.stream().noneMatch(e -> e.dirty), 3000);
      // damage (51) as the stand-in counts it
      waitFor(() -> EntityTable.entities[0].currentHp == match().units[0].hp, 5000);
   }

   @Test
   @Order(3)
   void aWrongPowerLimitFallsBackToFullPower() throws Exception {
      myTurn();
      menu(2);
      waitFor(() -> GameController.currentDialog == GameController.battleScreen, 3000);
      key(Input.Keys.DEL);
      key(Input.Keys.DEL);
      enter(); // nothing typed: the limit goes back to 30 and the prompt closes
      assertEquals(30, (int) onGl(() -> GameScreen.getCurrentPlayer().maxPower));
      waitFor(() -> GameController.currentDialog == null, 3000);
   }

   @Test
   @Order(4)
   void skippingPassesTheTurnAndTheEnemiesShootBack() throws Exception {
      myTurn();
      server.battle.aimError = 0;
      Battle.Match m = match();
      int shots = m.shots;
      menu(0); // "Bỏ lượt" (49)
      waitFor(() -> match().turn == 8 && EntityTable.selectedIndex == 8, 5000);
      // both enemies shoot (22 from the stand-in), the client replays them; HP and deaths follow the stand-in (51, 100)
      waitFor(() -> match().shots >= shots + 2, 20000);
      myTurn();
      for (int i : new int[] {0, 8, 9}) {
         int index = i;
         waitFor(() -> EntityTable.entities[index].currentHp == match().units[index].hp, 5000);
      }
      assertTrue(m.units[0].hp < m.units[0].maxHp, "the enemies hit the player");
      server.battle.aimError = 3;
      // where the player's unit landed after the holes under it (53) is where the stand-in has it
      assertEquals(m.units[0].y, (int) onGl(() -> EntityTable.entities[0].posY));
   }

   @Test
   @Order(5)
   void anItemFromTheBarChangesTheNextShot() throws Exception {
      myTurn();
      // the bar holds the eight items the training lends (-10)
      assertEquals("[1, 7, 6, 8, 11, 16, 19, 21]", onGl(() -> java.util.Arrays.toString(GameScreen.itemSlots)));
      menu(3); // "Vật phẩm": the cursor starts on the last slot
      waitFor(() -> ((GameScreen) GameController.currentScreen).inItemMenu, 3000);
      key(Input.Keys.LEFT);
      key(Input.Keys.RIGHT);
      key(Input.Keys.RIGHT);
      assertEquals(0, (int) onGl(() -> GameScreen.selectedSlot));
      enter(); // item 1 (26): the stand-in passes it on to every client
      waitFor(() -> EntityTable.entities[0].action == 1, 5000);
      Battle.Match first = match();
      int shots = first.shots;
      int holesBefore = first.holes.size();
      hold(Input.Keys.ENTER, 600); // a short shot, so that it lands on the map
      waitFor(() -> match().shots > shots, 5000);
      assertEquals(5, first.shotType); // item 1 shoots type 5
      waitFor(() -> match().turn != 0, 10000);
      // it carries the player to where it lands, on the stand-in too, and cuts no hole
      Monster2 me = unit(0);
      int[] shown = onGl(() -> new int[] {me.posX, me.posY});
      assertTrue(Math.abs(first.units[0].x - shown[0]) <= 3 && Math.abs(first.units[0].y - shown[1]) <= 3,
            "stand-in " + first.units[0].x + "," + first.units[0].y + " client " + shown[0] + "," + shown[1]);
      assertEquals(holesBefore, first.holes.size());
      // the rest in a new training, as the carried player may stand in a wall or next to the enemies
      myTurn();
      leave();
      startTraining();
      Battle.Match m = match();
      // the grenade (item 7, the next slot) flies on its own sheet, cuts its hole and the battle goes on
      myTurn();
      menu(3);
      waitFor(() -> ((GameScreen) GameController.currentScreen).inItemMenu, 3000);
      key(Input.Keys.RIGHT);
      key(Input.Keys.RIGHT);
      assertEquals(1, (int) onGl(() -> GameScreen.selectedSlot));
      enter();
      waitFor(() -> EntityTable.entities[0].action == 7, 5000);
      int holes = m.holes.size();
      int before = m.shots;
      hold(Input.Keys.ENTER, 600);
      waitFor(() -> match().shots > before, 5000);
      assertEquals(7, m.shotType);
      waitFor(() -> match().awaited == 0 && m.holes.size() > holes, 10000);
      waitFor(() -> match().turn != 0, 10000);
      myTurn();
      // slot 1 was used once in this battle: choosing it again sends nothing, while slot 2 still takes its item (6)
      for (int slot = 1; slot <= 2; slot++) {
         menu(3);
         waitFor(() -> ((GameScreen) GameController.currentScreen).inItemMenu, 3000);
         for (int i = 0; i <= slot; i++) key(Input.Keys.RIGHT);
         enter();
         if (slot == 2) waitFor(() -> EntityTable.entities[0].action == 6, 5000);
         Thread.sleep(1000);
         assertEquals(slot == 1 ? -1 : 6, (int) unit(0).action);
      }
      int after = m.shots;
      hold(Input.Keys.ENTER, 1500);
      waitFor(() -> match().shots > after && match().awaited == 0, 10000);
      waitFor(() -> match().turn != 0, 10000);
      myTurn();
   }

   @Test
   @Order(6)
   void autoModeLetsTheStandInPlayUntilTheBattleEnds() throws Exception {
      myTurn();
      Battle.Match m = match();
      menu(1); // "Tự động": confirm
      waitFor(() -> GameController.currentDialog != null, 3000);
      enter();
      waitFor(() -> GameScreen.autoMode && match().units[0].auto, 5000);
      // in auto mode the player may still fire: the shot goes as 84
      myTurn();
      int shots = m.shots;
      hold(Input.Keys.ENTER, 1200);
      waitFor(() -> match().shots > shots, 5000);
      assertEquals(84, m.shotCommand);
      // off (no prompt) and on again
      myTurn();
      menu(1);
      waitFor(() -> !GameScreen.autoMode && !match().units[0].auto, 5000);
      Thread.sleep(400); // the menu opens again 300 ms after an entry ran
      menu(1);
      waitFor(() -> GameController.currentDialog != null, 3000);
      enter();
      waitFor(() -> GameScreen.autoMode && match().units[0].auto, 5000);
      // the stand-in shoots for the player; the enemies die (100) and the result comes (50)
      server.battle.aimError = 0;
      // the result and the enemies' state, read together before the result panel closes
      boolean[] seen = new boolean[2];
      waitFor(() -> {
         GameScreen game = GameController.battleCanvas;
         if (game == null || game.result == -1) return false;
         seen[0] = game.result == 1;
         seen[1] = EntityTable.entities[8].state == 5 && EntityTable.entities[9].state == 5;
         return true;
      }, 90000);
      assertEquals(seen[0], !m.units[0].dead);
      assertEquals(seen[0], seen[1]);
      // then the menu again, the battle state gone
      waitFor(() -> GameController.currentScreen instanceof MenuScreen && GameScreen.teamManager == null, 10000);
      assertTrue(server.battle.matches.isEmpty());
   }

   @Test
   @Order(7)
   void leavingABattleGoesBackToTheMenu() throws Exception {
      startTraining();
      leave();
      assertTrue(onGl(() -> GameController.currentDialog == null));
      assertTrue(server.battle.matches.isEmpty());
   }

   @Test
   @Order(8)
   void everyGunsShotComesBackFromItsBullets() throws Exception {
      // the stand-in sends each gun's shot as many paths as the client waits hits for, so every shot ends with 79
      for (byte kind = 1; kind <= 9; kind++) {
         byte k = kind;
         onGl(() -> app.net.Strings.clientState.kind = k); // the gun chosen in the character screen
         server.accounts.get("linh").gun = kind;
         startTraining();
         myTurn();
         Battle.Match m = match();
         onGl(() -> Gdx.input.getInputProcessor().keyDown(Input.Keys.ENTER));
         waitFor(() -> match().shots > 0 || EntityTable.entities[0].firing, 5000);
         onGl(() -> Gdx.input.getInputProcessor().keyUp(Input.Keys.ENTER));
         if (m.shots == 0) hold(Input.Keys.ENTER, 2500); // a two-bar gun: the second bar
         waitFor(() -> match().shots > 0 && match().awaited == 0, 8000);
         leave();
      }
   }

   @Test
   @Order(9)
   void itemShotsWithASecondStageComeBackFromAllTheirBullets() throws Exception {
      // items 8, 11, 16, 19 and 21 (slots 3 to 7) hand their shot on to a second stage read from further paths
      for (int slot = 3; slot <= 7; slot++) {
         int s = slot;
         startTraining();
         myTurn();
         Battle.Match m = match();
         menu(3);
         waitFor(() -> ((GameScreen) GameController.currentScreen).inItemMenu, 3000);
         for (int i = 0; i <= slot; i++) key(Input.Keys.RIGHT);
         enter();
         waitFor(() -> EntityTable.entities[0].action == GameScreen.itemSlots[s], 5000);
         hold(Input.Keys.ENTER, 1500);
         waitFor(() -> match().shots > 0 && match().awaited == 0, 10000);
         leave();
      }
   }
}
