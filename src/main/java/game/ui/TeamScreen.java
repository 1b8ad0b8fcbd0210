/*
 * Shows a room of up to eight players, a grid of item cells, a chat box and a map preview, and
 * turns button presses into packets sent through GameClient. Player entries come in through
 * setPlayers, setTeamId and setBudget, and the player whose slot equals teamId acts as host. The
 * ClientState.dead flag serves as the ready mark: the host gets it automatically, guests set it
 * with the ready button, and the start button checks it. show() records the screen to return to,
 * rebinds the shared battle board and rechecks the grid and ready marks. onHide counts down the
 * ready and chat timers and chooses which buttons are shown. Grid cells hold -2 when empty, -1
 * when locked, and otherwise the number of a shop item.
 */
package game.ui;

import app.game2.Action;
import app.game2.ArchiveReader;
import app.game2.ChatBox;
import app.game2.ClientState;
import app.game2.Rand;
import app.game2.PopupMenu;
import app.game2.TextRenderer;
import app.io.ConnectionManager;
import app.io.NamedAction;
import app.io.Packet;
import app.net.GameClient;
import app.net.ImageRef;
import app.net.SpriteCanvas;
import app.net.Strings;
import app.net.TextureEnums;
import app.render.HudRenderer;
import app.state.GameController;
import entity.Monster2;
import game.bullet.BulletManager;
import game.bullet.Projectile;
import game.bullet.ScrollList;
import game.bullet.TileFont;
import game.level.Backdrop;
import game.level.LevelManager;
import shop.ShopScreen;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

/**
 * Per-room data lives in instance fields, but the chat box, battle board, images and mode bytes
 * are static, so every instance shares them.
 */
public final class TeamScreen extends BaseScreen {
    public static ChatBox chatBox;
    public int teamId;
    /**
     * Entry cost that is compared with the local player's vx before readying or starting; setting
     * it through setBudget clears every ready mark.
     */
    public int budget;
    public static ImageRef[] bannerImages;
    public static ImageRef loadingImage;
    public static ArchiveReader archive;
    /**
     * Raw archive data that loadAssets reads the map images and frame from; it has to be set
     * before loadAssets runs.
     */
    public static byte[] archiveBytes;
    /**
     * Printed after the round label in every layout of render.
     */
    public static byte gold;
    /**
     * Mode 5 turns on the mode menu's extra items, the reward sprite and starting with the host
     * alone; mode 7 draws every player at the first position and gives guests the start button.
     */
    public static byte gameMode;
    /**
     * Holds one entry per LevelManager.mapTheme and is indexed by selectedCharacter; an entry
     * stays null if its load failed.
     */
    public static ImageRef[] mapImages;
    public static ImageRef mapFrame;
    /**
     * Only its length is read: render combines it with selectedCharacter to pick an index into
     * rewardIcons.
     */
    public static byte rewardLevels[];
    public static byte rewardIcons[];
    /**
     * Always eight entries after construction; a free entry has slot -1 and is skipped by drawing
     * and by the player counts.
     */
    public Vector<ClientState> slots;
    /**
     * Index in slots of the local player's own entry, set by setPlayers, or -1 if that entry was
     * not found; the ready, back and menu actions read slots at this index.
     */
    public int leaderIndex = -1;
    /**
     * Grid cell under the cursor; key moves wrap it over slotStates.length.
     */
    public int selectedIndex = 0;
    /**
     * Set to 30 when the local player readies and counted down by onHide; the ready button ignores
     * presses until it reaches 0.
     */
    public int cooldown;
    /**
     * A single board shared by all instances; show() rebinds its action to the screen being shown.
     */
    public static ScrollList battleBoard;
    public static final String[] characterNames = new String[]{"GUNNER", "MISS 6", "ELECTICIAN", "KING KONG", "ROCKETER",
        "GRANOS", "CHICKY", "TARZAN", "APACHE", "MAGENTA", "LASER GIRL", "COW GIRL"
    };
    public static final int slotCount = LevelManager.mapTheme;
    public static final byte slotTotal = 8;
    /**
     * Index into mapImages and LevelManager.labels for the map preview and its caption.
     */
    public static byte selectedCharacter = 0;
    public static final byte maxSlots = 8;
    public static int pendingSlot = -1;
    public static int pendingTarget = -1;
    /**
     * Has nine entries, of which the static block fills only the first five from
     * GameScreen.uiIcons.
     */
    public static final ImageRef iconArray[];
    public static final ImageRef cursorImage;
    public static final ImageRef backgroundImage;
    /**
     * One value per grid cell, eight in all; only positive values are counted against shop limits
     * or checked for stock.
     */
    public int[] slotStates;
    /**
     * True while the battle board is open; keys and taps then go to the board, and onHide turns
     * the lower button into cancel.
     */
    public boolean boardMode;
    /**
     * Top-left corner of the item grid, placed TileFont.columns * 18 + 5 pixels from the right
     * edge; the constructor, show and onTouch recompute it.
     */
    public int panelX;
    public int panelY;
    /**
     * Chat throttle: sendChat sets it to 30 and refuses to send until onHide has counted it back
     * to 0.
     */
    public int messageDelay;
    /**
     * True while text is being typed; onHide sends pending chat only when this is false.
     */
    public boolean chatOpen;
    /**
     * Centre of the map preview; render draws the map here and handleSelection uses it as a tap
     * target, shifting it to a corner when buttonAlign is 3.
     */
    public int buttonX2;
    public int buttonY2;
    public int buttonAlign;

    /**
     * Drawn in place of the map preview when looking up mapImages throws.
     */
    public static final ImageRef randomMapImage;
    /**
     * Supplies the 33 by 8 strips that border the bottom panels; render divides by its width, so
     * it has to load.
     */
    public static final ImageRef lineImage;
    public static final ImageRef chatIcon;
    /**
     * Screen position of each of the eight player entries, filled by initSlotPositions.
     */
    public int[] slotX;
    public int[] slotY;
    /**
     * Screen that was current when show() ran, if it was a menu, room list or area list; the back
     * button returns to it and then clears it.
     */
    public BaseScreen previousScreen;
    /**
     * Menu page index to restore on back, or -1 when there is none to restore.
     */
    public int savedIndex = -1;
    /**
     * Area list channel recorded in show(); back returns to the area list only if its channel
     * still matches.
     */
    public byte savedSelection;
    public final Vector entries = new Vector<>();

    public final NamedAction menuButton;
    public final NamedAction exitButton;
    public final NamedAction teamListButton;
    public final NamedAction helpButton;
    public final NamedAction modeButton;
    public final NamedAction leaveButton;
    public final NamedAction readyButton;
    public final NamedAction startButton;
    public final NamedAction backButton;
    public final NamedAction cancelButton;
    public final NamedAction refreshButton;
    public final NamedAction optionsButton;
    public final NamedAction selectButton;

