package game.ui;

import app.game.ServerList;
import app.game2.Action;
import app.game2.Rand;
import app.game2.TextRenderer;
import app.io.ConnectionManager;
import app.io.NamedAction;
import app.io.Packet;
import app.net.GameClient;
import app.net.SpriteCanvas;
import app.net.Strings;
import platform.ClientSetup;
import app.state.GameController;
import java.io.IOException;

/**
 * Server picker built on three parallel static arrays. show loads the stored record "ipArmy2", may
 * append one fixed entry, and hands the result to ServerList.applyServers; a failure falls back to
 * fetching the list. Keys 2 and 8 and taps on 20-pixel rows move selectedServer. The OK button
 * connects to the chosen host and port, sends packet 58, a ping and the client platform, and then
 * opens a new LoginScreen. Every index into the arrays is guarded by hasServerList.
 */
public final class ServerListMenu extends BaseScreen
{
    /**
     * Entry i of serverNames, serverHosts and serverPorts describes one server; the three lengths
     * must match.
     */
    public static String[] serverNames;
    public static String[] serverHosts;
    public static short[] serverPorts;
    /**
     * Y of the first list row. render sets it to screenHeight / 2 - tabHeight, and handleSelection
     * uses it for hit tests, so it stays 0 until the first render.
     */
    public int listOffsetY;
    public int selectedServer;

    public ServerListMenu() {
        this.listOffsetY = 0;
        // OK button: with no usable list it fetches one; otherwise it connects to the selected
        // server.
        this.middleButton = new NamedAction(Strings.okLabel[0], new Action() {
            @Override
            public final void run() {
                if (!ServerListMenu.hasServerList()) {
                    ServerList.fetchServerList();
                }
                else {
                    // Clamps a stale index into range; for example, 5 with three servers becomes
                    // 2.
                    ServerListMenu.this.selectedServer = Math.max(0, Math.min(ServerListMenu.this.selectedServer, ServerListMenu.serverNames.length - 1));
                    // The port is masked with 0xFFFF so a negative short reads as 0 to 65535, for
                    // example -1 becomes 65535. The host is then cut out between the first and
                    // last colon, and the port after the last.
                    final String s = ServerListMenu.serverNames[ServerListMenu.this.selectedServer] + ':' + ServerListMenu.serverHosts[ServerListMenu.this.selectedServer] + ':' + (ServerListMenu.serverPorts[ServerListMenu.this.selectedServer] & 0xFFFF);
                    final int index = s.indexOf(58);
                    final int lastIndex = s.lastIndexOf(58);
                    ServerList.defaultHost = s.substring(index + 1, lastIndex).trim();
                    ServerList.defaultPort = Integer.parseInt(s.substring(lastIndex + 1).trim());
                    // The connection is opened before packet 58 is sent through the client's
                    // handle.
                    ConnectionManager.INSTANCE.connect(ServerList.defaultHost, ServerList.defaultPort);
                    s.substring(0, index).getClass();
                    final GameClient client = GameClient.getInstance();
                    final Packet packet = new Packet((byte) 58);
                    try {
                        // The packet body is the single byte 1; an IOException is ignored and the
                        // packet is still sent.
                        packet.dataOut.writeByte(1);
                    } catch (IOException e) {}
                    ((ConnectionManager) client.handle).send(packet);
                    new ClientSetup();
                    GameClient.getInstance().sendPing();
                    GameClient.getInstance().sendClientPlatform();
                    // Replaces GameController.mainMenu with a fresh LoginScreen and shows it,
                    // leaving this screen.
                    GameController.mainMenu = new LoginScreen();
                    GameController.mainMenu.show();
                }
            }
        });
        this.upperButton = new NamedAction(Strings.retryLabel[0], new RetryConnectAction());
        this.lowerButton = new NamedAction(Strings.quitLabel[0], new QuitAction());
    }
    
    /**
     * True only when all three arrays exist, serverNames is non-empty, and all three have the same
     * length.
     */
    public static boolean hasServerList() {
        return ServerListMenu.serverNames != null && ServerListMenu.serverHosts != null && ServerListMenu.serverPorts != null && ServerListMenu.serverNames.length > 0 && ServerListMenu.serverNames.length == ServerListMenu.serverHosts.length && ServerListMenu.serverNames.length == ServerListMenu.serverPorts.length;
    }
    
    @Override
    public final void activateButton(final int keyCode) {
        // Key moves are applied before the base class handles the key.
        this.clampSelection();
        super.activateButton(keyCode);
    }
    
    @Override
    public final void updateHoverIdle(final int screenX, final int screenY, final int pointerId) {
        super.updateHoverIdle(screenX, screenY, pointerId);
        this.clampSelection();
    }
    
