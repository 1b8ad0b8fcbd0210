package game.ui;

import app.game2.Action;
import app.game2.BulletCallback;
import com.badlogic.gdx.Gdx;
import app.net.ImageRef;
import app.net.PixelTexture;
import game.level.Entity;

/**
 * Action that opens the site in the browser; the image callback fills image slot 6 and its
 * pixel cache.
 */
public final class SiteImageAction implements Action, BulletCallback {
    @Override
    public void run() {
        Gdx.net.openURI("https://site.example");
    }

    @Override
    public void onLoaded(PixelTexture texture) {
        Entity.images[6] = new ImageRef(texture);
        // The cache holds width * height pixels and is filled with a row stride equal to the
        // width.
        Entity.spritePixels[6] = new int[Entity.images[6].image.width * Entity.images[6].image.height];
        Entity.images[6].draw(Entity.spritePixels[6], Entity.images[6].image.width, 0, Entity.images[6].image.width, Entity.images[6].image.height);
    }
}
