package game.ui;

import app.game2.Action;
import app.game2.Bar;
import app.game2.ClientState;
import app.game2.CountdownTimer;
import app.game2.ListState;
import app.game2.PopupMenu;
import app.game2.Rand;
import app.game2.TextRenderer;
import app.game2.Widget2;
import app.io.ConnectionManager;
import app.io.NamedAction;
import app.net.GameClient;
import app.net.ImageRef;
import app.net.SpriteCanvas;
import app.net.Strings;
import app.render.Camera;
import app.render.ParticleSystem;
import app.render.Projectile;
import app.state.GameController;
import entity.EntityTable;
import entity.Monster;
import entity.Monster2;
import game.bullet.BulletManager;
import game.level.LevelManager;
import gear.Equipment;

import java.util.Vector;

/**
 * The battle screen. The battle state lives in static fields that the units, shots and terrain
 * read; setup builds a battle from packet 20, onHide runs one logic tick and render draws the
 * backdrop, terrain, units, shots, effects and the HUD in that order.
 */
public final class GameScreen extends BaseScreen {

    /** Terrain of the current map; maps load before any battle (GameController.initScreens makes it anew). */
    public static LevelManager mapManager = new LevelManager();
    public static BulletManager battleManager;
    /** Set while a battle is shown, null otherwise. */
    public static EntityTable teamManager;
    /** The battle camera; setup makes a fresh one, this one serves packets that come before any battle. */
    public static Camera camera = new Camera();
    public static ParticleSystem particles;
    public static Vector<Projectile> effects = new Vector<>();
    public static final Vector<Widget2> hitMarkers = new Vector<>();
    public static final CountdownTimer timer = new CountdownTimer();

    /** Seat of the local player. */
    public static byte currentPlayer;
    public static boolean autoMode;
    /** Graphics level (record "Graphic"); 2 draws the backdrop as a plain fill. */
    public static byte gameMode;
    public static int windX;
    public static int windY;
    public static int windAngle;
    public static int windForce;
    public static int frameCount;
    public static boolean minimapVisible;
    public static boolean singlePlayerView;
    public static boolean showMarkers = true;
    public static boolean shotPending;
    public static boolean isHeroScene;
    public static boolean training;
    public static boolean inGame;
    public static boolean roundStarted;
    /** Text shown over the battle; units hide their HP bars while it is not empty. */
    public static String statusText = "";
    public static String message = "";
    /** Centre of the on-screen fire button. */
    public static int fireButtonX;
    public static int fireButtonY;
    public static int tutorialStep;
    public static final byte[] itemSlots = new byte[8];
    public static int selectedSlot = -1;
    /** Items lying on the map (packet 109): id, x and y of each. */
    public static final Vector<int[]> drops = new Vector<>();

    // Full-screen flashes requested by impacts; each is drawn once and cleared.
    public static boolean showSparks;
    public static int sparkX;
    public static int sparkY;
    public static boolean showSmoke;
    public static int smokeX;
    public static int smokeY;
    public static boolean showHit;
    public static int hitX;
    public static int hitY;
    public static boolean showFlash;
    public static int flashX;
    public static int flashY;
    public static boolean showExplosion;
    public static int effectX;
    public static int effectY;

    public static ImageRef aimArrow;
    public static ImageRef laserSprite;
    public static ImageRef itemIcon;
    public static Bar powerBar;
    public static ImageRef topBanner;
    public static ImageRef topIcon;
    public static ImageRef windIcon;
    public static ImageRef menuButton;
    public static ImageRef exitButton;
    public static ImageRef fireButton;
    public static final ImageRef[] uiIcons = new ImageRef[5];
    public static final ImageRef[] messageIcons = new ImageRef[2];
    public static ImageRef quanhamIcon;
    public static ImageRef menuBackground;
    public static ImageRef mapImage;
    public static ImageRef chatIcon;
    public static ImageRef statIcon;
    public static ImageRef trsIcon;
    public static ImageRef appIcon;
    public static ImageRef lockBadge;
    /** Area mode icons, 18 x 17 each, stacked vertically. */
    public static ImageRef modeIcon;
    public static ImageRef logoImage;
    public static ImageRef playerImage;
    public static ImageRef arrowRedIcon;

    /** Ticks the result stays on screen before the room is shown again. */
    private static final int RESULT_TICKS = 150;

