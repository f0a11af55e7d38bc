package image_upload;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.android.volley.Response;
import com.branodex.Home_Activity;
import com.branodex.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import utils.Utils;

/**
 * 
 * Handles uploading images and files to webservice in multipart
 * 
 *
 */
public class UploadFileToServer extends AsyncTask {
	private static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";
	public ProgressDialog progressDialog;
	private HashMap<String, Bitmap> images;
	private Bitmap bitmap; // Result Bitmap
	private Response.Listener<JSONObject> listener;
	private Context context;

	private String key;
	private String url;
	long contentLength = 0;
	private InputStream inputStream;
	private Uri filePath;
	private String commentData;
	private String mime;
	private String extension;
	private HashMap<byte[], String> imagesInBytes;
	private HashMap<String, String> fields = new HashMap<>();

	// Constructor for Sending many images with key
	public UploadFileToServer(Context context, String url,
			Response.Listener<JSONObject> listener,
			HashMap<byte[], String> imagesInBytes) {

		this.imagesInBytes = imagesInBytes;
		this.context = context;
		this.listener = listener;

		// Encodes everything except letters, digits and the listed characters, so a URL that
		// already has a query string or percent escapes keeps its structure.
		this.url = Uri.encode(url, ALLOWED_URI_CHARS);

	}

	// Constructor for Sending one image with key and bitmap
	public UploadFileToServer(Context context, String key, String url,
			Bitmap bitmap, Response.Listener<JSONObject> listener,
			String comment) {

		this.bitmap = bitmap;
		this.key = key;
		this.context = context;
		this.listener = listener;

		this.url = Uri.encode(url, ALLOWED_URI_CHARS);
		this.commentData = comment;
	}

