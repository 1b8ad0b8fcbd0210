/*
 * Routes each touch pointer to the single input processor that first claimed it on touchDown.
 * Drags, releases and cancels for that pointer then go only to that owner, and the other
 * processors never see them. pointerTargets, pointerX, pointerY and pointerButton are parallel
 * arrays indexed by pointer id 0–19. Pointer ids outside that range are ignored and return false.
 */
package app.keyboard;

import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;

public final class PointerRouter extends InputMultiplexer
{
	/**
	 * A null slot means no processor owns that pointer, so its drag, up and cancel events return
	 * false.
	 */
	public final InputProcessor[] pointerTargets = new InputProcessor[20];
	public final int[] pointerX = new int[20];
	public final int[] pointerY = new int[20];
	public final int[] pointerButton = new int[20];

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button)
	{
		if (pointer >= 0 && pointer < pointerTargets.length)
		{
			if (pointerTargets[pointer] != null)
			{
				// If a pointer goes down while a processor still owns it, the old owner gets
				// touchCancelled first, so it is not left mid-gesture.
				touchCancelled(screenX, screenY, pointer, button);
			}
			pointerX[pointer] = screenX;
			pointerY[pointer] = screenY;
			pointerButton[pointer] = button;
			// Processors are asked in list order, and the first to return true captures the
			// pointer. If none accepts, the slot stays null.
			for (int i = 0; i < getProcessors().size; i++)
			{
				InputProcessor processor = getProcessors().get(i);
				if (processor.touchDown(screenX, screenY, pointer, button))
				{
					pointerTargets[pointer] = processor;
					return true;
				}
			}
			return false;
		}
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button)
	{
		if (pointer >= 0 && pointer < pointerTargets.length)
		{
			InputProcessor processor = pointerTargets[pointer];
			// The slot is cleared before forwarding, so the pointer is released even if the
			// owner's touchUp throws. The event counts as handled whatever touchUp returns.
			pointerTargets[pointer] = null;
			if (processor == null)
			{
				return false;
			}
			processor.touchUp(screenX, screenY, pointer, button);
			return true;
		}
		return false;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer)
	{
		if (pointer >= 0 && pointer < pointerTargets.length && pointerTargets[pointer] != null)
		{
			// Only the position is tracked on drag; pointerButton keeps the value from touchDown.
			pointerX[pointer] = screenX;
			pointerY[pointer] = screenY;
			pointerTargets[pointer].touchDragged(screenX, screenY, pointer);
			return true;
		}
		return false;
	}

	@Override
	public boolean touchCancelled(int screenX, int screenY, int pointer, int button)
	{
		if (pointer >= 0 && pointer < pointerTargets.length)
		{
			InputProcessor processor = pointerTargets[pointer];
			pointerTargets[pointer] = null;
			if (processor == null)
			{
				return false;
			}
			processor.touchCancelled(screenX, screenY, pointer, button);
			return true;
		}
		return false;
	}
}
