package app.io;

/**
 * What the packet dispatcher reports to (PacketHandler.listener); MenuActions is the one
 * implementation.
 */
public abstract class ConnectionListener {
  /** Cleared when the connection is lost. */
  public static boolean loggedIn;
}
