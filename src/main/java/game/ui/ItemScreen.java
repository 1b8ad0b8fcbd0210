/*
 * Scrolling screen with two layouts chosen by type. Type 0 lists entries as 50 px rows with one
 * highlighted selection. Type 1 shows a single entry's details plus a countdown text for each
 * option. open must run first: it installs the buttons and, for type 1, allocates the timer arrays
 * that render reads, while setItems sets maxScroll for the list. Keys, drags and taps change only
 * targetScroll and selectedIndex; onHide eases scrollY toward targetScroll, and render draws
 * everything shifted up by scrollY.
 */
package game.ui;

import app.game2.Rand;
import app.game2.Rect;
import app.game2.ServerEntry;
import app.game2.TextRenderer;
import app.nav.Navigator;
import app.net.GameClient;
import app.net.ImageRef;
import app.net.PixelTexture;
import app.net.SpriteCanvas;
import app.net.Strings;
import app.render.HudRenderer;
import app.state.GameController;
import app.io.NamedAction;
import game.level.Backdrop;
import java.util.Vector;

public final class ItemScreen extends BaseScreen {
    /**
     * Holds the type 0 rows; render and setItems cast each element to ServerEntry.
     */
    public Vector items;
    public byte category;
    /**
     * Row index in items; the tap handler clamps it to 0..size-1 and the key handler wraps it
     * through wrapIndex.
     */
    public int selectedIndex;
    /**
     * 0 selects the list layout and 1 the detail layout; for any other value render draws only the
     * backdrop and icons.
     */
    public final int type;
    /**
     * Scroll position that input asks for, kept within 0..maxScroll; scrollY follows it gradually.
     */
    public int targetScroll;
    /**
     * Scroll offset actually drawn; render translates content up by this amount.
     */
    public int scrollY;
    public static boolean enabled;
    /**
     * Largest allowed scroll, recomputed by setItems for the list and by open for the detail view;
     * never negative.
     */
    public int maxScroll;
    public ServerEntry entry;
    /**
     * Per-option end times in seconds since the epoch; a zero entry stops that option's countdown
     * from updating.
     */
    public long[] endTimes;
    /**
     * advanceScroll uses x as the text's horizontal offset and y as the step added per call, so
     * each Rect keeps its own marquee position.
     */
    public final Rect titleScroll;
    public final Rect nameScroll;
    public final Rect subtitleScroll;
    public final Rect urlScroll;
    public long[] startTimes;
    public String[] timeTexts;
    public int[] durations;
    /**
     * scrollY at the moment the current drag began; drag movement is added to it.
     */
    public int dragStartScroll;
    /**
     * Fraction of a pixel, in sixteenths, carried between easing steps in onHide so slow scrolling
     * still advances.
     */
    public int scrollRemainder;
    /**
     * Set by the first hover update of a drag and cleared on release in handleSelection, so
     * dragStartScroll is captured once per drag.
     */
    public boolean dragging;

    public ItemScreen(int type) {
        this.items = new Vector();
        this.titleScroll = new Rect(0, 1);
        this.nameScroll = new Rect(0, 1);
        this.subtitleScroll = new Rect(0, 1);
        this.urlScroll = new Rect(0, 1);
        this.dragStartScroll = 0;
        this.dragging = false;
        this.type = type;
    }

    @Override
    public final void onKey(int key) {
        int navKey = BaseScreen.keyToDirection(key);
        if (navKey != 0) {
            BaseScreen.releaseKey(navKey);
            if (this.type == 0 && (navKey == -1 || navKey == -2)) {
                this.selectedIndex = BaseScreen.wrapIndex(this.selectedIndex, navKey == -1 ? -1 : 1, this.items.size());
                // After moving the selection, clampScroll uses a row height of 50 and the visible
                // height below the tab bar to keep the selected row on screen.
                this.targetScroll = BaseScreen.clampScroll(this.selectedIndex, 50, GameController.screenHeight - BaseScreen.bottomBarHeight - BaseScreen.tabHeight - 5, this.targetScroll, this.maxScroll);
            } else {
                if (this.type != 1 || navKey != -1 && navKey != -2) {
                    return;
                }

                // Type 1 moves 30 px per press; for example target 20 with up gives -10, clamped
                // to 0.
                this.targetScroll = Math.max(0, Math.min(this.maxScroll, this.targetScroll + (navKey == -1 ? -30 : 30)));
            }

        } else {
            super.onKey(key);
        }
    }