    static {
        iconArray = new ImageRef[9];
        iconArray[0] = GameScreen.uiIcons[0];
        iconArray[1] = GameScreen.uiIcons[1];
        iconArray[2] = GameScreen.uiIcons[2];
        iconArray[3] = GameScreen.uiIcons[3];
        iconArray[4] = GameScreen.uiIcons[4];
        cursorImage = GameScreen.quanhamIcon;
        backgroundImage = GameScreen.menuBackground;
        int skip = Projectile.lifeStep;
        ImageRef randomMap = null;
        ImageRef line = null;
        ImageRef chat = null;
        try {
            randomMap = ImageRef.loadFromFile("/randomMap.png");
            line = ImageRef.loadFromFile("/map/line.png");
            chat = ImageRef.loadFromFile("/iconChat.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
        randomMapImage = randomMap;
        lineImage = line;
        chatIcon = chat;
    }

    /**
     * Builds eight empty player entries, fills the grid defaults, lays out positions and the
     * shared chat box, then creates every button action; nothing is sent to the server here.
     */
    public TeamScreen() {
        slots = new Vector<>();
// Khởi tạo 8 slot, mỗi slot là một ClientState
        for (int i=0; i<8; i++) {
            slots.add(new ClientState());
        }
        int i = 0;
        slotStates = new int[maxSlots];
        boardMode = false;
        panelX = 0;
        panelY = 0;
        messageDelay = 0;
        buttonX2 = GameController.centerX;
        buttonY2 = 36;
        buttonAlign = 3;

        initSlotPositions();

        // Every cell starts as -2, then the first four get preset values 0, 0, 1 and 1;
        // updateSlotStates later locks any of the last four cells whose shop item has no stock.
        while (i < slotStates.length) {
            slotStates[i] = -2;
            i++;
        }
        slotStates[0] = 0;
        slotStates[1] = 0;
        slotStates[2] = 1;
        slotStates[3] = 1;

        // If TileFont.columns were 4, the grid would be 77 pixels wide, so a 240-wide screen would
        // put panelX at 163.
        panelX = GameController.screenWidth - (TileFont.columns * 18 + 5);
        panelY = GameController.screenHeight - (BaseScreen.bottomBarHeight + 42) + 5;
        final int v1 = GameController.screenWidth / 2;
        final int v2 = GameController.screenHeight / 2;
        // The chat box is static, so each new TeamScreen replaces the box that every instance
        // uses.
        final ChatBox chatBox = new ChatBox();
        TeamScreen.chatBox = chatBox;
        chatBox.rows = 2;

        TeamScreen.chatBox.y = GameController.screenHeight - BaseScreen.tabHeight - 25;
        // On firstRun the box sits above the bottom bar and the tab instead of 25 pixels above the
        // tab.
        if (GameController.firstRun) {
            TeamScreen.chatBox.y = GameController.screenHeight - BaseScreen.bottomBarHeight - BaseScreen.tabHeight;
        }
        TeamScreen.chatBox.width = GameController.screenWidth - 4;
        TeamScreen.chatBox.x = BaseScreen.tabHeight + 2;
        TeamScreen.chatBox.open = true;

        // Menu opens the context list that handleAction builds.
        upperButton = menuButton = new NamedAction("Menu", new Action() {
            @Override
            public void run() {
                TeamScreen.this.handleAction();
            }
        });

        // Sends a packet with command 71 and no payload, then shows a cancelable wait dialog;
        // handleAction offers this button only while the local player is not ready or is the host.
        exitButton = new NamedAction(Strings.quitLabels[0], new Action() {
            @Override
            public void run() {
                GameClient client = GameClient.getInstance();
                Packet packet = new Packet((byte) 71);
                ((ConnectionManager) client.handle).send(packet);
                packet.close();
                GameController.showCancelDialog(Strings.backLabels[0]);
            }
        });

        // Lists every occupied entry other than the local player's own; choosing a name runs
        // ItemSelectAction with that player's state.
        teamListButton = new NamedAction(Strings.transferLabels[0], new Action() {
            @Override
            public void run() {
                final Vector<NamedAction> items = new Vector<>();
                for (int i = 0; i < slots.size(); i++) {
                    ClientState state = slots.elementAt(i);
                    if (!(state.slot == Strings.clientState.slot || state.slot == -1)) {
                        items.addElement(new NamedAction(state.name, new ItemSelectAction(state)));
                    }
                }
                GameController.menuList.layout(0, items);
            }
        });

        // Opens a one-field numeric input on the battle screen and makes it the current dialog.
        helpButton = new NamedAction(Strings.duelLabels[0], new Action() {
            @Override
            public void run() {
                GameController.battleScreen.showInput(Strings.duelTitles[0], new NumericInputAction(), new CloseScreenAction(), 1);
                GameController.currentDialog = GameController.battleScreen;
            }
        });

        // Extra items in the mode menu are shown only in game mode 5.
        modeButton = new NamedAction(Strings.toggleLabels[0], new Action() {
            @Override
            public void run() {
                PagedMenu list = GameController.dialogScreen;
                if (TeamScreen.gameMode == 5) {
                    list.hasExtraItems = true;
                } else {
                    list.hasExtraItems = false;
                }
                GameController.dialogScreen.show();
            }
        });

        // Sends a toggle with value -1 and shows the waiting message; handleAction offers this
        // button only to the host.
        leaveButton = new NamedAction(Strings.leaveLabels[0], new Action() {
            @Override
            public void run() {
                GameClient client = GameClient.getInstance();
                client.sendToggle(-1, true);
                GameController.showMessage(Strings.backLabels[0]);
            }
        });

        readyButton = new NamedAction(Strings.startLabels[0], new Action() {
            @Override
            public void run() {
                // Presses during the 30-step cooldown are ignored.
                if (cooldown != 0) {
                    return;
                }
                ClientState leader;
                leader = slots.elementAt(leaderIndex);
                // leaderIndex points at the local player's own entry, so yes is true when this
                // press marks the player ready and false when it withdraws.
                boolean yes = !leader.dead;

                if (yes) {
                    // Readying needs at least budget money in vx; withdrawing skips both the money
                    // check and the cooldown.
                    if (Strings.clientState.vx < budget) {
                        GameController.showMessage(Strings.poorMessages[0]);
                        return;
                    }
                    cooldown = 30;
                }

                GameController.showCancelDialog(Strings.startLabels[0]);
                if (yes) {
                    // Before readying, each of the last four cells whose shop item (15 down to 12)
                    // has no stock is locked to -1, then the grid is sent. For example, with 8
                    // cells and item 14 at zero stock, cell 6 becomes -1.
                    int i = 0;
                    if (slotStates != null && slotStates.length > 0) {
                        while (i < slotStates.length) {
                            if (i == slotStates.length - 1 && ShopScreen.getItem(15).state <= 0) {
                                slotStates[i] = -1;
                            }
                            if (i == slotStates.length - 2 && ShopScreen.getItem(14).state <= 0) {
                                slotStates[i] = -1;
                            }
                            if (i == slotStates.length - 3 && ShopScreen.getItem(13).state <= 0) {
                                slotStates[i] = -1;
                            }
                            if (i == slotStates.length - 4 && ShopScreen.getItem(12).state <= 0) {
                                slotStates[i] = -1;
                            }
                            i++;
                        }
                    }

                    GameClient.getInstance().sendIndexes(slotStates);
                }

                // Command 16 carries the new ready state whether or not the grid was sent; a write
                // failure is ignored and the packet is sent anyway.
                GameClient client = GameClient.getInstance();
                Packet packet = TextureEnums.createBuffer(client, (byte) 16);
                try {
                    packet.dataOut.writeBoolean(yes);
                } catch (IOException e) {
                }
                ((ConnectionManager) client.handle).send(packet);
                packet.close();

                // Brings the local grid in line with current stock after the packet is sent.
                updateSlotStates();
            }
        });

        startButton = new NamedAction(Strings.battleLabels[0], new Action() {
            @Override
            public void run() {
                boolean yes = false;
                int localSlot = Strings.clientState.slot;
                // Only the host may start: the local slot must equal teamId and must not be -1.
                if (!(slots == null || teamId != localSlot || localSlot == -1)) {
                    boolean hostFound = false;
                    boolean allReady = true;
                    int playerCount = 0;
                    // Counts occupied entries and stops at the first guest that is not ready. For
                    // example, a host plus two ready guests gives playerCount 3 and a start; in
                    // mode 5 the host alone is also enough.
                    for (int i = 0; i < slots.size(); i++) {
                        ClientState state = slots.elementAt(i);
                        if (!(state == null || state.slot == -1)) {
                            playerCount++;
                            if (state.slot == teamId) {
                                hostFound = true;
                            } else if (!state.dead) {
                                allReady = false;
                                break;
                            }
                        }
                    }
                    if (allReady && hostFound && (playerCount >= 2 || (gameMode == 5 && playerCount == 1))) {
                        yes = true;
                    }
                }

                if (yes) {
                    // The host also has to afford the budget, so too little money stops the start
                    // before anything is sent.
                    if (budget > Strings.clientState.vx) {
                        GameController.showMessage(Strings.insufficientMessages[0]);
                        return;
                    }
                    GameController.showCancelDialog(Strings.battleStartMessages[0]);
                    // Applies the same stock lock as the ready button, so none of the last four
                    // cells is sent holding a value while its shop item has no stock.
                    int i = 0;
                    if (slotStates != null && slotStates.length > 0) {
                        while (i < slotStates.length) {
                            if (i == slotStates.length - 1 && ShopScreen.getItem(15).state <= 0) {
                                slotStates[i] = -1;
                            }
                            if (i == slotStates.length - 2 && ShopScreen.getItem(14).state <= 0) {
                                slotStates[i] = -1;
                            }
                            if (i == slotStates.length - 3 && ShopScreen.getItem(13).state <= 0) {
                                slotStates[i] = -1;
                            }
                            if (i == slotStates.length - 4 && ShopScreen.getItem(12).state <= 0) {
                                slotStates[i] = -1;
                            }
                            i++;
                        }
                    }
                    if (slotStates != null) {
                        GameClient.getInstance().sendIndexes(slotStates);
                    }
                    GameClient client = GameClient.getInstance();
                    Strings.log("bắt đầu trận đấu", 20);
                    // Command 20 has no payload; the return skips the invalid-team message below.
                    Packet packet = new Packet((byte) 20);
                    ((ConnectionManager) client.handle).send(packet);
                    packet.close();
                    return;
                }
                // Reached when the local player is not host, a guest is not ready, or too few
                // players are present.
                GameController.showMessage(Strings.invalidTeamMessages[0]);
            }
        });

        backButton = new NamedAction(Strings.returnLabels[0], new Action() {
            @Override
            public void run() {
                // A ready guest has to withdraw before leaving; the host can always go back.
                ClientState leader = slots.elementAt(leaderIndex);
                if (leader.dead && leader.slot != teamId) {
                    GameController.showMessage(Strings.lockedMessages[0]);
                } else {
                    // Flag 8 is read before resetFlags runs and, when it is set, sendLeave is
                    // skipped.
                    boolean connectDebug = false;
                    if (Strings.hasFlag(8)) {
                        connectDebug = true;
                    }
                    Strings.resetFlags();
                    GameController.hideDialog();
                    clearFlags();
                    resetKeys();
                    if (!connectDebug) {
                        GameClient.getInstance().sendLeave();
                    }
                    // Both fields are cleared before navigating, so the next show() records fresh
                    // values.
                    BaseScreen screen = previousScreen;
                    int index = savedIndex;
                    previousScreen = null;
                    savedIndex = -1;
                    // Goes back to the area list only if it still has areas and the same channel
                    // as when this screen opened, or to the room list when its isOwner is set.
                    // Otherwise it falls back to the menu, restoring the saved page or resetting
                    // to page 1 over all entries.
                    if (screen == GameController.areaListScreen && (screen instanceof AreaListScreen)
                            && AreaListScreen.areas != null
                            && ((AreaListScreen) screen).channel == savedSelection
                            || screen == GameController.roomListScreen && (screen instanceof RoomListScreen)
                                && ((RoomListScreen) screen).isOwner) {
                        screen.show();
                    } else {
                        MenuScreen menu = GameController.gameCanvas;
                        if (screen == menu && index >= 0) {
                            menu.selectIndex(index);
                        } else {
                            menu.visibleFlag = false;
                            menu.setPosition(1, 0);
                            menu.pageIndex = 1;
                            menu.setRange(1, MenuScreen.entries.length);
                            menu.show();
                        }
                    }
                }
            }
        });

        // Closes the battle board; onHide then puts the usual lower button back.
        cancelButton = new NamedAction(Strings.cancelLabels[0], new Action() {
            @Override
            public void run() {
                boardMode = false;
            }
        });

        // Requests the friend list and shows the waiting dialog until a reply arrives.
        refreshButton = new NamedAction(Strings.resetLabels[0], new Action() {
            @Override
            public void run() {
                GameClient.getInstance().requestFriendList();
                GameController.showCancelDialog(Strings.backLabels[0]);
            }
        });

        optionsButton = new NamedAction(Strings.inboxLabels[0], new Action() {
            @Override
            public void run() {
                GameController.menuView.enterFrom(TeamScreen.this);
            }
        });

        // Confirms the highlighted grid cell through checkSelection.
        selectButton = new NamedAction(Strings.confirmLabels[0], new Action() {
            @Override
            public void run() {
                checkSelection(TeamScreen.this);
            }
        });
        // These replace the upperButton set together with menuButton above; onHide picks the lower
        // and middle buttons again on each call.
        upperButton = menuButton;
        lowerButton = backButton;
        middleButton = null;
    }

    /**
     * Loads every map image from the archive, then replaces maps 0 to LevelManager.mapTheme - 2 with files and
     * drops the archive. If the archive fails, the file loop still runs, and entries left null are
     * skipped in paint.
     */
    public static void loadAssets() {
        // Creates the menu that modeButton and map taps in handleSelection show, so it exists once
        // loadAssets has run.
        GameController.dialogScreen = new PagedMenu();

        mapImages = new ImageRef[LevelManager.mapTheme];
        int i = 0;
        try {
            TeamScreen.archive = new ArchiveReader(TeamScreen.archiveBytes);
            // Each map is looked up as its LevelManager key plus .png, so keys needs at least
            // mapTheme entries.
            for (int j = 0; j < LevelManager.mapTheme; j++) {
                mapImages[j] = TeamScreen.archive.loadImage(LevelManager.keys[j] + ".png");
            }
            mapFrame = TeamScreen.archive.loadImage("khungmap.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
        TeamScreen.archive = null;
        while (i < LevelManager.mapTheme - 1) {
            String path = "/map/map" + i + ".png";
            mapImages[i] = ImageRef.loadFromFile(path);
            i++;
        }
    }

    /**
     * Draws the value in decimal with the secondary font at alignment 0; render uses it for the
     * stock counts under the grid.
     */
    public static void drawNumber(final int value, final int x, final int y, final SpriteCanvas graphics) {
        TextRenderer font = TextRenderer.fontSecondary;
        String text = String.valueOf(value);
        font.drawText(x, y, 0, graphics, text);
    }

    /**
     * Cuts a 12 by 12 tile from column 0 of cursorImage at row index * 12, so index 3 reads from y
     * 36; any exception thrown while drawing is swallowed.
     */
    public static void drawIcon(int index, int x, int y, SpriteCanvas graphics) {
        try {
            graphics.drawTile(TeamScreen.cursorImage, 0, index * 12, 12, 12, 0, x, y, 3, false);
        } catch (Exception e) {
        }
    }

    /**
     * Confirms the grid cell at selectedIndex. A call while the board is closed only opens the
     * board; a later call places the board's selected item if the shop allows another copy.
     */
    public static void checkSelection(final TeamScreen lobbyView) {
        final Random random = Rand.random;
        final int selection = lobbyView.selectedIndex;
        final int[] configs = lobbyView.slotStates;
        // An index at or beyond the grid length does nothing.
        if (selection < configs.length) {
            String message;
            if (configs[selection] == -1) {
                message = Strings.noSlotMessages[0];
            } else {
                // frame is used as a scratch counter here: it is reset for every shop item, then
                // raised once for each grid cell that holds that item.
                for (int i = 0; i < ShopScreen.items.size(); ++i) {
                    TileFont item = ShopScreen.getItem(i);
                    item.frame = 0;
                }
                // count how often each item is already placed
                for (int i = 0; i < configs.length; ++i) {
                    final int someValue = configs[i];
                    if (someValue > 0) {
                        TileFont item2 = ShopScreen.getItem(someValue);
                        item2.frame += 1;
                    }
                }
                TileFont item3 = ShopScreen.getItem(TeamScreen.battleBoard.selected);
                // A bold item cannot be placed; pressing on it just keeps the board open.
                if (!lobbyView.boardMode || item3.bold) {
                    lobbyView.boardMode = true;
                    return;
                }
                // An item with no stock that is not hidden gives the empty message; hidden items
                // skip the stock check.
                if (item3.state <= 0 && !item3.hidden) {
                    message = Strings.emptyMessages[0];
                } else {
                    // advance is the limit per grid, and the count includes every cell holding the
                    // item. For example, with a limit of 2 and the item already in two cells, the
                    // count is 2, not below 2, so the cost message is shown instead.
                    if (item3.frame < item3.advance) {
                        lobbyView.slotStates[lobbyView.selectedIndex] = item3.kind;
                        lobbyView.boardMode = false;
                        return;
                    }
                    message = Strings.costPrefix[0] + (int) item3.advance + Strings.costSuffix[0];
                }
            }
            GameController.showMessage(message);
        }
    }

    /**
     * Even indexes sit on the left at x 24 or 62, and odd ones mirror them from the right edge, in
     * rows 128 and 80 pixels above the bottom. On a 320-wide screen slot 3 is at x 258. render
     * picks facing and font by index parity, so this pairing has to stay.
     */
    public final void initSlotPositions() {
        slotX = new int[slotTotal];
        slotY = new int[slotTotal];
        slotX[0] = 24;
        slotY[0] = GameController.screenHeight - 128;
        slotX[1] = GameController.screenWidth - 24;
        slotY[1] = GameController.screenHeight - 128;
        slotX[2] = 62;
        slotY[2] = GameController.screenHeight - 80;
        slotX[3] = GameController.screenWidth - 62;
        slotY[3] = GameController.screenHeight - 80;
        slotX[4] = 62;
        slotY[4] = GameController.screenHeight - 128;
        slotX[5] = GameController.screenWidth - 62;
        slotY[5] = GameController.screenHeight - 128;
        slotX[6] = 24;
        slotY[6] = GameController.screenHeight - 80;
        slotX[7] = GameController.screenWidth - 24;
        slotY[7] = GameController.screenHeight - 80;
    }

    /**
     * Alias for updateSlotStates.
     */
    public final void refreshSlots() {
        updateSlotStates();
    }

    /**
     * Frees each entry with this slot number by setting slot -1, an empty name and no ready mark;
     * the entry objects stay in the list, so its size does not change.
     */
    public final void removePlayer(int slot) {
        for (int i = 0; i < slots.size(); i++) {
            ClientState state = slots.elementAt(i);
            if (state.slot == slot) {
                state.slot = -1;
                state.name = "";
                state.dead = false;
            }
        }
    }

    // the last four slots are bound to shop items 12..15
    public final void updateSlotStates() {
        // Changes the array in place; the final assignment stores the same reference back.
        int[] states = slotStates;
        // A stocked item reopens its locked cell as empty (-2) but keeps a value already placed
        // there; with no stock the cell is locked.
        if (ShopScreen.getItem(12).state > 0) {
            if (states[states.length - 4] == -1) {
                states[states.length - 4] = -2;
            }
        } else {
            states[states.length - 4] = -1;
        }
        if (ShopScreen.getItem(13).state > 0) {
            if (states[states.length - 3] == -1) {
                states[states.length - 3] = -2;
            }
        } else {
            states[states.length - 3] = -1;
        }
        if (ShopScreen.getItem(14).state > 0) {
            if (states[states.length - 2] == -1) {
                states[states.length - 2] = -2;
            }
        } else {
            states[states.length - 2] = -1;
        }
        if (ShopScreen.getItem(15).state > 0) {
            if (states[states.length - 1] == -1) {
                states[states.length - 1] = -2;
            }
        } else {
            states[states.length - 1] = -1;
        }
        // Cells holding an item with no stock are emptied, then the checks below lock the last
        // four cells again; for example, item 13 at zero leaves cell 5 at -1 even if it held an
        // item.
        for (int i = 0; i < states.length; i++) {
            int value = states[i];
            if (value > 0 && ShopScreen.getItem(value).state < 1) {
                states[i] = -2;
            }
            if (i == states.length - 1 && ShopScreen.getItem(15).state < 1) {
                states[i] = -1;
            } else if (i == states.length - 2 && ShopScreen.getItem(14).state < 1) {
                states[i] = -1;
            } else if (i == states.length - 3 && ShopScreen.getItem(13).state < 1) {
                states[i] = -1;
            } else if (i == states.length - 4 && ShopScreen.getItem(12).state < 1) {
                states[i] = -1;
            }
        }
        slotStates = states;
    }

    /**
     * Gives the ready mark to the host entry only and clears it on all others, so every guest has
     * to ready again after show() calls this.
     */
    public final void markHostReady() {
        for (int i = 0; i < slots.size(); i++) {
            ClientState state = slots.elementAt(i);
            if (state.slot == teamId) {
                state.dead = true;
            } else {
                state.dead = false;
            }
        }
    }

    public final void setSlot(int index, ClientState state) {
        slots.setElementAt(state, index);
    }

    /**
     * A new budget clears every ready mark, host included, until setTeamId or markHostReady marks
     * the host again.
     */
    public final void setBudget(int budget) {
        this.budget = budget;
        for (int i = 0; i < slots.size(); i++) {
            slots.elementAt(i).dead = false;
        }
    }

    /**
     * Marks the new host ready but leaves all other entries untouched, including a former host's
     * mark.
     */
    public final void setTeamId(int teamId) {
        this.teamId = teamId;
        for (int i = 0; i < slots.size(); i++) {
            ClientState state = slots.elementAt(i);
            if (state.slot == this.teamId) {
                state.dead = true;
            }
        }
    }

    /**
     * Vector.clone makes a shallow copy: later changes to the caller's vector do not alter slots,
     * but the ClientState objects are shared.
     */
    public final void setPlayers(int teamId, int budget, Vector players) {
        this.budget = budget;
        slots = (Vector<ClientState>) players.clone();
        setTeamId(teamId);
        leaderIndex = -1;
        // leaderIndex ends as the index of the local player's entry, or -1 if the local slot is
        // not present.
        for (int i = 0; i < players.size(); i++) {
            if (((ClientState) players.elementAt(i)).slot == Strings.clientState.slot) {
                leaderIndex = i;
                break;
            }
        }
    }

    @Override
    public final void activateButton(int keyCode) {
        int step = 1;
        // Codes below 32, except 8 and -8, are treated as navigation or commands; all other codes
        // go to the chat box while the board is closed.
        if (keyCode < 32 && keyCode != 8 && keyCode != -8) {
            int direction = BaseScreen.keyToDirection(keyCode);
            if (direction != 0) {
                BaseScreen.releaseKey(direction);
                ScrollList board;
                if (boardMode && (board = TeamScreen.battleBoard) != null) {
                    board.moveSelection(direction);
                } else {
                    int[] states = slotStates;
                    if (states == null || states.length <= 0) {
                        return;
                    }
                    // the slot grid is four columns wide
                    if (direction == -1) {
                        // -1 moves up a row, -2 down a row and -3 left; any other nonzero
                        // direction keeps the default step of 1.
                        step = -4;
                    } else if (direction == -2) {
                        step = 4;
                    } else if (direction == -3) {
                        step = -1;
                    }
                    // Adding the length before the second modulo wraps negative results. For
                    // example, moving up from index 1 on 8 cells gives (1 - 4) % 8 = -3, then (-3
                    // + 8) % 8 = 5.
                    selectedIndex = ((selectedIndex + step) % states.length + states.length) % states.length;
                }
                // Any move shows the select button so the highlighted cell can be confirmed.
                middleButton = selectButton;
                return;
            }
            // Fire or newline sends pending chat text and then clears key flag 5; when the text is
            // blank, the key falls through to the base class.
            if ((keyCode == -5 || keyCode == 10) && !boardMode) {
                ChatBox box = chatBox;
                if (box != null && !box.text.trim().equals("")) {
                    sendChat();
                    GameController.keyPressed[5] = false;
                    return;
                }
            }
            super.activateButton(keyCode);
            return;
        }
        // Typing sets chatOpen, which keeps onHide from sending the text before it is finished.
        if (!boardMode) {
            ChatBox box = chatBox;
            if (box != null) {
                chatOpen = true;
                box.handleKey(keyCode);
            }
        }
    }

    @Override
    public final void update() {
        if (boardMode) {
            int position = ScrollList.scrollBase;
            int target = ScrollList.scrollOffset;
            if (position != target) {
                int accumulated = ScrollList.cursorX + (target - position << 2);
                ScrollList.scrollBase = position + (accumulated >> 4);
                ScrollList.cursorX = accumulated & 0xf;
            }
        }
    }

    @Override
    public final void updateHover(int x, int y, int pointer) {
        super.updateHover(x, y, pointer);
        if (boardMode) {
            battleBoard.onPress(y, pointer);
        }
    }

    @Override
    public final void updateHoverIdle(int x, int y, int pointer) {
        super.updateHoverIdle(x, y, pointer);
    }

    @Override
    public final void handleSelection(int x, int y, int pointer) {
        super.handleSelection(x, y, pointer);
        // Taps are ignored unless this screen is current, with no dialog and no laid-out menu, and
        // fall above the bottom bar.
        if (GameController.currentScreen == this && GameController.currentDialog == null && !GameController.menuList.laidOut
                && y < GameController.screenHeight - BaseScreen.bottomBarHeight) {
            if (boardMode) {
                battleBoard.onRelease(x, y, pointer);
            } else {
                // The hit box is 76 by 46, so the stored centre is moved up and left by 38 and 23
                // to reach its corner; the shift is written back into the fields, which render
                // sets again in its map layouts.
                if (buttonAlign == 3) {
                    buttonX2 -= 38;
                    buttonY2 -= 23;
                }
                boolean hit = GameController.isPointerInside(buttonX2, buttonY2, 76, 46, pointer);
                boolean extra = true;
                if (hit) {
                    // Only the host opens the mode menu; both branches choose the same menu and
                    // differ only in hasExtraItems.
                    if (Strings.clientState.slot == teamId) {
                        PagedMenu menu;
                        if (gameMode == 5) {
                            menu = GameController.dialogScreen;
                        } else {
                            menu = GameController.dialogScreen;
                            extra = false;
                        }
                        menu.hasExtraItems = extra;
                        GameController.dialogScreen.show();
                    }
                } else if (GameController.isPointerInside(panelX - 10, panelY - 10, 300, 50, pointer)) {
                    if (GameController.firstRun) {
                        boardMode = true;
                        middleButton = null;
                        upperButton = null;
                    }
                    if (GameController.isPointerInside(panelX, panelY, 300, 50, pointer)) {
                        // Cells are taken as 20 pixels square, four per row. A tap 45 right and 25
                        // below the panel corner gives row 4 and column 2, so index 6. A second
                        // tap on the same cell confirms it on firstRun.
                        int row = (y - panelY) / 20 * 4;
                        int index = (x - panelX) / 20 + row;
                        if (selectedIndex != index) {
                            selectedIndex = index;
                        } else {
                            NamedAction center = middleButton;
                            if (center != null && center.action != null && GameController.firstRun) {
                                selectButton.action.run();
                            }
                        }
                    }
                } else if (GameController.isPointerInside(30, 0, 50, 50, pointer)) {
                    chatOpen = false;
                    ChatBox box = chatBox;
                    if (box != null) {
                        box.openEditor();
                    }
                }
            }
        }
    }

    @Override
    public final void render(SpriteCanvas g) {
        Backdrop.draw(g);
        int column = 0;
        for (int x = 0; x < GameController.screenWidth; x += 32) {
            g.drawTileAt(x, GameController.screenHeight - 96 - 15, 0, backgroundImage, false);
        }
        HudRenderer.drawIcons(g);
        if (!GameScreen.inGame) {
            // On firstRun the whole panel moves up 20 pixels.
            if (GameController.firstRun) {
                g.translate(0, -15);
                g.translate(0, -5);
            }
            g.setColorRgb(12965614);
            g.fillRect(0, GameController.screenHeight - 96, GameController.screenWidth, 45, false);
            int tile = 0;
            // Tiles the line strip across the width in 33-pixel steps starting at x 33.
            while (tile < GameController.screenWidth / lineImage.image.width) {
                tile++;
                g.drawTile(lineImage, 0, 16, 33, 8, 0, tile * 33, GameController.screenHeight - 96, 0, false);
            }
            g.fillRect(0, GameController.screenHeight - 68, GameController.screenWidth, 68, false);
            g.fillRect(0, GameController.screenHeight - 96 - 12, 75, 45, false);
            g.fillRect(GameController.screenWidth - 75, GameController.screenHeight - 96 - 12, 75, 45, false);
            g.setColorRgb(6985149);
            g.drawRect(-1, GameController.screenHeight - 96 - 12, 76, 45, false);
            g.drawRect(GameController.screenWidth - 76, GameController.screenHeight - 96 - 12, 76, 45, false);
            g.setColorRgb(9289);
            int top = GameController.screenHeight - 96;
            g.drawLine(76, top - 12, 76, top + 33, false);
            g.drawLine(GameController.screenWidth - 75, GameController.screenHeight - 96 - 12,
                    GameController.screenWidth - 75, GameController.screenHeight - 96 + 33, false);
            for (; column < GameController.screenWidth; column++) {
                g.drawTile(lineImage, 0, 16, 33, 8, 0, column * 33, GameController.screenHeight - 68, 0, false);
            }
            g.setColorRgb(6985149);
            g.drawLine(0, GameController.screenHeight - 60, GameController.screenWidth, GameController.screenHeight - 60, false);
            for (int i = 0; i < 2; i++) {
                int offset = i * 33;
                g.drawTile(lineImage, 0, 16, 33, 8, 0, offset, GameController.screenHeight - 96 - 20, 0, false);
                g.drawTile(lineImage, 0, 16, 33, 8, 0, GameController.screenWidth - offset, GameController.screenHeight - 96 - 20, 24, false);
            }
            g.drawTile(lineImage, 0, 0, 33, 8, 0, 66, GameController.screenHeight - 96 - 20, 0, false);
            g.drawTile(lineImage, 0, 8, 33, 8, 0, GameController.screenWidth - 66, GameController.screenHeight - 96 - 20, 24, false);
            // Screens at least 300 high get a small centred box on the panel's top edge.
            if (GameController.screenHeight >= 300) {
                g.drawTile(lineImage, 0, 16, 33, 8, 0, GameController.screenWidth / 2, GameController.screenHeight - 96, 17, false);
                g.drawTile(lineImage, 0, 0, 33, 8, 0, GameController.screenWidth / 2 + 16, GameController.screenHeight - 96, 0, false);
                g.drawTile(lineImage, 0, 8, 33, 8, 0, GameController.screenWidth / 2 - 16, GameController.screenHeight - 96, 24, false);
                g.setColorRgb(12965614);
                g.fillRect(GameController.screenWidth / 2 - 30, GameController.screenHeight - 96 + 8, 60, 20, false);
                g.setColorRgb(6985149);
                g.drawRect(GameController.screenWidth / 2 - 29, GameController.screenHeight - 96 + 7, 58, 21, false);
                g.setColorRgb(9289);
                g.drawRect(GameController.screenWidth / 2 - 30, GameController.screenHeight - 96 + 7, 60, 21, false);
            }
            // Removes the vertical offset built up so far, taken as offsetY divided by
            // SpriteCanvas.scale, and then lifts the player row 15 pixels.
            g.translate(0, -(g.offsetY / SpriteCanvas.scale));
            g.translate(0, -15);
            if (slots != null && !GameScreen.inGame) {
                byte mode = gameMode;
                String[] hostLabel = Strings.hostLabels;
                for (int i = 0; i < slots.size(); i++) {
                    ClientState state = slots.elementAt(i);
                    if (state.slot != -1) {
                        // in mode 7 every player is drawn at the first position
                        int pos = mode != 7 ? i : 0;
                        // Odd indexes stand on the right: they face the other way, move 2 pixels
                        // inward and draw names in the secondary font.
                        int side = i % 2;
                        boolean right = side != 0;
                        Monster2.drawSprite(state.kind, 5, slotX[pos] + (!right ? 2 : -2),
                                slotY[pos] + (GameController.firstRun ? 8 : 13), !right ? 2 : 0, state.primary, g);
                        ImageRef flag = state.icon;
                        if (flag != null) {
                            g.drawTileAt(slotX[pos] - 18, slotY[pos] - (BaseScreen.bottomBarHeight - 4), 0, flag, false);
                        }
                        drawIcon(state.stage, slotX[pos], slotY[pos] - 15, g);
                        TextRenderer font = side == 0 ? TextRenderer.fontPrimary : TextRenderer.fontSecondary;
                        font.drawText(slotX[pos] + 5, slotY[pos] + 15, 2, g, state.name.toUpperCase());
                        // Ready guests show "ok"; the host shows the host label instead.
                        if (state.dead && state.slot != teamId) {
                            TextRenderer.fontDefault.drawText(slotX[pos], slotY[pos] - 32, 2, g, "ok");
                        }
                        if (state.slot == teamId) {
                            TextRenderer.fontDefault.drawText(slotX[pos], slotY[pos] - 32, 2, g, hostLabel[0]);
                        }
                    }
                }
                if (GameController.screenHeight > 220 && gameMode == 5) {
                    // Counts back from the end of rewardLevels by how far selectedCharacter is
                    // from mapTheme. For example, 3 levels, mapTheme 10 and selectedCharacter 8
                    // give index 1, and negative results draw nothing. The frame is 1 for counter
                    // values 0 to 5 and 0 for 6 to 9 of every ten.
                    int reward = rewardLevels.length - (LevelManager.mapTheme - selectedCharacter);
                    if (reward >= 0) {
                        Monster2.drawSprite(rewardIcons[reward], GameController.paintCounter % 10 > 5 ? 0 : 1,
                                GameController.screenWidth / 2, GameController.screenHeight - 95 - (GameController.firstRun ? 4 : 0),
                                2, null, g);
                    }
                }
                g.translate(0, -(g.offsetY / SpriteCanvas.scale));
            }
            String[] roundLabel = Strings.roundLabels;
            String[] moneySuffix = Strings.moneySuffix;
            int panelMargin = 3;
            boolean drawMap;
            // There are three layouts: short and up to 300 wide shows text only; short and wider
            // puts the map left of centre; 300 or more high centres the map at the top with text
            // and budget below.
            if (GameController.screenHeight < 300) {
                if (GameController.screenWidth <= 300) {
                    TextRenderer font = TextRenderer.fontDefault;
                    font.drawText(GameController.centerX, 10, 2, g, roundLabel[0] + ": " + (int) gold);
                    font.drawText(GameController.centerX, 25, 2, g, AreaListScreen.statusText);
                    font.drawText(GameController.centerX, 40, 2, g,
                            selectedCharacter + 1 + ". " + LevelManager.labels[selectedCharacter]);
                    drawMap = false;
                } else {
                    g.setColorRgb(16777215);
                    g.fillRect(GameController.centerX - 88, 13, 76, 46, false);
                    TextRenderer font = TextRenderer.fontDefault;
                    font.drawText(GameController.centerX, 12, 0, g, roundLabel[0] + ": " + (int) gold);
                    font.drawText(GameController.centerX, 27, 0, g, AreaListScreen.statusText);
                    font.drawText(GameController.centerX, 42, 0, g,
                            selectedCharacter + 1 + ". " + LevelManager.labels[selectedCharacter]);
                    buttonX2 = GameController.centerX - 50;
                    buttonY2 = 36;
                    buttonAlign = 3;
                    if (budget != 0) {
                        font.drawText(GameController.screenWidth / 2, 65, 3, g, budget + moneySuffix[0]);
                    }
                    drawMap = true;
                }
                // Only the narrow branch can pass this width check, so screens under 200 wide show
                // the budget at y 60.
                if (GameController.screenWidth < 200 && budget != 0) {
                    TextRenderer.fontDefault.drawText(GameController.screenWidth / 2, 60, 3, g, budget + moneySuffix[0]);
                }
            } else {
                if (budget != 0) {
                    TextRenderer.fontDefault.drawText(GameController.screenWidth / 2, 120, 3, g, budget + moneySuffix[0]);
                }
                buttonX2 = GameController.centerX;
                buttonY2 = 36;
                buttonAlign = 3;
                g.setColorRgb(16777215);
                g.fillRect(buttonX2 - 38, buttonY2 - 26 + 1, 76, buttonY2 + 10, false);
                TextRenderer font = TextRenderer.fontDefault;
                font.drawText(buttonX2, 85, 2, g, roundLabel[0] + ": " + (int) gold);
                font.drawText(buttonX2, 100, 2, g, AreaListScreen.statusText);
                font.drawText(buttonX2, 70, 2, g, selectedCharacter + 1 + ". " + LevelManager.labels[selectedCharacter]);
                drawMap = true;
            }
            if (drawMap) {
                // An index outside mapImages, or mapImages still being null, falls back to the
                // random-map image; a null entry draws only the frame on top.
                try {
                    ImageRef map = mapImages[selectedCharacter];
                    if (map != null) {
                        g.drawTileAt(buttonX2, buttonY2, 3, map, false);
                    }
                } catch (Exception e) {
                    g.drawTileAt(buttonX2, buttonY2, 3, randomMapImage, false);
                }
                g.drawTileAt(buttonX2, buttonY2, 3, mapFrame, false);
            }
            ClientState localPlayer = Strings.clientState;
            String money = GameController.screenWidth >= 200 ? localPlayer.vx + moneySuffix[0] : localPlayer.vx + moneySuffix[0];
            TextRenderer smallFont = TextRenderer.fontSmall;
            // Shows the local player's distance field after "Lvl" and vx as money.
            smallFont.drawString(g, "Lvl " + localPlayer.distance + "  " + money, 6,
                    GameController.screenHeight - BaseScreen.bottomBarHeight - 35, 0, false);
            smallFont.drawString(g, "Exp ", 6, GameController.screenHeight - BaseScreen.bottomBarHeight - 19, 0, false);
            int barY = GameController.screenHeight - BaseScreen.bottomBarHeight - 20;
            ClientState player = Strings.clientState;
            g.setColorRgb(1521982);
            g.fillRect(5, barY, 102, 17, false);
            g.setColorRgb(2378093);
            int innerY = barY + 1;
            g.fillRect(6, innerY, 100, 15, false);
            // energy is used directly as the fill width of the 100-pixel inner bar, so energy 40
            // fills 40 pixels; the text shows exp over maxExp.
            int fill = player.energy * 100 / 100;
            g.setColorRgb(16767817);
            g.fillRect(6, innerY, fill, 15, false);
            TextRenderer font = TextRenderer.fontDefault;
            font.drawText(56, barY, 2, g, player.exp + "/" + player.maxExp);
            if (GameController.screenWidth > 200) {
                // Centres the coin count between x 105, just right of the bar, and the grid;
                // panelX 243 gives 174.
                int coinX = (panelX - 105) / 2 + 105;
                g.drawTileAt(coinX, GameController.screenHeight - BaseScreen.bottomBarHeight - 26, 3, BaseScreen.coinIcon, false);
                String coins = TextureEnums.appendIntAndString(new StringBuilder(), localPlayer.vy, " ");
                font.drawText(coinX, GameController.screenHeight - BaseScreen.bottomBarHeight - 17, 3, g, coins);
            }
            int px = panelX;
            int py = panelY;
            TileFont.drawGrid(g, slotStates, selectedIndex, px, py, false, null);
            // Stock counts for shop items 12 to 15 sit under the last four cells, 18 pixels apart
            // starting at px + 9.
            for (int i = 0; i < slotStates.length; i++) {
                if (i == slotStates.length - 1) {
                    drawNumber(ShopScreen.getItem(15).state, px + 54 + 9, py + 28, g);
                }
                if (i == slotStates.length - 2) {
                    drawNumber(ShopScreen.getItem(14).state, px + 36 + 9, py + 28, g);
                }
                if (i == slotStates.length - 3) {
                    drawNumber(ShopScreen.getItem(13).state, px + 18 + 9, py + 28, g);
                }
                if (i == slotStates.length - 4) {
                    drawNumber(ShopScreen.getItem(12).state, px + 9, py + 28, g);
                }
            }
            if (boardMode) {
                // The shift applies after the subtraction, so this is (width - rowWidth) / 2,
                // which centres the board.
                int boardX = BaseScreen.width - battleBoard.rowWidth >> 1;
                int boardY = (GameController.screenHeight - BaseScreen.bottomBarHeight) / 2 - 80;
                boolean first = GameController.firstRun;
                // firstRun uses the taller dialog (180 against 118) and moves the item name label
                // down to match.
                BaseScreen.drawDialog(boardY, first ? 5 : panelMargin, first ? 180 : 118, g, Strings.boardTitles[0]);
                battleBoard.draw(boardX, boardY + 25, g, ShopScreen.getItemCounts());
                ScrollList board = battleBoard;
                int titleX = board.titleX = GameController.screenWidth / 2;
                board.titleY = boardY + 3;
                int labelY = boardY + (GameController.firstRun ? 157 : 95);
                TextRenderer.fontSmall.drawText(titleX, labelY, 3, g, ShopScreen.getItem(battleBoard.selected).name);
            }
            // Clears both canvas offsets so that the chat icon and super.render start from screen
            // coordinates.
            int shiftX = g.offsetX;
            int scale = SpriteCanvas.scale;
            g.translate(-(shiftX / scale), -(g.offsetY / scale));
            if (GameController.firstRun) {
                g.drawTileAt(30, 10, 0, chatIcon, false);
            }
            super.render(g);
        }
    }

    @Override
    public final void onTouch(int width, int height) {
        initSlotPositions();
        buttonX2 = GameController.centerX;
        panelX = GameController.screenWidth - (TileFont.columns * 18 + 5);
        panelY = GameController.screenHeight - (BaseScreen.bottomBarHeight + 42) + 5;
        ChatBox box = chatBox;
        if (box != null) {
            box.y = GameController.screenHeight - (GameController.firstRun ? BaseScreen.bottomBarHeight : 25) - BaseScreen.tabHeight;
            chatBox.width = Math.max(1, GameController.screenWidth - 4);
        }
    }

    @Override
    public final void show() {
        BaseScreen current = GameController.currentScreen;
        // Only a menu, room list or area list is remembered for the back button. savedIndex is
        // kept only from the menu in mode 2 with submode 0, and the channel only from an area
        // list; all of this is read before super.show() runs.
        boolean fromEffects = current instanceof MenuScreen;
        if (fromEffects || current instanceof RoomListScreen || current instanceof AreaListScreen) {
            previousScreen = current;
            savedIndex = fromEffects && MenuScreen.mode == 2 && MenuScreen.subMode == 0
                    ? ((MenuScreen) current).pageIndex : -1;
            if (current instanceof AreaListScreen) {
                savedSelection = ((AreaListScreen) current).channel;
            }
        }
        super.show();
        // Entering the room releases any leftover battle canvas and clears the shoot lock.
        BulletManager.shootLock = false;
        if (GameController.battleCanvas != null) {
            GameScreen.release();
            GameController.battleCanvas = null;
        }
        panelX = GameController.screenWidth - (TileFont.columns * 18 + 5);
        panelY = GameController.screenHeight - (BaseScreen.bottomBarHeight + 42) + 5;
        // battleBoard is static, so its action is rebound to whichever instance is being shown.
        battleBoard.action = new Action() {
            @Override
            public void run() {
                checkSelection(TeamScreen.this);
            }
        };
        // Rechecks the grid against current shop stock before markHostReady resets the ready
        // marks.
        updateSlotStates();
        markHostReady();
        battleBoard.title = Strings.boardTitles[0];
    }

    @Override
    public final void onHide() {
        if (cooldown > 0) {
            cooldown--;
        }
        if (messageDelay > 0) {
            messageDelay--;
        }
        if (!boardMode) {
            upperButton = menuButton;
            int localSlot = Strings.clientState.slot;
            NamedAction start = startButton;
            // The host gets start; a guest gets ready, or start in mode 7. Once the guest is
            // ready, the ready button reads unready and becomes the lower button in every mode,
            // and the middle button is hidden.
            if (teamId == localSlot) {
                lowerButton = start;
                start.label = Strings.battleLabels[0];
            } else {
                NamedAction ready = readyButton;
                if (gameMode != 7) {
                    lowerButton = ready;
                } else {
                    lowerButton = start;
                }
                ready.label = Strings.startLabels[0];
                for (int i = 0; i < slots.size(); i++) {
                    ClientState state = slots.elementAt(i);
                    if (state.slot == Strings.clientState.slot && state.dead) {
                        ready.label = Strings.unreadyLabels[0];
                        middleButton = null;
                        lowerButton = ready;
                    }
                }
            }
        } else {
            lowerButton = cancelButton;
        }
        // sendChat does nothing unless messageDelay is 0 and the text is not blank.
        if (!chatOpen) {
            sendChat();
        }
        chatBox.update();
        HudRenderer.updateIcons();
    }

    /**
     * Builds the context menu on each call. Help is always listed; mode, leave and invite go to
     * the host; exit appears while the local player is not ready or is host. Team list, the option
     * menu and, for the host, kick appear only when another player is present; refresh, options
     * and back always close the list.
     */
    void handleAction() {
        Vector<NamedAction> actions = new Vector<>();
        actions.addElement(helpButton);

        if (teamId == Strings.clientState.slot) {
            actions.addElement(modeButton);
            actions.addElement(leaveButton);
        }

        NamedAction inviteButton = new NamedAction(Strings.inviteLabels[0], new GameMenuAction(this));
        NamedAction kickButton = new NamedAction("Kick..", new InventoryOpenAction(this));

        ClientState leader = slots.elementAt(leaderIndex);

        if (!leader.dead || teamId == Strings.clientState.slot) {
            actions.addElement(exitButton);
        }

        if (teamId == Strings.clientState.slot) {
            actions.addElement(inviteButton);
        }

        boolean remove = false;
        for (int i = 0; i < slots.size(); i++) {
            int slot = slots.elementAt(i).slot;
            if (slot != Strings.clientState.slot && slot != -1) {
                remove = true;
                break;
            }
        }

        // có người khác trong phòng
        if (remove) {
            actions.addElement(teamListButton);
        }

        //nếu trùm thì cho kích player ra ngoài
        if (remove && teamId == Strings.clientState.slot) {
            actions.addElement(kickButton);
        }

        if (remove) {
            actions.addElement(new NamedAction(Strings.optionLabels[0], new ItemMenuOpenAction(this)));
        }

        actions.addElement(refreshButton);
        actions.addElement(optionsButton);
        actions.addElement(backButton);
        GameController.menuList.layout(0, actions);
    }

    /**
     * The box is cleared before sending, so the same text is not sent twice; command 9 carries the
     * text as UTF, and a write failure is ignored.
     */
    public final void sendChat() {
        if (messageDelay == 0) {
            String text = chatBox.text;
            if (!text.trim().equals("")) {
                chatBox.setText("");
                GameClient client = GameClient.getInstance();
                Packet packet = new Packet((byte) 9);
                try {
                    packet.dataOut.writeUTF(text);
                } catch (IOException e) {
                }
                ((ConnectionManager) client.handle).send(packet);
                packet.close();
                // Finds the local player's entry to place a speech bubble 30 pixels above that
                // slot's position; messageDelay 30 then blocks further chat until onHide counts it
                // down.
                int localSlot = Strings.clientState.slot;
                int index = 0;
                while (true) {
                    if (index >= slots.size()) {
                        index = -1;
                        break;
                    }
                    if (slots.elementAt(index).slot == localSlot) {
                        break;
                    }
                    index++;
                }
                PopupMenu bubble = new PopupMenu();
                bubble.open(slotX[index], slotY[index] - 30, text);
                GameController.dialogStack.addElement(bubble);
                messageDelay = 30;
                chatOpen = false;
            }
        }
    }

    /**
     * Calls requestPlayerInfo for every entry's slot, including entries whose slot is -1.
     */
    public final void loadPlayerData() {
        for (int i = 0; i < slots.size(); i++) {
            ClientState state = slots.elementAt(i);
            GameClient.getInstance().requestPlayerInfo(state.slot);
        }
    }
}