    public boolean menuOpen;
    public long nextActionTime;
    /** Turns the player may still skip from the menu. */
    public int actionsLeft = 3;
    public boolean inItemMenu;
    /** Reward lines of the finished battle (packet 119), shown under the result. */
    public final Vector<RewardLine> rewards = new Vector<>();
    public BaseScreen roomScreen;
    /** Result of the battle from packet 50, -1 while it runs. */
    public int result = -1;
    public int resultMoney;
    public int resultTicks;
    /** Horizontal walk asked by a touch: 0 left, 2 right, -1 none. */
    public int touchWalk = -1;
    public boolean touchFiring;

    /** One line of the battle's rewards; item is the equipment won, or null. */
    public static final class RewardLine {
        public final String text;
        public final Equipment item;

        public RewardLine(String text, Equipment item) {
            this.text = text;
            this.item = item;
        }
    }

    static {
        aimArrow = ImageRef.loadFromFile("/gui/arrow.png");
        laserSprite = ImageRef.loadFromFile("/gui/laser.png");
        itemIcon = ImageRef.loadFromFile("/gui/item.png");
        quanhamIcon = ImageRef.loadFromFile("/gui/quanham.png");
        menuBackground = ImageRef.loadFromFile("/gui/menubg.png");
        chatIcon = ImageRef.loadFromFile("/gui/chat.png");
        statIcon = ImageRef.loadFromFile("/gui/stat.png");
        trsIcon = ImageRef.loadFromFile("/gui/trs.png");
        appIcon = ImageRef.loadFromFile("/gui/level.png");
        lockBadge = ImageRef.loadFromFile("/gui/lock.png");
        modeIcon = ImageRef.loadFromFile("/gui/mode.png");
        logoImage = ImageRef.loadFromFile("/gui/logo.png");
        playerImage = ImageRef.loadFromFile("/gui/player.png");
        arrowRedIcon = ImageRef.loadFromFile("/gui/arrowred.png");
        for (int i = 0; i < uiIcons.length; i++) {
            uiIcons[i] = ImageRef.loadFromFile("/gui/icon" + i + ".png");
        }
        for (int i = 0; i < messageIcons.length; i++) {
            messageIcons[i] = ImageRef.loadFromFile("/gui/message" + i + ".png");
        }
        ImageRef.loadFileWithCallback("/gui/power.png", new MenuInitK1());
        ImageRef.loadFileWithCallback("/gui/banner.png", new MenuInitO0());
        ImageRef.loadFileWithCallback("/gui/top.png", new MenuInitPanelP0());
        ImageRef.loadFileWithCallback("/gui/wind.png", new MenuInitPanelQ0());
        ImageRef.loadFileWithCallback("/gui/menu.png", new MenuInitR0());
        ImageRef.loadFileWithCallback("/gui/exit.png", new MenuInitS0());
        ImageRef.loadFileWithCallback("/gui/fire.png", new MenuInitT0());
    }

    public GameScreen() {
        GameController.battleCanvas = this;
        this.upperButton = new NamedAction("Menu", new Action() {
            @Override
            public final void run() {
                GameScreen.this.openMenu();
            }
        });
        layout();
    }

    /** Places the fire button at the lower right corner of the screen. */
    public final void layout() {
        fireButtonX = BaseScreen.width - 40;
        fireButtonY = BaseScreen.height - 70;
    }

    public static Monster2 getCurrentPlayer() {
        Monster2[] units = EntityTable.entities;
        if (units == null || currentPlayer < 0 || currentPlayer >= units.length) {
            return null;
        }
        return units[currentPlayer];
    }

    /** Nothing is cached between frames: every frame is drawn again, so this only counts. */
    public static void requestRedraw() {
        ++frameCount;
    }