    @Override
    public final void updateHover(int x, int y, int id) {
        super.updateHover(x, y, id);
        if (!this.dragging) {
            this.dragStartScroll = this.scrollY;
            this.dragging = true;
        }

        // Moving the pointer up scrolls down: pointerDownY 200, y 150 and a base of 40 give 90.
        this.targetScroll = GameController.pointerDownY[id] - y + this.dragStartScroll;
        // Clamping keeps drags past either end from leaving targetScroll outside 0..maxScroll.
        if (this.targetScroll < 0) {
            this.targetScroll = 0;
        }

        if (this.targetScroll > this.maxScroll) {
            this.targetScroll = this.maxScroll;
        }

    }

    @Override
    public final void updateHoverIdle(int x, int y, int id) {
        super.updateHoverIdle(x, y, id);
    }

    @Override
    public final void handleSelection(int x, int y, int id) {
        super.handleSelection(x, y, id);
        this.dragging = false;
        if (this.type == 0 && this.items.size() >= 1) {
            int width = BaseScreen.width;
            int bottom = GameController.screenHeight - BaseScreen.bottomBarHeight;
            int top = BaseScreen.tabHeight;
            if (GameController.isPointerInside(0, top, width, bottom, id)) {
                // Tap y is converted to content space: scrollY 100 and y - top 35 give (100 +
                // 35 - 5) / 50 = row 2.
                int index = (this.scrollY + y - top - 5) / 50;
                // tapping the already selected row triggers the middle button, or the upper one if there is none
                if (index == this.selectedIndex) {
                    NamedAction button = this.middleButton;
                    if (button != null) {
                        // The buttons fire only while GameController.pendingSave is true. This
                        // happens before selectedIndex is reassigned, so it compares against the
                        // previously selected row.
                        if (GameController.pendingSave) {
                            button.action.run();
                        }
                    } else {
                        button = this.upperButton;
                        if (button != null && GameController.pendingSave) {
                            button.action.run();
                        }
                    }
                }

                // The tapped row is then clamped into range. For example, with 3 items a tap
                // computed as row 5 selects row 2.
                this.selectedIndex = index;
                if (index < 0) {
                    this.selectedIndex = 0;
                }

                if (this.selectedIndex >= this.items.size()) {
                    this.selectedIndex = this.items.size() - 1;
                }
            }

        }
    }

