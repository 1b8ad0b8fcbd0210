package game.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static support.GameHarness.*;

import app.game2.Labels;
import app.game2.MessageScreen;
import app.net.Strings;
import app.state.GameController;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.ServerSocket;
import com.badlogic.gdx.net.ServerSocketHints;
import com.badlogic.gdx.net.Socket;
import com.badlogic.gdx.net.SocketHints;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import stubs.GameServer;

/** Lucky wheel, gift codes and the top-up list, from the main menu against the stand-in. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ExtrasTest {
   /** Stands in for the browser: records each address handed to it and opens none. */
   static final class Browser implements Net {
      /**
       * A copy-on-write list, so the test thread can poll it while the game adds addresses from
       * its own calls.
       */
      final List<String> opened = new CopyOnWriteArrayList<>();

      public void sendHttpRequest(HttpRequest request, HttpResponseListener listener) {
         opened.add(request.getUrl());
      }

      public void cancelHttpRequest(HttpRequest request) {
      }

      public ServerSocket newServerSocket(Protocol protocol, String host, int port, ServerSocketHints hints) {
         throw new UnsupportedOperationException();
      }

      public ServerSocket newServerSocket(Protocol protocol, int port, ServerSocketHints hints) {
         throw new UnsupportedOperationException();
      }

      public Socket newClientSocket(Protocol protocol, String host, int port, SocketHints hints) {
         throw new UnsupportedOperationException();
      }

      public boolean openURI(String uri) {
         opened.add(uri);
         return true;
      }
   }

   static final Browser browser = new Browser();
   static GameServer.Account me;

   @BeforeAll
   static void login() throws Exception {
      start();
      me = server.register("quay1", "mk");
      // No lượng at all, so the first test's 1-lượng bet must be refused.
      me.luong = 0;
      loginToMenu("quay1", "mk");
      // Set on the GL thread after login, so only later address openings reach the recorder.
      onGl(() -> Gdx.net = browser);
   }

   static String shownText() {
      // Null while no MessageScreen is shown or its lines are still unset, so that callers keep
      // waiting.
      return GameController.currentDialog instanceof MessageScreen && ((MessageScreen) GameController.currentDialog).lines != null
            ? String.join(" ", ((MessageScreen) GameController.currentDialog).lines) : null;
   }

   /** The message shown once the wait text has been replaced by the answer. */
   static String dialogText() throws Exception {
      // Up to 60 s, because the wheel's answer only shows once the spin has settled.
      waitFor(() -> shownText() != null && !shownText().equals(Strings.waitMessage[0]), 60000);
      return onGl(ExtrasTest::shownText);
   }

   static void closeDialog() throws Exception {
      enter();
      waitFor(() -> GameController.currentDialog == null, 3000);
   }

   /** From the main menu: moves the cursor to entry index (0-based) and opens it. */
   static void openEntry(int index) throws Exception {
      waitFor(() -> GameController.currentScreen instanceof MenuScreen && GameController.currentDialog == null, 5000);
      if (onGl(() -> GameController.gameCanvas.visibleFlag)) enter(); // the notice: OK
      while (onGl(() -> GameController.gameCanvas.pageIndex - 1) != index) key(Input.Keys.DOWN);
      enter();
   }

   /** Holds the pointer on the wheel, then lets go. */
   static void holdAndRelease(int millis) throws Exception {
      onGl(() -> Gdx.input.getInputProcessor().touchDown(400, 200, 0, 0));
      Thread.sleep(millis);
      onGl(() -> Gdx.input.getInputProcessor().touchUp(400, 200, 0, 0));
   }

   /** Picks row (0-based) of the pop-up menu that is open. */
   static void pickRow(int row) throws Exception {
      waitFor(() -> GameController.menuList.laidOut, 3000);
      for (int i = 0; i < row; i++) key(Input.Keys.DOWN);
      enter();
      waitFor(() -> !GameController.menuList.laidOut, 3000);
   }

   @Test
   @Order(1)
   void wheelRefusesAnUncoveredBetThenSpinsToTheDrawnSector() throws Exception {
      openEntry(11);
      waitFor(() -> GameController.currentScreen instanceof WheelScreen, 5000);
      WheelScreen wheel = GameController.mapScreen;

      // the harmless mistake: 1 lượng with none
      key(Input.Keys.F1);
      pickRow(1);
      assertEquals(1, (int) onGl(() -> wheel.selectedBet));
      holdAndRelease(800);
      assertTrue(dialogText().contains("Không đủ lượng"));
      closeDialog();
      // The refused bet leaves the 10000 xu untouched.
      assertEquals(10000, me.xu);

      key(Input.Keys.F1);
      pickRow(0);
      holdAndRelease(1000);
      String shown = dialogText(); // after the spin has settled
      WheelScreen.WheelReward won = onGl(() -> (WheelScreen.WheelReward) wheel.rewards.elementAt(wheel.targetIndex));
      assertEquals(won.message, shown);
      int angle = onGl(() -> wheel.angle % 360);
      int start = wheel.sectorAngles[wheel.targetIndex];
      // Each sector spans 26 degrees from its start angle; the last one also accepts 347 and up,
      // where it wraps past 360.
      assertTrue(angle >= start && angle <= start + 26 || wheel.targetIndex == 7 && angle >= 347, "stopped at " + angle);
      // The row-0 bet costs 1000 xu, and only a kind-1 reward pays back in xu: winning 500 xu
      // gives 10000 - 1000 + 500 = 9500.
      int expected = 9000 + (won.kind == 1 ? won.amount : 0);
      waitFor(() -> me.xu == expected && Strings.clientState.vx == expected, 5000);
      closeDialog();
      key(Input.Keys.F2);
      waitFor(() -> GameController.currentScreen instanceof MenuScreen, 3000);
   }

   @Test
   @Order(2)
   void giftCodeRewardsOnceAndUnknownCodesGetTheServersText() throws Exception {
      openEntry(12);
      waitFor(() -> GameController.currentScreen == GameController.helpScreen && GameController.helpScreen.items != null, 5000);
      assertEquals(2, (int) onGl(() -> GameController.helpScreen.items.size()));
      assertEquals("giftcode", onGl(() -> ((Labels) GameController.helpScreen.items.elementAt(0)).title));
      int before = me.xu;

      // Empty, first use, reuse and unknown: only the first "tanthu" pays, which is why the
      // balance ends at before + 5000.
      String[] codes = {"", "tanthu", "tanthu", "khongco"};
      String[] replies = {"Vui lòng nhập code", "Bạn nhận được 5000 xu", "đã dùng", "không đúng"};
      for (int i = 0; i < codes.length; i++) {
         enter();
         waitFor(() -> GameController.currentDialog == GameController.battleScreen, 3000);
         type(codes[i]);
         enter();
         String shown = dialogText();
         assertTrue(shown.contains(replies[i]), shown);
         enter();
         // The empty code brings the input prompt back instead of closing, so it is cancelled with
         // F2.
         if (i == 0) { // the empty code re-opens the input: cancel it
            waitFor(() -> GameController.currentDialog == GameController.battleScreen, 3000);
            key(Input.Keys.F2);
         }
         waitFor(() -> GameController.currentDialog == null, 3000);
      }
      waitFor(() -> me.xu == before + 5000 && Strings.clientState.vx == before + 5000, 3000);
   }

   @Test
   @Order(3)
   void topUpWebEntryHandsTheSiteAddressToTheBrowser() throws Exception {
      waitFor(() -> GameController.currentScreen == GameController.helpScreen, 3000);
      // The entry below "giftcode" is the top-up site, one of the two items checked in the
      // previous test.
      key(Input.Keys.DOWN);
      enter();
      waitFor(() -> !browser.opened.isEmpty(), 3000);
      assertEquals(List.of(MenuScreen.siteUrl), browser.opened);
      key(Input.Keys.F2);
      waitFor(() -> GameController.currentScreen instanceof MenuScreen, 3000);
      // Emptied so that the recorder starts empty for any later address.
      browser.opened.clear();
   }
}
