/*
 * Runs the libGDX application loop for the game. create builds the camera, sprite canvas, game
 * controller, two Scene2D overlays and an input router. render runs each frame in a fixed order:
 * drain connection status events, dispatch at most one packet, check connect and request timeouts,
 * send heartbeats and track idleness, replay held pointers and ease menu scrolling, run up to nine
 * fixed logic ticks, then draw the game, its dialogs and widgets, and finally the overlays. resize
 * rebuilds the viewport and camera and pushes the new UI size into GameController and every
 * screen. The inner InputHandler maps up to twenty platform pointers onto two logical slots and
 * writes their state into GameController's static pointer arrays, which the ticks and screens then
 * read.
 */
package app.game;

import app.game2.ActionBar;
import app.game2.CaptchaScreen;
import app.game2.ChatBox;
import app.game2.MapState;
import app.game2.ListLayout;
import app.game2.ListState;
import app.game2.MessageScreen;
import app.game2.Rect;
import app.game2.SoftKeyScreen;
import app.game2.TextRenderer;
import app.game2.Widget;
import app.io.ConnectionListener;
import app.io.ConnectionManager;
import app.io.InputBuffer;
import app.io.NamedAction;
import app.io.Packet;
import app.io.PacketHandler;
import app.io.ReadState;
import app.io.ResetGameTask;
import app.keyboard.GridMetrics;
import app.keyboard.KeyboardPanel;
import app.keyboard.PointerRouter;
import app.keyboard.SpeedSettings;
import app.keyboard.TimeStamp;
import app.net.ImageRef;
import app.net.PixelTexture;
import app.net.GameClient;
import app.net.SpriteCanvas;
import app.net.Strings;
import app.net.TextureDefaults;
import app.state.GameController;
import app.state.ResetStateTask;
import app.state.SaveStateTask;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import game.ui.LoginScreen;
import game.ui.BaseScreen;
import game.ui.MenuScreen;

import java.util.Hashtable;

/**
 * Single application listener; create publishes it through instance, and most game state it drives
 * lives in static fields of other classes, so only one should exist.
 */
public final class GameScreen implements ApplicationListener {

    // --- 1. Static Fields ---

    public static GameScreen instance = null;
    /**
     * Set by pause and cleared at the end of resume; while true, render returns before doing
     * anything, and touchDown, keyDown and keyTyped ignore their events.
     */
    public static boolean paused = false;
    /**
     * Set true while a tracked pointer drags, and back to false on touch up, touch cancel and
     * clearInput.
     */
    public static boolean inputLocked = false;

    /** Logic tick interval as a percentage (0-100) of 34 ms. */
    public static float cpuPercent = 70f;

    public static int spacing = 1;
    public static int pixelScale = 1;

    // --- 2. Instance Fields ---

    public boolean fullscreen;

    public Strings gameContext;

    /**
     * Wraps the sprite batch that all game drawing goes through; render begins and ends that batch
     * once per frame, and dispose releases it.
     */
    public SpriteCanvas canvas;

    /**
     * Logic tick accumulator: time is the wall-clock millisecond up to which ticks have already
     * run, and 0 means not started. pause and resume zero it, so a long gap never turns into
     * catch-up ticks.
     */
    public final TimeStamp frameTimer = new TimeStamp();

    /**
     * Keypad overlay; its stage is offered input before the game handler and is drawn after the
     * game each frame.
     */
    public KeyboardPanel powerOverlay;
    public SpeedSettings menuOverlay;
    /**
     * Game input processor, last in the router chain; it turns touches into GameController pointer
     * state.
     */
    public InputHandler touchState;

    /**
     * Pixel rectangle of the game area inside the window, rebuilt by every resize; drawing, touch
     * unprojection and the touchDown hit test all read it.
     */
    public GridMetrics viewport;
    /**
     * Y-down orthographic camera sized in viewport pixels; its combined matrix becomes the sprite
     * batch projection each frame.
     */
    public OrthographicCamera renderer;
    /**
     * Router installed as the input processor; its per-pointer arrays are what clearInput walks to
     * cancel pointers still held.
     */
    public PointerRouter virtualKeys;

    /** Current viewport, or one built from the graphics settings when there is none yet. */
    public static GridMetrics currentViewport() {
        // Returns the live viewport once create has run resize. Before that it builds a fresh one
        // from the window size and safe insets without storing it, and always passes false for
        // fullscreen.
        GameScreen app = instance;
        if (app != null && app.viewport != null) return app.viewport;
        Graphics cfg = Gdx.graphics;
        int alignX = 0;
        // alignX is 0, so alignY is the top safe inset clamped at 0; an inset of 24 gives 24, and
        // a negative inset gives 0.
        int alignY = Math.max(0, cfg.getSafeInsetTop() - alignX);
        return GridMetrics.create(cfg.getWidth(), cfg.getHeight(), cfg.getSafeInsetLeft(), alignY, cfg.getSafeInsetRight(), cfg.getSafeInsetBottom(), SpriteCanvas.scale, false);
    }

    // --- 3. Screen Lifecycle ---

    /**
     * Builds the canvas, the game, the two overlays and the input chain, in the order each
     * constructor needs the ones before it.
     */
    @Override
    public final void create() {
        // Published first so any static code reaching GameScreen.instance during the rest of
        // create already sees this object.
        instance = this;
        // Each UI unit is drawn as scale pixels, so the UI is at least 400 by 240 units where the
        // window allows it.
        SpriteCanvas.scale = Math.max(1, Math.min(Gdx.graphics.getWidth() / 400, Gdx.graphics.getHeight() / 240));
        // Desktop key names (Input.Keys.toString in upper case) to the game's key codes.
        String[] keyNames = {"UP", "DOWN", "LEFT", "RIGHT", "ENTER", "F1", "F2", "DELETE", "*", "#"};
        // Matched by index with keyNames. The arrows map to -1 through -4, Enter to -5, F1 and F2
        // to -6 and -7, Delete to 8, and * and # to their character codes 42 and 35.
        int[] keyCodes = {-1, -2, -3, -4, -5, -6, -7, 8, 42, 35};
        for (int i = 0; i < keyNames.length; i++) {
            TextureDefaults.DEFAULT.storeEntry(keyNames[i], keyCodes[i]);
        }
        // Digit keys map to their own character codes, 48 to 57, in the same table keyDown and
        // keyUp read.
        for (char digit = '0'; digit <= '9'; digit++) {
            TextureDefaults.DEFAULT.storeEntry(String.valueOf(digit), (int) digit);
        }
        // The camera and canvas must exist before resize. On this first call resize sizes the
        // camera, skips the GameController step because there is no previous viewport, and skips
        // both overlays because they are still null.
        renderer = new OrthographicCamera();
        canvas = new SpriteCanvas(new SpriteBatch());
        resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        // Tile size is computed from the viewport measured in UI units. With a 1280 by 720
        // viewport, scale is min(1280/400, 720/240) = 3, so tiles are computed from 426 by 240.
        LayoutScale.computeTileSize(viewport.cellWidthCount / SpriteCanvas.scale, viewport.cellRows / SpriteCanvas.scale);
        // The server list comes from the -Dservers setting, when it is given.
        ServerList.fetchServerList();
        // Setting gameClient turns on the input handler, render's pointer and tick steps, and
        // resize's propagation, all of which return early or skip while it is null.
        ServerList.gameClient = new GameController();
        touchState = new InputHandler();
        powerOverlay = new KeyboardPanel();
        menuOverlay = new SpeedSettings();
        // The speed panel and the keypad sit over the game, so they see each touch first.
        virtualKeys = new PointerRouter();
        virtualKeys.addProcessor(menuOverlay.stage);
        virtualKeys.addProcessor(powerOverlay.stage);
        virtualKeys.addProcessor(touchState);
        // From here on, every touch and key event enters through the router.
        Gdx.input.setInputProcessor(virtualKeys);
    }

