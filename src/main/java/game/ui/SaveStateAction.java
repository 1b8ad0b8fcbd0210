/*
 * Commits a LevelScreen's point allocation. It sends the five per-row spent counts in a type-98
 * packet, then makes the current clientState.speed the new savedPoints and zeroes spent. A later
 * resetSlots therefore keeps the committed points and only restores speed to its post-save value.
 */
package game.ui;

import app.game2.Action;
import app.io.ConnectionManager;
import app.io.NetBase;
import app.io.Packet;
import app.net.GameClient;
import app.net.Strings;
import app.net.TextureEnums;
import app.state.GameController;
import java.io.DataOutputStream;

public final class SaveStateAction implements Action {
    public final LevelScreen screen;

    public SaveStateAction(LevelScreen levelScreen) {
        screen = levelScreen;
    }

    @Override
    public final void run() {
        GameClient client = GameClient.getInstance();
        LevelScreen screen = this.screen;
        byte[] allocated = screen.spent;
        Packet packet = TextureEnums.createBuffer(client, (byte) 98);
        DataOutputStream output = packet.dataOut;

        try {
            // Each byte count is widened to a short, so the body holds five shorts in row order. A
            // write failure prints the trace, and the packet is still sent.
            output.writeShort((short) allocated[0]);
            output.writeShort((short) allocated[1]);
            output.writeShort((short) allocated[2]);
            output.writeShort((short) allocated[3]);
            output.writeShort((short) allocated[4]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ((ConnectionManager) (NetBase) client.handle).send(packet);

        screen.savedPoints = Strings.clientState.speed;
        for (int i = 0; i < 5; i++) {
            screen.usedFlags[i] = 0;
        }

        // Rows get add arrows again only if points remain; otherwise activeFlags stay as applySlot
        // last set them.
        if (Strings.clientState.speed > 0) {
            for (int i = 0; i < 5; i++) {
                screen.activeFlags[i] = 1;
            }
        }

        for (int i = 0; i < 5; i++) {
            screen.spent[i] = 0;
            screen.usedFlags[i] = 0;
        }

        GameController.hideDialog();
    }
}
