package app.net;

/**
 * A named message queue; the app keeps one primary queue and three secondary ones
 * (Server.primaryQueues / Server.secondaryQueues).
 */
public final class MessageQueue {
  public final String name;
  public final boolean primary;

  public MessageQueue(String name, boolean primary) {
    this.name = name;
    this.primary = primary;
  }
}