    /**
     * Builds the battle of packet 20: one unit per occupied seat of the room, at xs/ys with
     * healths as their full HP, on map mapId. seed seeds the shared random source so every client
     * draws the same effects.
     */
    public final void setup(int seed, short[] xs, short[] ys, int[] healths, byte mapId) {
        if (LevelManager.currentLevelId != mapId || LevelManager.entities.size() == 0) {
            LevelManager.entities.removeAllElements();
            mapManager.loadLevelData(mapId);
        }
        Rand.random.setSeed(seed);
        EntityTable.entities = new Monster2[xs.length + 32];
        teamManager = new EntityTable();
        teamManager.baseIndex = xs.length;
        Vector<ClientState> seats = GameController.levelScreen.slots;
        currentPlayer = -1;
        for (int i = 0; i < xs.length; i++) {
            ClientState seat = i < seats.size() ? seats.elementAt(i) : null;
            // A training match has no room: its one player is the local one.
            if (training && currentPlayer == -1 && xs[i] != -1) {
                seat = Strings.clientState;
            }
            if (xs[i] == -1 || seat == null || seat.slot == -1) {
                continue;
            }
            int facing = xs[i] < LevelManager.mapWidth / 2 ? 2 : 0;
            // Only the local seat takes input; the others follow the positions the server sends.
            boolean remote = seat.slot != Strings.clientState.slot;
            Monster2 unit = new Monster2(seat.slot, (byte) i, xs[i], ys[i], remote, facing, seat.kind, seat.primary, healths[i]);
            unit.label = seat.name;
            EntityTable.entities[i] = unit;
            if (seat.slot == Strings.clientState.slot) {
                currentPlayer = (byte) i;
            }
        }
        // No unit has the turn until packet 24 selects one.
        EntityTable.selectedIndex = -1;
        battleManager = new BulletManager();
        BulletManager.reset();
        camera = new Camera();
        if (particles == null) {
            particles = new ParticleSystem();
        }
        effects = new Vector<>();
        hitMarkers.removeAllElements();
        drops.removeAllElements();
        LevelManager.loadLevel();
        windX = 0;
        windY = 0;
        windAngle = 0;
        windForce = 0;
        timer.enabled = false;
        autoMode = false;
        statusText = "";
        shotPending = false;
        minimapVisible = false;
        inGame = true;
        this.result = -1;
        this.resultTicks = 0;
        this.menuOpen = false;
        this.inItemMenu = false;
        this.actionsLeft = 3;
        this.rewards.removeAllElements();
        if (currentPlayer >= 0) {
            camera.setFollowIndex(currentPlayer);
        }
    }

    /** Shows the battle; screen is the room it returns to when the battle ends. */
    public final void start(BaseScreen screen) {
        this.roomScreen = screen;
        layout();
        show();
    }

    /** Ends the battle state; the caller drops its screen. */
    public static void cleanup() {
        teamManager = null;
        EntityTable.entities = null;
        battleManager = null;
        BulletManager.clearWeather();
        effects.removeAllElements();
        hitMarkers.removeAllElements();
        timer.enabled = false;
        inGame = false;
        autoMode = false;
        statusText = "";
        GameController.battleCanvas = null;
    }

    /** Leaves the battle for good, as cleanup does, also dropping the terrain. */
    public static void release() {
        cleanup();
        LevelManager.entities.removeAllElements();
        LevelManager.currentStage = null;
    }

    /** Packet 59: the unit in seat slot starts its turn; its countdown restarts and the camera follows it. */
    public static void onTurnStart(byte slot) {
        CountdownTimer.countdown = timer.value;
        timer.enabled = true;
        if (camera != null) {
            camera.setFollowIndex(slot);
        }
    }

    /** Packet 80: the player of seat slot left; the unit stays as a dead body. */
    public static void onPlayerLeft(byte slot) {
        Monster2 unit = unitAt(slot);
        if (unit != null) {
            unit.setAction((byte) 5);
        }
    }

    /** Packet 106: the unit of seat slot used item. */
    public static void onItemUsed(byte slot, byte item) {
        Monster2 unit = unitAt(slot);
        if (unit != null) {
            unit.takeHit(item, 0, true);
        }
    }

    /** Packet 107: an item effect shows over the unit of seat slot. */
    public static void onEffect(byte slot, byte effect) {
        Monster2 unit = unitAt(slot);
        if (unit != null) {
            new Projectile(unit.posX, unit.posY - 30, (byte) 3, unit.group, effect);
        }
    }

    /** Packet 108: the unit of seat slot died. */
    public static void onPlayerDead(byte slot) {
        Monster2 unit = unitAt(slot);
        if (unit != null) {
            unit.die();
        }
    }

    /** Packet 109 type 0: item id now lies at (x, y). */
    public static void addDrop(byte id, int x, int y) {
        drops.addElement(new int[] {id, x, y});
    }