    @Override
    public final void dispose() {
        // Releases each overlay's stage, skin and button textures and the canvas batch. The shared
        // white pixel texture may not exist, hence the null check.
        powerOverlay.stage.dispose();
        powerOverlay.skin.dispose();
        powerOverlay.upTexture.dispose();
        powerOverlay.downTexture.dispose();
        menuOverlay.stage.dispose();
        menuOverlay.skin.dispose();
        menuOverlay.settingsIconTexture.dispose();
        canvas.batch.dispose();
        if (SpriteCanvas.whitePixel != null) {
            SpriteCanvas.whitePixel.dispose();
        }
        // Closes the connection.
        ConnectionManager.INSTANCE.reset();
    }

    @Override
    public final void pause() {
        // paused is set first so render stops at once. The reader is then suspended under its
        // lock, which halts heartbeats and idle timing in render until resume clears the flag.
        paused = true;
        int currentTick = GameController.paintCounter;
        ReadState readState = ConnectionManager.INSTANCE.readState;
        synchronized (readState) {
            readState.suspended = true;
        }
        GameController.closeDialog();

        // Cancels every held pointer, key and keypad button so nothing stays pressed across the
        // pause.
        clearInput();
        // With time zeroed, the first rendered frame after resume restarts the accumulator instead
        // of running ticks for the paused time.
        frameTimer.time = 0L;
    }

    @Override
    public final void resume() {
        frameTimer.time = 0L;

        int currentTick = GameController.paintCounter;
        ReadState readState = ConnectionManager.INSTANCE.readState;
        // Under the reader lock, if a session is active, the next ping is scheduled 1.5 s ahead
        // and now becomes the last activity. This keeps both a heartbeat burst and the 30 s idle
        // prompt from firing because of time spent paused; for example, now 10000 gives nextPing
        // 11500.
        synchronized (readState) {
            readState.suspended = false;
            if (readState.active) {
                long now = ((ReadState.ReadStrategy) readState.clock).now();
                readState.nextPing = 1500L + now;
                readState.lastActivity = now;
                readState.pingCount = 0;
            }
        }

        GameController.closeDialog();
        paused = false;
    }

    // --- 4. Input ---

    public final void clearInput() {
        // Releases everything held: game keys, every pointer the router still has a target for,
        // the keypad buttons, and both logical touch slots along with all GameController pointer
        // flags.
        GameController.resetKeys();
        PointerRouter router = this.virtualKeys;
        if (router != null) {
            // Each pointer the router still targets is cancelled at its last known position and
            // button.
            for (int i = 0; i < router.pointerTargets.length; i++) {
                if (router.pointerTargets[i] != null) {
                    router.touchCancelled(router.pointerX[i], router.pointerY[i], i, router.pointerButton[i]);
                }
            }
        }
        KeyboardPanel panel = powerOverlay;
        if (panel != null) {
            panel.releaseAll();
        }
        InputHandler input = touchState;
        if (input != null) {
            // Once every platform pointer is unmapped, findPointer rejects later drags and
            // releases of those pointers.
            for (int i = 0; i < input.pointerIds.length; i++) {
                input.pointerIds[i] = -1;
            }
            for (int slot = 0; slot < input.pointerDown.length; slot++) {
                input.pointerDown[slot] = false;
                GameController.pointerDown[slot] = false;
                GameController.pointerDragged[slot] = false;
                GameController.pointerHeld[slot] = false;
                GameController.pointerReleased[slot] = false;
                GameController.pointerClicked[slot] = false;
            }
            inputLocked = false;
        }
    }

    // --- 5. Rendering and resize ---

