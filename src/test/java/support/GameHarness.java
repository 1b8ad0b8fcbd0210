package support;

import app.game2.MessageScreen;
import app.state.GameController;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import game.ui.LoginScreen;
import game.ui.MenuScreen;
import game.ui.ServerListMenu;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import stubs.GameServer;

/** Starts the real game once per test run, through its desktop launcher, against an in-process stand-in server. */
public final class GameHarness {
   public static GameServer server;

   public static synchronized void start() throws Exception {
      if (server != null) return;
      server = new GameServer(0);
      server.extras.newsText = null; // the news page at login: only MissionsAndPagesTest asks for it
      Thread serverThread = new Thread(server, "stand-in");
      serverThread.setDaemon(true);
      serverThread.start();
      System.setProperty("servers", "Thu:127.0.0.1:" + server.port());
      deleteAll(new File("rms"));
      Thread game = new Thread(() -> platform.DesktopLauncher.main(new String[0]), "game");
      game.setDaemon(true);
      game.start();
      waitFor(() -> GameController.currentScreen instanceof ServerListMenu, 30000);
   }

   private static void deleteAll(File f) {
      File[] children = f.listFiles();
      if (children != null) for (File c : children) deleteAll(c);
      f.delete();
   }

   /** Runs on the game's GL thread and returns the result. */
   public static <T> T onGl(Callable<T> job) throws Exception {
      CompletableFuture<T> result = new CompletableFuture<>();
      Gdx.app.postRunnable(() -> {
         try {
            result.complete(job.call());
         } catch (Throwable t) {
            result.completeExceptionally(t);
         }
      });
      return result.get(10, TimeUnit.SECONDS);
   }

   public static void waitFor(BooleanSupplier condition, long millis) throws Exception {
      long end = System.currentTimeMillis() + millis;
      while (System.currentTimeMillis() < end) {
         if (Gdx.app != null && onGl(condition::getAsBoolean)) return;
         Thread.sleep(50);
      }
      throw new AssertionError("condition not reached in " + millis + " ms");
   }

   /** The text of the message shown, once one is. */
   public static String dialogText() throws Exception {
      waitFor(() -> GameController.currentDialog instanceof MessageScreen && ((MessageScreen) GameController.currentDialog).lines != null, 10000);
      return onGl(() -> String.join(" ", ((MessageScreen) GameController.currentDialog).lines));
   }

   /** Closes the message shown and waits until it is gone. */
   public static void ok() throws Exception {
      enter();
      waitFor(() -> !(GameController.currentDialog instanceof MessageScreen), 3000);
   }

   /** Presses and releases a desktop key, as the window's input would. */
   public static void key(int gdxKey) throws Exception {
      onGl(() -> Gdx.input.getInputProcessor().keyDown(gdxKey));
      Thread.sleep(120);
      onGl(() -> Gdx.input.getInputProcessor().keyUp(gdxKey));
      Thread.sleep(120);
   }

   /** A tap at window pixel (x, y), as a mouse click would give it. */
   public static void tap(int x, int y) throws Exception {
      onGl(() -> Gdx.input.getInputProcessor().touchDown(x, y, 0, 0));
      Thread.sleep(120);
      onGl(() -> Gdx.input.getInputProcessor().touchUp(x, y, 0, 0));
      Thread.sleep(200);
   }

   /** Window y of a point of a layout anchored to the bottom of the screen, given for a 480-pixel-high window. */
   public static int fromBottom(int y) {
      return y + GameController.screenHeight * app.net.SpriteCanvas.scale - 480;
   }

   /** Window y of a point of a layout centred on the screen, given for a 480-pixel-high window. */
   public static int fromCentre(int y) {
      return y + (GameController.screenHeight * app.net.SpriteCanvas.scale - 480) / 2;
   }

   public static void type(String text) throws Exception {
      for (char c : text.toCharArray()) {
         onGl(() -> Gdx.input.getInputProcessor().keyTyped(c));
      }
      Thread.sleep(100);
   }

   public static void enter() throws Exception {
      key(Input.Keys.ENTER);
   }

   /** From the server list: connects, confirms the first-run graphics mode and skips the intro. */
   public static void toLoginForm() throws Exception {
      enter();
      waitFor(() -> GameController.currentScreen instanceof LoginScreen, 10000);
      enter();
      key(Input.Keys.ESCAPE);
      Thread.sleep(1500); // the form slides in before it takes keys
   }

   /** Registers the account on the stand-in and logs in with it, up to the main menu. */
   public static void loginToMenu(String user, String password) throws Exception {
      start();
      server.register(user, password);
      toLoginForm();
      type(user);
      key(Input.Keys.DOWN);
      type(password);
      enter();
      waitFor(() -> GameController.currentScreen instanceof MenuScreen, 20000);
   }
}
