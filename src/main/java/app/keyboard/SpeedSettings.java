/*
 * Builds a speed settings overlay on its own Stage. A draggable settings button toggles a dimmed
 * full-screen panel with three sliders for game delay, fire speed and move multiplier. Values load
 * from Preferences, or from the "speed" record when no preference key exists. The sliders write
 * back to the int fields through updateFromSliders, and Save persists them and copies them into
 * GameScreen static fields. While the panel is shown, key events are swallowed. updateLayout fits
 * the button inside the free area reported by GameScreen.currentViewport().
 */
package app.keyboard;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import app.game.GameScreen;
import app.net.Strings;

import platform.FontSkin;

public final class SpeedSettings
{
	public final Preferences prefs;
	public final Stage stage = new Stage(new ScalingViewport());
	public final Skin skin = new FontSkin(Gdx.files.internal("skin/skin.json"));
	public final DraggableImageButton speedButton;
	public final Texture settingsIconTexture;
	public final Table panel;
	public final SpeedSlider gameSpeedSlider;
	public final SpeedSlider fireSpeedSlider;
	public final SpeedSlider moveSpeedSlider;
	public final Label gameSpeedLabel;
	public final Label fireSpeedLabel;
	public final Label moveSpeedLabel;
	public final TextButton toggleKeyboardButton;
	/**
	 * Range 0..100. The game slider shows 100 - gameDelay, so the default 70 appears as "30%".
	 */
	public int gameDelay = 70;
	/**
	 * fireSpeed and moveMultiplier are kept in 1..10, matching their sliders.
	 */
	public int fireSpeed = 1;
	public int moveMultiplier = 1;