    @Override
    public final void render() {
        // 1. Clear screen
        if (paused) { return; }
        Gdx.gl.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Set the standard alpha blend function, then leave blending disabled.
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        Gdx.gl.glDisable(GL20.GL_BLEND);

        // 2. Re-apply the game viewport every frame; the Scene2D stages drawn below change it.
        Strings.setViewport(viewport.columnOffset, viewport.rowStart, viewport.cellWidthCount, viewport.cellRows);

        // 3. Reset the camera zoom and update it
        renderer.zoom = 1.0F;
        renderer.update();

        // 4. Give the sprite batch the camera's projection
        SpriteBatch spriteBatch = canvas.batch;
        Matrix4 worldProj = this.renderer.combined;
        // Sprites already batched are flushed under the old projection before it changes.
        spriteBatch.setProjectionMatrix(worldProj);

        // 5. Connection timeouts
        ConnectionManager cm = ConnectionManager.INSTANCE;
        ConnectionManager.Link link = cm.current;
        // A link that still has no key 15 s after it was created fails with a timeout naming the
        // host and port.
        if (link != null && link.key == null && System.currentTimeMillis() - link.createdAt >= 15000L) {
            cm.fail(link, "Hết thời gian chờ kết nối/khóa từ " + ConnectionManager.host + ":" + ConnectionManager.port);
        }
        // A pending request fails the current link once its deadline passes; if there is no link,
        // nothing happens and the check repeats on the next frame.
        if (cm.pendingText != null && System.currentTimeMillis() >= cm.deadline) {
            String message = "Hết thời gian chờ " + cm.pendingText + ". Vui lòng liên hệ admin.";
            ConnectionManager.Link l = cm.current;
            if (l != null) cm.fail(l, message);
        }

        // 5a. Handle status events of the current session
        for (;;) {
            // Drains every queued status event this frame. Events from an older connection
            // generation, or arriving while no event handler is set, are discarded.
            ConnectionManager.StatusEvent statusEvent = (ConnectionManager.StatusEvent) cm.sendQueue.poll();
            if (statusEvent == null) break; // queue empty
            if (statusEvent.connectionId != cm.generation || ConnectionManager.eventHandler == null) continue;
            PacketHandler handler = (PacketHandler) ConnectionManager.eventHandler;

            switch (statusEvent.code) {
                case 0: { // connected
                    Strings.stopWaiting();
                    GameController.hideDialog();
                    GameController.resetKeys();
                    break;
                }
                default: { // connection lost: reset the session state, then tell the player
                    Strings.stopWaiting();
                    // Clears the captcha state and image so nothing from the lost session is drawn
                    // or submitted by later ticks.
                    CaptchaScreen captcha = CaptchaScreen.getInstance();
                    captcha.active = false;
                    captcha.requestId = 0;
                    captcha.lastSubmit = 0L;
                    captcha.message = "";
                    captcha.releaseImage();
                    // A battle-screen dialog is hidden before the reader is reset.
                    if (GameController.currentDialog == GameController.battleScreen) {
                        GameController.hideDialog();
                    }
                    ConnectionListener listener = (ConnectionListener) handler.listener;
                    ConnectionManager manager = ConnectionManager.INSTANCE;
                    ReadState readState = manager.readState;
                    // Resetting the reader under its lock stops heartbeats and idle tracking until
                    // a new session sets active again.
                    synchronized (readState) {
                        readState.suspended = false;
                        readState.active = false;
                        readState.idlePromptEnabled = false;
                        readState.lastActivity = 0L;
                        readState.nextPing = 0L;
                        readState.pingCount = 0;
                    }
                    GameController.closeDialog();
                    Strings.stopWaiting();
                    LoginScreen.showProgress = false;
                    MenuScreen.refreshing = false;
                    MenuScreen.refreshTicks = 0;
                    MenuScreen.refreshDelay = 15;
                    ConnectionListener.loggedIn = false;
                    PacketHandler packetHandler = PacketHandler.getInstance();
                    // The partial input buffer and the busy flag are dropped so the next session's
                    // packets start from an empty buffer.
                    InputBuffer buffer = packetHandler.buffer;
                    buffer.data = null;
                    buffer.size = 0;
                    packetHandler.busy = false;
                    String reason = manager.statusMessage;
                    if (reason.length() == 0) {
                        reason = Strings.disconnectedLabels[0];
                    }
                    // The disconnect reason, or the first disconnected label when the status
                    // message is empty, is shown first; ResetGameTask, built with the listener
                    // taken from the handler, runs after it.
                    GameController.showMessageThen(reason, new ResetGameTask(listener));
                    break;
                }
            }
        }

        // 5b. Dispatch one received packet
        if (ConnectionManager.connectCount <= 0 && ConnectionManager.eventHandler != null) {
            // At most one packet is handled per frame, and none while connectCount is positive, so
            // packets stay queued during a connect attempt. close runs in finally even if the
            // handler throws.
            Packet pkt = (Packet) ConnectionManager.inbox.poll();
            if (pkt != null) {
                try { ((PacketHandler) ConnectionManager.eventHandler).handlePacket(pkt); }
                finally { pkt.close(); }
            }
        }

        // 6. Connect request timeout
        connectCheck:
        if (Strings.connectPending != null) {
            // While the request is in flight, connectLost is set. Once it is no longer in flight
            // with connectLost set, it is dropped silently. A request never seen in flight falls
            // through to the deadline check.
            boolean inFlight = Strings.isConnectPending();
            if (inFlight) {
                Strings.connectLost = true;
            } else if (Strings.connectLost) {
                // The request ended without a reply; drop it.
                Strings.cancelConnectPending();
                break connectCheck;
            }
            long deadline = Strings.connectDeadline;
            // Past the deadline, the label is read before the request is cancelled, and then a
            // timeout message naming it is shown.
            if (System.currentTimeMillis() >= deadline) {
                String label = Strings.connectLabel;
                Strings.cancelConnectPending();
                if (Strings.isConnectPending()) {
                    GameController.hideDialog();
                }
                GameController.showMessage("Hết thời gian chờ " + label + ". Kiểm tra mạng rồi thử lại.");
            }
        }

        // 7. Heartbeat and idle prompt
        int currentIdx = GameController.paintCounter;
        ConnectionManager manager = ConnectionManager.INSTANCE;
        ReadState readGate = manager.readState;
        boolean connected = manager.connected;
        boolean readerActive = false;
        // The reader's active flag is read under its lock, and only while connected.
        if (connected) {
            synchronized (readGate) {
                readerActive = readGate.active;
            }
        }
        if (!connected || !readerActive) {
            // No active reader: close the server dialog.
            GameController.closeDialog();
        } else {
            boolean pingDue;
            // Under the lock, a ping is due once the reader clock reaches nextPing, which then
            // moves 1.5 s past now. For example, now 20000 gives nextPing 21500. pingCount stops
            // at Integer.MAX_VALUE instead of wrapping.
            synchronized (readGate) {
                pingDue = false;
                if (readGate.active && !readGate.suspended) {
                    long now = ((ReadState.ReadStrategy) readGate.clock).now();
                    if (now >= readGate.nextPing) {
                        readGate.nextPing = now + 1500L;
                        int count = readGate.pingCount;
                        if (count < Integer.MAX_VALUE) {
                            readGate.pingCount = count + 1;
                        }
                        pingDue = true;
                    }
                }
            }
            // The ping is sent outside the lock and carries the current paint counter.
            if (pingDue) {
                GameClient.getInstance().sendValue(GameController.paintCounter);
            }
            synchronized (readGate) {
            }

            boolean pending;
            // Something counts as pending while a request text, a connect request or a connect
            // attempt is outstanding, or while a dialog other than pendingDialog is open.
            if (manager.pendingText == null && Strings.connectPending == null && ConnectionManager.connectCount <= 0) {
                SoftKeyScreen dialog = GameController.currentDialog;
                pending = dialog != null && dialog != GameController.pendingDialog;
            } else {
                pending = true;
            }
            // The idle prompt runs only when the server flag is 2.
            if (ServerList.serverFlag == 2) {
                boolean idle;
                synchronized (readGate) {
                    idle = false;
                    if (readGate.active && !readGate.suspended) {
                        long now = ((ReadState.ReadStrategy) readGate.clock).now();
                        // Pending activity keeps moving lastActivity forward, so the 30 s counts
                        // only time with nothing pending. The prompt is shown only while
                        // idlePromptEnabled is set.
                        if (pending) {
                            readGate.lastActivity = now;
                        } else if (readGate.idlePromptEnabled) {
                            idle = now - readGate.lastActivity >= 30000L;
                        }
                    }
                }
                // Show the idle prompt after 30 s without a pending request or dialog.
                if (idle && GameController.currentDialog == null) {
                    // The prompt is stored as pendingDialog before it becomes current, so the
                    // pending check above ignores it and the idle clock is not reset by the prompt
                    // itself. Because currentDialog is then non-null, no second prompt opens.
                    MessageScreen prompt = GameController.pendingDialog = new MessageScreen();
                    SaveStateTask save = new SaveStateTask();
                    ResetStateTask reset = new ResetStateTask();
                    NamedAction saveNow = new NamedAction(Strings.yesLabels[0], save);
                    // The second action has an empty label and runs the same save task as the
                    // first.
                    NamedAction saveAs = new NamedAction("", save);
                    NamedAction returnToCreate = new NamedAction(Strings.cancelLabels[0], reset);
                    prompt.open(Strings.dialogTitles[0], saveNow, saveAs, returnToCreate);
                    GameController.currentDialog = GameController.pendingDialog;
                }
            }
        }

        // 8. Held pointers and menu scrolling
        if (ServerList.gameClient != null) {
            InputHandler input = this.touchState;
            if (input != null) {
                // Each logical slot still down is replayed as a fresh press at its last position,
                // rate-limited per slot by lastTouchTime. touchDown zeroes that time, so the first
                // repeat can fire on the next frame.
                for (int i = 0; i < input.pointerDown.length; i++) {
                    if (input.pointerDown[i]) {
                        GameController client = ServerList.gameClient;
                        int heldX = input.touchX[i];
                        int heldY = input.touchY[i];
                        long[] lastTouch = client.lastTouchTime;
                        // Repeat a held pointer at most every 50 ms.
                        if (i >= 0 && i < lastTouch.length && System.currentTimeMillis() >= lastTouch[i]) {
                            lastTouch[i] = System.currentTimeMillis() + 50L;
                            GameController.pointerDown[i] = true;
                            GameController.pointerDragged[i] = false;
                            GameController.pointerReleased[i] = false;
                            GameController.pointerX[i] = heldX;
                            GameController.pointerY[i] = heldY;
                            BaseScreen holdScreen = GameController.currentScreen;
                            if (holdScreen != null) {
                                holdScreen.onHold(heldX, heldY, i);
                            }
                        }
                    }
                }
            }
            ListLayout scrollList = GameController.menuList;
            if (scrollList != null && scrollList.laidOut) {
                int effective = ListLayout.scrollY;
                int target = ListLayout.scrollX;
                // scrollY is the shown scroll and scrollX the target. scrollY eases toward the
                // target by a quarter of the gap each frame, with the remainder kept in sixteenths
                // in lastIndex so small gaps still converge. For example, scrollY 0, scrollX 10
                // and lastIndex 0 give diff 40, so scrollY becomes 2 and lastIndex 8.
                if (effective != target) {
                    int diff = ListLayout.lastIndex + (target - effective << 2);
                    ListLayout.scrollY = effective + (diff >> 4);
                    ListLayout.lastIndex = diff & 15;
                }
                // bottomGap slides down toward originY by half the gap each frame, at least 1, and
                // snaps straight up if it is below originY. A gap of 20 shrinks in steps of 10, 5,
                // 2, 1, 1 and 1.
                int gapCurrent = scrollList.bottomGap;
                int gapTarget = scrollList.originY;
                if (gapCurrent > gapTarget) {
                    int step = (gapCurrent - gapTarget >> 1);
                    scrollList.bottomGap = gapCurrent - (step < 1 ? 1 : step);
                }
                if (gapCurrent < gapTarget) scrollList.bottomGap = gapTarget;
                // Once the shown scroll is negative and within 15 of the target, the target is
                // pulled back to 0.
                if (Math.abs(target - ListLayout.scrollY) < 15 && ListLayout.scrollY < 0) {
                    ListLayout.scrollX = 0;
                }
                // When shown and target are within 10 and the shown scroll is past maxScroll, the
                // target is clamped to maxScroll so the list eases back.
                if (Math.abs(ListLayout.scrollX - ListLayout.scrollY) < 10) {
                    int bottomBoundary = ListLayout.scrollY;
                    int maxScroll = ListLayout.maxScroll;
                    if (bottomBoundary > maxScroll) {
                        ListLayout.scrollX = maxScroll;
                    }
                }
            }
            // The current screen's update runs once per rendered frame, outside the fixed ticks.
            BaseScreen updateScreen = GameController.currentScreen;
            if (updateScreen != null) {
                updateScreen.update();
            }
        }

        // 9. Fixed-timestep loop — first frame initializes the accumulator
        //    and runs 0 ticks (no elapsed time to process).
        int ticks = 0;
        {
            long tickNow = System.currentTimeMillis();
            float cpu = cpuPercent;
            // A zero timer or a clock that went backwards restarts the accumulator at now.
            if (frameTimer.time > 0L && tickNow >= frameTimer.time) {
                // frameMs is cpuPercent, clamped to 0..100, taken as a share of 34 ms and kept at
                // least 1. At 70 this gives 23 ms (23.8 truncated); at 0 it gives 1 ms.
                long frameMs = Math.max(1, (int) (Math.max(0.0F, Math.min(100.0F, cpu)) * 34.0F / 100.0F));
                // Drop any backlog beyond 9 ticks
                long delta = tickNow - frameTimer.time;
                // When nine or more ticks are owed, the accumulator moves so exactly nine remain
                // and the rest are dropped. For example, 300 ms owed at 23 ms becomes 207 ms,
                // which is nine ticks.
                if (delta >= 9L * frameMs) frameTimer.time = tickNow - 9L * frameMs;
                // Each tick advances time by one frameMs; anything under one frameMs carries over
                // to the next frame.
                while (tickNow - frameTimer.time >= frameMs && ticks < 9) {
                    frameTimer.time += frameMs;
                    ticks++;
                }
            } else {
                // First frame — initialize accumulator so no ticks fire
                // immediately.
                frameTimer.time = tickNow;
            }
        }

        // Owed ticks are consumed but do nothing while the game controller is unset.
        for (int t = 0; t < ticks; t++) {
            if (ServerList.gameClient == null) continue;

            // The paint counter takes values 0 to 10000 and wraps to 0 when it would reach 10001.
            if (++GameController.paintCounter > 10000) GameController.paintCounter = 0;
            if (GameController.tickCounter > 0) GameController.tickCounter--;
            // While GameController.paused is set, selectedIndex counts ticks; when it reaches 20,
            // it and paused are cleared along with connectCount.
            if (GameController.paused && ++GameController.selectedIndex == 20) {
                GameController.selectedIndex = 0;
                GameController.paused = false;
                ConnectionManager.connectCount = 0;
            }
            // A connectCount of exactly 1 is cleared after 3001 ticks, about 69 s at 23 ms per
            // tick.
            if (ConnectionManager.connectCount == 1 && ++GameController.cursorIndex > 3000) {
                GameController.cursorIndex = 0;
                ConnectionManager.connectCount = 0;
            }

            // An active captcha is submitted every tick unless the battle screen is the current
            // dialog.
            if (CaptchaScreen.getInstance().active && GameController.currentDialog != GameController.battleScreen) CaptchaScreen.getInstance().submit();

            // Per-tick order: the current dialog updates, then every widget in the stack ticks,
            // then the current screen's onHide runs.
            SoftKeyScreen activeDialog = GameController.currentDialog;
            if (activeDialog != null) {
                activeDialog.update();
            }
            for (int updateIdx = 0; updateIdx < GameController.dialogStack.size(); updateIdx++) {
                GameController.dialogStack.elementAt(updateIdx).tick();
            }

            BaseScreen activeGameScreen = GameController.currentScreen;
            if (activeGameScreen != null) {
                activeGameScreen.onHide();
            }
        }

        // 10. Draw the game
        canvas.batch.begin();
        SpriteCanvas vSprites = this.canvas;
        BaseScreen activeGameScreen = GameController.currentScreen;
        if (activeGameScreen != null) {
            // The current screen is drawn first. The captcha card, dialog buttons, menu or list,
            // widgets and map are then drawn over it, in that order.
            activeGameScreen.render(vSprites);
        }
        if (CaptchaScreen.getInstance().active) {
            CaptchaScreen captcha = CaptchaScreen.getInstance();
            if (captcha.active) {
                int uiScale = SpriteCanvas.scale;
                // Translating by minus the current offset, converted to UI units, returns the
                // origin to the screen corner before the card is drawn.
                vSprites.translate(-(vSprites.offsetX / uiScale), -(vSprites.offsetY / uiScale));
                vSprites.setScissor(0, 0, GameController.screenWidth, GameController.screenHeight);

                // The card is at most 320 units wide, keeps 20 units clear on each side on
                // narrower screens, and has a 320:120 shape. On a 240-unit-wide screen it is 200
                // by 75 with its left edge at 20.
                int cardWidth = Math.min(320, Math.max(1, GameController.screenWidth - 40));
                int cardHeight = cardWidth * 120 / 320;
                int cardLeft = (GameController.screenWidth - cardWidth) / 2;
                int cardTop = Math.max(8, GameController.screenHeight / 12);

                ImageRef ref = captcha.captchaImage;
                if (ref != null) {
                    PixelTexture capImg = ref.image;
                    if (capImg != null) {
                        Texture tex = capImg.texture;
                        if (tex != null) {
                            // Draw the whole captcha image into the card, flipped vertically.
                            float x = cardLeft;
                            float y = cardTop;
                            float width = cardWidth;
                            float height = cardHeight;
                            int srcWidth = capImg.width;
                            int srcHeight = capImg.height;
                            // Card coordinates are in UI units, while the camera is in pixels, so
                            // each one is multiplied by the UI scale.
                            SpriteBatch batch = vSprites.batch;
                            // flipY puts the image's top row at y on the y-down camera.
                            batch.draw(tex, x * uiScale, y * uiScale, width * uiScale, height * uiScale, 0, 0, srcWidth, srcHeight, false, true);
                        }
                    }
                }

                TextRenderer f = TextRenderer.mainFont;
                String status = "Con " + captcha.status + " lan nhap";
                int statusY = cardTop + cardHeight;
                f.drawText(GameController.centerX, statusY + 5, 2, vSprites, status);

                // The message line sits 17 units below the status line and shows at most the first
                // 36 characters.
                String text = captcha.message;
                if (text != null && text.length() > 0) {
                    int length = captcha.message.length();
                    String msg = captcha.message;
                    if (length > 36) msg = msg.substring(0, 36);
                    f.drawText(GameController.centerX, statusY + 22, 2, vSprites, msg);
                }
            }
        }
        SoftKeyScreen activeDialogForLabels = GameController.currentDialog;
        if (activeDialogForLabels != null) {
            activeDialogForLabels.paintButtons(vSprites);
        }

        ListLayout menu = GameController.menuList;
        // A laid-out menu is drawn instead of the list. Its highlight and labels appear only once
        // bottomGap has reached originY, meaning after the slide-in has finished.
        if (menu != null && menu.laidOut) {
            int uiScale = SpriteCanvas.scale;
            vSprites.translate(-(vSprites.offsetX / uiScale), -(vSprites.offsetY / uiScale));

            BaseScreen.drawFrame(menu.originX - 2, menu.originY - 6, menu.maxItemWidth, menu.totalHeight + 12, vSprites);

            // The drawing moves into the menu's content box, clips to the menu width and height,
            // then shifts up by the shown scroll so rows scroll inside the clip.
            vSprites.translate(menu.originX + 5, menu.bottomGap + 2);
            vSprites.setScissor(-5, 0, menu.maxItemWidth, menu.totalHeight);
            vSprites.translate(0, -ListLayout.scrollY);

            // firstRun adds 5 units above the first row and gives the highlight 4 extra units
            // above and below.
            int contentY = 5;
            if (!GameController.firstRun) {
                contentY = 0;
            }

            for (int fi = 0; fi < menu.items.size(); fi++) {
                vSprites.setColorRgb(0x000000);

                // Selected item highlight
                if (fi == menu.cursor && menu.originY == menu.bottomGap) {
                    vSprites.setColorRgb(0xFFDB49);
                    final int ITEM_H = BaseScreen.tabHeight;
                    // Row fi sits at contentY + fi * (tabHeight + padding). With tabHeight 20 and
                    // padding 4, row 2 sits at 48, or 53 when firstRun.
                    int itemPad = menu.padding + ITEM_H;
                    if (!GameController.firstRun) {
                        vSprites.fillRect(0, contentY + fi * itemPad, menu.maxItemWidth - 14, ITEM_H, false);
                    } else {
                        vSprites.fillRect(0, contentY - 4 + fi * itemPad, menu.maxItemWidth - 14, ITEM_H + 8, false);
                    }
                }

                if (menu.originY == menu.bottomGap) {
                    int itemPad = BaseScreen.tabHeight + menu.padding;
                    TextRenderer.mainFont.drawText(5, 3 + contentY + fi * itemPad, 0, vSprites, ((NamedAction) menu.items.elementAt(fi)).label);
                }
            }

            // The drawing returns to the screen origin with a scissor wide enough to cover any
            // screen, then the two soft-key labels are drawn at the bottom corners.
            vSprites.translate(-(vSprites.offsetX / SpriteCanvas.scale), -(vSprites.offsetY / SpriteCanvas.scale));
            vSprites.setScissor(-1000, -1000, 2000, 2000);

            int softKeyCenterY = 12;
            // The labels sit one line height plus 12 units above the bottom when firstRun, and
            // plus 3 otherwise.
            if (!GameController.firstRun) {
                softKeyCenterY = 3;
            }
            TextRenderer f = TextRenderer.mainFont;
            f.drawText(5, GameController.screenHeight - f.lineHeight - softKeyCenterY, 0, vSprites, Strings.leftKeyLabels[0]);
            f.drawText(GameController.screenWidth - 5, GameController.screenHeight - f.lineHeight - softKeyCenterY, 1, vSprites, Strings.cancelLabels[0]);

        } else {
            // A visible ListState draws as a dialog with rows px units apart, 30 when firstRun and
            // 24 otherwise. The row at index first gets a 170-unit bar centred on the screen.
            ListState ctx = GameController.dialogList;
            if (ctx != null && ctx.visible) {
                vSprites.setScissor(0, 0, GameController.screenWidth, GameController.screenHeight);

                int yDiff = ctx.max - 25;
                int width = ctx.total + 25;
                BaseScreen.drawDialog(yDiff, 4, width, vSprites, "");

                int f0 = SpriteCanvas.scale;
                vSprites.translate(-(vSprites.offsetX / f0), -(vSprites.offsetY / f0));

                int px;
                if (GameController.firstRun) {
                    px = 30;
                } else {
                    px = 24;
                }
                for (int i = 0; i < ctx.items.size(); i++) {
                    vSprites.setColorRgb(0x000000);
                    if (i == ctx.first) {
                        vSprites.setColorRgb(0xFFDB49);
                        int barY = i * px + ctx.max - 1;
                        vSprites.fillRect(GameController.screenWidth / 2 - 85, barY, 170, 24, false);
                    }

                    TextRenderer f = TextRenderer.altFont;
                    f.drawText(GameController.centerX, i * px + ctx.max, 2, vSprites, ((NamedAction) ctx.items.elementAt(i)).label);
                }
            }
        }

        // Widgets other than action bars and the map view are painted in stack order.
        for (int i = 0; i < GameController.dialogStack.size(); i++) {
            Widget w = GameController.dialogStack.elementAt(i);
            if (!(w instanceof ActionBar) && !(w instanceof MapState)) {
                w.paint(vSprites);
            }
        }
        // Only the first action bar is drawn, on top of the other widgets.
        for (int i = 0; i < GameController.dialogStack.size(); i++) {
            Widget actionBar = GameController.dialogStack.elementAt(i);
            if (actionBar instanceof ActionBar) {
                actionBar.paint(vSprites);
                break;
            }
        }
        // The map view, if any, is painted last, over every widget.
        MapState infoPanel = GameController.mapView;
        if (infoPanel != null) {
            infoPanel.paint(vSprites);
        }

        // Reset the canvas offset and scissor state
        SpriteCanvas resetCanvas = canvas;
        // Offset and scissor are reset before the batch ends, so the next frame starts at the
        // screen origin with no clip.
        resetCanvas.offsetX = 0;
        resetCanvas.offsetY = 0;
        resetCanvas.hasOffset = false;
        resetCanvas.scissorEnabled = false;
        resetCanvas.batch.end();

        // 11. Scene2D overlays
        KeyboardPanel power = this.powerOverlay;
        if (power != null) {
            TextButton button = power.specialButton;
            // The keypad's special button is set back to its fixed label each frame if anything
            // has changed it.
            if (button != null && !button.getText().toString().equals("LỰC MAX")) {
                power.specialButton.setText("LỰC MAX");
            }
            // The stage delta is capped at 50 ms, so one long frame cannot jump overlay animations
            // forward.
            float scene2dDelta = Math.min(Gdx.graphics.getDeltaTime(), 0.05F);
            Stage scene2d = power.stage;
            scene2d.act(scene2dDelta);
            // apply(false) sets the GL viewport for this stage without recentering its camera.
            scene2d.getViewport().apply(false);
            scene2d.draw();
        }

        SpeedSettings speed = this.menuOverlay;
        if (speed != null) {
            float delta = Math.min(Gdx.graphics.getDeltaTime(), 0.05F);
            Stage stage = speed.stage;
            stage.act(delta);
            stage.getViewport().apply(false);
            stage.draw();
        }
    }

