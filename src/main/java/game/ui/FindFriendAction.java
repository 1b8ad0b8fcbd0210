/*
 * Sends a search by name, taking the name from the battle screen's text input, and installs a
 * loaded texture as entity sprite 1. run rejects names shorter than 4 characters with a message.
 * Otherwise it shows a cancellable searching dialog and sends packet 36 carrying the name.
 * onLoaded wraps the texture in an ImageRef and copies its pixels into a buffer of matching size.
 */
package game.ui;

import app.game2.Action;
import app.game2.BulletCallback;
import app.io.ConnectionManager;
import app.io.Packet;
import app.net.GameClient;
import app.net.ImageRef;
import app.net.PixelTexture;
import app.net.Strings;
import app.state.GameController;
import game.level.Entity;
import java.io.IOException;

public final class FindFriendAction implements Action, BulletCallback {
    @Override
    public void run() {
        if (GameController.battleScreen.input.text.length() < 4) {
            GameController.showMessage(Strings.nameTooShort[0]);
            return;
        }

        GameController.showCancelDialog(Strings.searchingMessage[0]);
        GameClient client = GameClient.getInstance();
        String name = GameController.battleScreen.input.text;
        Strings.log("kết quả tìm bạn", 36);
        Packet packet = new Packet((byte)36);

        try {
            // A failed write is ignored and the packet is still sent.
            packet.dataOut.writeUTF(name);
        } catch (IOException e) {
        }

        ((ConnectionManager) client.handle).send(packet);
        // Closed only after send returns.
        packet.close();
    }

    @Override
    public void onLoaded(PixelTexture texture) {
        Entity.images[1] = new ImageRef(texture);
        // Buffer sized width × height, which draw fills starting at offset 0 with a scanline
        // length equal to the image width.
        Entity.spritePixels[1] = new int[Entity.images[1].image.width * Entity.images[1].image.height];
        Entity.images[1].draw(Entity.spritePixels[1], Entity.images[1].image.width, 0, Entity.images[1].image.width, Entity.images[1].image.height);
    }
}
