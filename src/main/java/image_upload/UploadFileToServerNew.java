package image_upload;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.android.volley.Response;
import com.branodex.Home_Activity;
import com.branodex.R;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import utils.AppPreference;

/**
 * 
 * Handles uploading images and files to webservice in multipart
 * 
 *
 */
public class UploadFileToServerNew extends AsyncTask {
	private static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";
	private ArrayList<FileData> fileData;
	public ProgressDialog progressDialog;
	private Response.Listener<JSONObject> listener;
	private Context context;

	private final String url;
	private String comment;
	long contentLength = 0;
	private HashMap<String, String> data;
	private String ProgressStyle;

	// Constructor for Sending many images with key and with Data
	public UploadFileToServerNew(Context context, String url,
			ArrayList<FileData> data, Response.Listener<JSONObject> listener,
			String comment) {

		this.context = context;
		this.listener = listener;
		this.url = Uri.encode(url, ALLOWED_URI_CHARS);
		this.fileData = data;
		this.comment = comment;
	}

	/**
	 * Constructor for uploading string key value pairs using Multipart
	 */
	public UploadFileToServerNew(Context context, String url,
			HashMap<String, String> data, String progressStyle,
			Response.Listener<JSONObject> listener) {
		this.context = context;
		this.listener = listener;

		this.url = Uri.encode(url, ALLOWED_URI_CHARS);
		this.data = data;
		ProgressStyle = progressStyle;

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
							// The percentage is based on the length taken just before execute; for
							// example 30000 of 120000 bytes gives 25.
							publishProgress(new Integer[] { (int) ((num / (float) contentLength) * 100) });
						}
					});
			if (fileData != null) {
				for (int i = 0; i < fileData.size(); i++) {
					FileData f = fileData.get(i);
					byte[] reqData = null;
					// This branch runs when a bitmap exists, or when there is no uri.
					if (f.getBitmap() != null || f.getUri() == null) {

						Bitmap yourBitmap = f.getBitmap();
						if (yourBitmap == null && f.getVideoUri() != null) {
							// With no bitmap, a thumbnail is built from the video uri. If that
							// also fails, reqData stays null and the item is skipped.
							yourBitmap = ThumbnailUtils.createVideoThumbnail(
									f.getVideoUri().getPath(),
									MediaStore.Images.Thumbnails.MINI_KIND);
						}

						// Check if image is null
						if (yourBitmap != null) {

							ByteArrayOutputStream bos = new ByteArrayOutputStream();
							yourBitmap.compress(Bitmap.CompressFormat.JPEG, 75,
									bos);
							reqData = bos.toByteArray();

						}
					} else {

						// A content uri (the document picker's) is read through the content
						// resolver, as UploadFileToServer reads; a file uri or a plain path (the
						// gallery's) from the file system. A read failure turns into the response
						// string and the upload is abandoned.
						InputStream fileInputStream = "content".equals(f.getUri().getScheme())
								? context.getContentResolver().openInputStream(f.getUri())
								: new FileInputStream(f.getUri().getPath());
						reqData = UploadFileToServer.readBytes(fileInputStream);
						fileInputStream.close();

					}
					if (reqData != null) {
						ByteArrayBody bab = new ByteArrayBody(reqData,
								f.getMimeType(), f.getExt());
						entity.addPart(f.getKey(), bab);
					}
				}
			}

			// Add other data Key value pairs
			if (data != null) {
				// The user and rwa ids from preferences are added first, before the caller's
				// pairs, and only when key value data is given.
				entity.addPart("user_id", new StringBody(AppPreference.getInstance(context).getUserId()));
				entity.addPart("rwa_id", new StringBody(AppPreference.getInstance(context).getRwaid()));
				for (String key : data.keySet()) {

					String value = data.get(key);

					entity.addPart(key, new StringBody(value));

				}
			}

			// Comment text as UTF-8 message part
			if (comment != null) {
				Charset chars = Charset.forName("UTF-8");
				entity.addPart("message", new StringBody(comment, chars));
			}

			// This length must be set before execute, since progress callbacks divide by it.
			contentLength = entity.getContentLength();
			httppost.setEntity(entity);

			// Making server call
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity r_entity = response.getEntity();

			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				// Server response
				responseString = EntityUtils.toString(r_entity);
			} else {
				responseString = "Error occurred! Http Status Code: "
						+ statusCode;
			}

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
				// Text that is not JSON, including the error message or exception text, prints
				// a stack trace and the listener receives null.
				response = new JSONObject(s);

			} catch (Exception e) {
				e.printStackTrace();
			}
			listener.onResponse(response);
		}
		if (progressDialog != null) {

			progressDialog.dismiss();
			progressDialog = null;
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
		if (context instanceof Home_Activity) {
			((Home_Activity) context).progressDialog = progressDialog;
		}

		// Update Dialog styles
		if (fileData != null || data != null)
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage("Please Wait...");
		progressDialog.setCancelable(false);
		// The maximum matches the 0-100 percentages published during the upload.
		progressDialog.setMax(100);
		// Dismisses before showing so a reused dialog is not shown twice.
		progressDialog.dismiss();
		progressDialog.show();
		progressDialog.setProgress(0);
		super.onPreExecute();
	}


	@Override
	protected void onProgressUpdate(Object[] values) {
		updateProgress((Integer[]) values);
	}

}
