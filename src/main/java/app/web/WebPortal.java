package app.web;

import com.badlogic.gdx.Gdx;

/**
 * Opens the top-up web page in the system browser.
 */
public final class WebPortal {
   /**
    * Address of the top-up page; reply 122 ("napWeb") sets it.
    */
   public static String url;

   /**
    * Opens link, or url when link is null. Nothing opens while neither is known.
    */
   public static void open(String link) {
      String target = link != null ? link : url;
      if (target != null) {
         Gdx.net.openURI(target);
      }
   }
}
