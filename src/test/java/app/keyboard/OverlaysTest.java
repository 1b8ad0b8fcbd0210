/*
 * Exercises the two overlays drawn over the server list, the speed panel behind the gear button
 * and the on-screen keypad, by tapping their Scene2D actors at window pixels through GameHarness.
 * Each test checks what the overlay stores in Preferences and what it applies to GameScreen's
 * static speed fields. setUp must finish before the game starts: it points user.home at an empty
 * folder and writes the keypad's saved mode, so the game reads known state. The tests run in Order
 * on one running game, so whatever state a test leaves is what the next one finds.
 */
package app.keyboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static support.GameHarness.*;

import app.game.GameScreen;
import app.net.Strings;
import app.state.GameController;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.math.Vector2;
import game.ui.ServerListMenu;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The speed panel (gear button), the on-screen keypad and a window resize, on the server list. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class OverlaysTest {
   /**
    * Index 0 is the speed panel's preference file and index 1 the keypad's.
    */
   static final String[] PREFS = {"army2_speed_settings", "army2_keyboard_settings"};

   /**
    * The game keeps its preferences under the user's home: this run gets a home of its own, where the
    * keypad's digit mode was saved last time.
    */
   @BeforeAll
   static void setUp() throws Exception {
      // The home is set before start(), so the game reads the kb_mode of 1 written here instead of
      // anything left from another run.
      Path home = freshHome("overlays");
      Files.createDirectories(home.resolve(".prefs"));
      Files.write(home.resolve(".prefs").resolve(PREFS[1]), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">\n"
            + "<properties><entry key=\"kb_mode\">1</entry></properties>\n").getBytes(StandardCharsets.UTF_8));
      start();
   }

   /** An empty folder target/home-NAME (of the run's folder), made the user's home of this test JVM. */
   public static Path freshHome(String name) throws Exception {
      Path home = Paths.get("target", "home-" + name).toAbsolutePath();
      if (Files.exists(home)) {
         try (java.util.stream.Stream<Path> all = Files.walk(home)) {
            // Reverse order puts every path after its children, so files go before the folders
            // that hold them; File.delete does not remove a folder that is not empty.
            all.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
         }
      }
      Files.createDirectories(home);
      // This changes user.home for the whole JVM, so it only affects code that reads the property
      // afterwards.
      System.setProperty("user.home", home.toString());
      return home;
   }

   static SpeedSettings speed() {
      return GameScreen.instance.menuOverlay;
   }

   static KeyboardPanel keypad() {
      return GameScreen.instance.powerOverlay;
   }

   static Preferences speedPrefs() {
      return Gdx.app.getPreferences(PREFS[0]);
   }

   /** Window pixel of the point (fx, fy) of an actor's size, found by name or by its button text. */
   public static int[] at(Stage stage, String nameOrText, float fx, float fy) throws Exception {
      // Runs on the GL thread, since the actors and the stage belong to the render loop.
      return onGl(() -> {
         // A name lookup comes first; the button-text search is only the fallback.
         Actor found = stage.getRoot().findActor(nameOrText);
         if (found == null) found = byText(stage.getRoot(), nameOrText);
         assertNotNull(found, nameOrText);
         // fx and fy are fractions of the actor's size: 0.5, 0.5 is its centre and 0.8, 0.5 is
         // four fifths of the way along a slider.
         Vector2 p = found.localToStageCoordinates(new Vector2(found.getWidth() * fx, found.getHeight() * fy));
         // Screen coordinates are y-down, so a small y is near the top of the window.
         stage.stageToScreenCoordinates(p);
         return new int[] {Math.round(p.x), Math.round(p.y)};
      });
   }

   /**
    * Depth-first search that returns the first TextButton in child order whose text matches
    * exactly, or null when none does.
    */
   static Actor byText(Actor actor, String text) {
      if (actor instanceof TextButton && ((TextButton) actor).getText().toString().equals(text)) return actor;
      if (actor instanceof com.badlogic.gdx.scenes.scene2d.Group) {
         for (Actor child : ((com.badlogic.gdx.scenes.scene2d.Group) actor).getChildren()) {
            Actor found = byText(child, text);
            if (found != null) return found;
         }
      }
      return null;
   }

   public static void tapOn(Stage stage, String nameOrText) throws Exception {
      tapOn(stage, nameOrText, 0.5f);
   }

   /**
    * Only the horizontal point varies; the tap always lands at half the actor's height.
    */
   static void tapOn(Stage stage, String nameOrText, float fx) throws Exception {
      int[] p = at(stage, nameOrText, fx, 0.5f);
      tap(p[0], p[1]);
   }

   static String shown(SpeedSettings s) throws Exception {
      // The three labels are joined with " / " in the same shape as the expected strings below.
      return onGl(() -> s.gameSpeedLabel.getText() + " / " + s.fireSpeedLabel.getText() + " / " + s.moveSpeedLabel.getText());
   }

   static void openPanel() throws Exception {
      tapOn(speed().stage, "army2-speed-button");
      waitFor(() -> speed().panel.isVisible(), 3000);
   }

   @Test
   @Order(1)
   void speedPanelSavesAppliesAndRestoresDefaults() throws Exception {
      SpeedSettings s = speed();
      openPanel();
      // The defaults pair a game delay of 70 with the label "30%"; the older record's delay of 40
      // shows as "60%" in the next test.
      assertEquals("Tốc độ game: 30% / Tốc độ bắn: 1 / Tốc độ di chuyển: 1", shown(s));

      tapOn(s.stage, "army2-speed-slider-0.0-100.0", 0.8f);
      tapOn(s.stage, "army2-speed-slider-1.0-10.0", 0.5f);
      // harmless mistake: leaving with "Quay lại" keeps nothing
      tapOn(s.stage, "Quay lại");
      assertFalse(onGl(() -> s.panel.isVisible()));
      assertFalse(onGl(() -> speedPrefs().contains("gameDelay")));
      // The slider moves alone did not change the applied delay.
      assertEquals(70f, GameScreen.cpuPercent);

      openPanel();
      assertEquals("Tốc độ game: 30% / Tốc độ bắn: 1 / Tốc độ di chuyển: 1", shown(s));
      tapOn(s.stage, "army2-speed-slider-0.0-100.0", 0.8f);
      tapOn(s.stage, "army2-speed-slider-1.0-10.0", 0.45f);
      String chosen = shown(s);
      tapOn(s.stage, "army2-speed-save");
      assertFalse(onGl(() -> s.panel.isVisible()));
      int delay = onGl(() -> speedPrefs().getInteger("gameDelay", -1));
      int fire = onGl(() -> speedPrefs().getInteger("fireSpeed", -1));
      // Only ranges are checked because a tap lands on a pixel, not on an exact value; chosen is
      // printed on failure.
      assertTrue(delay > 0 && delay < 30, chosen);
      assertTrue(fire > 1 && fire < 10, chosen);
      // Saving applies the stored delay and fire speed at once to cpuPercent and spacing.
      assertEquals(delay, (int) GameScreen.cpuPercent);
      assertEquals(fire, GameScreen.spacing);

      openPanel();
      assertEquals(chosen, shown(s));
      tapOn(s.stage, "Mặc định");
      tapOn(s.stage, "army2-speed-save");
      // "Mặc định" brings back delay 70 with fire and move speed 1, and the save stores and
      // applies them.
      assertEquals(70, (int) onGl(() -> speedPrefs().getInteger("gameDelay", -1)));
      assertEquals(1, (int) onGl(() -> speedPrefs().getInteger("fireSpeed", -1)));
      assertEquals(70f, GameScreen.cpuPercent);
      assertEquals(1, GameScreen.spacing);
      assertEquals(1, GameScreen.pixelScale);
   }

   /** With no stored preference the older "speed" record is read; a bad field leaves the defaults. */
   @Test
   @Order(2)
   void olderSpeedRecordIsReadWhenNoPreferenceExists() throws Exception {
      onGl(() -> {
         // With the speed preferences cleared, the panel falls back to the "speed" record, whose
         // fields the assertions read as delay, fire speed and move speed.
         speedPrefs().clear();
         speedPrefs().flush();
         Strings.saveRecord("speed", "40,3,2".getBytes(StandardCharsets.UTF_8));
         return null;
      });
      try {
         openPanel();
         assertEquals("Tốc độ game: 60% / Tốc độ bắn: 3 / Tốc độ di chuyển: 2", shown(speed()));
         assertEquals(40f, GameScreen.cpuPercent);
         assertEquals(3, GameScreen.spacing);
         assertEquals(2, GameScreen.pixelScale);
         // Escape closes the panel and stops there: on the server list it would quit the game
         key(com.badlogic.gdx.Input.Keys.ESCAPE);
         assertFalse(onGl(() -> speed().panel.isVisible()));
         assertTrue(GameController.currentScreen instanceof ServerListMenu);

         onGl(() -> {
            // One field that is not a number makes the whole record ignored, so all three defaults
            // come back.
            Strings.saveRecord("speed", "40,x,2".getBytes(StandardCharsets.UTF_8));
            return null;
         });
         openPanel();
         assertEquals("Tốc độ game: 30% / Tốc độ bắn: 1 / Tốc độ di chuyển: 1", shown(speed()));
         assertEquals(70f, GameScreen.cpuPercent);
         tapOn(speed().stage, "Quay lại");
      } finally {
         // Deletes the record's file even when an assertion fails, so later tests do not read it.
         Gdx.files.local("rms/speed").delete();
      }
   }

   @Test
   @Order(3)
   void keypadOpensTypesAndKeepsItsMode() throws Exception {
      KeyboardPanel k = keypad();
      // the digit mode saved last time is read at the start; landscape starts closed
      assertEquals(2, k.layoutMode);
      assertFalse(k.isOpen);
      // Row count with the keypad closed, the baseline that both the shrink and the restore are
      // checked against.
      int rowsClosed = GameScreen.instance.viewport.cellRows;

      tapOn(k.stage, "army2-keyboard-toggle");
      assertTrue(k.isOpen);
      assertTrue(GameScreen.instance.viewport.cellRows < rowsClosed, "the game makes room for the keys");
      tapOn(k.stage, "Xong");
      assertEquals(1, k.layoutMode);
      assertEquals(0, (int) onGl(() -> Gdx.app.getPreferences(PREFS[1]).getInteger("kb_mode", -1)));

      // The cast relies on the server list still being the current screen after the earlier tests.
      ServerListMenu list = (ServerListMenu) GameController.currentScreen;
      assertEquals(0, list.selectedServer);
      // Key -2 moves the server selection down one and key -1 moves it back up.
      tapOn(k.stage, "army2-key--2"); // v
      assertEquals(1, list.selectedServer);
      tapOn(k.stage, "army2-key--1"); // ^
      assertEquals(0, list.selectedServer);
      // "LỰC MAX" off the battle screen does nothing
      tapOn(k.stage, "army2-key-special");
      assertEquals(1, k.layoutMode);
      assertTrue(GameController.currentDialog == null);

      // the speed panel hides the keypad again
      openPanel();
      // The speed panel's visibility control closes the keypad and gives the game its full height
      // again.
      tapOn(speed().stage, "army2-keyboard-visibility");
      assertFalse(k.isOpen);
      assertEquals(rowsClosed, GameScreen.instance.viewport.cellRows);
   }

   @Test
   @Order(4)
   void resizeMovesTheGameAndBothOverlays() throws Exception {
      onGl(() -> Gdx.graphics.setWindowedMode(1000, 600));
      try {
         // The viewport's cell counts equal the new window size in pixels once the resize has
         // reached the game.
         waitFor(() -> GameScreen.instance.viewport.cellWidthCount == 1000 && GameScreen.instance.viewport.cellRows == 600, 5000);
         // The logical screen is half the window, 1000x600 giving 500x300.
         assertEquals(500, GameController.screenWidth);
         assertEquals(300, GameController.screenHeight);
         assertEquals(1000, keypad().stage.getViewport().getScreenWidth());
         assertEquals(600, speed().stage.getViewport().getScreenHeight());
         // the gear sits in the new top-right corner and still opens the panel
         int[] gear = at(speed().stage, "army2-speed-button", 0.5f, 0.5f);
         assertTrue(gear[0] > 900 && gear[1] < 200, gear[0] + "," + gear[1]);
         openPanel();
         assertEquals(1000f, onGl(() -> speed().panel.getWidth()));
         tapOn(speed().stage, "Quay lại");
         // the keypad toggle stays in the bottom-left corner
         int[] toggle = at(keypad().stage, "army2-keyboard-toggle", 0.5f, 0.5f);
         assertTrue(toggle[0] < 60 && toggle[1] > 540, toggle[0] + "," + toggle[1]);
      } finally {
         // The finally block restores the window size even when a check fails.
         onGl(() -> Gdx.graphics.setWindowedMode(800, 480));
      }
   }
}