    @Override
    public final void render(SpriteCanvas g) {
        g.setScissor(0, 0, GameController.screenWidth, GameController.screenHeight);
        Backdrop.draw(g);
        HudRenderer.drawIcons(g);
        int type = this.type;
        if (type == 0) {
            TextRenderer.titleFont.drawText(GameController.screenWidth / 2, 3, 3, g, Strings.emptyTitle[0]);
            int tabHeight = BaseScreen.tabHeight;
            // After these two translations, row index begins at content y index * 50, starting 5
            // px below the tab bar and shifted up by scrollY.
            g.translate(0, tabHeight + 5);
            g.translate(0, -this.scrollY);

            for (int index = 0; index < this.items.size(); ++index) {
                int top = index * 50;
                int viewHeight = GameController.screenHeight - BaseScreen.bottomBarHeight - tabHeight - 5;
                // Culling draws only rows that overlap the visible band. For example, scrollY 100
                // and viewHeight 300 draw rows 1 to 8, because row 1 ends at 100 and row 8 starts
                // at 400.
                if (top + 50 >= this.scrollY && top <= this.scrollY + viewHeight) {
                    g.setScissor(0, this.scrollY, GameController.screenWidth, viewHeight);
                    if (index == this.selectedIndex) {
                        g.setColorRgb(0xFFD200);
                        // The highlight is 49 px tall in a 50 px row, leaving a one-pixel gap
                        // before the next row.
                        g.fillRect(0, top, GameController.screenWidth, 49, true);
                    }

                    ServerEntry item = (ServerEntry) this.items.elementAt(index);
                    ImageRef icon = item.icon;
                    if (icon != null) {
                        g.drawTileAt(4, top + 1, 0, icon, true);
                    } else {
                        ImageRef fallback = Rand.fallbackImage;
                        int scale = SpriteCanvas.scale;
                        PixelTexture image = fallback.image;
                        // Without an icon, the fallback image is drawn with drawRegion, which
                        // takes scaled pixel coordinates; x 4 and y top + 1 are therefore
                        // multiplied by SpriteCanvas.scale.
                        g.drawRegion(image.texture, 0, 0, image.width, image.height, 0, scale * 4, (top + 1) * scale, 0, true, true);
                    }

                    String title = item.title;
                    if (title == null) {
                        title = "";
                    }

                    String subtitle = item.subtitle;
                    if (subtitle == null) {
                        subtitle = "";
                    }

                    String detail = Strings.detailPrefixes[0] + ": " + subtitle;
                    int titleOffset;
                    int detailOffset;
                    // Only the selected row's text marquees. For example, on a 240 px screen a 260
                    // px title exceeds 210 and oscillates with a limit of 50; unselected rows
                    // always draw at offset 0.
                    if (index == this.selectedIndex) {
                        TextRenderer measureFont = TextRenderer.bodyFont;
                        int titleWidth = measureFont.measure(title);
                        int detailWidth = measureFont.measure(detail);
                        if (titleWidth > GameController.screenWidth - 30) {
                            this.advanceScroll(this.nameScroll, titleWidth - (GameController.screenWidth - 30));
                            titleOffset = this.nameScroll.x;
                        } else {
                            titleOffset = 0;
                        }

                        if (detailWidth > GameController.screenWidth - 20) {
                            this.advanceScroll(this.subtitleScroll, detailWidth - (GameController.screenWidth - 20));
                            detailOffset = this.subtitleScroll.x;
                        } else {
                            detailOffset = 0;
                        }
                    } else {
                        titleOffset = 0;
                        detailOffset = 0;
                    }

                    // The scissor is narrowed before each text so that a scrolled line is clipped
                    // at x 20 for the title or x 5 for the detail instead of running over the
                    // icon.
                    g.setScissor(20, this.scrollY, GameController.screenWidth - 20, viewHeight);
                    TextRenderer.smallFont.drawText(titleOffset + 20, top, 0, g, title);
                    g.setScissor(5, this.scrollY, GameController.screenWidth - 5, viewHeight);
                    TextRenderer font = TextRenderer.bodyFont;
                    font.drawText(7, top + 34, 0, g, "Level: " + item.mode + "+" + item.kind + "%");
                    g.setScissor(0, this.scrollY, GameController.screenWidth, viewHeight);
                    int detailY = top + 17;
                    font.drawText(detailOffset + 7, detailY, 0, g, detail);
                    g.drawTileAt(GameController.screenWidth - 25, top + 16, 0, BaseScreen.cupImage, true);
                    TextRenderer.smallFont.drawText(GameController.screenWidth - 30, detailY, 1, g, String.valueOf(item.level));
                }
            }
        }

        // The detail layout uses fixed y positions in content space; only the scrollY translation
        // moves it.
        if (type == 1) {
            g.translate(0, -this.scrollY);
            TextRenderer font = TextRenderer.bodyFont;
            int titleWidth = font.measure(this.entry.title);
            int urlWidth = font.measure("( " + this.entry.url + " )");
            // Marquee starts once the text is wider than screenWidth - 20, but the sweep limit is
            // measured against screenWidth - 40.
            if (titleWidth > GameController.screenWidth - 20) {
                this.advanceScroll(this.titleScroll, titleWidth - (GameController.screenWidth - 40));
            }

            if (urlWidth > GameController.screenWidth - 20) {
                this.advanceScroll(this.urlScroll, urlWidth - (GameController.screenWidth - 40));
            }

            int titleOffset = this.titleScroll.x;
            int urlOffset = this.urlScroll.x;
            // Wide text is drawn from x 20 plus the marquee offset; narrower text is anchored at
            // the screen centre.
            if (titleWidth > GameController.screenWidth - 20) {
                TextRenderer.smallFont.drawText(titleOffset + 20, 15, 0, g, this.entry.title);
            } else {
                TextRenderer.smallFont.drawText(GameController.screenWidth / 2 + 5, 15, 3, g, this.entry.title);
            }

            String urlText = "( " + this.entry.url + " )";
            if (urlWidth > GameController.screenWidth - 20) {
                TextRenderer.smallFont.drawText(urlOffset + 20, 35, 0, g, urlText);
            } else {
                TextRenderer.smallFont.drawText(GameController.screenWidth / 2, 35, 3, g, urlText);
            }

            if (this.entry.icon != null) {
                int nameWidth = TextRenderer.smallFont.measure(this.entry.title);
                int iconX;
                // The icon follows the scrolling title when it is wide; otherwise it sits 10 px
                // left of the centred title, using half the title's small-font width.
                if (titleWidth > GameController.screenWidth - 20) {
                    iconX = titleOffset + 5;
                } else {
                    iconX = GameController.screenWidth / 2 - nameWidth / 2 - 10;
                }

                g.drawTileAt(iconX, 17, 0, this.entry.icon, true);
            }

            g.drawTileAt(GameController.screenWidth / 2 - 20, 55, 0, BaseScreen.cupImage, true);
            TextRenderer small = TextRenderer.smallFont;
            small.drawText(GameController.screenWidth / 2 + 2, 56, 0, g, String.valueOf(this.entry.level));
            String sizeText = Strings.sizeLabels[0] + ": " + this.entry.rows + "/" + this.entry.cols;
            String tileText = Strings.tileLabels[0] + ": " + this.entry.tileW + Strings.tileSeparator[0] + " - " + this.entry.tileH + Strings.tileSuffix[0];
            String levelText = "Level: " + this.entry.mode + "+" + this.entry.kind + "%";
            String labelText = Strings.labelPrefixes[0] + ": " + this.entry.label;
            font.drawText(GameController.screenWidth / 2, 75, 3, g, sizeText);
            font.drawText(GameController.screenWidth / 2, 90, 3, g, tileText);
            font.drawText(GameController.screenWidth / 2, 105, 3, g, levelText);
            g.setColorRgb(0x17393E);
            g.fillRect(GameController.screenWidth / 2 - 54, 120, 110, 17, true);
            g.setColorRgb(0x24496D);
            g.fillRect(GameController.screenWidth / 2 - 54 + 1, 121, 108, 15, true);
            // kind is treated as a percentage of the 108 px inner bar; for example kind 50 fills
            // 54 px.
            int fillWidth = this.entry.kind * 108 / 100;
            g.setColorRgb(0xFFDB49);
            g.fillRect(GameController.screenWidth / 2 - 54 + 1, 121, fillWidth, 15, true);
            String xpText = this.entry.xp + "/" + this.entry.count;
            small.drawText(GameController.screenWidth / 2 - 54 + 55, 120, 2, g, xpText);
            font.drawText(GameController.screenWidth / 2, 140, 3, g, labelText);
            String[] options = this.entry.options;
            // With no options, a wrapped placeholder description is shown at 15 px line spacing
            // instead of timers.
            if (options.length == 0) {
                String[] lines = font.wrap(Strings.emptyDescription[0], GameController.screenWidth - 50);
                for (int i = 0; i < lines.length; ++i) {
                    TextRenderer.smallFont.drawText(GameController.screenWidth / 2, i * 15 + 185, 3, g, lines[i]);
                }
            } else {
                int[] remaining = new int[options.length];

                // Each frame recomputes end minus now in seconds. Once now passes the end,
                // endTimes is zeroed, so that frame computes a negative value that is clamped to
                // "0:00:00" and later frames keep that text.
                for (int i = 0; i < this.entry.options.length; ++i) {
                    if (this.endTimes[i] != 0L) {
                        this.startTimes[i] = System.currentTimeMillis() / 1000L;
                        if (this.startTimes[i] > this.endTimes[i]) {
                            this.endTimes[i] = 0L;
                        }

                        long elapsed = this.startTimes[i] - this.endTimes[i];
                        int seconds = (int) (remaining[i] + -elapsed);
                        remaining[i] = seconds;
                        // Splits the seconds into units. For example, 90061 gives 1 day, 1 h, 1
                        // min and 1 s, shown as "1n 01:01:01".
                        int days = seconds / 86400;
                        int dayRest = seconds % 86400;
                        int hours = dayRest / 3600;
                        int hourRest = dayRest % 3600;
                        int minutes = hourRest / 60;
                        int secs = hourRest % 60;
                        // Negative parts, which occur only on the expiry frame, are clamped so the
                        // text never shows minus signs.
                        if (secs < 0) {
                            secs = 0;
                        }

                        if (minutes < 0) {
                            minutes = 0;
                        }

                        if (hours < 0) {
                            hours = 0;
                        }

                        // remaining time as [Dn ]H:MM:SS
                        this.timeTexts[i] = (days > 0 ? days + "n " + (hours < 10 ? "0" : "") : "") + hours + ":" + (minutes < 10 ? "0" : "") + minutes + ":" + (secs < 10 ? "0" : "") + secs;
                    }

                    // Each option takes a 30 px band starting at y 165: the name first, then its
                    // time label 15 px lower.
                    TextRenderer.smallFont.drawText(GameController.screenWidth / 2, i * 30 + 165, 3, g, this.entry.options[i]);
                    TextRenderer.bodyFont.drawText(GameController.screenWidth / 2, i * 30 + 180, 3, g, Strings.timeLabels[0] + ": " + this.timeTexts[i]);
                }

            }

        }

        // Undoes the accumulated translation, whose offsets are stored in scaled pixels, so the
        // base class draws its buttons in screen coordinates.
        g.translate(-(g.offsetX / SpriteCanvas.scale), -(g.offsetY / SpriteCanvas.scale));
        super.render(g);
    }