    /** Packet 109 type 1: item id was picked up. */
    public static void removeDrop(byte id) {
        for (int i = drops.size() - 1; i >= 0; i--) {
            if (drops.elementAt(i)[0] == id) {
                drops.removeElementAt(i);
            }
        }
    }

    private static Monster2 unitAt(int slot) {
        Monster2[] units = EntityTable.entities;
        if (units == null || slot < 0 || slot >= units.length) {
            return null;
        }
        return units[slot];
    }

    /**
     * Packet 50: the battle is over. result is what the server sent for the local player (1 won),
     * money the coins won or lost; both stay on screen for a while, then the room is shown.
     */
    public final void onGameOver(byte result, int money) {
        this.result = result;
        this.resultMoney = money;
        this.resultTicks = 0;
        timer.enabled = false;
        statusText = result == 1 ? "TH\u1eaeNG" : "THUA";
    }

    /** Packet 52: player id got amount coins; the coin bubble shows over its unit. */
    public final void onMoneyChange(int amount, int id) {
        Monster2 unit = EntityTable.findById(id);
        if (unit != null) {
            unit.showHeal(amount);
        }
    }

    /** A chat line from player targetId shows as a bubble above its unit. */
    public final void showPlayerMessage(int targetId, String text) {
        Monster2 unit = EntityTable.findById(targetId);
        if (unit == null) {
            return;
        }
        PopupMenu dialog = new PopupMenu();
        dialog.open(unit.posX - Camera.targetX, unit.posY - Camera.targetY - 50, text);
        GameController.dialogStack.addElement(dialog);
    }

    /** Opens the first power prompt (maximum power of a shot). */
    public static void showPowerPrompt() {
        Monster2 unit = EntityTable.getPlayer();
        if (unit == null) {
            return;
        }
        GameController.battleScreen.showInput("L\u1ef1c max 1-30", new PowerLimitMaxApply(), new PowerLimitMinCancel(), 1);
        GameController.battleScreen.input.setText("" + unit.maxPower);
        GameController.currentDialog = GameController.battleScreen;
    }

    /** The player confirmed auto play: the server plays the local unit from now on. */
    public static void applyConfirm() {
        autoMode = true;
        GameClient.getInstance().sendAutoMode((byte) 0);
        BaseScreen.clearBackground = false;
    }

    /** The battle menu: skip turn, auto play, power limit, items, leave. */
    public final void openMenu() {
        if (System.currentTimeMillis() < this.nextActionTime) {
            return;
        }
        this.menuOpen = true;
        Vector options = new Vector();
        if (this.actionsLeft > 0) {
            options.addElement(new NamedAction("B\u1ecf l\u01b0\u1ee3t", new MenuLeaveRoom(this)));
        }
        options.addElement(new NamedAction("T\u1ef1 \u0111\u1ed9ng", new MenuConfirmAction(this)));
        options.addElement(new NamedAction("L\u1ef1c", new MenuCallStaticG(this)));
        options.addElement(new NamedAction("V\u1eadt ph\u1ea9m", new MenuUnlockMode7(this)));
        // Leaving ends the battle for this player (83 [1]); the server answers 83 (back to the menu).
        options.addElement(new NamedAction(Strings.leaveBattleLabel[0], new Action() {
            @Override
            public final void run() {
                GameController.showYesNo(Strings.leaveBattleQuestion[0], new Action() {
                    @Override
                    public final void run() {
                        GameController.hideDialog();
                        // The battle's pauses end with it, so the answer (83) is read at once.
                        ConnectionManager.connectCount = 0;
                        new StartupHandler().run();
                    }
                });
            }
        }));
        // The list is the screen-wide dialog list: rows 24 apart (30 in touch mode), 170 wide,
        // centred; GameController closes it and clears menuOpen.
        ListState list = GameController.dialogList;
        int rowHeight = GameController.firstRun ? 30 : 24;
        list.items = options;
        list.first = 0;
        list.total = options.size() * rowHeight;
        list.max = (GameController.screenHeight - list.total) / 2;
        list.count = GameController.screenWidth / 2 - 85;
        list.selected = 170;
        list.visible = true;
    }

