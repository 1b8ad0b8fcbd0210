package app.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static support.GameHarness.*;

import app.net.SpriteCanvas;
import app.state.GameController;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import game.ui.LoginScreen;
import game.ui.MenuScreen;
import game.ui.ServerListMenu;
import game.ui.SettingsScreen;
import java.util.function.Supplier;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import stubs.GameServer;

/**
 * A logged-in link: keep-alive pings, the idle prompt, the link dropped by the server, each main-menu entry, and
 * quitting from the login options.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ConnectionTest {
   static GameServer.Session link() {
      synchronized (server.sessions) {
         return server.sessions.get(server.sessions.size() - 1);
      }
   }

   @Test
   @Order(1)
   void pingsFlowAndTheIdlePromptAsksAfterThirtySeconds() throws Exception {
      loginToMenu("ketnoi", "mk");
      GameServer.Session link = link();
      int pings = link.pings;
      waitFor(() -> link.pings >= pings + 2, 6000);

      long start = System.currentTimeMillis();
      waitFor(() -> GameController.currentDialog != null && GameController.currentDialog == GameController.pendingDialog, 45000);
      assertTrue(System.currentTimeMillis() - start >= 20000);
      key(Input.Keys.F1); // "Có": still here
      waitFor(() -> GameController.currentDialog == null, 3000);
      assertTrue(ConnectionManager.INSTANCE.connected);
      assertTrue(GameController.currentScreen instanceof MenuScreen);
   }

   @Test
   @Order(2)
   void aDroppedLinkShowsTheReasonAndOkReturnsToTheServerList() throws Exception {
      link().drop();
      assertTrue(dialogText().contains("kết nối"));
      enter();
      waitFor(() -> GameController.currentScreen instanceof ServerListMenu && GameController.currentDialog == null, 5000);
      assertTrue(!ConnectionManager.INSTANCE.connected);
   }

   @Test
   @Order(3)
   void eachMainMenuEntryOpensItsScreenOrSendsItsRequest() throws Exception {
      enter();
      waitFor(() -> GameController.currentScreen instanceof LoginScreen, 10000);
      key(Input.Keys.ESCAPE);
      Thread.sleep(1500);
      type("ketnoi"); // "remember" is off: the form starts empty
      key(Input.Keys.DOWN);
      type("mk");
      enter();
      waitFor(() -> GameController.currentScreen instanceof MenuScreen, 20000);
      MenuScreen menu = GameController.gameCanvas;
      GameServer.Session link = link();
      enter(); // OK on the login notice shows the list
      waitFor(() -> !menu.visibleFlag, 3000);

      // per entry: the command it sends, or the screen / dialog it opens
      Object[] expected = {(byte) 6, (byte) 83, "selectScreen", "chatScreen", "charScreen", (byte) -3, "imageLoader", "menuList",
            (byte) 116, (byte) 29, (byte) -23, "mapScreen", (byte) 122, "battleScreen", SettingsScreen.class, (byte) 34, "dialogBox",
            "menuList", "equipMenu"};
      assertEquals(MenuScreen.entries.length, expected.length);
      for (int entry = 0; entry < expected.length; entry++) {
         if (entry == 1) continue; // training starts a match: last
         open(menu, link, entry, expected[entry]);
      }
      open(menu, link, 1, expected[1]);
   }

   static void open(MenuScreen menu, GameServer.Session link, int entry, Object expected) throws Exception {
      onGl(() -> { // back on the menu, no dialog, cursor on the top entry
         GameController.hideDialog();
         GameController.menuList.laidOut = false;
         if (GameController.dialogList != null) GameController.dialogList.visible = false;
         menu.selectIndex(1);
         return null;
      });
      if (onGl(() -> menu.visibleFlag)) enter(); // a notice an area sent (e.g. news with the first missions): OK closes it
      for (int i = 0; i < entry; i++) key(Input.Keys.DOWN);
      int sent = link.received.size();
      enter();
      String what = MenuScreen.entries[entry];
      if (expected instanceof Byte) {
         try {
            waitFor(() -> link.received.subList(sent, link.received.size()).contains(expected), 5000);
         } catch (AssertionError e) {
            throw new AssertionError(what + ": command " + expected + " not sent", e);
         }
         try { // let the area's answer land (it closes the wait or opens its screen) before the next entry
            waitFor(() -> GameController.currentDialog == null || GameController.currentScreen != menu, 3000);
         } catch (AssertionError unanswered) {
            // an area that does not answer leaves the wait dialog: the next entry closes it
         }
         return;
      }
      Supplier<Object> target = () -> {
         if (expected instanceof Class) return GameController.currentScreen != null && GameController.currentScreen.getClass() == expected ? expected : null;
         switch ((String) expected) {
            case "menuList": return GameController.menuList.laidOut ? expected : null;
            case "battleScreen": return GameController.currentDialog == GameController.battleScreen ? expected : null;
            case "dialogBox": return GameController.currentDialog == GameController.dialogBox ? expected : null;
            case "selectScreen": return GameController.currentScreen == GameController.selectScreen ? expected : null;
            case "chatScreen": return GameController.currentScreen == GameController.chatScreen ? expected : null;
            case "charScreen": return GameController.currentScreen == GameController.charScreen ? expected : null;
            case "imageLoader": return GameController.currentScreen == GameController.imageLoader ? expected : null;
            case "mapScreen": return GameController.currentScreen == GameController.mapScreen ? expected : null;
            case "equipMenu": return GameController.currentScreen == GameController.equipMenu ? expected : null;
            default: return null;
         }
      };
      try {
         waitFor(() -> target.get() != null, 5000);
      } catch (AssertionError e) {
         throw new AssertionError(what + ": " + expected + " not reached, at " + onGl(() -> GameController.currentScreen + " / " + GameController.currentDialog), e);
      }
   }

   @Test
   @Order(4)
   void quitFromTheLoginOptionsClosesTheWindow() throws Exception {
      link().drop(); // ends the training match too: back to the server list through the loss path
      dialogText();
      enter();
      waitFor(() -> GameController.currentScreen instanceof ServerListMenu && GameController.currentDialog == null, 5000);
      enter();
      waitFor(() -> GameController.currentScreen instanceof LoginScreen, 10000);
      key(Input.Keys.ESCAPE);
      Thread.sleep(1500);
      key(Input.Keys.F1); // "Menu"
      // a drag on the selected row that rests before its release only scrolls: the row's action does not run
      waitFor(() -> GameController.menuList.laidOut, 3000);
      Thread.sleep(800); // the menu slides in
      int[] at = onGl(() -> new int[] {(GameController.menuList.originX + 30) * SpriteCanvas.scale, (GameController.menuList.originY + 2) * SpriteCanvas.scale});
      onGl(() -> Gdx.input.getInputProcessor().touchDown(at[0], at[1], 0, 0));
      onGl(() -> Gdx.input.getInputProcessor().touchDragged(at[0], at[1] + 40, 0));
      Thread.sleep(200);
      onGl(() -> Gdx.input.getInputProcessor().touchUp(at[0], at[1] + 40, 0, 0));
      Thread.sleep(300);
      assertTrue(onGl(() -> GameController.menuList.laidOut && GameController.currentDialog == null));
      for (int i = 0; i < 3; i++) key(Input.Keys.DOWN); // "Thoát game"
      Thread game = Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("game")).findFirst().get();
      // the window closes in this key press: its release never comes
      onGl(() -> com.badlogic.gdx.Gdx.input.getInputProcessor().keyDown(Input.Keys.ENTER));
      game.join(10000);
      assertTrue(!game.isAlive());
   }
}
