package app.web;

import com.badlogic.gdx.Gdx;
import game.ui.MenuScreen;

/**
 * Opens the top-up web page in the system browser.
 */
public final class WebPortal {
   /**
    * Opens link, or the site address reply 122 ("napWeb") stored in MenuScreen.siteUrl when link
    * is null.
    */
   public static void open(String link) {
      Gdx.net.openURI(link != null ? link : MenuScreen.siteUrl);
   }
}
