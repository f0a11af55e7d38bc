package offline;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/** Images as Base64 text (PNG), so that the offline notices and stories can keep them. */
public final class ImageBase64 {

	private ImageBase64() {
	}

	public static String encodeTobase64(Bitmap image) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
	}

	public static Bitmap decodeBase64(String input, Context context) {
		byte[] bytes = Base64.decode(input, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
}
