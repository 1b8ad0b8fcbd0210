/*
 * Holds three text fields and nothing else, with no logic.
 */
package app.game2;

public final class Labels {
   public String title;
   public String subtitle;
   public String footer;
}
