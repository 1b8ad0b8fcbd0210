/*
 * An Action whose run does nothing; CaptchaScreen passes one as the third argument to showInput.
 */
package app.game2;

public final class NoOpCallback implements Action {
   public NoOpCallback() {
   }

   public final void run() {
   }
}
