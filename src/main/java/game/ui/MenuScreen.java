package game.ui;

import app.game.ServerList;
import app.game2.Action;
import app.game2.TextRenderer;
import app.io.NamedAction;
import app.net.GameClient;
import app.net.SpriteCanvas;
import app.net.Strings;
import app.state.GameController;
import java.util.Vector;

/**
 * The main menu shown after login (GameController.gameCanvas): one entry per row, up/down (or a
 * tap) moves the cursor, the upper soft key (also the centre key, see BaseScreen.activateButton)
 * opens the entry. A notice from the server (noticeTitle/Text/Footer, modes 0 and 1) is shown over
 * the list until OK closes it.
 */
public final class MenuScreen extends BaseScreen {
    public static final String[] entries = {"Ch\u01a1i", "Luy\u1ec7n t\u1eadp", "Nh\u00e2n v\u1eadt", "Trang b\u1ecb",
            "N\u00e2ng c\u1ea5p", "C\u1eeda h\u00e0ng", "V\u1eadt ph\u1ea9m", "X\u1ebfp h\u1ea1ng", "\u0110\u1ed9i",
            "B\u1ea1n b\u00e8", "Nhi\u1ec7m v\u1ee5", "V\u00f2ng quay", "N\u1ea1p xu", "T\u00e0i kho\u1ea3n",
            "C\u00e0i \u0111\u1eb7t", "Th\u00e0nh t\u00edch", "Tr\u1ee3 gi\u00fap", "Trang web", "Mua \u0111\u1ed3"};
    /** Sub-labels per entry; the server fills [7] with the ranking tabs (reply -14, type -1). */
    public static final String[][] menuLabels = new String[entries.length][];
    /** Header titles: [primaryIndex] the login notice, [secondaryIndex] a later notice, [2] the menu. */
    public static final String[] titles = {"TH\u00d4NG B\u00c1O", "TIN M\u1edaI", "MENU"};
    public static final int primaryIndex = 0;
    public static final int secondaryIndex = 1;
    public static String noticeTitle = "";
    public static String noticeText = "";
    public static String noticeFooter = "";
    /** 0 or 1: a notice is waiting (titles[mode]); 2: the plain list. subMode 0 is the top list. */
    public static int mode = 2;
    public static int subMode = 0;
    public static boolean statsPending;
    /** Set by the training entry; the level loader then tells the server it is ready (91). */
    public static boolean resetPending;
    public static boolean showSmoke = true;
    /** A pending refresh() re-shows the menu after refreshDelay ticks. */
    public static boolean refreshing;
    public static int refreshTicks;
    public static int refreshDelay = 15;
    public static String siteUrl = "https://site.example";
    public static String linkUrl = "https://site.example/forum";

    /** The notice panel is shown. */
    public boolean visibleFlag;
    /** 1-based cursor into entries. */
    public int pageIndex = 1;
    public int rangeFirst = 1;
    public int rangeCount = entries.length;
    public NamedAction dialogAction;
    /** The flash over the opened entry: running while it blinks, looping to repeat it. */
    public boolean running;
    public boolean finished;
    public boolean visible;
    public boolean looping;
    public int flashTicks;
    public final NamedAction[] actions = new NamedAction[entries.length];
    public final NamedAction selectButton;
    public final NamedAction okButton;
    public SettingsScreen settings;