    @Override
    public final void resize(int width, int height) {
        // 1. Rebuild the viewport for the new size
        GridMetrics oldViewport = this.viewport;
        // Uses the same top-inset alignment as currentViewport, but keeps the fullscreen flag.
        Graphics cfg = Gdx.graphics;
        int resizeAlignX = 0;
        int resizeAlignY = Math.max(0, cfg.getSafeInsetTop() - resizeAlignX);
        this.viewport = GridMetrics.create(width, height,
                cfg.getSafeInsetLeft(), resizeAlignY,
                cfg.getSafeInsetRight(), cfg.getSafeInsetBottom(),
                SpriteCanvas.scale, this.fullscreen);
        if (this.renderer != null) {
            // The camera is y-down and measured in viewport pixels, so UI-unit coordinates are
            // multiplied by SpriteCanvas.scale before drawing, as the captcha card does.
            this.renderer.setToOrtho(true, this.viewport.cellWidthCount, this.viewport.cellRows);
            this.renderer.zoom = 1.0f;
            this.renderer.update();
        }

        // 2. Propagate to GameController if already loaded and viewport actually changed
        if (ServerList.gameClient != null && oldViewport != null
                && (oldViewport.cellWidthCount != viewport.cellWidthCount || oldViewport.cellRows != viewport.cellRows)) {
            // The old UI width and height are kept so they can be passed to each screen's onTouch.
            int prevState = GameController.screenWidth;
            int prevTheme = GameController.screenHeight;
            // SpriteCanvas.scale is set only in create, so tiles follow the new pixel size. A 1920
            // by 1080 viewport at scale 3 computes tiles from 640 by 360.
            LayoutScale.computeTileSize(viewport.cellWidthCount / SpriteCanvas.scale, viewport.cellRows / SpriteCanvas.scale);
            GameController.screenWidth = LayoutScale.tileWidth;
            GameController.screenHeight = LayoutScale.tileHeight;
            GameController.centerX = LayoutScale.halfTileWidth;
            GameController.centerY = LayoutScale.halfTileHeight;
            BaseScreen.width = GameController.screenWidth;
            BaseScreen.height = GameController.screenHeight;

            // Screens are notified only when the UI size actually changed. mainMenu, levelScreen
            // and battleCanvas each get one call, and the current screen gets one only if it is
            // none of them, so no screen is told twice.
            if (prevState != GameController.screenWidth || prevTheme != GameController.screenHeight) {
                if (GameController.mainMenu != null) GameController.mainMenu.onTouch(prevState, prevTheme);
                if (GameController.levelScreen != null) GameController.levelScreen.onTouch(prevState, prevTheme);
                if (GameController.battleCanvas != null) GameController.battleCanvas.onTouch(prevState, prevTheme);
                if (GameController.currentScreen != null
                        && GameController.currentScreen != GameController.mainMenu
                        && GameController.currentScreen != GameController.levelScreen
                        && GameController.currentScreen != GameController.battleCanvas) {
                    GameController.currentScreen.onTouch(prevState, prevTheme);
                }
                if (GameController.battleScreen != null && GameController.battleScreen.chatBox != null) {
                    int baseHeight = 0;
                    if (GameController.firstRun) baseHeight += 15;
                    // The chat box is kept tabHeight + 48 units above the bottom, 15 more when
                    // firstRun, and is 40 units narrower than the screen but at least 1.
                    GameController.battleScreen.chatBox.y = GameController.screenHeight - BaseScreen.tabHeight - 48 - baseHeight;
                    GameController.battleScreen.chatBox.width = Math.max(1, GameController.screenWidth - 40);
                }
            }
        }

        // 3. The overlays follow the new size too
        if (this.powerOverlay != null) {
            // update with true recenters each stage's camera on the new window size before its
            // buttons are laid out again.
            this.powerOverlay.stage.getViewport().update(width, height, true);
            this.powerOverlay.layoutButtons();
        }
        if (this.menuOverlay != null) {
            this.menuOverlay.stage.getViewport().update(width, height, true);
            this.menuOverlay.updateLayout();
        }
    }

