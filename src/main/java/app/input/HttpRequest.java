package app.input;

/**
 * A request for the address in url.
 */
public final class HttpRequest {
  public String url;
}
