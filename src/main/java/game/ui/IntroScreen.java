/*
 * Plays a short intro. Each frame is cleared to a solid colour, and while the fade is active one
 * 71x51 frame is drawn at the screen centre, picked by frameIndex from a vertical strip in
 * Backdrop.introFrames. onHide drives the sequence. The first call only turns the fade on.
 * frameIndex then climbs to 3 while frameCounter is below 50 and falls back to 0 after that, which
 * ends the fade. At frameCounter 55 the shop screen is shown.
 */
package game.ui;

import app.net.SpriteCanvas;
import app.state.GameController;
import game.level.Backdrop;

public final class IntroScreen extends BaseScreen {
    public int frameCounter;
    public int frameIndex;
    public boolean fadeActive;
    public boolean startPending;

    public IntroScreen() {
        this.frameCounter = 0;
        this.frameIndex = 0;
        BaseScreen.width = GameController.screenWidth;
        BaseScreen.height = GameController.screenHeight;
        this.startPending = true;
    }

    @Override
    public final void render(final SpriteCanvas spriteCanvas) {
        spriteCanvas.setColorRgb(7852799);
        spriteCanvas.fillRect(0, 0, BaseScreen.width, BaseScreen.height, false);
        if (this.fadeActive) {
            final int scale = SpriteCanvas.scale;
            // The source y is frameIndex * 51, so frame 2 is read from rows 102 to 152 of the
            // strip.
            spriteCanvas.drawTile(Backdrop.introFrames, 0, this.frameIndex * 51, 71, 51, 0, GameController.screenWidth / 2, GameController.screenHeight / 2, 33, false);
        }
    }
    
    @Override
    public final void show() {
        super.show();
    }
    
    @Override
    public final void onHide() {
        if (this.fadeActive) {
            if (this.frameCounter < 50) {
                ++this.frameIndex;
                if (this.frameIndex > 3) {
                    this.frameIndex = 3;
                }
            }
            else {
                // Trace: calls at counter 50, 51 and 52 step the frame 3, 2, 1, 0, and at 53 it
                // would reach -1, so it is held at 0 and the fade switches off.
                --this.frameIndex;
                if (this.frameIndex < 0) {
                    this.frameIndex = 0;
                    this.fadeActive = false;
                }
            }
        }
        if (this.startPending) {
            this.startPending = false;
            this.fadeActive = true;
        }
        else if (this.frameCounter == 55) {
            GameController.shopScreen.show();
            return;
        }
        ++this.frameCounter;
    }
}