	// Constructor for Sending one image with key,url and Uri
	public UploadFileToServer(Context context, String key, String url,
			Uri filePath, String bitmapUri,
			Response.Listener<JSONObject> listener) {

		this.key = key;
		this.context = context;
		this.listener = listener;

		this.url = url;
		this.url = Uri.encode(url, ALLOWED_URI_CHARS);

		if (filePath != null) {
			this.filePath = filePath;
			try {
				inputStream = context.getContentResolver().openInputStream(
						this.filePath);
			} catch (Exception e) {
				Utils.showToast(context, e.getMessage());
			}

			String urlExtension = MimeTypeMap.getFileExtensionFromUrl(this.filePath
					.getPath());
			mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					urlExtension);
			String imagename = bitmapUri;
			extension = imagename.substring(imagename.lastIndexOf(".") + 1);

		}

	}

	// Constructor for Sending one image and one file with key and with Data
	public UploadFileToServer(Context context, String key, String url,
			FileData data, Response.Listener<JSONObject> listener,
			String comment) {
		this.key = key;
		this.context = context;
		this.listener = listener;
		this.url = url;
		this.commentData = comment;
		this.url = Uri.encode(url, ALLOWED_URI_CHARS);

		if (data != null) {
			this.filePath = data.getUri();
			if (data.isImage()) {
				bitmap = data.getBitmap();
			}
			try {
				inputStream = context.getContentResolver().openInputStream(
						this.filePath);
			} catch (Exception e) {
			}
			mime = data.getMimeType();
			extension = data.getExt();
		}
	}

	// Constructor for Sending many images with key
	public UploadFileToServer(Context context, String url,
			HashMap<String, Bitmap> images,
			Response.Listener<JSONObject> listener) {

		this.images = images;
		this.context = context;
		this.listener = listener;

		this.url = Uri.encode(url, ALLOWED_URI_CHARS);

	}

	/** Adds a text part to the body, for a value such as a password that must not stand in the URL. */
	public UploadFileToServer addField(String name, String value) {
		fields.put(name, value);
		return this;
	}

	/**
	 * Method to show alert dialog
	 */
	private void showAlert(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message)
				.setTitle("Response from Servers")
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// do nothing
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Uploading the file to server
	 * */
	private String uploadFile() {

		String responseString = null;

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);

		try {
			AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
					new AndroidMultiPartEntity.ProgressListener() {

						@Override
						public void transferred(long num) {
							// Progress is a percentage of the total entity length. contentLength
							// is set only after all parts are added, so it is known before execute
							// starts streaming; for example 51200 of 204800 bytes gives 25.
							publishProgress(new Integer[] { (int) ((num / (float) contentLength) * 100) });

						}
					});
			if (images != null) {
				for (String key : images.keySet()) {
					Bitmap yourBitmap = images.get(key);

					// Check if image is null
					if (yourBitmap != null) {

						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						yourBitmap.compress(Bitmap.CompressFormat.JPEG, 75, bos);
						byte[] reqData = bos.toByteArray();
						ByteArrayBody bab = new ByteArrayBody(reqData,
								"image/jpeg", key+".jpg");
						entity.addPart(key, bab);
					}
				}

			}

			if (imagesInBytes != null) {
				for (byte[] imagesInByte : imagesInBytes.keySet()) {

					// Each key is a byte array, so entries are looked up by array identity; two
					// arrays with the same content stay separate parts.
					String partKey = imagesInBytes.get(imagesInByte);
					if (imagesInByte != null) {

						// value format: partName-mimeType-fileName
						String arr[] = partKey.split("-");

						// The value must hold at least three dash-separated fields (part name,
						// mime type, file name). A name or mime type containing a dash shifts the
						// fields, and fewer than three fields throws an index exception.
						ByteArrayBody bab = new ByteArrayBody(imagesInByte,
								arr[1], arr[2]);
						entity.addPart(arr[0], bab);
					}
				}

			}

			// A single bitmap wins over filePath. A recycled bitmap cannot be compressed, so it
			// falls back to the stream opened in the constructor.
			if (bitmap != null && bitmap.isRecycled() == false) {

				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 75, bos);
				byte[] reqData = bos.toByteArray();
				ByteArrayBody bab = new ByteArrayBody(reqData, "image/jpeg", "test2.jpg");
				entity.addPart(key, bab);
			} else if (filePath != null) {
				// If opening the stream failed in the constructor, inputStream is null here and
				// the upload is reported as failed.
				if (inputStream == null) {
					throw new IOException("Could not open file stream");
				}
				byte[] reqData = readBytes(inputStream);
				
				// The file name sent is always "file." plus the extension taken from the caller's
				// name, not the real file name.
				ByteArrayBody bab = new ByteArrayBody(reqData, mime, "file."+extension);
				entity.addPart(key, bab);
			}

			if (commentData != null) {
				Charset chars = Charset.forName("UTF-8");
				entity.addPart("message", new StringBody(commentData, chars));
			}
			for (String name : fields.keySet()) {
				entity.addPart(name, new StringBody(fields.get(name), Charset.forName("UTF-8")));
			}
			Log.d("Parameter=", entity.toString());
			// Read before execute, because the progress callback divides by this value during the
			// upload.
			contentLength = entity.getContentLength();
			httppost.setEntity(entity);

			// Making server call
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity r_entity = response.getEntity();

			int statusCode = response.getStatusLine().getStatusCode();
			// Only status 200 returns the body. Any other status returns a plain text message,
			// which handleResponse cannot parse as JSON.
			if (statusCode == 200) {
				// Server response
				responseString = EntityUtils.toString(r_entity);
			} else {
				responseString = "Error occurred! Http Status Code: "
						+ statusCode;
			}

		} catch (ClientProtocolException e) {
			responseString = e.toString();
		} catch (IOException e) {
			responseString = e.toString();
		}

		return responseString;

	}

	/**
	 * Uploading the task in Background
	 */
	protected String uploadInBackground(Void... params) {
		return uploadFile();
	}

	/**
	 * Handling the response from the webServices
	 * 
	 * @param s
	 *            server response
	 */
	protected void handleResponse(String s) {
		Log.e("Upload", "Response from server: " + s);
		if (s == null) {
			listener.onResponse(null);
		} else {
			JSONObject response = null;
			try {
				// Text that is not JSON, such as the error message or an exception string, is
				// passed to the listener as a null result.
				response = new JSONObject(s);

			} catch (Exception e) {

			}
			listener.onResponse(response);
		}
		// Dismissal runs even when parsing failed, so the dialog never outlives the task.
		if (progressDialog != null) {

			progressDialog.dismiss();
			progressDialog = null;
			// Clears the activity's reference so it does not keep a dismissed dialog.
			if (context instanceof Home_Activity) {
				((Home_Activity) context).progressDialog = null;
			}
		}
		super.onPostExecute(s);
	}

	/**
	 * Updating The progress dialog
	 * 
	 * @param progress
	 *            upload progress in percent
	 */
	protected void updateProgress(Integer... progress) {
		// Update progress bar while file is uploading
		// and assign it to progress dialog
		if (progressDialog != null)
			progressDialog.setProgress(progress[0]);
	}

	@Override
	protected Object doInBackground(Object... params) {
		return uploadInBackground();
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResponse((String) result);
	}

	@Override
	protected void onPreExecute() {
		// Init Progress dialog
		if (progressDialog == null)
			progressDialog = new ProgressDialog(context,
					R.style.AppCompatAlertDialogStyle);
		// Shares the dialog with the activity so the activity can reach it while the upload runs.
		if (context instanceof Home_Activity) {
			((Home_Activity) context).progressDialog = progressDialog;
		}

		// Update Dialog  styles
		if (bitmap != null || filePath != null || imagesInBytes != null)
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage("Please Wait...");
		progressDialog.setCancelable(false);
		// Dismisses before showing so a dialog reused from an earlier run is not shown twice.
		progressDialog.dismiss();
		progressDialog.show();
		progressDialog.setProgress(0);
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		updateProgress((Integer[]) values);
	}

	public static byte[] readBytes(InputStream inputStream) throws IOException {
		// this dynamically extends to take the bytes you read
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

		// this is storage overwritten on each iteration with bytes
		int bufferSize = 1024;
		byte[] buffer = new byte[bufferSize];

		// we need to know how may bytes were read to write them to the byteBuffer
		int len = 0;
		// read returns -1 only at end of stream. Only len bytes are copied, because the final read
		// may fill part of the buffer.
		while ((len = inputStream.read(buffer)) != -1) {
			byteBuffer.write(buffer, 0, len);
		}

		// and then we can return your byte array.
		return byteBuffer.toByteArray();
	}
}
