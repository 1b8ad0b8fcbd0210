package game.ui;

import static game.ui.ExtrasTest.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static support.GameHarness.*;

import app.game2.ChatMessage;
import app.game2.GridCell;
import app.net.Strings;
import app.state.GameController;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import stubs.GameServer;

/** Missions, the 12-box game and the pages the menu opens (news, help, achievements, links), against the stand-in. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MissionsAndPagesTest {
   /**
    * Shared by every test; its opened list is read to see which addresses the client asked to
    * open.
    */
   static final Browser browser = new Browser();
   static final String NEWS = "Sự kiện vòng quay may mắn.";
   static GameServer.Account me;

   @BeforeAll
   static void login() throws Exception {
      start();
      // Set before login so the page shown at login carries this text; test 1 compares it with
      // TextScreen.lines joined by single spaces.
      server.extras.newsText = NEWS;
      loginToMenu("nhiemvu1", "mk");
      me = server.accounts.get("nhiemvu1");
      // Gdx.net is replaced through onGl, on the GL thread, after the login has run.
      onGl(() -> Gdx.net = browser);
   }

   static void toMenu() throws Exception {
      waitFor(() -> GameController.currentScreen instanceof MenuScreen, 5000);
   }

   @Test
   @Order(1)
   void newsPageComesOverTheMenuAtLoginAndTheMissionListAtTheFirstPress() throws Exception {
      waitFor(() -> GameController.currentScreen == GameController.textScreen, 5000);
      assertEquals(NEWS, String.join(" ", TextScreen.lines));
      key(Input.Keys.F2); // "Đóng"
      toMenu();

      openEntry(10);
      waitFor(() -> GameController.currentScreen == GameController.listScreen, 5000);
      // The pause lets any later screen that would cover the list arrive, so the next check proves
      // the list stays on top.
      Thread.sleep(500);
      assertTrue(GameController.currentScreen == GameController.listScreen, "nothing covers the list");
      assertEquals(3, (int) onGl(() -> GameController.listScreen.items.size()));
   }

   @Test
   @Order(2)
   void claimingTheDoneMissionStartsTheBoxGame() throws Exception {
      ListScreen list = GameController.listScreen;
      // the harmless mistake: a mission not done yet offers no claim
      key(Input.Keys.DOWN);
      assertNull(onGl(() -> list.middleButton));
      key(Input.Keys.UP);
      // Only the first mission is done, so enter claims it; afterwards the list holds one mission
      // fewer, 3 down to 2.
      assertTrue(onGl(() -> ((ChatMessage) list.items.elementAt(0)).online));
      enter(); // "Nhận thưởng"
      waitFor(() -> GameController.currentScreen == GameController.settingsScreen && !GameController.settingsScreen.locked, 5000);
      assertEquals(2, (int) onGl(() -> list.items.size()));
   }

   @Test
   @Order(3)
   void boxGameOpensThreeBoxesAndEndsWithWhatWasWon() throws Exception {
      SlotGridScreen grid = GameController.settingsScreen;
      int before = me.xu;
      // Four picks: boxes 0 to 2 each open (their slot turns active), and the fourth pick finds
      // none left. RIGHT moves to the next box before each later pick.
      for (int box = 0; box < 4; box++) {
         if (box > 0) key(Input.Keys.RIGHT);
         waitFor(() -> grid.blinkCounter == 0, 3000);
         enter(); // "Tiếp"
         if (box < 3) {
            final int b = box;
            waitFor(() -> grid.slots[b] != null && grid.slots[b].active, 5000);
         }
      }
      // the fourth pick: no picks are left
      assertTrue(ExtrasTest.dialogText().contains("hết lượt"));
      enter();
      waitFor(() -> GameController.currentDialog == null, 3000);
      assertTrue(onGl(() -> grid.slots[3] == null || !grid.slots[3].active));

      // Adds up coin rewards only: cells of kind 1 have labels such as "50 xu", parsed to 50, so
      // "50 xu" and "120 xu" give 170. Both the account and the client must then show the start
      // balance plus this sum.
      int won = onGl(() -> {
         int sum = 0;
         for (int box = 0; box < 3; box++) {
            GridCell cell = grid.slots[box];
            if (cell.kind == 1) sum += Integer.parseInt(cell.label.replace(" xu", ""));
         }
         return sum;
      });
      final int total = before + won;
      waitFor(() -> me.xu == total && Strings.clientState.vx == total, 3000);

      key(Input.Keys.F1); // "Xong"
      waitFor(() -> grid.locked, 5000);
      assertTrue(String.join(" ", SlotGridScreen.slotData).startsWith("Bạn nhận được"));
      // The first F2 goes back to the mission list, the second leaves it for the menu.
      key(Input.Keys.F2); // back to the list it was opened from
      waitFor(() -> GameController.currentScreen == GameController.listScreen, 3000);
      key(Input.Keys.F2);
      toMenu();
   }

   @Test
   @Order(4)
   void helpAchievementsAndLinksOpenFromTheMenu() throws Exception {
      openEntry(16); // "Trợ giúp"
      assertEquals(Strings.HELP_TEXT[0], ExtrasTest.dialogText());
      enter();

      openEntry(15); // "Thành tích"
      waitFor(() -> GameController.currentScreen == GameController.aboutScreen, 5000);
      assertEquals(me.name, GameController.aboutScreen.title);
      key(Input.Keys.F2);
      toMenu();

      openEntry(17); // "Trang web": home page, then forum
      pickRow(0);
      openEntry(17);
      pickRow(1);
      waitFor(() -> browser.opened.size() == 2, 3000);
      // The order follows the picks: row 0 gives the home page, row 1 the forum.
      assertEquals(List.of(MenuScreen.siteUrl, MenuScreen.linkUrl), browser.opened);
   }

   @Test
   @Order(5)
   void downloadPageAddressIsHandedOn() throws Exception {
      // Cleared so that only the download address counts here.
      browser.opened.clear();
      server.extras.downloadUrl = "http://127.0.0.1:9/taigame";
      openEntry(12); // "Nạp xu": this server offers the download instead
      waitFor(() -> GameController.currentDialog == GameController.dialogBox, 5000);
      enter(); // "Download"
      waitFor(() -> browser.opened.size() == 1, 3000);
      assertEquals("http://127.0.0.1:9/taigame", browser.opened.get(0));
   }
}
