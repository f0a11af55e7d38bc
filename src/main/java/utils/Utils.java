package utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import image_handling.ImageLoadingUtils;
import model.AppController;
import views.MyRatingBar;

/** Shared constants and helpers: dates, sizes, images, intents and toasts. */
public final class Utils {

	// File types of attachments, by extension; EXTENSION lists every one that may be uploaded
	public static final String IMAGE = "jpg,jpeg,png,gif,bmp";
	public static final String PDF = "pdf";
	public static final String DOCKS = "doc,docx,xls,xlsx,ppt,pptx,txt";
	public static final String EXTENSION = IMAGE + "," + PDF + "," + DOCKS;

	// Names of the multipart parts that carry uploaded files
	public static final String PROFILE_IMAGE_FILE = "profile_image";
	public static final String GROUP_IMAGE_FILE = "group_image";
	public static final String GROUP_COMMENT_IMAGE_FILE = "comment_image[]";
	public static final String FORUM_FILE_NAME = "forum_file";
	public static final String ELECTRIC_BILL = "electric_bill";
	public static final String ID_PROOF = "id_proof";
	public static final String POLICE_VERIFICATION = "police_verification";
	public static final String RENT_AGREEMENT = "rent_agreement";

	/** How the server writes a date and time. */
	private static final String SERVER_DATE_TIME = "yyyy-MM-dd HH:mm:ss";

	private Utils() {
	}

	// Dates: the server's text in, display text out; text that does not parse comes back unchanged

	private static Date parse(String format, String value) {
		try {
			return new SimpleDateFormat(format, Locale.ENGLISH).parse(value);
		} catch (ParseException e) {
			return null;
		}
	}

	public static String formatDate(String inFormat, String outFormat, String value) {
		Date date = parse(inFormat, value);
		return date == null ? value : new SimpleDateFormat(outFormat, Locale.ENGLISH).format(date);
	}

	public static String getFormattedDate(String inFormat, String outFormat, String value) {
		return formatDate(inFormat, outFormat, value);
	}

	/** How long ago, e.g. "5 minutes ago". */
	public static String formateDate(String value, Context context) {
		Date date = parse(SERVER_DATE_TIME, value);
		return date == null ? value : new TimeAgo(context).timeAgo(date);
	}

	public static String formateDateNoPrefix(String value, Context context) {
		Date date = parse(SERVER_DATE_TIME, value);
		return date == null ? value : new TimeAgo(context).timeAgoNoPrefix(date);
	}

	public static String formateDateInYear(String value, Context context) {
		return formatDate(SERVER_DATE_TIME, "dd MMM yyyy", value);
	}

	public static String formateDateTIME(String value, Context context) {
		return formatDate(SERVER_DATE_TIME, "dd MMM yyyy h:mm a", value);
	}

	/** A date without time, "yyyy-MM-dd". */
	public static String formateOnlyDate(String value, Context context) {
		return formatDate("yyyy-MM-dd", "dd MMM yyyy", value);
	}

	/** The day of a "yyyy-MM-dd" date, with or without a time after it; null if it does not parse. */
	public static Date getDate(String value, Context context) {
		return parse("yyyy-MM-dd", value);
	}

	public static String getDateFormatInMonthFormat(String value) {
		return formatDate(SERVER_DATE_TIME, "dd MMM yyyy h:mm a", value);
	}

	public static String getServiceCellDateFormate(String value) {
		return formatDate(SERVER_DATE_TIME, "dd MMM, h:mm a", value);
	}

	/** Now, as the server writes it. */
	public static String getDateTime() {
		return new SimpleDateFormat(SERVER_DATE_TIME, Locale.ENGLISH).format(new Date());
	}

	/** A time ("HH:mm:ss") or a date and time, on a 12-hour clock. */
	public static String getTimeINAMPMFormat(String value) {
		return value.contains(" ") ? formatDate(SERVER_DATE_TIME, "dd MMM yyyy h:mm a", value)
				: formatDate("HH:mm:ss", "h:mm a", value);
	}

	public static String getTimeINAMPMFormat(String inFormat, String value) {
		return formatDate(inFormat, "dd MMM, h:mm a", value);
	}