    /** A touch ended: stop walking and release a charged shot. */
    public final void resetInput() {
        this.touchWalk = -1;
        if (this.touchFiring) {
            this.touchFiring = false;
            Monster2 unit = getCurrentPlayer();
            if (unit != null && canAct(unit)) {
                unit.handleCharge();
            }
        }
    }

    /** The screen was resized from oldWidth x oldHeight. */
    @Override
    public void onTouch(int oldWidth, int oldHeight) {
        layout();
    }

    /** A touch went down: on the fire button it starts charging, in the left or right third it walks. */
    @Override
    public void updateHoverIdle(int x, int y, int pointer) {
        super.updateHoverIdle(x, y, pointer);
        if (teamManager == null || this.result != -1) {
            return;
        }
        if (GameController.isPointerInside(fireButtonX - 25, fireButtonY - 25, 50, 50, pointer)) {
            this.touchFiring = true;
        } else if (y < BaseScreen.height - BaseScreen.bottomBarHeight) {
            if (x < BaseScreen.width / 3) {
                this.touchWalk = 0;
            } else if (x > BaseScreen.width * 2 / 3) {
                this.touchWalk = 2;
            }
        }
    }

    @Override
    public void onKeyReleased(int keyCode) {
        if (keyCode == -5 || keyCode == 10) {
            Monster2 unit = getCurrentPlayer();
            if (unit != null && canAct(unit)) {
                unit.handleCharge();
            }
        }
    }

    /**
     * The item bar: left and right move the cursor over the eight item slots; onKey takes the
     * choice (Monster2.takeHit sends it, packet 26) and the closing key.
     */
    private void chooseItem(Monster2 me) {
        boolean[] pressed = GameController.keyPressed;
        int slots = itemSlots.length;
        if (selectedSlot < 0 || selectedSlot >= slots) {
            selectedSlot = 0;
        }
        if (pressed[4]) {
            pressed[4] = false;
            selectedSlot = (selectedSlot + slots - 1) % slots;
        }
        if (pressed[6]) {
            pressed[6] = false;
            selectedSlot = (selectedSlot + 1) % slots;
        }
    }

    /**
     * The item bar takes the centre key (use the item) and the right soft key (close) itself:
     * activateButton clears their pressed flags before a tick could see them. The keys are
     * released at once, so the press that chose an item does not also charge a shot.
     */
    @Override
    public void onKey(int keyCode) {
        if (!this.inItemMenu) {
            super.onKey(keyCode);
            return;
        }
        if (keyCode == -5 || keyCode == 10) {
            this.inItemMenu = false;
            BaseScreen.resetKeys();
            Monster2 me = getCurrentPlayer();
            // A slot below 0 holds no item (-2 empty, -1 locked); takeHit marks a used slot -1 in hitCooldowns.
            if (me != null && canAct(me) && itemSlots[selectedSlot] >= 0 && me.hitCooldowns[selectedSlot] != -1) {
                me.takeHit(itemSlots[selectedSlot], selectedSlot, false);
            }
        } else if (keyCode == -7 || keyCode == -22) {
            this.inItemMenu = false;
            BaseScreen.resetKeys();
        }
    }

    /**
     * The local unit may act: its turn, no shot flying, alive. In auto mode it may still fire
     * (Monster2.sendShot sends 84 then); the server plays the turn when it does not.
     */
    private boolean canAct(Monster2 unit) {
        return EntityTable.isPlayerSelected() && !BulletManager.shootLock && unit.state != 5
                && !this.menuOpen && !GameController.dialogList.visible && GameController.currentDialog == null && this.result == -1;
    }

