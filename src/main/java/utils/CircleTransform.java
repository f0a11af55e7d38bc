package utils;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/** Picasso's form of Utils.getCircularBitmap, for round avatars. */
public class CircleTransform implements Transformation {

	@Override
	public Bitmap transform(Bitmap source) {
		Bitmap circle = Utils.getCircularBitmap(source);
		source.recycle();
		return circle;
	}

	@Override
	public String key() {
		return "circle";
	}
}