	/** Whether the date and time has passed. */
	public static boolean isExpire(String value) {
		Date date = parse(SERVER_DATE_TIME, value);
		return date != null && date.before(new Date());
	}

	// Text

	public static boolean isBlank(String value) {
		return value == null || value.trim().length() == 0;
	}

	/** A count in short form: 950, 1.2K, 3.4M. */
	public static String format(long count) {
		if (count < 1000) {
			return String.valueOf(count);
		}
		return count < 1000000 ? String.format(Locale.ENGLISH, "%.1fK", count / 1000.0)
				: String.format(Locale.ENGLISH, "%.1fM", count / 1000000.0);
	}

	/** A mobile number as its last ten digits, without spaces, dashes, country code or leading 0. */
	public static String updateNumber(String number) {
		String digits = number.replaceAll("[^0-9]", "");
		return digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
	}

	// Sizes and images

	public static int dpToPx(int dp) {
		return new ImageLoadingUtils(AppController.getInstance()).convertDipToPixels(dp);
	}

	public static int pxToDp(int px) {
		return Math.round(px / Resources.getSystem().getDisplayMetrics().density);
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		return MyRatingBar.drawableToBitmap(drawable);
	}

	/** The largest centred circle of the bitmap; the bitmap itself is left as it is. */
	public static Bitmap getCircularBitmap(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix shift = new Matrix();
		shift.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
		shader.setLocalMatrix(shift);
		paint.setShader(shader);
		new Canvas(circle).drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return circle;
	}

	public static GradientDrawable getRoundedDrawable(int color) {
		return getRoundedDrawable(color, true, true, true, true);
	}

	/** A filled shape in the colour, with the chosen corners rounded. */
	public static GradientDrawable getRoundedDrawable(int color, boolean topLeft, boolean topRight, boolean bottomRight,
			boolean bottomLeft) {
		float r = dpToPx(5);
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(color);
		shape.setCornerRadii(new float[] { topLeft ? r : 0, topLeft ? r : 0, topRight ? r : 0, topRight ? r : 0,
				bottomRight ? r : 0, bottomRight ? r : 0, bottomLeft ? r : 0, bottomLeft ? r : 0 });
		return shape;
	}

	public static void saveImage(Context context, Bitmap bitmap) {
		saveImage(context, bitmap, "IMG_" + System.currentTimeMillis() + ".jpg");
	}

	/** Adds the bitmap to the device's pictures. */
	public static void saveImage(Context context, Bitmap bitmap, String name) {
		String saved = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, name, name);
		showToast(context, saved == null ? "The image could not be saved" : "Image saved");
	}

	/** The CSS put before the HTML of notices and community pages, with the app's font. */
	public static String getWebViewStyle() {
		return "<style>@font-face{font-family:app;src:url('fonts/font.ttf')}"
				+ "body{font-family:app;margin:0;color:#333333}img{max-width:100%;height:auto}</style>";
	}

	/** The CSS put before the HTML of buzz stories. */
	public static String getWebViewStyleOld() {
		return "<style>body{margin:0;color:#333333;line-height:1.5}img{max-width:100%;height:auto}</style>";
	}

	// Keyboard, toasts and other apps

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void hideKeyboard(Context context) {
		if (context instanceof Activity) {
			View view = ((Activity) context).getCurrentFocus();
			if (view == null) {
				view = ((Activity) context).getWindow().getDecorView();
			}
			InputMethodManager keyboard = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static boolean appInstalledOrNot(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void dialNumber(Context context, String number) {
		context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
	}

	public static void openLink(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/** This app's page in the store. */
	public static void launchPlayStore(Context context) {
		launchPlayStore(context, context.getPackageName());
	}

	/** The store app where there is one, else the store's web page. */
	public static void launchPlayStore(Context context, String packageName) {
		try {
			openLink(context, "market://details?id=" + packageName);
		} catch (ActivityNotFoundException e) {
			openLink(context, "https://play.google.com/store/apps/details?id=" + packageName);
		}
	}

	public static void share(String text, String url, Context context) {
		Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text + "\n" + url);
		context.startActivity(Intent.createChooser(share, "Share via"));
	}
}
