package app.io;

import app.game2.Action;
import app.net.TaskCallbacks;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;

/**
 * Fetches the stored url through Gdx.net, reporting to a fresh TaskCallbacks.
 */
public final class DownloadAction implements Action {

  public final String url;

  public DownloadAction(String url) {
    this.url = url;
  }

  @Override
  public void run() {
    Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.GET);
    req.setUrl(url);
    Gdx.net.sendHttpRequest(req, new TaskCallbacks());
  }
}