    @Override
    public final void handleSelection(final int screenX, final int screenY, final int pointerId) {
        super.handleSelection(screenX, screenY, pointerId);
        if (hasServerList()) {
            // Key 8 takes priority and moves forward, wrapping the last entry to 0. Key 2 moves
            // back, wrapping 0 to the last entry. At most one move is made per call, and resetKeys
            // clears the key.
            if (!GameController.keyPressed[8]) {
                if (GameController.keyPressed[2]) {
                    BaseScreen.resetKeys();
                    this.selectedServer--;
                    if (this.selectedServer < 0) {
                        this.selectedServer = ServerListMenu.serverNames.length - 1;
                    }
                }
            }
            else {
                BaseScreen.resetKeys();
                this.selectedServer++;
                if (this.selectedServer > ServerListMenu.serverNames.length - 1) {
                    this.selectedServer = 0;
                }
            }
            // Taps above the bottom bar select a 20-pixel row. With listOffsetY 100, screenY 145
            // gives row 2. Integer division truncates toward zero, so up to 19 pixels above the
            // list still gives row 0.
            if (screenY < GameController.screenHeight - BaseScreen.bottomBarHeight) {
                final int row = (screenY - this.listOffsetY) / 20;
                // Tapping the already selected row runs the OK action when pendingSave is set,
                // before the selection is updated.
                if (row == this.selectedServer && GameController.pendingSave && this.middleButton != null) {
                    this.middleButton.action.run();
                }
                if (row >= 0 && row < ServerListMenu.serverNames.length) {
                    this.selectedServer = row;
                }
            }
        }
        // serverSlot is the selected index when it is below 3 and -1 otherwise; a deviceCode of
        // 240 or more forces it to 2.
        ServerList.serverSlot = (byte)((this.selectedServer < 3) ? this.selectedServer : -1);
        if (ServerList.deviceCode >= 240) {
            ServerList.serverSlot = 2;
        }
    }
    
    @Override
    public final void render(final SpriteCanvas spriteCanvas) {
        spriteCanvas.setColorRgb(7852799);
        spriteCanvas.fillRect(0, 0, BaseScreen.width, BaseScreen.height, false);
        final String[] title = Strings.serverListTitle;
        if (hasServerList()) {
            // Clamped here too, since the arrays may have been replaced since the last input.
            this.selectedServer = Math.max(0, Math.min(this.selectedServer, ServerListMenu.serverNames.length - 1));
            this.listOffsetY = GameController.screenHeight / 2 - BaseScreen.tabHeight;
            spriteCanvas.setColorRgb(16767817);
            // A highlight bar of height tabHeight sits 3 pixels above the selected row's text.
            spriteCanvas.fillRect(0, this.selectedServer * 20 + this.listOffsetY - 3, GameController.screenWidth, BaseScreen.tabHeight, true);
            TextRenderer.headerFont.draw(GameController.screenWidth / 2, this.listOffsetY - BaseScreen.tabHeight - 5, 3, spriteCanvas, title[0]);
            for (int i = 0; i < ServerListMenu.serverNames.length; ++i) {
                // Null names leave their row blank but keep its 20-pixel slot.
                if (ServerListMenu.serverNames[i] != null) {
                    TextRenderer.bodyFont.draw(GameController.screenWidth / 2, this.listOffsetY + i * 20, 2, spriteCanvas, ServerListMenu.serverNames[i]);
                }
            }
        }
        else {
            // Without a usable list, the title and two fixed text lines are centred instead.
            TextRenderer.headerFont.draw(GameController.centerX, GameController.centerY - BaseScreen.tabHeight - 5, 3, spriteCanvas, title[0]);
            TextRenderer.bodyFont.draw(GameController.centerX, GameController.centerY, 2, spriteCanvas, "Ch\u01b0a t\u1ea3i \u0111\u01b0\u1ee3c m\u00e1y ch\u1ee7");
            TextRenderer.bodyFont.draw(GameController.centerX, GameController.centerY + BaseScreen.tabHeight, 2, spriteCanvas, "B\u1ea5m C\u1eadp nh\u1eadt \u0111\u1ec3 th\u1eed l\u1ea1i");
        }
        super.render(spriteCanvas);
    }
    
    @Override
    public final void show() {
        // The base show runs before loading, so a load failure only triggers a fetch.
        super.show();
        try {
            final app.game2.ServerList loaded = app.game2.ServerList.read(Strings.loadRecord("ipArmy2"));
            app.game2.ServerList servers = loaded;
            // Below deviceCode 240, a list of fewer than 255 entries gets one extra fixed entry
            // using ServerList.fixedHost and port 19149. For example, 3 stored servers become 4,
            // with the extra entry at index 3.
            if (ServerList.deviceCode < 240) {
                servers = loaded;
                if (loaded.hostNames.length < 255) {
                    final int length = loaded.hostNames.length;
                    final String[] names = new String[length + 1];
                    final String[] hosts = new String[length + 1];
                    final short[] ports = new short[length + 1];
                    System.arraycopy(loaded.hostNames, 0, names, 0, length);
                    System.arraycopy(loaded.hostAddresses, 0, hosts, 0, length);
                    System.arraycopy(loaded.ports, 0, ports, 0, length);
                    names[length] = "M\u1eb7t Tr\u1eddi";
                    hosts[length] = ServerList.fixedHost;
                    ports[length] = 19149;
                    servers = app.game2.ServerList.create(names, hosts, ports);
                }
            }
            ServerList.applyServers(servers);
        }
        catch (Exception ex) {
            ServerList.fetchServerList();
        }
    }
    
    @Override
    public final void onHide() {
    }
    
    /**
     * Applies pending key moves with wraparound rather than clamping. Key 2 steps back and key 8
     * steps forward, and each one clears the keys. Both can apply in one call, so if both are set
     * they cancel out.
     */
    public final void clampSelection() {
        if (hasServerList()) {
            if (GameController.keyPressed[2]) {
                --this.selectedServer;
                if (this.selectedServer < 0) {
                    this.selectedServer = ServerListMenu.serverNames.length - 1;
                }
                BaseScreen.resetKeys();
            }
            if (GameController.keyPressed[8]) {
                ++this.selectedServer;
                if (this.selectedServer > ServerListMenu.serverNames.length - 1) {
                    this.selectedServer = 0;
                }
                BaseScreen.resetKeys();
            }
        }
    }
}