    public MenuScreen() {
        GameController.gameCanvas = this;
        Action[] run = {
            new Action() { public final void run() {
                GameClient.getInstance().requestRoomList();
                GameController.showCancelDialog(Strings.waitText[0]);
            } },
            new Action() { public final void run() {
                GameScreen.training = true;
                GameClient.getInstance().sendFlag((byte) 0);
                GameController.showCancelDialog(Strings.waitText[0]);
            } },
            new Action() { public final void run() {
                // The character screen is built when the gun table (64) has arrived.
                if (GameController.selectScreen == null) {
                    GameController.showMessage("Kh\u00f4ng c\u00f3 d\u1eef li\u1ec7u");
                    return;
                }
                GameController.selectScreen.show();
            } },
            new Action() { public final void run() {
                GameController.chatScreen.resetScreen();
                GameController.chatScreen.attach(MenuScreen.this);
            } },
            new Action() { public final void run() {
                GameController.charScreen.attach(MenuScreen.this);
            } },
            new Action() { public final void run() {
                GameClient.getInstance().sendSpecialShop((byte) 0, (byte) 0, 0, (byte) 0);
                GameController.showCancelDialog(Strings.waitText[0]);
            } },
            new Action() { public final void run() {
                GameController.imageLoader.attach(MenuScreen.this);
            } },
            new Action() { public final void run() {
                MenuScreen.this.openRanking();
            } },
            new Action() { public final void run() {
                GameClient.getInstance().requestTeamRanking((byte) 0);
                GameController.showCancelDialog(Strings.waitText[0]);
            } },
            new Action() { public final void run() {
                GameClient.getInstance().requestFriendList();
                GameController.showCancelDialog(Strings.waitText[0]);
            } },
            new Action() { public final void run() {
                GameClient.getInstance().sendTaskAction((byte) 0, (byte) 0);
                GameController.showCancelDialog(Strings.waitText[0]);
            } },
            new Action() { public final void run() {
                // The wheel ticks the screen it sits on.
                BaseScreen.instance = MenuScreen.this;
                GameController.mapScreen.show();
            } },
            new Action() { public final void run() {
                // The reply (122) fills the list through MenuActions.updateList.
                GameClient.getInstance().sendRoomRequest((byte) 0, null);
                if (ServerList.retryCount == 2 || ServerList.retryCount == 6) {
                    GameController.statusScreen.show();
                } else {
                    GameController.helpScreen.show();
                }
            } },
            new Action() { public final void run() {
                String[] labels = {"T\u00e0i kho\u1ea3n:", "M\u1eadt kh\u1ea9u:", "Nh\u1eadp l\u1ea1i m\u1eadt kh\u1ea9u:"};
                GameController.battleScreen.showInput(labels[0], new LoginFlow(MenuScreen.this, new String[3], labels),
                        new ScreenCloseAction2(MenuScreen.this), 3);
                GameController.currentDialog = GameController.battleScreen;
            } },
            new Action() { public final void run() {
                if (MenuScreen.this.settings == null) {
                    MenuScreen.this.settings = new SettingsScreen();
                }
                MenuScreen.this.settings.show();
            } },
            new Action() { public final void run() {
                // The reply (34) fills GameController.aboutScreen and shows it.
                GameClient.getInstance().requestPlayerInfo(Strings.clientState.slot);
                GameController.showCancelDialog(Strings.waitText[0]);
            } },
            new ShowHelpAction2(),
            new Action() { public final void run() {
                Vector items = new Vector();
                items.addElement(new NamedAction("Trang ch\u1ee7", new OpenSiteAction(MenuScreen.this)));
                items.addElement(new NamedAction("Di\u1ec5n \u0111\u00e0n", new OpenLinkAction(MenuScreen.this)));
                items.addElement(new NamedAction(Strings.OPEN_MENU_TITLE[0], new OpenMenuAction(MenuScreen.this)));
                GameController.menuList.layout(0, items);
            } },
            new Action() { public final void run() {
                GameController.equipMenu.attach(MenuScreen.this);
            } },
        };
        for (int i = 0; i < entries.length; ++i) {
            this.actions[i] = new NamedAction(entries[i], run[i]);
        }
        this.selectButton = new NamedAction("Ch\u1ecdn", new Action() {
            public final void run() {
                MenuScreen.this.openSelected();
            }
        });
        this.okButton = new NamedAction("OK", new Action() {
            public final void run() {
                MenuScreen.this.close();
            }
        });
        this.dialogAction = new NamedAction("Tho\u00e1t", new DisconnectAction());
        this.lowerButton = new NamedAction("Tho\u00e1t", new Action() {
            public final void run() {
                GameController.showYesNo("Tho\u00e1t v\u1ec1 danh s\u00e1ch m\u00e1y ch\u1ee7?", new RefreshAction(MenuScreen.this));
            }
        });
        this.visibleFlag = mode < 2;
        this.updateButtons();
    }

