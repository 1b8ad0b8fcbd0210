package app.io;

/**
 * Set once the login data has finished loading; until then LoginScreen keeps its loading dialog
 * open while LoginScreen.showProgress is on.
 */
public final class LoadStatus {
    public static boolean done;
}
