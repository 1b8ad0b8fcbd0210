package app.io;

import app.game2.Action;
import app.input.HttpRequest;
import app.net.Strings;
import app.net.TaskCallbacks;

/**
 * Fetches the stored url through the shared fetcher, reporting to a fresh TaskCallbacks.
 */
public final class DownloadAction implements Action {

  public final String url;

  public DownloadAction(String url) {
    this.url = url;
  }

  @Override
  public void run() {
    HttpRequest req = new HttpRequest();
    req.url = url;
    Strings.fetcher.fetch(req, new TaskCallbacks());
  }
}