    // --- 6. Inner Classes ---

    public final class InputHandler implements InputProcessor {

        /**
         * Maps a platform pointer index, 0 to 19, to logical slot 0 or 1, or to -1 when the
         * pointer is not tracked.
         */
        public final int[] pointerIds = new int[20];

        public final boolean[] pointerDown = new boolean[2]; // which logical slot is active
        /**
         * Last position of each slot in UI units, written by touchDown and touchDragged.
         */
        public final int[] touchX = new int[2];
        public final int[] touchY = new int[2];

        /**
         * Scratch vector reused by every unprojection; callers read x and y before the next call
         * overwrites them.
         */
        public final Vector3 touchPoint = new Vector3();

        /**
         * All platform pointers start unmapped.
         */
        public InputHandler() {
            for (int i = 0; i < pointerIds.length; i++) {
                pointerIds[i] = -1;
            }
        }

        // --- 6b. Helpers ---

        public final int countActive() {
            int count = 0;
            for (boolean d : pointerDown) if (d) count++;
            return count;
        }

        /**
         * Gives a pointer's slot only if the index is in range, the pointer is mapped, and that
         * slot is still down; otherwise returns -1.
         */
        public final int findPointer(int pointer) {
            if (pointer < 0 || pointer >= pointerIds.length) return -1;
            int slot = pointerIds[pointer];
            return (slot >= 0 && pointerDown[slot]) ? slot : -1;
        }