    /**
     * Sets the menu mode; modes 0 and 1 show the notice with titles[mode] on the next show.
     */
    public static void setMode(int newMode) {
        mode = newMode;
        subMode = 0;
        if (GameController.gameCanvas != null) {
            GameController.gameCanvas.visibleFlag = newMode < 2;
            GameController.gameCanvas.updateButtons();
        }
    }

    /**
     * Starts a training match (reply 20 while GameScreen.training): the battle opens from the menu
     * and, once its level is loaded, the client reports ready (resetPending).
     */
    public static void startTraining(byte mapId, int seed, short[] xs, short[] ys, int[] healths, short[] extras) {
        GameController.hideDialog();
        resetPending = true;
        GameScreen game = GameController.battleCanvas != null ? GameController.battleCanvas : new GameScreen();
        game.setup(seed, xs, ys, healths, mapId);
        game.start(GameController.gameCanvas);
    }

    public final void updateButtons() {
        if (this.visibleFlag) {
            this.upperButton = null;
            this.middleButton = this.okButton;
        } else {
            this.upperButton = this.selectButton;
            this.middleButton = null;
        }
    }

    /** Opens the entry under the cursor and flashes it once. */
    public final void openSelected() {
        int index = this.pageIndex - 1;
        if (index >= this.rangeFirst - 1 && index < this.rangeFirst - 1 + this.rangeCount && index < entries.length) {
            this.running = true;
            this.finished = false;
            this.visible = true;
            this.flashTicks = 0;
            this.actions[index].action.run();
        }
    }

    /** The ranking tabs come from the server; without them the first tab is asked for. */
    public final void openRanking() {
        String[] tabs = menuLabels[7];
        if (tabs == null || tabs.length == 0) {
            GameClient.getInstance().sendTeamOrder((byte) 0, 0);
            GameController.showCancelDialog(Strings.waitText[0]);
            return;
        }
        Vector items = new Vector();
        for (int i = 0; i < tabs.length; ++i) {
            final byte tab = (byte) i;
            items.addElement(new NamedAction(tabs[i], new Action() {
                public final void run() {
                    GameClient.getInstance().sendTeamOrder(tab, 0);
                    GameController.showCancelDialog(Strings.waitText[0]);
                }
            }));
        }
        GameController.menuList.layout(0, items);
    }

    /** Sets the cursor (1-based) and the list scroll. */
    public final void setPosition(int index, int scroll) {
        this.pageIndex = index;
        this.scrollY = scroll;
    }

    /** Limits the list to count entries starting at first (1-based). */
    public final void setRange(int first, int count) {
        this.rangeFirst = Math.max(1, first);
        this.rangeCount = Math.max(0, Math.min(count, entries.length - this.rangeFirst + 1));
    }

    /** Shows the menu with the cursor on index (1-based). */
    public final void selectIndex(int index) {
        this.pageIndex = index;
        this.show();
    }

    /** Returns to the menu from a screen opened by one of its entries, cursor kept. */
    public final void goBack() {
        GameController.hideDialog();
        this.show();
    }

    /** Closes the notice panel; dialogs call it before they open over the menu. */
    public final void close() {
        this.visibleFlag = false;
        this.active = false;
        if (mode < 2) {
            mode = 2;
        }
        this.updateButtons();
    }

    /** A prompt opened from the menu was cancelled: nothing stays pending. */
    public final void onCancel() {
        BaseScreen.resetKeys();
        this.clearFlags();
    }

    /** Closes the wait dialog and shows the menu again after refreshDelay ticks. */
    public final void refresh() {
        GameController.hideDialog();
        refreshing = true;
        refreshTicks = 0;
    }

    @Override
    public final void show() {
        mode = this.visibleFlag ? mode : 2;
        subMode = 0;
        this.active = this.visibleFlag;
        this.updateButtons();
        super.show();
    }

