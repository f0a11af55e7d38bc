package utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * The stored settings. The session (who is logged in, and what the login and home replies give
 * about that user) is kept apart from what stays on the device, so that logout can clear it whole.
 */
public class AppPreference {

	private static AppPreference instance;

	private final Context context;
	private final SharedPreferences session;
	private final SharedPreferences device;

	private AppPreference(Context context) {
		this.context = context;
		session = context.getSharedPreferences("session", Context.MODE_PRIVATE);
		device = context.getSharedPreferences("device", Context.MODE_PRIVATE);
	}

	public static synchronized AppPreference getInstance(Context context) {
		// A new application (a new process) reads its own stored settings.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new AppPreference(context.getApplicationContext());
		}
		return instance;
	}

	// Session: the login reply's bundle (uid, rwaid, rwaname, photo, name, email, mobile, is_parent)

	public void login(Bundle bundle) {
		session.edit()
				.putString("uid", bundle.getString("uid"))
				.putString("rwaid", bundle.getString("rwaid"))
				.putString("rwaname", bundle.getString("rwaname"))
				.putString("photo", bundle.getString("photo"))
				.putString("name", bundle.getString("name"))
				.putString("email", bundle.getString("email"))
				.putString("mobile", bundle.getString("mobile"))
				.putBoolean("is_parent", bundle.getBoolean("is_parent"))
				.apply();
	}

	/** The profile screen's bundle: dname, email, rwaid, rwaname and, when there is one, photo. */
	public void update(Bundle bundle) {
		SharedPreferences.Editor editor = session.edit()
				.putString("name", bundle.getString("dname"))
				.putString("email", bundle.getString("email"))
				.putString("rwaid", bundle.getString("rwaid"))
				.putString("rwaname", bundle.getString("rwaname"));
		if (bundle.containsKey("photo")) {
			editor.putString("photo", bundle.getString("photo"));
		}
		editor.apply();
	}

	public void logout() {
		session.edit().clear().apply();
	}

	public boolean isLogin() {
		return getUserId().length() > 0;
	}

	public String getUserId() {
		return session.getString("uid", "");
	}

	public String getRwaid() {
		return session.getString("rwaid", "");
	}

	public String getRwaName() {
		return session.getString("rwaname", "");
	}

	public String getPhoto() {
		return session.getString("photo", "");
	}

	public String getMyName() {
		return session.getString("name", "");
	}

	public String getEmail() {
		return session.getString("email", "");
	}

	public String getMobile() {
		return session.getString("mobile", "");
	}

	public boolean isParent() {
		return session.getBoolean("is_parent", false);
	}

	public void setParent(boolean parent) {
		session.edit().putBoolean("is_parent", parent).apply();
	}

	public String getsocialUserID() {
		return session.getString("social_uid", "");
	}

	public boolean isSocialLogin() {
		return getsocialUserID().length() > 0;
	}

	// Session: what the home reply gives about the user's society

	public void setRwaData(String rwaId, String rwaName, String streetName) {
		session.edit().putString("rwaid", rwaId).putString("rwaname", rwaName).putString("streetname", streetName).apply();
	}

	public String getStreetName() {
		return session.getString("streetname", "");
	}

	public void setCheckPoint(boolean active) {
		session.edit().putBoolean("checkpoint", active).apply();
	}

	public boolean checkpointActive() {
		return session.getBoolean("checkpoint", false);
	}

	public void setIsAllowedToAddMembers(boolean allowed) {
		session.edit().putBoolean("allowed_add_members", allowed).apply();
	}

	public boolean isAllowedToAddMembers() {
		return session.getBoolean("allowed_add_members", false);
	}

	public void setTotalAmount(String amount) {
		session.edit().putString("total_amount", amount).apply();
	}

	public String getTotalAmount() {
		return session.getString("total_amount", "0");
	}

	// Device: help pages seen, comments liked or disliked, the newsletter prompt, deleted notifications

	/** With automatic help turned off, every page counts as shown. */
	public boolean isHelpShown(String page) {
		return !device.getBoolean("help_auto", true) || device.getBoolean("help_" + page, false);
	}

	public void setHelpShown(String page, boolean shown) {
		device.edit().putBoolean("help_" + page, shown).apply();
	}

	public void setHelpAutoStatus(boolean auto) {
		device.edit().putBoolean("help_auto", auto).apply();
	}

	public boolean isCommented(String key) {
		return device.getBoolean("commented_" + key, false);
	}

	public void setCommented(String key) {
		device.edit().putBoolean("commented_" + key, true).apply();
	}

	public String getIsSubscribeShow() {
		return device.getString("subscribe_show", "");
	}

	public void setIsSubscribeShow(String value) {
		device.edit().putString("subscribe_show", value).apply();
	}

	/** The ids of notifications deleted here and not yet on the server, comma-separated. */
	public String getDelNotification() {
		return device.getString("deleted_notifications", "");
	}

	public void setNotificationDel(String id) {
		String ids = getDelNotification();
		device.edit().putString("deleted_notifications", ids.length() == 0 ? id : ids + "," + id).apply();
	}

	public void removeNotificationId(String id) {
		StringBuilder kept = new StringBuilder();
		for (String each : getDelNotification().split(",")) {
			if (each.length() > 0 && !each.equals(id)) {
				kept.append(kept.length() == 0 ? "" : ",").append(each);
			}
		}
		device.edit().putString("deleted_notifications", kept.toString()).apply();
	}
}