    @Override
    public final void onHide() {
        HudRenderer.updateIcons();
        // ease the visible scroll towards the target, keeping the fraction in 1/16 steps
        if (this.scrollY != this.targetScroll) {
            int step;
            // Moves a quarter of the remaining gap per call. For example, target 100 from 0 gives
            // (400 >> 4) = 25; the next step gives 300 >> 4 = 18 and stores 300 & 15 = 12 as the
            // remainder.
            this.scrollY = this.scrollY + ((step = ((this.targetScroll - this.scrollY) << 2) + this.scrollRemainder) >> 4);
            this.scrollRemainder = step & 15;
        }

    }

    /**
     * Replaces the list, calls useItem for each entry's id, and sizes the scroll range for 50 px
     * rows.
     */
    public final void setItems(byte category, Vector items) {
        this.items = items;
        this.category = category;

        for (int i = 0; i < this.items.size(); ++i) {
            ServerEntry item = (ServerEntry) this.items.elementAt(i);
            GameClient.getInstance().useItem(item.id);
        }

        // For example, 10 items on a 320 px screen with a 30 px tab and a 40 px bottom bar give
        // 500 - (320 - 70 - 12) = 262. Short lists go negative and clamp to 0.
        this.maxScroll = this.items.size() * 50 - (GameController.screenHeight - (BaseScreen.tabHeight + BaseScreen.bottomBarHeight) - 12);
        if (this.maxScroll < 0) {
            this.maxScroll = 0;
        }

    }

