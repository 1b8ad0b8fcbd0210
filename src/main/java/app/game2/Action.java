package app.game2;

/**
 * A piece of work run when a soft key, menu row or dialog button is chosen.
 */
public interface Action {
   void run();
}
