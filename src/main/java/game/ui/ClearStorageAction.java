package game.ui;

import app.game2.Action;
import app.game2.Rand;
import app.net.Strings;
import java.util.Random;

/**
 * Deletes the "rms/" store on internal storage and, if present, on external storage. Any failure
 * is ignored.
 */
final class ClearStorageAction implements Action {
    ClearStorageAction() {
    }

    @Override
    public final void run() {
        Random random = Rand.random;
        try {

            Strings.storage.open();
            Strings.storage.file("rms/").delete();
            if (Strings.storage.hasExternal()) {
                Strings.storage.externalFile("rms/").delete();

            }
        } catch (Exception ignored) {

        }
    }
}
