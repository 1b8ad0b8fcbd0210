package game.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static support.GameHarness.*;

import app.game2.MapState;
import app.keyboard.KeyboardPanel;
import app.keyboard.OverlaysTest;
import app.game2.Rand;
import app.net.SpriteCanvas;
import app.net.Strings;
import app.render.HudRenderer;
import app.state.GameController;
import com.badlogic.gdx.Input;
import entity.EntityTable;
import game.level.LevelManager;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * After login: the news ticker, the desktop keys, the settings screen, the moving backdrop of the menus and
 * the keypad's digits in a training battle.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SettingsJobsTest {
   static MenuScreen menu;

   @BeforeAll
   static void login() throws Exception {
      // the keypad keeps its mode in the preferences under the user's home: this run gets its own
      OverlaysTest.freshHome("settings");
      loginToMenu("caidat", "mk123");
      menu = (MenuScreen) GameController.currentScreen;
   }

   static SettingsScreen settings() {
      return (SettingsScreen) GameController.currentScreen;
   }

   /** A mouse click on the settings row, on the left (lower) or right (higher) half of the screen's middle. */
   static void tapRow(int row, boolean right) throws Exception {
      int y = onGl(() -> GameController.centerY - 60 + row * 33 + 16);
      int x = onGl(() -> GameController.screenWidth / 2 + (right ? 50 : -50));
      tap(x * SpriteCanvas.scale, y * SpriteCanvas.scale);
   }

   /** A mouse click on a main menu row. */
   static void tapMenuRow(int index) throws Exception {
      int y = onGl(() -> menu.listTop() + (index - 1) * 20 - menu.scrollY + 7);
      tap(GameController.screenWidth / 2 * SpriteCanvas.scale, y * SpriteCanvas.scale);
   }

   @Test
   @Order(1)
   void newsTickerShowsTheServerLinesOneAfterAnother() throws Exception {
      MapState ticker = GameController.mapView;
      waitFor(() -> ticker.visible && ticker.items.size() > 0 && ticker.items.get(0).contains("caidat"), 5000);
      int start = onGl(() -> ticker.offset);
      waitFor(() -> ticker.offset > start + 20, 3000); // it scrolls in from the right
      // the second line waits behind the first
      waitFor(() -> ticker.items.size() == 2, 3000);
      assertTrue(ticker.items.get(1).contains("trực tuyến"), ticker.items.get(1));
   }

   @Test
   @Order(2)
   void desktopKeysDriveTheMenus() throws Exception {
      if (menu.visibleFlag) enter(); // the login notice
      waitFor(() -> !menu.visibleFlag && GameController.currentDialog == null, 3000);
      // harmless mistake: Escape asks to leave, F2 says no
      key(Input.Keys.ESCAPE);
      waitFor(() -> GameController.currentDialog != null, 3000);
      key(Input.Keys.F2);
      waitFor(() -> GameController.currentDialog == null, 3000);
      assertTrue(GameController.currentScreen == menu);

      key(Input.Keys.DOWN);
      assertEquals(2, menu.pageIndex);
      key(Input.Keys.UP);
      key(Input.Keys.UP); // wraps to the last entry
      assertEquals(MenuScreen.entries.length, menu.pageIndex);
      type("2222"); // keypad digits move too
      assertEquals(15, menu.pageIndex);
      assertEquals("Cài đặt", MenuScreen.entries[menu.pageIndex - 1]);
      key(Input.Keys.F1);
      waitFor(() -> GameController.currentScreen instanceof SettingsScreen, 3000);

      key(Input.Keys.LEFT);
      assertEquals(90, Rand.readInt("sound"));
      key(Input.Keys.RIGHT);
      assertEquals(100, Rand.readInt("sound"));
      enter(); // OK
      waitFor(() -> GameController.currentScreen == menu, 3000);
   }

   @Test
   @Order(3)
   void settingsScreenSavesEachChangeAndReadsItBack() throws Exception {
      // mouse clicks: a click selects a menu row, a second click on it opens it
      tapMenuRow(14);
      tapMenuRow(15);
      assertEquals(15, menu.pageIndex);
      assertTrue(GameController.currentScreen == menu);
      tapMenuRow(15);
      waitFor(() -> GameController.currentScreen instanceof SettingsScreen, 3000);
      SettingsScreen s = settings();

      tapRow(0, false); // sound one step down
      assertEquals(9, s.levels[0]);
      assertEquals(90, Rand.readInt("sound"));
      assertEquals(0.9f, Strings.soundVolume, 0.001f);

      tapRow(1, false); // selects the vibration row
      assertEquals(1, s.selectedRow);
      tapRow(1, true); // harmless mistake: already at the top
      assertEquals(10, s.levels[1]);
      tapRow(1, false);
      tapRow(1, false);
      assertEquals(8, Rand.readInt("vibrate"));
      assertEquals(8, SettingsScreen.vibrateLevel);

      byte before = GameScreen.gameMode;
      tapRow(2, false);
      tapRow(2, false);
      byte mode = GameScreen.gameMode;
      assertTrue(mode != before && mode >= 0 && mode <= 1);
      assertEquals(mode, Strings.loadRecord("Graphic")[0]);

      // the next time the screen is shown it reads the store
      enter();
      waitFor(() -> GameController.currentScreen == menu, 3000);
      key(Input.Keys.F1);
      waitFor(() -> GameController.currentScreen instanceof SettingsScreen, 3000);
      assertEquals(9, settings().levels[0]);
      assertEquals(8, settings().levels[1]);
   }

   @Test
   @Order(4)
   void menuBackdropMovesBehindTheSettings() throws Exception {
      assertTrue(GameController.currentScreen instanceof SettingsScreen);
      // the graphics mode chosen above loaded the stage drawn behind the menus
      assertNotNull(LevelManager.currentStage);
      int cloud = onGl(() -> HudRenderer.cloudX[0]);
      waitFor(() -> HudRenderer.cloudX[0] != cloud, 3000);
      assertNull(GameController.currentDialog);
   }

   @Test
   @Order(5)
   void keypadDigitsSetTheMaximumPowerInTraining() throws Exception {
      enter(); // OK: back to the menu
      waitFor(() -> GameController.currentScreen == menu, 3000);
      while (menu.pageIndex != 2) key(Input.Keys.UP);
      key(Input.Keys.F1); // "Luyện tập"
      waitFor(() -> GameController.currentScreen instanceof GameScreen && GameScreen.teamManager != null
            && GameScreen.getCurrentPlayer() != null && GameController.currentDialog == null, 20000);

      KeyboardPanel keypad = app.game.GameScreen.instance.powerOverlay;
      // the turn's start drops touches in flight, so a tap lost to it is tried again
      for (int i = 0; i < 5 && !keypad.isOpen; i++) OverlaysTest.tapOn(keypad.stage, "army2-keyboard-toggle");
      assertTrue(keypad.isOpen);
      for (int i = 0; i < 5 && GameController.currentDialog != GameController.battleScreen; i++) {
         OverlaysTest.tapOn(keypad.stage, "army2-key-special"); // LỰC MAX asks for a number
      }
      assertTrue(GameController.currentDialog == GameController.battleScreen);
      assertEquals(2, keypad.layoutMode);
      OverlaysTest.tapOn(keypad.stage, "Xóa");
      OverlaysTest.tapOn(keypad.stage, "Xóa");
      OverlaysTest.tapOn(keypad.stage, "2");
      OverlaysTest.tapOn(keypad.stage, "5");
      assertEquals("25", GameController.battleScreen.input.text);
      OverlaysTest.tapOn(keypad.stage, "Xong");
      assertEquals(1, keypad.layoutMode);
      OverlaysTest.tapOn(keypad.stage, "F1"); // OK
      waitFor(() -> GameController.currentDialog == null || GameController.currentDialog != GameController.battleScreen
            || !"25".equals(GameController.battleScreen.input.text), 3000);
      assertEquals(25, EntityTable.getPlayer().maxPower);
   }
}
