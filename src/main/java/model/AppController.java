/*
 * Acts as the app-wide Application singleton: onCreate stores the instance, registers for push
 * notifications, replaces the default fonts, starts the Analytics tracker and loads an
 * interstitial ad. The GET helpers escape a few characters in the URL and may show a progress
 * dialog. They queue a Volley request on a lazily built queue and pass the listener the response,
 * a copy parsed from the Volley cache, or null. The POST helper sends form fields in the body
 * instead. createDialog must set the shared dialog and Activity before any helper that uses
 * pDialog is given a message. The billing and social values are only stored here so other screens
 * can read them.
 */
package model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pushwoosh.Pushwoosh;
import com.pushwoosh.exception.PushwooshException;
import com.pushwoosh.exception.RegisterForPushNotificationsException;
import com.pushwoosh.function.Callback;
import com.pushwoosh.function.Result;
import com.pushwoosh.notification.PushwooshNotificationSettings;
import com.branodex.R;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.FontsOverride;

public class AppController extends MultiDexApplication {

	/**
	 * Default tag for queued requests, so cancelPendingRequests(TAG) cancels every request queued
	 * without a tag of its own.
	 */
	public static final String TAG = AppController.class.getSimpleName();

	/**
	 * Set in onCreate; getGlobalContext returns null before then.
	 */
	private static Context gContext;
	/**
	 * Built by getDefaultTracker during onCreate; postEvent and postScreen use it directly and so
	 * rely on onCreate having run.
	 */
	private Tracker mTracker;
	private InterstitialAd mInterstitialAd;

	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;

	/**
	 * Billing values shared between screens; this class only stores and returns them.
	 */
	private float billAmount;

	/**
	 * Assigned first in onCreate; getInstance returns null before the application is created.
	 */
	private static AppController mInstance;

	/**
	 * pDialog is built by createDialog and shared by the array, object and POST helpers; pDialog2
	 * holds the dialog made by the most recent call of the context-taking object helper.
	 */
	private ProgressDialog pDialog, pDialog2;

	/**
	 * Activity given to createDialog; helpers cast it to Activity to check isFinishing, so it must
	 * be an Activity whenever a message is passed.
	 */
	private Context context;

	/**
	 * Set by setContext and returned by getContext, kept apart from the dialog's context.
	 */
	private Context context_home;

	private boolean isUseSocial;

	private String msg;

	private boolean is_finance, is_billing, is_online_payment;

	/**
	 * Whole minutes, truncated: 119,999 ms gives 1.
	 */
	private long getMinutesDifference(long timestamp, long newTimestamp) {
		long time = newTimestamp - timestamp;
		return (time / 60000);
	}

	private String invoice_date;

	private String payment_due_date;

	/**
	 * Gets the default {@link Tracker} for this application.
	 * @return tracker
	 */
	synchronized private Tracker getDefaultTracker() {
		// Lazy creation; the method is synchronized so two first calls still build a single
		// tracker.
		if (mTracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			mTracker = analytics.newTracker(R.xml.analytics_tracker);
		}
		return mTracker;
	}

	public static Context getGlobalContext() {
        return gContext;
    }

	public static synchronized AppController getInstance() {
		return mInstance;
	}

	public AppController() {
	}

