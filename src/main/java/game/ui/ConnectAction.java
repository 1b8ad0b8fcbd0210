/*
 * Sends an HTTP GET to the stored url through libGDX networking each time it runs, with a new
 * TaskCallbacks to receive the response. Any exception thrown while building or sending the
 * request is printed and not rethrown.
 */
package game.ui;

import app.game2.Action;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import app.net.TaskCallbacks;

 public final class ConnectAction implements Action {
   public final String url;

   public ConnectAction(String url) {
      this.url = url;
   }

    @Override
    public final void run() {
        try {
            String url = this.url;
            Net.HttpRequest request;
            (request = new Net.HttpRequest(Net.HttpMethods.GET)).setUrl(url);
            TaskCallbacks callbacks = new TaskCallbacks();
            Gdx.net.sendHttpRequest(request, callbacks);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
 }