        public final void unprojectTouch(int screenX, int screenY) {
            GameScreen app = GameScreen.this;
            touchPoint.set(screenX, screenY, 0.0F);
            GridMetrics vp = app.viewport;
            // Unprojects through the camera using the viewport rectangle, giving camera pixels,
            // then divides by the UI scale. At scale 3, a point at pixel x 300 becomes 100.
            app.renderer.unproject(touchPoint, vp.columnOffset, vp.rowStart, vp.cellWidthCount, vp.cellRows);
            touchPoint.x /= SpriteCanvas.scale;
            touchPoint.y /= SpriteCanvas.scale;
        }

        // --- 6c. Input events ---

        @Override public boolean touchDown(int screenX, int screenY, int pointer, int button) {
            // Ignored while paused, for pointer indices beyond the twenty tracked, or before the
            // game controller exists.
            if (paused || pointer < 0 || pointer >= pointerIds.length || ServerList.gameClient == null) return false;

            GridMetrics vp = GameScreen.this.viewport;
            // Only touches inside the viewport rectangle are taken; a touch outside returns false.
            boolean inDiamond = screenX >= vp.columnOffset && screenX < vp.columnOffset + vp.cellWidthCount
                                && screenY >= vp.startRow && screenY < vp.startRow + vp.cellRows;
            if (!inDiamond) return false;

            // Find first free logical slot
            int slot = -1;
            for (int i = 0; i < pointerDown.length; i++) {
                if (!pointerDown[i]) { slot = i; break; }
            }
            // With both slots busy, a third finger is consumed by returning true but is never
            // tracked.
            if (slot < 0) return true;

            pointerIds[pointer] = slot;
            pointerDown[slot] = true;

            unprojectTouch(screenX, screenY);
            touchX[slot] = (int) touchPoint.x;
            touchY[slot] = (int) touchPoint.y;
            int tx = touchX[slot];

            // -- Per-slot input state init --
            GameController client = ServerList.gameClient;
            // A touch within doubleTapWindow ms of the last release, whose time touchUp stores in
            // startTime, counts as a double tap.
            GameController.doubleTap = System.currentTimeMillis() - GameController.startTime < GameController.doubleTapWindow;

            GameController.pointerDown[slot] = true;
            GameController.pointerDragged[slot] = false;
            GameController.pointerHeld[slot] = false;
            GameController.pointerReleased[slot] = false;
            // Zeroing lastTouchTime lets render's hold repeat fire for this slot on the next
            // frame.
            client.lastTouchTime[slot] = 0L;
            GameController.pointerDownX[slot] = tx;
            GameController.pointerDownY[slot] = touchY[slot];
            GameController.pointerX[slot] = tx;
            GameController.pointerY[slot] = touchY[slot];

            // -- Reset widgets --
            for (int idx = 0; idx < GameController.dialogStack.size(); idx++) {
                // Every widget in the stack is reset on each new touch, before the touch is
                // routed.
                GameController.dialogStack.elementAt(idx).reset();
            }

            // -- Route the touch --
            ListLayout menu = GameController.menuList;
            // Routing order: a laid-out menu first, then the current dialog, then a visible list,
            // else the current screen.
            if (menu != null && menu.laidOut) {
                boolean[] keys = GameController.keyPressed;
                if (keys[2]) {
                    menu.cursor--;
                    if (menu.cursor < 0) menu.cursor = menu.items.size() - 1;
                    // The target scroll keeps the cursor two rows below the top, and the result is
                    // clamped to 0..maxScroll below. With cursor 5 and rows of 24, the target is
                    // 72.
                    ListLayout.scrollX = menu.cursor * (BaseScreen.tabHeight + menu.padding) - 2 * (BaseScreen.tabHeight + menu.padding);
                } else {
                    int mapWidth = BaseScreen.width;
                    if (keys[8]) {
                        menu.cursor++;
                        if (menu.cursor > menu.items.size() - 1) menu.cursor = 0;
                        ListLayout.scrollX = menu.cursor * (BaseScreen.tabHeight + menu.padding) - 2 * (BaseScreen.tabHeight + menu.padding);
                    } else if (keys[5] || keys[12] || BaseScreen.isPressedInRegion((byte) 2, slot) || BaseScreen.isPressedInRegion((byte) 0, slot)) {
                        menu.laidOut = false;
                        // laidOut is cleared before the action runs, so an action that lays the
                        // menu out again leaves it open.
                        if (menu.items.size() > 0) {
                            ((NamedAction) menu.items.elementAt(menu.cursor)).action.run();
                        }
                    } else if (keys[13] || BaseScreen.isPressedInRegion((byte) 1, slot)) {
                        menu.laidOut = false;
                    }
                }

                if (ListLayout.scrollX > ListLayout.maxScroll) {
                    ListLayout.scrollX = ListLayout.maxScroll;
                }
                if (ListLayout.scrollX < 0) {
                    ListLayout.scrollX = 0;
                }

                // Clearing dirty makes the next drag capture a fresh starting scroll.
                menu.dirty = false;
                BaseScreen.resetKeys();
            } else if (GameController.currentDialog != null) {
                GameController.currentDialog.onTick(tx, touchY[slot], slot);
            } else if (GameController.dialogList != null && GameController.dialogList.visible) {
                ListState list = GameController.dialogList;
                GameController.isPointerInside(list.count, list.max, list.selected, list.total, slot);
                BaseScreen.resetKeys();
            } else {
                BaseScreen dialog = GameController.currentScreen;
                if (dialog != null) dialog.updateHoverIdle(tx, touchY[slot], slot);
            }

            return true;
        }