	public SpeedSettings()
	{
		// prefs must be set before loadSettings, and loadSettings must run before the sliders
		// receive their starting values.
		prefs = Gdx.app.getPreferences("army2_speed_settings");
		loadSettings();
		Label.LabelStyle labelStyle = new Label.LabelStyle(skin.getFont("barmeneb"), Color.BLACK);
		gameSpeedLabel = new Label("", labelStyle);
		fireSpeedLabel = new Label("", labelStyle);
		moveSpeedLabel = new Label("", labelStyle);
		gameSpeedSlider = createSlider(0.0F, 100.0F);
		fireSpeedSlider = createSlider(1.0F, 10.0F);
		moveSpeedSlider = createSlider(1.0F, 10.0F);
		// The change listeners are not attached yet, so these setValue calls do not run
		// updateFromSliders; the labels are filled later in the constructor.
		gameSpeedSlider.setValue(100-gameDelay);
		fireSpeedSlider.setValue(fireSpeed);
		moveSpeedSlider.setValue(moveMultiplier);
		Table table = new Table(skin);
		table.setBackground("window");
		table.pad(12.0F);
		table.defaults().pad(5.0F).minHeight(36.0F);
		table.add(new Label("Army 2 TK", labelStyle)).colspan(2);
		table.row();
		table.add(gameSpeedLabel).left().width(138.0F);
		table.add(gameSpeedSlider).width(140.0F);
		table.row();
		table.add(fireSpeedLabel).left().width(138.0F);
		table.add(fireSpeedSlider).width(140.0F);
		table.row();
		table.add(moveSpeedLabel).left().width(138.0F);
		table.add(moveSpeedSlider).width(140.0F);
		table.row();
		TextButton saveButton = new TextButton("Lưu", skin);
		TextButton defaultButton = new TextButton("Mặc định", skin);
		TextButton backButton = new TextButton("Quay lại", skin);
		Table actionTable = new Table();
		actionTable.defaults().width(86.0F).height(36.0F).pad(3.0F);
		actionTable.add(defaultButton);
		actionTable.add(saveButton);
		actionTable.add(backButton);
		table.add(actionTable).colspan(2);
		table.row();
		toggleKeyboardButton = new TextButton("Ẩn bàn phím", skin);
		toggleKeyboardButton.setName("army2-keyboard-visibility");
		toggleKeyboardButton.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				// Toggles the power overlay and hides the panel. setPanelVisible then relabels
				// this button from the overlay's new state.
				if (GameScreen.instance != null && GameScreen.instance.powerOverlay != null)
				{
					GameScreen.instance.powerOverlay.setOpen(!GameScreen.instance.powerOverlay.isOpen);
				}
				setPanelVisible(false);
			}
		});
		table.add(toggleKeyboardButton).colspan(2).width(180.0F);
		table.pack();
		panel = new Table();
		panel.setFillParent(true);
		// The panel covers the whole stage and accepts every touchDown, so taps never reach actors
		// beneath it while it is open.
		panel.setTouchable(Touchable.enabled);
		Image dim = new Image(skin.getDrawable("black"));
		dim.setColor(1.0F, 1.0F, 1.0F, 0.25F);
		dim.setTouchable(Touchable.disabled);
		// dim is added as a plain child before the table cell, so it is panel's first child, which
		// updateLayout resizes to the stage.
		panel.addActor(dim);
		panel.add(table);
		panel.setVisible(false);
		panel.addListener(new InputListener()
		{
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
			{
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button)
			{
				// Closes only when the touch ends on the panel itself, outside the table; dim is
				// untouchable, so its area hits the panel.
				if (!event.isTouchFocusCancel() && event.getTarget() == panel)
				{
					setPanelVisible(false);
				}
			}
		});
		stage.addActor(panel);
		settingsIconTexture = new Texture(Gdx.files.internal("res/settings.png"));
		ImageButton.ImageButtonStyle imageStyle = new ImageButton.ImageButtonStyle();
		imageStyle.imageDown = imageStyle.imageUp = new TextureRegionDrawable(new TextureRegion(settingsIconTexture));
		speedButton = new DraggableImageButton(imageStyle, new Runnable()
		{
			@Override
			public void run()
			{
				setPanelVisible(!panel.isVisible());
			}
		});
		speedButton.setName("army2-speed-button");
		stage.addActor(speedButton);
		stage.addListener(new InputListener()
		{
			@Override
			public boolean keyDown(InputEvent event, int keycode)
			{
				if (!panel.isVisible())
				{
					return false;
				}
				// Escape or Back closes the panel
				if (keycode == 111 || keycode == 4)
				{
					setPanelVisible(false);
				}
				// Every key is consumed while the panel is visible, and keyUp and keyTyped do the
				// same, so the game gets no keys.
				return true;
			}

			@Override
			public boolean keyUp(InputEvent event, int keycode)
			{
				return panel.isVisible();
			}

			@Override
			public boolean keyTyped(InputEvent event, char character)
			{
				return panel.isVisible();
			}
		});
		// The one listener is shared by all three sliders; any change re-reads all of them and
		// refreshes the labels.
		ChangeListener sliderChanged = new ChangeListener()
		{
			@Override
			public void changed(ChangeEvent event, Actor actor)
			{
				updateFromSliders();
			}
		};
		gameSpeedSlider.addListener(sliderChanged);
		fireSpeedSlider.addListener(sliderChanged);
		moveSpeedSlider.addListener(sliderChanged);
		saveButton.setName("army2-speed-save");
		saveButton.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				// Reading the sliders first makes the saved and applied values match what is
				// shown.
				updateFromSliders();
				saveSettings();
				applyToGame();
				setPanelVisible(false);
			}
		});
		defaultButton.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				// Game slider 30 gives gameDelay 70, the same default loadSettings uses.
				gameSpeedSlider.setValue(30.0F);
				fireSpeedSlider.setValue(1.0F);
				moveSpeedSlider.setValue(1.0F);
				updateFromSliders();
			}
		});
		backButton.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				setPanelVisible(false);
			}
		});
		// The viewport must be updated before dim is sized, since stage width and height come from
		// it.
		stage.getViewport().update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
		dim.setSize(stage.getWidth(), stage.getHeight());
		updateFromSliders();
		// Loaded values reach the game at startup without needing Save.
		applyToGame();
		updateLayout();
	}

	public SpeedSlider createSlider(float min, float max)
	{
		SpeedSlider slider = new SpeedSlider(min, max, skin);
		slider.setAnimateDuration(0.0F);
		// For example, the fire slider's name is "army2-speed-slider-1.0-10.0", because the floats
		// are concatenated as text.
		slider.setName("army2-speed-slider-" + min + "-" + max);
		return slider;
	}

	public void updateLayout()
	{
		GridMetrics layout = GameScreen.currentViewport();
		// The stage is split into layout.columns by layout.rows cells; Math.max guards against
		// zero. Example: a 720-wide stage with 12 columns gives 60 per column, and cellColumns 6
		// gives tileSize 360.
		float cellForTile = stage.getWidth() / Math.max(1, layout.columns);
		float rowHeight = stage.getHeight() / Math.max(1, layout.rows);
		float tileSize = layout.cellColumns * cellForTile;
		float panelHeight = layout.freeHeight * rowHeight;
		// The button side is 12% of the shorter side of the free area; for example, min(360, 300)
		// * 0.12 = 36.
		float tileSide = Math.min(tileSize, panelHeight) * 0.12F;
		speedButton.setSize(tileSide, tileSide);
		speedButton.getImageCell().size(tileSide);
		float freeAreaX = layout.startColumn * cellForTile;
		float freeAreaY = layout.startRowOffset * rowHeight;
		speedButton.boundsLeft = freeAreaX;
		speedButton.boundsBottom = freeAreaY;
		speedButton.boundsWidth = tileSize;
		speedButton.boundsHeight = panelHeight;
		// The button's position is kept when wrapFlag is set and it is on a stage. Otherwise it
		// goes to the free area's top-right corner, inset from the top by 0.148 or 0.068 of
		// panelHeight and from the right by 0.014 or 0.024 of tileSize, the first value when the
		// area is wider than tall.
		if (!speedButton.wrapFlag || speedButton.getStage() == null)
		{
			float horizontalMargin = (tileSize > panelHeight ? 0.148F : 0.068F) * panelHeight;
			float verticalMargin = (tileSize > panelHeight ? 0.014F : 0.024F) * tileSize;
			speedButton.setPosition(freeAreaX + tileSize - verticalMargin - speedButton.getWidth(),
					freeAreaY + panelHeight - horizontalMargin - speedButton.getHeight());
		}
		speedButton.clampPosition();
		panel.setSize(stage.getWidth(), stage.getHeight());
		panel.getChildren().first().setSize(stage.getWidth(), stage.getHeight());
		// Invalidating and then validating re-lays out the table at once at the new size.
		panel.invalidateHierarchy();
		panel.validate();
	}

	public void loadSettings()
	{
		// Defaults are reset first, so missing or unreadable data leaves 70, 1, 1.
		gameDelay = 70;
		fireSpeed = 1;
		moveMultiplier = 1;
		Preferences store = prefs;
		// If any one key exists, all three come from Preferences, and each missing key takes its
		// default.
		if (store.contains("gameDelay") || store.contains("fireSpeed") || store.contains("moveMultiplier"))
		{
			gameDelay = clamp(store.getInteger("gameDelay", 70), 0, 100);
			fireSpeed = clamp(store.getInteger("fireSpeed", 1), 1, 10);
			moveMultiplier = clamp(store.getInteger("moveMultiplier", 1), 1, 10);
			return;
		}
		// No stored preferences: fall back to the comma-separated "speed" data
		String savedSettings = null;
		try
		{
			// Any failure while reading the record is ignored and the defaults stay.
			byte[] saved = Strings.loadRecord("speed");
			if (saved != null)
			{
				savedSettings = new String(saved, "UTF-8");
			}
		}
		catch (Exception ignored)
		{
		}
		if (savedSettings == null)
		{
			return;
		}
		try
		{
			String[] parts = savedSettings.split(",");
			// Only exactly three fields are used. For example, "150, 0, 2" becomes 100, 1, 2. All
			// three are parsed before any is assigned, so one bad number leaves all the defaults.
			if (parts.length == 3)
			{
				int parsedDelay = Integer.parseInt(parts[0].trim());
				int parsedFireSpeed = Integer.parseInt(parts[1].trim());
				int parsedMoveMultiplier = Integer.parseInt(parts[2].trim());
				gameDelay = clamp(parsedDelay, 0, 100);
				fireSpeed = clamp(parsedFireSpeed, 1, 10);
				moveMultiplier = clamp(parsedMoveMultiplier, 1, 10);
			}
		}
		catch (NumberFormatException ignored)
		{
		}
	}

	/**
	 * The values are written and flushed to storage at once.
	 */
	private void saveSettings()
	{
		Preferences store = prefs;
		store.putInteger("gameDelay", gameDelay);
		store.putInteger("fireSpeed", fireSpeed);
		store.putInteger("moveMultiplier", moveMultiplier);
		store.flush();
	}

	public void updateFromSliders()
	{
		// The game slider value is inverted back into a delay; for example, slider 80 gives
		// gameDelay 20.
		gameDelay = 100-Math.round(gameSpeedSlider.getValue());
		fireSpeed = Math.round(fireSpeedSlider.getValue());
		moveMultiplier = Math.round(moveSpeedSlider.getValue());
		gameSpeedLabel.setText("Tốc độ game: " + (100-gameDelay) + "%");
		fireSpeedLabel.setText("Tốc độ bắn: " + fireSpeed);
		moveSpeedLabel.setText("Tốc độ di chuyển: " + moveMultiplier);
	}

	private void applyToGame()
	{
		// Nothing reaches the game until this runs, so moving a slider alone changes only the
		// fields and labels.
		GameScreen.cpuPercent = gameDelay;
		GameScreen.spacing = fireSpeed;
		GameScreen.pixelScale = moveMultiplier;
	}

	public void setPanelVisible(boolean visible)
	{
		// The label reflects the overlay's state at the moment the panel is shown or hidden.
		toggleKeyboardButton.setText(GameScreen.instance != null && GameScreen.instance.powerOverlay != null && GameScreen.instance.powerOverlay.isOpen ? "Ẩn bàn phím" : "Hiện bàn phím");
		// Only on the change from hidden to visible: game input is cleared, and unsaved slider
		// moves from the last opening are replaced by stored values.
		if (visible && !panel.isVisible())
		{
			if (GameScreen.instance != null)
			{
				GameScreen.instance.clearInput();
			}
			loadSettings();
			// Each setValue fires the change listener, which reads all three sliders back, so the
			// loaded values are kept aside first.
			int loadedFire = fireSpeed, loadedMove = moveMultiplier;
			gameSpeedSlider.setValue(100-gameDelay);
			fireSpeedSlider.setValue(loadedFire);
			moveSpeedSlider.setValue(loadedMove);
			updateFromSliders();
			applyToGame();
		}
		if (!visible)
		{
			// Hiding cancels touch focus, so a slider drag or press in progress ends instead of
			// continuing on a hidden actor.
			stage.cancelTouchFocus();
		}
		panel.setVisible(visible);
		if (visible)
		{
			panel.toFront();
		}
		else
		{
			// The button is brought in front after hiding, so the dim panel cannot stay above it.
			speedButton.toFront();
		}
		updateLayout();
	}

	public static int clamp(int value, int min, int max)
	{
		// For example, clamp(12, 1, 10) = 10 and clamp(-3, 0, 100) = 0.
		return Math.max(min, Math.min(max, value));
	}
}
