package app.game2;

/**
 * While active, hiding dialogs keeps the input dialog open.
 */
public final class ShopTab {
   private static final ShopTab instance = new ShopTab();
   public boolean active;

   public static ShopTab getInstance() {
      return instance;
   }
}
