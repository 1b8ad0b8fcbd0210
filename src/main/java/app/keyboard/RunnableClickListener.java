/*
 * Click listener that runs its Runnable on each completed click; KeyboardPanel uses it for the
 * "Xong" key.
 */
package app.keyboard;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public final class RunnableClickListener extends ClickListener {
	public final Runnable action;

	public RunnableClickListener(Runnable action) {
		this.action = action;
	}

	@Override
	public final void clicked(InputEvent event, float x, float y) {
		this.action.run();
	}
}
