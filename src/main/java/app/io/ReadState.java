package app.io;

/**
 * State of the packet reader after login, under ConnectionManager.readState: whether the reader is
 * on, whether the app is paused, the ping schedule and the idle timer. Every change holds the
 * object's lock.
 */
public final class ReadState {
  /** Reader on: pings run (GameController.resetTimer). */
  public boolean active;
  /** The app is in the background: no pings, no idle check. */
  public boolean suspended;
  /** The idle prompt may be shown (GameController.stopTimer). */
  public boolean idlePromptEnabled;
  /** Clock time of the last activity, for the idle prompt. */
  public long lastActivity;
  /** Clock time the next ping 42 is due. */
  public long nextPing;
  /** Pings sent since the reader was last (re)started. */
  public int pingCount;
  public ReadStrategy clock = new ReadStrategy() {
    @Override
    public long now() {
      return System.currentTimeMillis();
    }
  };

  /**
   * The clock the reader times pings and idleness with, in milliseconds.
   */
  public interface ReadStrategy {
    long now();
  }
}