	public <T> void addToRequestQueue(Request<T> req) {
		// 60,000 ms timeout, one retry, backoff multiplier 1.0 so the retry also waits 60 s; this
		// replaces any retry policy the caller set.
		req.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1.0f));
		req.setTag(TAG);
		getRequestQueue().add(req);
	}

	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// Keeps the request's own retry policy; a null or empty tag falls back to TAG.
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		getRequestQueue().add(req);
	}

	public void cancelPendingRequests(Object tag) {
		// When no queue exists yet, nothing can be pending, and none is created just to cancel.
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(tag);
		}
	}

	public void createDialog(Context context) {
		this.context = context;
		// Each call replaces the previous dialog; it is only built here, and the helpers show it.
		pDialog = new ProgressDialog(context);
		pDialog.setMessage("Loading...");
		pDialog.setCancelable(false);
	}

	public float getBillAmount() {
		return billAmount;
	}

	public String getCache(String key) {
		// Entries hold raw bytes, decoded as UTF-8; null when the key has no entry.
		Cache.Entry entry = getInstance().getRequestQueue().getCache().get(key);
		if (entry != null) {
			try {
				return new String(entry.data, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public Context getContext() {
		return context_home;
	}

	/**
	 * Returns instance of ImageLoader
	 * @return ImageLoader
	 */
	public ImageLoader getImageLoader() {
		// Makes sure mRequestQueue exists before the loader is built on it.
		getRequestQueue();
		if (mImageLoader == null) {
			mImageLoader = new ImageLoader(this.mRequestQueue, new LruBitmapCache());
		}
		return this.mImageLoader;
	}

	public String getInvoice_date() {
		return invoice_date;
	}

	public void getJsonArrayDataFromAPI(final String url, final Response.Listener<JSONArray> listener, String msg) {
		// Literal replacements only, for example "a b" becomes "a%20b"; every other character
		// passes through unchanged.
		final String encodedUrl = url.replace("\"", "%22").replace(" ", "%20").replace("\r", "%0D").replace("\n", "%0A");
		if (msg != null) {
			// Requires createDialog to have set an Activity; a finishing Activity gets no dialog.
			if(!((Activity)context).isFinishing()) {
				// An already showing dialog keeps its current message.
				if (pDialog != null && !pDialog.isShowing()) {
					pDialog.setMessage(msg);
					pDialog.show();
				}
			}
		}

		JsonArrayRequest req = new JsonArrayRequest(encodedUrl,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {

						if (pDialog != null && pDialog.isShowing()) {
							pDialog.dismiss();
						}
						if (listener != null) {
							JSONArray jsonArray = new JSONArray();
							// A null response falls back to the cache entry under "0:" plus the
							// encoded URL; no entry or unparsable JSON gives the listener null.
							if (response == null) {
								String json = getCache("0:" + encodedUrl);
								if (json != null) {
									try {
										jsonArray = new JSONArray(json);
										listener.onResponse(jsonArray);
									} catch (JSONException e) {
										listener.onResponse(null);
									}
								} else {
									listener.onResponse(null);
								}
							} else {
								listener.onResponse(response);
							}
						}
					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				// On error the listener gets null with no cache fallback.
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
				if (listener != null) {
					listener.onResponse(null);
				}
			}
		});

		// Adding request to request queue
		AppController. getInstance().addToRequestQueue(req);
	}

	public void getJsonObjectDataFromAPI(Context context,final String url, final Response.Listener<JSONObject> listener, String msg) {
		final String encodedUrl = url.replaceAll("\"", "%5C").replaceAll(" ", "%20").replaceAll("\r", "%0D").replaceAll("\n", "%0A");
		// Builds a dialog from the context argument, so this variant needs neither createDialog
		// nor an isFinishing check.
		final ProgressDialog dialog = msg != null ? new ProgressDialog(context) : null;
		if (msg != null) {
			// Each call keeps its own dialog for dismissal; pDialog2 holds the latest one.
			pDialog2 = dialog;
			pDialog2.setCancelable(false);
			pDialog2.setMessage(msg);
			pDialog2.show();
		}
		JsonObjectRequest req = new JsonObjectRequest(encodedUrl, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (dialog != null) {
							dialog.dismiss();
						}
						if (listener != null) {
							// Same cache fallback as the array helper: the cached copy, or null if
							// absent or unparsable.
							if (response == null) {
								String json = getCache("0:" + encodedUrl);
								if (json != null) {
									try {
										JSONObject jobj = new JSONObject(json);
										listener.onResponse(jobj);
									} catch (JSONException e) {
										listener.onResponse(null);
									}
								} else {
									listener.onResponse(null);
								}
							} else {
								listener.onResponse(response);
							}
						}
					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (dialog != null) {
					dialog.dismiss();
				}
				if (listener != null) {
					listener.onResponse(null);
				}
			}
		});

		addToRequestQueue(req);
	}

	public void getJsonObjectDataFromAPI(final String url, final Response.Listener<JSONObject> listener, final String msg) {
		final String encodedUrl = url.replaceAll("\"", "%5C").replaceAll(" ", "%20").replaceAll("\r", "%0D").replaceAll("\n", "%0A");
		Log.d("url=",url);
		if (msg != null) {
			// Same precondition as the array helper: context must be the Activity set by
			// createDialog.
			if(!((Activity)context).isFinishing()) {
				if (pDialog != null && !pDialog.isShowing()) {
					pDialog.setMessage(msg);
					pDialog.show();
				}
			}
		}
		JsonObjectRequest req = new JsonObjectRequest(encodedUrl, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Success hides the dialog only when a message was given, while an error
						// always hides it; because pDialog is shared, whichever request finishes
						// first hides it.
						if (msg != null && pDialog != null && pDialog.isShowing()) {
							pDialog.dismiss();
						}
						if (listener != null) {
							if (response == null) {
								String json = getCache("0:" + encodedUrl);
								if (json != null) {
									try {
										JSONObject jobj = new JSONObject(json);
										listener.onResponse(jobj);
									} catch (JSONException e) {
										listener.onResponse(null);
									}
								} else {
									listener.onResponse(null);
								}
							} else {
								listener.onResponse(response);
							}
						}
					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
				if (listener != null){
					listener.onResponse(null);
				}
			}
		});
		addToRequestQueue(req);
	}

	/**
	 * Sends the fields form-encoded in a POST body instead of the URL, for a password, which must
	 * not stand in URLs, logs or caches. Dialog and listener work as in getJsonObjectDataFromAPI;
	 * a failure or an answer that is not JSON reaches the listener as null.
	 */
	public void postJsonObjectDataFromAPI(final String url, final Map<String, String> fields, final Response.Listener<JSONObject> listener, final String msg) {
		if (msg != null && !((Activity) context).isFinishing() && pDialog != null && !pDialog.isShowing()) {
			pDialog.setMessage(msg);
			pDialog.show();
		}
		addToRequestQueue(new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (msg != null && pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
				// A body that is not JSON leaves json null.
				JSONObject json = null;
				try {
					json = new JSONObject(response);
				} catch (JSONException e) {
				}
				// Called on every outcome, so listener must not be null.
				listener.onResponse(json);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
				listener.onResponse(null);
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				return fields;
			}
		});
	}

	public String getPayment_due_date() {
		return payment_due_date;
	}

	public RequestQueue getRequestQueue() {

		if (mRequestQueue == null) {
			// Built on the application context so the queue outlives any single Activity.
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return mRequestQueue;
	}

	public String getSocialErrorMsg() {
		return msg;
	}

	public void invalidateCache(String key) {
		Calendar calendar = Calendar.getInstance();
		Cache.Entry entry = getInstance().getRequestQueue().getCache().get(key);
		if (entry != null) {
			// Age of the cached response: a serverDate of 10:00 and a current time of 10:45 give
			// 45, so the entry is invalidated; 29 min 59 s gives 29 and it is kept.
			long diff = getMinutesDifference(entry.serverDate, calendar.getTimeInMillis());
			// fullExpire true marks the entry fully expired, not just due for refresh.
			if (diff >= 30)
				getInstance().getRequestQueue().getCache().invalidate(key, true);
		}
	}

	public boolean isInternetAvailable() {
		final ConnectivityManager connectivityManager = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// False when there is no active network or it is not connected.
		return networkInfo != null && networkInfo.isConnected();
	}

	public boolean isUseSocial() {
		return isUseSocial;
	}

	public boolean is_billing() {
		return is_billing;
	}

	public boolean is_finance() {
		return is_finance;
	}

	public boolean is_online_payment() {
		return is_online_payment;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else so getInstance works for code run during startup.
		mInstance = this;

		Pushwoosh.getInstance().registerForPushNotifications(new Callback<String, RegisterForPushNotificationsException>() {
			@Override
			public void process(@NonNull Result<String, RegisterForPushNotificationsException> result) {

				// The token result is only logged; a failure does not stop startup.
				if (result.isSuccess()) {
					Log.d("Push token : ", result.getData());
					Log.d("deviceId : ", Pushwoosh.getInstance().getHwid());
				} else {
					PushwooshException e = result.getException();
					if (e != null) {
						Log.d("Registeration Error", e.toString());
					}
				}
			}
		});

		PushwooshNotificationSettings.setMultiNotificationMode(true);

		gContext = getApplicationContext();

		// One font file backs all four default families.
		FontsOverride.setDefaultFont(this, "DEFAULT", "fonts/font.ttf");
		FontsOverride.setDefaultFont(this, "MONOSPACE", "fonts/font.ttf");
		FontsOverride.setDefaultFont(this, "SERIF", "fonts/font.ttf");
		FontsOverride.setDefaultFont(this, "SANS_SERIF", "fonts/font.ttf");

		// Must run before postEvent or postScreen, which use mTracker without a null check.
		getDefaultTracker();

		MobileAds.initialize(getApplicationContext(), getString(R.string.ADMOB_APP_ID));


		// Instantiate an InterstitialAd object.
		mInterstitialAd = new InterstitialAd(getApplicationContext());

		// Set the ad unit ID for the InterstitialAd you created in the AdMob UI.
		mInterstitialAd.setAdUnitId(getString(R.string.ADMOB_INTERSTITIAL_ID));

		// Load an ad with the specified ad unit ID and request parameters.
		mInterstitialAd.loadAd(new AdRequest.Builder().build());

		// Reloading in onAdClosed keeps an ad ready for the next showInterstitialAdd call.
		mInterstitialAd.setAdListener(new AdListener() {

			@Override
			public void onAdClosed() {
				// Load the next ad.
				mInterstitialAd.loadAd(new AdRequest.Builder().build());
				Log.i("Ads", "onAdClosed");
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				Log.i("Ads", "onAdFailedToLoad");
			}

			@Override
			public void onAdLeftApplication() {
				Log.i("Ads", "onAdLeftApplication");
			}

			@Override
			public void onAdOpened() {
				Log.i("Ads", "onAdOpened");
			}

			@Override
			public void onAdLoaded() {
				Log.i("Ads", "onAdLoaded");
			}

		});

	}

	public void postEvent(String category, String action, String name) {
		HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder().setCategory(category).setAction(action);
		// The label is added only when a name is given.
		if (name != null) {
			eventBuilder.setLabel(name);
		}
		mTracker.send(eventBuilder.build());
	}

	public void postScreen(String screenName) {
		mTracker.setScreenName(screenName);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	public void setBillAmount(float amount) {
		billAmount = amount;
	}

	/**
	 * Both dates are stored as given, with no parsing.
	 */
	public void setBillDates(String invoice_date, String payment_due_date) {
		this.invoice_date = invoice_date;
		this.payment_due_date = payment_due_date;
	}

	public void setBillingConditions(boolean is_finance, boolean is_billing, boolean is_online_payment) {
		this.is_finance = is_finance;
		this.is_billing = is_billing;
		this.is_online_payment = is_online_payment;
	}

	public void setContext(Context context) {
		this.context_home = context;
	}

	/**
	 * Flag and message are set together; getSocialErrorMsg returns this message.
	 */
	public void setUseSocial(boolean isUseSocial, String msg) {
		this.isUseSocial = isUseSocial;
		this.msg = msg;
	}

	public void showInterstitialAdd() {
		// When no ad is loaded nothing is shown and no load is started here; reloading happens
		// only after an ad closes.
		if (mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		} else {
			Log.d("TAG", "The interstitial wasn't loaded yet.");
		}
	}

}