        @Override public boolean touchDragged(int screenX, int screenY, int pointer) {
            // Only pointers that touchDown mapped to a slot are followed.
            int slot = findPointer(pointer);
            if (slot < 0) return false;

            unprojectTouch(screenX, screenY);
            touchX[slot] = (int) touchPoint.x;
            touchY[slot] = (int) touchPoint.y;
            int tx = touchX[slot];

            inputLocked = true;

            GameController client = ServerList.gameClient;
            // Without a controller, the position is still recorded but no game state changes.
            if (client == null) return true;

            // -- Per-slot drag state --
            GameController.pointerReleased[slot] = false;
            GameController.pointerX[slot] = tx;
            GameController.pointerY[slot] = touchY[slot];
            if (GameController.pointerHeld[slot]) {
                client.pendingDialogs.addElement(new Rect(tx, touchY[slot]));
            } else {
                int dx = GameController.pointerX[slot] - GameController.pointerDownX[slot];
                // A pointer counts as dragging once it moves 15 units in x or y from where it
                // touched down. From then on, every drag point is queued as a Rect.
                if ((dx < 0 ? -dx : dx) >= 15) {
                    GameController.pointerHeld[slot] = true;
                } else {
                    int dy = touchY[slot] - GameController.pointerDownY[slot];
                    if ((dy < 0 ? -dy : dy) >= 15) GameController.pointerHeld[slot] = true;
                }
            }

            // selectedTab cycles 0 to 3 on every drag event.
            if (++client.selectedTab > 3) client.selectedTab = 0;

            // -- Route the drag --
            ListLayout menu = GameController.menuList;
            // Drags go to an open dialog before a laid-out menu, which is the reverse of
            // touchDown's order.
            if (GameController.currentDialog != null) {
                GameController.currentDialog.onPointer(touchY[slot], slot);
            } else if (menu != null && menu.laidOut) {
                // The first drag event after a touch captures the shown scroll into scrollDelta.
                // dirty then stays set until touchDown or touchUp clears it.
                if (!menu.dirty) {
                    menu.scrollDelta = ListLayout.scrollY;
                    menu.dirty = true;
                }
                // Dragging down 30 units from the touch point sets the target to the start scroll
                // minus 30, clamped to 0..maxScroll.
                int delta = touchY[slot] - GameController.pointerDownY[slot];
                ListLayout.scrollX = menu.scrollDelta - delta;
                if (ListLayout.scrollX > ListLayout.maxScroll) {
                    ListLayout.scrollX = ListLayout.maxScroll;
                }
                if (ListLayout.scrollX < 0) {
                    ListLayout.scrollX = 0;
                }
                // At the first or last item, the shown scroll jumps straight to the target instead
                // of easing.
                if (menu.cursor == menu.items.size() - 1 || menu.cursor == 0) {
                    ListLayout.scrollY = ListLayout.scrollX;
                }
            } else {
                BaseScreen dialog = GameController.currentScreen;
                if (dialog != null) dialog.updateHover(tx, touchY[slot], slot);
            }

            return true;
        }