    /** One logic tick of the battle. */
    @Override
    public void onHide() {
        ++frameCount;
        if (teamManager == null) {
            return;
        }
        if (this.result != -1) {
            if (++this.resultTicks == RESULT_TICKS) {
                cleanup();
                if (this.roomScreen != null) {
                    this.roomScreen.show();
                }
                return;
            }
        }
        Monster2 me = getCurrentPlayer();
        if (this.inItemMenu) {
            chooseItem(me);
        } else if (me != null && canAct(me)) {
            boolean[] held = GameController.keyHeld;
            if (held[4] || this.touchWalk == 0) {
                me.walk(0);
            } else if (held[6] || this.touchWalk == 2) {
                me.walk(2);
            } else if (me.state == 1) {
                me.setAction((byte) 0);
                me.sendMove();
            }
            if (held[2] || held[8]) {
                int step = held[2] ? 1 : -1;
                me.aimAngle += me.facing == 2 ? step : -step;
                me.alignAngle();
            }
            if (held[5] || this.touchFiring) {
                me.advanceCharge();
            }
        }
        battleManager.update();
        // A finished shot (BulletManager.finishShot) lets the next packets in once its hits have
        // shown for 20 ticks.
        if (GameController.shotDone && ++GameController.shotTimer >= 20) {
            GameController.shotDone = false;
            ConnectionManager.connectCount = 0;
        }
        Monster2[] units = EntityTable.entities;
        for (int i = 0; i < units.length; i++) {
            if (units[i] != null) {
                units[i].update();
            }
        }
        for (int i = effects.size() - 1; i >= 0; i--) {
            if (i < effects.size()) {
                effects.elementAt(i).update();
            }
        }
        particles.update();
        if (LevelManager.currentStage != null && LevelManager.currentStage.snow != null) {
            LevelManager.currentStage.snow.update();
        }
        camera.update();
        timer.tick();
        for (int i = hitMarkers.size() - 1; i >= 0; i--) {
            if (hitMarkers.elementAt(i).done) {
                hitMarkers.removeElementAt(i);
            }
        }
    }

    @Override
    public void render(SpriteCanvas canvas) {
        canvas.translate(-(canvas.offsetX / SpriteCanvas.scale), -(canvas.offsetY / SpriteCanvas.scale));
        canvas.setScissor(0, 0, BaseScreen.width, BaseScreen.height);
        if (teamManager == null) {
            canvas.setColorRgb(0);
            canvas.fillRect(0, 0, BaseScreen.width, BaseScreen.height, false);
            return;
        }
        if (LevelManager.currentStage == null || isHeroScene) {
            canvas.setColorRgb(8831994);
            canvas.fillRect(0, 0, BaseScreen.width, BaseScreen.height, false);
            canvas.translate(-Camera.targetX, -Camera.targetY);
        }
        // The backdrop ends translated to the camera, so the world is drawn in map coordinates.
        LevelManager.render(canvas);
        for (int i = 0; i < LevelManager.entities.size(); i++) {
            LevelManager.entities.elementAt(i).draw(canvas);
        }
        for (int i = 0; i < drops.size(); i++) {
            int[] drop = drops.elementAt(i);
            canvas.drawTileAt(drop[1], drop[2], 33, Monster.boxImage, false);
        }
        Monster2[] units = EntityTable.entities;
        for (int i = 0; i < units.length; i++) {
            if (units[i] != null) {
                units[i].render(canvas);
            }
        }
        Monster2 me = getCurrentPlayer();
        if (me != null && EntityTable.isPlayerSelected() && !BulletManager.shootLock && me.state != 5) {
            me.drawAttackEffect(canvas);
        }
        battleManager.render(canvas);
        for (int i = 0; i < effects.size(); i++) {
            effects.elementAt(i).draw(canvas);
        }
        particles.draw(canvas);
        timer.paint(canvas);
        canvas.translate(-(canvas.offsetX / SpriteCanvas.scale), -(canvas.offsetY / SpriteCanvas.scale));
        drawFlashes(canvas);
        drawHud(canvas, me);
        super.render(canvas);
    }

    /**
     * Impact flashes asked for by the last shot, each drawn for one frame: a white screen for
     * showFlash, and a bright square at the map point of the others (explosion white, hit red,
     * sparks yellow, smoke grey).
     */
    private static void drawFlashes(SpriteCanvas canvas) {
        if (showFlash) {
            canvas.setColorRgb(16777215);
            canvas.fillRect(0, 0, BaseScreen.width, BaseScreen.height, false);
        }
        if (showExplosion) {
            drawFlash(canvas, 16777215, effectX, effectY, 30);
        }
        if (showHit) {
            drawFlash(canvas, 16711680, hitX, hitY, 20);
        }
        if (showSparks) {
            drawFlash(canvas, 16776960, sparkX, sparkY, 8);
        }
        if (showSmoke) {
            drawFlash(canvas, 10526880, smokeX, smokeY, 16);
        }
        showFlash = false;
        showExplosion = false;
        showHit = false;
        showSparks = false;
        showSmoke = false;
    }