    @Override
    public final void activateButton(int keyCode) {
        int direction = BaseScreen.keyToDirection(keyCode);
        if (direction == -1 || direction == -2) {
            BaseScreen.releaseKey(direction);
            if (!this.visibleFlag && this.rangeCount > 0) {
                int index = BaseScreen.wrapIndex(this.pageIndex - this.rangeFirst, direction == -1 ? -1 : 1, this.rangeCount);
                this.pageIndex = index + this.rangeFirst;
            }
        } else {
            super.activateButton(keyCode);
        }
    }

    @Override
    public final void handleSelection(int x, int y, int pointer) {
        super.handleSelection(x, y, pointer);
        if (this.visibleFlag || y >= GameController.screenHeight - BaseScreen.bottomBarHeight) {
            return;
        }
        int row = (y + this.scrollY - this.listTop()) / 20;
        if (row >= 0 && row < this.rangeCount) {
            // A tap on the row under the cursor opens it, like ServerListMenu.
            if (row + this.rangeFirst == this.pageIndex && GameController.pendingSave) {
                this.openSelected();
            }
            this.pageIndex = row + this.rangeFirst;
        }
    }

    public final int listTop() {
        return BaseScreen.tabHeight + 30;
    }

    @Override
    public final void render(SpriteCanvas canvas) {
        canvas.setColorRgb(7852799);
        canvas.fillRect(0, 0, BaseScreen.width, BaseScreen.height, false);
        if (showSmoke && GameScreen.particles != null) {
            GameScreen.particles.draw(canvas);
        }
        TextRenderer.headerFont.draw(GameController.screenWidth / 2, 10, 2, canvas, titles[this.visibleFlag ? mode : 2]);
        TextRenderer.smallFont.draw(GameController.screenWidth - 4, 10, 1, canvas, Strings.clientState.name);
        int top = this.listTop();
        // Whole rows only, so no row is cut at the top.
        int view = (GameController.screenHeight - BaseScreen.bottomBarHeight - top) / 20 * 20;
        int cursor = this.pageIndex - this.rangeFirst;
        this.scrollY = BaseScreen.clampScroll(cursor, 20, view, this.scrollY, this.rangeCount * 20 - view);
        canvas.setScissor(0, top - 3, GameController.screenWidth, view);
        for (int i = 0; i < this.rangeCount; ++i) {
            int y = top + i * 20 - this.scrollY;
            if (i == cursor) {
                boolean flash = this.running && this.visible && this.flashTicks % 2 == 1;
                canvas.setColorRgb(flash ? 16777215 : 16767817);
                canvas.fillRect(0, y - 3, GameController.screenWidth, 20, false);
            }
            TextRenderer.bodyFont.draw(GameController.screenWidth / 2, y, 2, canvas, entries[this.rangeFirst - 1 + i]);
        }
        canvas.setScissor(0, 0, GameController.screenWidth, GameController.screenHeight);
        if (this.visibleFlag) {
            int frameTop = top - 10;
            int frameHeight = view;
            BaseScreen.drawFrame(10, frameTop, GameController.screenWidth - 20, frameHeight, canvas);
            // The notice title is the header (titles[mode]).
            String[] lines = TextRenderer.labelFont.wrap(noticeText, GameController.screenWidth - 40);
            for (int i = 0; i < lines.length; ++i) {
                TextRenderer.labelFont.draw(GameController.screenWidth / 2, frameTop + 12 + i * 16, 2, canvas, lines[i]);
            }
            TextRenderer.smallFont.draw(GameController.screenWidth / 2, frameTop + frameHeight - 22, 2, canvas, noticeFooter);
        }
        super.render(canvas);
    }

    @Override
    public final void onHide() {
        if (this.running) {
            ++this.flashTicks;
            if (this.flashTicks >= 6) {
                this.flashTicks = 0;
                if (!this.looping) {
                    this.running = false;
                    this.finished = true;
                }
            }
        }
        if (showSmoke && GameScreen.particles != null) {
            if (GameController.paintCounter % 8 == 0) {
                GameScreen.particles.emit((byte) 19, GameController.screenWidth / 2 + 40, 14);
            }
            GameScreen.particles.update();
        }
        if (refreshing && ++refreshTicks >= refreshDelay) {
            refreshing = false;
            refreshTicks = 0;
            if (GameController.currentScreen == this) {
                this.show();
            }
        }
    }
}
