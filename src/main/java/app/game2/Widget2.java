package app.game2;

/**
 * A hit marker of the battle; done once it has been drawn out.
 */
public final class Widget2 {
   public boolean done;
}