    private static void drawFlash(SpriteCanvas canvas, int rgb, int mapX, int mapY, int half) {
        canvas.setColorRgb(rgb);
        canvas.fillRect(mapX - Camera.targetX - half, mapY - Camera.targetY - half, half * 2, half * 2, false);
    }

    /** Wind, power bar, fire button and the result of the battle, in screen coordinates. */
    private void drawHud(SpriteCanvas canvas, Monster2 me) {
        int centreX = BaseScreen.width / 2;
        if (topBanner != null) {
            canvas.drawTileAt(centreX, 0, 17, topBanner, false);
        }
        if (windIcon != null) {
            canvas.drawTileAt(centreX, 22, 3, windIcon, false);
        }
        // The wind arrow points along the wind and grows with its force, up to 30 px; the force
        // is written beside it.
        int arrow = Math.min(30, windForce);
        canvas.setColorRgb(16777215);
        canvas.drawLine(centreX, 22, centreX + (Rand.cos(windAngle) * arrow >> 10),
                22 - (Rand.sin(windAngle) * arrow >> 10), false);
        TextRenderer.font.drawText(canvas, String.valueOf(windForce), centreX + 34, 14, 0, false);
        if (me != null) {
            int barX = 10;
            int barY = BaseScreen.height - BaseScreen.bottomBarHeight - 14;
            int barWidth = 120;
            canvas.setColorRgb(3158064);
            canvas.fillRect(barX, barY, barWidth, 8, false);
            canvas.setColorRgb(16737792);
            canvas.fillRect(barX, barY, barWidth * me.power / Math.max(1, (int) me.maxPower), 8, false);
            if (me.secondPower > 0) {
                canvas.setColorRgb(16776960);
                canvas.fillRect(barX, barY + 2, barWidth * me.secondPower / Math.max(1, (int) me.maxCharge), 4, false);
            }
            if (powerBar != null) {
                powerBar.draw(0, barX, barY, 0, 0, canvas);
            }
        }
        if (fireButton != null) {
            canvas.drawTileAt(fireButtonX, fireButtonY, 3, fireButton, false);
        } else {
            canvas.setColorRgb(13369344);
            canvas.fillRect(fireButtonX - 25, fireButtonY - 25, 50, 50, false);
        }
        TextRenderer.font.drawText(canvas, "B\u1eafn", fireButtonX, fireButtonY - 6, 2, false);
        if (this.inItemMenu) {
            // Eight 20-px cells centred above the bottom bar; the chosen one is framed in yellow.
            int left = centreX - itemSlots.length * 10;
            int top = BaseScreen.height - BaseScreen.bottomBarHeight - 40;
            for (int i = 0; i < itemSlots.length; i++) {
                canvas.setColorRgb(i == selectedSlot ? 16776960 : 3158064);
                canvas.fillRect(left + i * 20, top, 20, 20, false);
                if (itemIcon != null) {
                    int item = me != null && me.hitCooldowns[i] == -1 ? -2 : itemSlots[i];
                    canvas.drawTile(itemIcon, 0, (item + 2) * 16, 16, 16, 0, left + i * 20 + 2, top + 2, 0, false);
                }
            }
        }
        if (this.result != -1) {
            int lineHeight = TextRenderer.font.lineHeight + 2;
            int panelHeight = 60 + this.rewards.size() * lineHeight;
            canvas.setColorRgb(0);
            canvas.fillRect(centreX - 80, BaseScreen.height / 2 - 30, 160, panelHeight, false);
            canvas.setColorRgb(16777215);
            canvas.drawRect(centreX - 80, BaseScreen.height / 2 - 30, 160, panelHeight, false);
            for (int i = 0; i < this.rewards.size(); i++) {
                RewardLine line = this.rewards.elementAt(i);
                int lineY = BaseScreen.height / 2 + 24 + i * lineHeight;
                TextRenderer.whiteFont.drawText(canvas, line.text, centreX, lineY, 2, false);
                if (line.item != null) {
                    line.item.draw(canvas, centreX - 78, lineY, false);
                }
            }
            TextRenderer.whiteFont.drawText(canvas, statusText, centreX, BaseScreen.height / 2 - 20, 2, false);
            TextRenderer.whiteFont.drawText(canvas, (this.resultMoney >= 0 ? "+" : "") + this.resultMoney + " xu", centreX, BaseScreen.height / 2 + 2, 2, false);
        }
    }
}