        @Override public boolean touchUp(int screenX, int screenY, int pointer, int button) {
            int slot = findPointer(pointer);
            if (slot < 0) return false;

            pointerIds[pointer] = -1;
            pointerDown[slot] = false;
            int active = countActive();
            inputLocked = false;

            unprojectTouch(screenX, screenY);

            GameController client = ServerList.gameClient;
            if (client == null) return true;

            // The release is routed at this event's position, not the slot's last drag position.
            int tx = (int) touchPoint.x;
            int ty = (int) touchPoint.y;

            // -- Per-slot release state --
            GameController.startTime = System.currentTimeMillis();
            // pointerReleased is set only for a touch that never became a drag, which lets the
            // menu tell taps from scrolls.
            if (!GameController.pointerHeld[slot]) GameController.pointerReleased[slot] = true;
            GameController.pointerDown[slot] = false;
            GameController.pointerDragged[slot] = true;
            GameController.pointerHeld[slot] = false;
            GameController.pointerClicked[slot] = true;

            // -- Route the release --
            ListLayout menu = GameController.menuList;
            if (menu != null && menu.laidOut) {
                menu.dirty = false;

                if (!GameController.pointerReleased[slot]) {
                    // A release that ends a scroll drag only ends the scroll.
                } else if (GameController.isPointerInside(menu.originX, menu.originY, menu.maxItemWidth, menu.totalHeight, slot)) {
                    menu.dirty = false;
                    // Finds the row under the tap as (ty - bottomGap + scrollX) / (tabHeight +
                    // padding). With ty 60, bottomGap 10, scrollX 22 and rows of 24, this gives
                    // row 3.
                    int fi = (ty - menu.bottomGap + ListLayout.scrollX) / (BaseScreen.tabHeight + menu.padding);
                    // A first tap on a row moves the cursor there; a second tap on the cursor row
                    // runs its action.
                    int cursor = menu.cursor;
                    if (fi < 0 || fi >= menu.items.size()) {
                        // Outside the rows: nothing to select.
                    } else if (cursor != fi) {
                        menu.cursor = fi;
                    } else {
                        // Exceptions from the action are caught and discarded; laidOut is already
                        // false, so the menu stays closed.
                        try {
                            menu.laidOut = false;
                            ((NamedAction) menu.items.elementAt(cursor)).action.run();
                        } catch (Exception ignored) {
                        }
                    }
                } else {
                    // A tap outside the menu closes it without running anything.
                    menu.laidOut = false;
                }
            } else if (GameController.currentDialog != null) {
                GameController.currentDialog.handleCommands(tx, ty, slot);
            } else {
                // With no menu or dialog, every action bar in the stack gets the click, and then
                // the current screen handles the selection.
                for (int idx = 0; idx < GameController.dialogStack.size(); idx++) {
                    if (GameController.dialogStack.elementAt(idx) instanceof ActionBar) {
                        GameController.dialogStack.elementAt(idx).onClick(slot);
                    }
                }
                if (GameController.currentScreen != null) {
                    GameController.currentScreen.handleSelection(tx, ty, slot);
                }
            }

            return true;
        }

        @Override public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
            // Unlike touchUp, this clears every flag for the slot, so a cancel is never seen as a
            // click or release.
            int slot = findPointer(pointer);
            if (slot < 0) return false;
            pointerIds[pointer] = -1;
            pointerDown[slot] = false;
            // Clear that pointer's state so no tick keeps acting on a button it left.
            GameController.pointerDown[slot] = false;
            GameController.pointerDragged[slot] = false;
            GameController.pointerHeld[slot] = false;
            GameController.pointerReleased[slot] = false;
            GameController.pointerClicked[slot] = false;
            int c = countActive();
            inputLocked = false;
            BaseScreen screen = GameController.currentScreen;
            // game.ui.GameScreen is a different class from this one; when it is the current
            // screen, its own input state is reset too.
            if (screen instanceof game.ui.GameScreen)
                ((game.ui.GameScreen) screen).resetInput();
            return true;
        }

        @Override public boolean scrolled(float amountX, float amountY) { return false; }
        @Override public boolean mouseMoved(int screenX, int screenY) { return false; }

        @Override public boolean keyDown(int keycode) {
            if (paused || ServerList.gameClient == null) return false;
            // Back (4) or Escape (111) runs the current screen's lower button.
            if (keycode == 4 || keycode == 111) {
                BaseScreen sc = GameController.currentScreen;
                if (sc != null && sc.lowerButton != null) sc.lowerButton.action.run();
                return true;
            }
            GameClient keyTable = TextureDefaults.DEFAULT;
            int desktopKey = 0;
            try {
                String name = Input.Keys.toString(keycode).toUpperCase();
                // The key name is looked up in the table filled in create. A missing name makes
                // the Integer unboxing throw, which is caught and leaves 0.
                desktopKey = (Integer) ((Hashtable) TextureDefaults.DEFAULT.handle).get(name);
            } catch (Exception e) { /* unknown key */ }
            // Only codes below 32 reach handleKey here: the negative arrow, Enter and soft-key
            // codes, and Delete (8). Digits, * and # do not; printable characters reach the game
            // through keyTyped.
            if (desktopKey != 0 && desktopKey < 32) {
                GameController.handleKey(desktopKey);
            }
            // Returns true for any mapped key, even when handleKey was not called.
            return desktopKey != 0;
        }

        @Override public boolean keyUp(int keycode) {
            // Map the key name to the game's key code
            GameClient keyTable = TextureDefaults.DEFAULT;
            int desktopKey = 0;
            try {
                String name = Input.Keys.toString(keycode).toUpperCase();
                desktopKey = (Integer) ((Hashtable) TextureDefaults.DEFAULT.handle).get(name);
            } catch (Exception e) { /* unknown key */ }
            // Every mapped key is released, including digits, * and #, and there is no paused
            // check.
            if (ServerList.gameClient != null && desktopKey != 0) {
                GameController.handleKeyRelease(desktopKey);
            }
            return desktopKey != 0;
        }

        @Override public boolean keyTyped(char character) {
            if (paused || ServerList.gameClient == null) return false;
            // Only printable characters
            if (character < 32) return false;
            // Every printable character sets chat focus before it is passed on as a key.
            ChatBox.chatFocused = true;
            GameController.handleKey(character);
            return true;
        }
    }
}