    /**
     * Records previous in BaseScreen.instance and makes this the current screen before building
     * buttons and state for the type.
     */
    public final void open(BaseScreen previous) {
        BaseScreen.instance = previous;
        BaseScreen.resetKeys();
        GameController.currentScreen = this;
        String[] labels = Strings.navLabels;
        int type = this.type;
        if (type == 0) {
            this.middleButton = new NamedAction(Strings.confirmLabels[0], new SelectSaveAction(this));
            this.lowerButton = new NamedAction(labels[0], new Navigator());
            this.upperButton = new NamedAction("Menu", new ItemMenuAction(this));
        }

        if (type == 1) {
            GameClient.getInstance().useItem(this.entry.id);
            this.upperButton = new NamedAction("Menu", new ItemDetailMenuAction(this));
            this.lowerButton = new NamedAction(labels[0], new Navigator());
        }

        if (type == 1) {
            this.durations = new int[this.entry.scores.length];
            this.startTimes = new long[this.entry.scores.length];
            this.endTimes = new long[this.entry.scores.length];
            this.timeTexts = new String[this.entry.scores.length];

            // Each option's end time is now in seconds plus its score. startTimes here holds
            // milliseconds, but render overwrites it with seconds on its first pass.
            for (int i = 0; i < this.entry.scores.length; ++i) {
                this.durations[i] = this.entry.scores[i];
                this.startTimes[i] = System.currentTimeMillis();
                this.endTimes[i] = System.currentTimeMillis() / 1000L + (long) this.durations[i];
            }

            // The last option ends near y 165 + 30n. For example, 5 options with a 320 px screen
            // and a 40 px bar give 315 - 255 = 60.
            this.maxScroll = this.entry.options.length * 30 + 165 - (GameController.screenHeight - BaseScreen.bottomBarHeight - 25);
            if (this.maxScroll < 0) {
                this.maxScroll = 0;
            }
        } else {
            // The list restarts at the first row with target 0; scrollY is not reset, so it eases
            // back to the top.
            this.selectedIndex = 0;
            this.targetScroll = 0;
        }

    }

    /**
     * Moves the offset rect.x one step rect.y per call and reverses direction: moving left until |offset|
     * passes limit, then right until it passes 5, so the offset stays within about -(limit +
     * 1)..6. The same rect is returned.
     */
    public final Rect advanceScroll(Rect rect, int limit) {
        rect.x += rect.y;
        if (rect.y == -1 && Math.abs(rect.x) > limit) {
            rect.y *= -1;
        }

        if (rect.y == 1 && rect.x > 5) {
            rect.y *= -1;
        }

        return rect;
    }
}
