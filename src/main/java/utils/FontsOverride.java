package utils;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

/** Puts a font from the assets in place of one of Typeface's standard fonts (DEFAULT, SERIF, ...). */
public final class FontsOverride {

	private FontsOverride() {
	}

	public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
		Typeface font = Typeface.createFromAsset(context.getAssets(), fontAssetName);
		try {
			Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
			field.setAccessible(true);
			field.set(null, font);
		} catch (NoSuchFieldException | IllegalAccessException e) {
			e.printStackTrace();
		}
	}
}
