package platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

/**
 * The font "barmeneb" (skin/barmeneb.ttf) rendered through gdx-freetype, and a Scene2D skin whose
 * BitmapFont entries are that font at a pixel size: {size: 16}.
 */
public class FontSkin extends Skin {
	private static FreeTypeFontGenerator generator;

	public FontSkin(FileHandle skinFile) {
		super(skinFile);
	}

	/**
	 * A font of the given pixel size. Glyphs are made as text needs them, so every Vietnamese
	 * letter shows; the generator therefore stays open. flip is for a y-down camera.
	 */
	public static BitmapFont font(int size, boolean flip) {
		if (generator == null) {
			generator = new FreeTypeFontGenerator(Gdx.files.internal("skin/barmeneb.ttf"));
		}
		FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
		parameter.size = size;
		parameter.flip = flip;
		parameter.incremental = true;
		return generator.generateFont(parameter);
	}

	@Override
	protected Json getJsonLoader(FileHandle skinFile) {
		Json json = super.getJsonLoader(skinFile);
		json.setSerializer(BitmapFont.class, new Json.ReadOnlySerializer<BitmapFont>() {
			@Override
			public BitmapFont read(Json json, JsonValue jsonData, Class type) {
				return font(jsonData.getInt("size", 16), jsonData.getBoolean("flip", false));
			}
		});
		return json;
	}
}
