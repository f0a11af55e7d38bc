/*
 * Part of the backend stand-in (see Backend): home, ads, sign-in, registration and passwords by
 * OTP, and the resident's profile, properties, family members, vehicles and settings.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static backend.Backend.Req;
import static backend.Backend.Route;
import static backend.Backend.code;
import static backend.Backend.db;
import static backend.Backend.delete;
import static backend.Backend.failure;
import static backend.Backend.insert;
import static backend.Backend.now;
import static backend.Backend.ok;
import static backend.Backend.row;
import static backend.Backend.rows;
import static backend.Backend.send;
import static backend.Backend.url;

final class Account {

	private static final String[] SETTINGS = {"rwaid", "groups", "forum", "booking", "opinion", "service", "notice",
			"receive_invite", "spideybuzz", "checkpoint", "checkpoint_sound"};

	private Account() {
	}

	static void register(Map<String, Route> routes) {
		routes.put("rwa_name_list", Account::rwaNameList);
		routes.put("property_list", Account::propertyList);
		routes.put("rwa_property_data", Account::rwaPropertyData);
		routes.put("home", Account::home);
		routes.put("notification_count", Account::notificationCount);
		routes.put("ads", Account::ads);
		routes.put("page_view", Account::pageView);
		routes.put("login", Account::login);
		routes.put("logout", Account::logout);
		routes.put("register_send_otp", r -> sendOtp(r.get("contact"), "register", r.get("name"), "msg"));
		routes.put("register_verify_otp", r -> verifyOtp(r.get("contact"), "register", r.get("otp"), "msg"));
		routes.put("register_new", Account::registerNew);
		routes.put("forget_pass_send_otp", r -> sendOtp(r.get("contact"), "reset", "", "forgot_msg"));
		routes.put("forget_pass_verify_otp", r -> verifyOtp(r.get("contact"), "reset", r.get("otp"), "forgot_msg"));
		routes.put("update_password", Account::updatePassword);
		routes.put("comment_send_otp", r -> sendOtp(r.get("mobile"), "comment", "", "msg"));
		routes.put("comment_verify_otp", Account::commentVerifyOtp);
		routes.put("my_profile", Account::myProfile);
		routes.put("my_profile_save", Account::myProfileSave);
		routes.put("my_property", Account::myProperty);
		routes.put("add_property", Account::addProperty);
		routes.put("add_member", Account::addMember);
		routes.put("delete_member", Account::deleteMember);
		routes.put("my_vehicle", Account::myVehicle);
		routes.put("my_vehicle_add", Account::saveVehicle);
		routes.put("my_vehicle_edit", Account::saveVehicle);
		routes.put("my_vehicle_delete", Account::deleteVehicle);
		routes.put("my_settings", Account::mySettings);
		routes.put("my_setting_update", Account::mySettingUpdate);
	}

	// Lookups shared with the other parts

	static JSONObject user(String id) throws JSONException {
		return id.isEmpty() ? null : row("users", "id", id);
	}

	static JSONObject society(String id) throws JSONException {
		return id.isEmpty() ? null : row("societies", "id", id);
	}

	/** An e-mail address in lower case, or the last ten digits of a phone number. */
	static String contactKey(String contact) {
		if (contact.contains("@")) {
			return contact.trim().toLowerCase();
		}
		String digits = contact.replaceAll("\\D", "");
		return digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
	}

	static JSONObject userByContact(String contact) throws JSONException {
		String key = contactKey(contact);
		if (key.isEmpty()) {
			return null;
		}
		for (JSONObject user : rows("users", null, null)) {
			if (key.equals(user.optString("email").toLowerCase()) || key.equals(contactKey(user.optString("mobile")))) {
				return user;
			}
		}
		return null;
	}

	/** The user's approved membership of their chosen property, else their first approved one, else null. */
	static JSONObject current(JSONObject user) throws JSONException {
		JSONObject chosen = null;
		for (JSONObject membership : rows("memberships", "user_id", user.getString("id"))) {
			if (membership.getInt("status") == 1 && (chosen == null
					|| membership.getString("property_id").equals(user.optString("property_id")))) {
				chosen = membership;
			}
		}
		return chosen;
	}

	/** The society id of the user's current approved membership, or "". */
	static String rwaOf(JSONObject user) throws JSONException {
		JSONObject membership = user == null ? null : current(user);
		return membership == null ? "" : membership.getString("rwa_id");
	}

	static String photo(JSONObject user) throws JSONException {
		return url(user.optString("photo").isEmpty() ? "profile_" + user.getString("id") + ".png" : user.getString("photo"));
	}

	static String houseName(JSONObject membership) throws JSONException {
		JSONObject flat = row("flats", "id", membership.optString("property_id"));
		return flat == null ? membership.getString("house_no") : flat.getString("flat_no") + ", " + flat.getString("block");
	}

	static JSONObject settings(String userId) throws JSONException {
		JSONObject settings = row("settings", "user_id", userId);
		if (settings == null) {
			settings = new JSONObject().put("user_id", userId);
			for (String key : SETTINGS) {
				settings.put(key, "1");
			}
			Backend.table("settings").put(settings);
		}
		return settings;
	}

	// Societies and flats

	private static Object rwaNameList(Req r) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject society : rows("societies", null, null)) {
			JSONObject entry = new JSONObject();
			for (String key : new String[]{"id", "label", "reg_process", "houseno", "police_verification", "rent_agreement",
					"id_proof", "electricity_bill", "is_normal_registration"}) {
				entry.put(key, society.get(key));
			}
			list.put(entry);
		}
		return list;
	}

	private static Object propertyList(Req r) throws JSONException {
		JSONArray blocks = new JSONArray();
		String query = r.get("query").toLowerCase();
		for (JSONObject flat : rows("flats", "rwa_id", r.get("rwa_id"))) {
			String name = flat.getString("flat_no") + ", " + flat.getString("block");
			if (name.toLowerCase().contains(query)) {
				blocks.put(new JSONObject().put("property_id", flat.getString("id")).put("block", name));
			}
		}
		return new JSONObject().put("block", blocks);
	}

	/** Types of property, each with its blocks, and each block with its flats; empty for free-text house numbers. */
	private static Object rwaPropertyData(Req r) throws JSONException {
		Map<String, Map<String, JSONArray>> types = new LinkedHashMap<>();
		for (JSONObject flat : rows("flats", "rwa_id", r.get("rwa_id"))) {
			Map<String, JSONArray> blocks = types.get(flat.getString("type"));
			if (blocks == null) {
				blocks = new LinkedHashMap<>();
				types.put(flat.getString("type"), blocks);
			}
			if (!blocks.containsKey(flat.getString("block"))) {
				blocks.put(flat.getString("block"), new JSONArray());
			}
			blocks.get(flat.getString("block")).put(new JSONObject().put("flat_no", flat.getString("flat_no")).put("id", flat.getString("id")));
		}
		JSONArray details = new JSONArray();
		for (Map.Entry<String, Map<String, JSONArray>> type : types.entrySet()) {
			JSONArray names = new JSONArray();
			JSONArray flats = new JSONArray();
			for (Map.Entry<String, JSONArray> block : type.getValue().entrySet()) {
				names.put(block.getKey());
				flats.put(new JSONObject().put(block.getKey(), block.getValue()));
			}
			details.put(new JSONObject().put("property_type", type.getKey()).put("property_name", names).put("flat", flats));
		}
		return new JSONArray().put(new JSONObject().put("addressdetail", details));
	}

	// Home

	private static Object home(Req r) throws JSONException {
		JSONObject app = db.getJSONObject("app");
		JSONObject user = user(r.get("user_id"));
		JSONObject membership = user == null ? null : current(user);
		JSONObject society = membership == null ? null : society(membership.getString("rwa_id"));
		JSONObject home = new JSONObject();
		home.put("displaysocial", society == null ? app.getString("displaysocial") : society.getString("displaysocial"));
		home.put("displaysocialmessage", app.getString("displaysocialmessage"));
		home.put("is_allowed_add_member", society != null && society.getBoolean("is_allowed_add_member") && user.optString("parent_id").isEmpty());
		home.put("rwaid", society == null ? "" : society.getString("id"));
		home.put("rwaname", society == null ? "" : society.getString("label"));
		home.put("streetname", membership == null ? "" : houseName(membership));
		home.put("is_allowed_checkpoint", society != null && society.getBoolean("is_allowed_checkpoint"));
		double due = 0;
		String dueDate = "";
		if (membership != null) {
			for (JSONObject bill : rows("bills", "property_id", membership.getString("property_id"))) {
				if (!bill.optBoolean("paid")) {
					due += bill.getDouble("amount") + bill.optDouble("interest", 0);
					dueDate = dueDate.isEmpty() || bill.getString("due_date").compareTo(dueDate) < 0 ? bill.getString("due_date") : dueDate;
				}
			}
		}
		home.put("amount_to_pay", String.format(Locale.US, "%.2f", due));
		home.put("payment_due_date", dueDate);
		for (String flag : new String[]{"is_finance", "is_billing", "is_online_payment"}) {
			home.put(flag, society != null && society.getBoolean(flag));
		}
		home.put("is_parent", user != null && user.optString("parent_id").isEmpty());
		home.put("contact_address", app.getString("contact_address"));
		if (!r.get("user_id").isEmpty() && user == null) {
			home.put("user_exist", "false");
			home.put("error_msg", "Your account no longer exists. Please log in again.");
		}
		if (user != null) {
			home.put("totalnotification", rows("notifications", "user_id", user.getString("id")).size());
		}
		if (society != null) {
			JSONObject notice = Content.latestNotice(society.getString("id"));
			if (notice != null) {
				home.put("notice", Content.noticeItem(notice, user.getString("id")));
			}
			JSONObject poll = Content.currentPoll(society.getString("id"));
			home.put("poll", poll == null ? "" : Content.pollItem(poll, user.getString("id")));
		} else {
			home.put("poll", "");
		}
		home.put("version", app.getString("version"));
		return home;
	}

	private static Object notificationCount(Req r) throws JSONException {
		return new JSONObject().put("totalnotification", rows("notifications", "user_id", r.get("user_id")).size());
	}

	/** The ads of each category that has any, with the delay between them. */
	private static Object ads(Req r) throws JSONException {
		JSONObject reply = new JSONObject();
		for (JSONObject ad : rows("ads", null, null)) {
			String category = ad.getString("category");
			if (!reply.has(category)) {
				reply.put(category, new JSONObject().put("delay", db.getInt("ad_delay")).put("ads", new JSONArray()));
			}
			reply.getJSONObject(category).getJSONArray("ads").put(new JSONObject().put("image", url(ad.getString("image")))
					.put("link", ad.getString("link")).put("android", ad.getString("android")));
		}
		return reply;
	}

	/** Counts a view of a story (1), group (2), notice (3) or forum (5). */
	private static Object pageView(Req r) throws JSONException {
		String table = Content.tableOf(r.get("content_type"));
		JSONObject page = table == null ? null : row(table, "id", r.get("page_id"));
		if (page == null) {
			return failure("error_msg", "No such page.");
		}
		page.put("views", page.optLong("views") + 1);
		return ok();
	}

	// Sign-in, registration and passwords

	private static Object login(Req r) throws JSONException {
		JSONObject user = userByContact(r.get("login_id"));
		if (user == null || user.optBoolean("guest")) {
			return failure("error_msg", "No account is registered with this e-mail or mobile number.");
		}
		if (!user.getString("password").equals(r.get("password"))) {
			return failure("error_msg", "The password is not correct.");
		}
		insert("sessions", new JSONObject().put("user_id", user.getString("id")).put("hwid", r.get("hwid")).put("since", now()));
		JSONObject membership = current(user);
		JSONObject society = membership == null ? null : society(membership.getString("rwa_id"));
		return ok().put("uid", user.getString("id"))
				.put("rwaid", society == null ? "" : society.getString("id"))
				.put("rwaname", society == null ? "" : society.getString("label"))
				.put("photo", photo(user))
				.put("user", new JSONObject().put("name", user.getString("name")).put("email", user.getString("email"))
						.put("mobile", user.getString("mobile")).put("updateddate", user.getString("updated"))
						.put("is_parent", user.optString("parent_id").isEmpty()));
	}

	/** Drops the sessions of this user on this device (all of the user's when no device is named). */
	private static Object logout(Req r) throws JSONException {
		if (user(r.get("user_id")) == null) {
			return failure("error_msg", "No such user.");
		}
		for (JSONObject session : rows("sessions", "user_id", r.get("user_id"))) {
			if (r.get("hwid").isEmpty() || r.get("hwid").equals(session.getString("hwid"))) {
				delete("sessions", session);
			}
		}
		return ok();
	}

	private static JSONObject otpRow(String contact, String purpose) throws JSONException {
		for (JSONObject otp : rows("otps", "contact", contactKey(contact))) {
			if (otp.getString("purpose").equals(purpose)) {
				return otp;
			}
		}
		return null;
	}

	/** Sends a new OTP for registering (to a new contact) or for a reset or a comment (to a known one). */
	private static Object sendOtp(String contact, String purpose, String name, String messageKey) throws JSONException {
		JSONObject user = userByContact(contact);
		String error = null;
		if (!contact.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") && (contact.contains("@") || contactKey(contact).length() != 10)) {
			error = "Please enter a valid e-mail address or 10 digit mobile number.";
		} else if (purpose.equals("register") && user != null) {
			error = "An account is already registered with " + contact + ".";
		} else if (purpose.equals("reset") && user == null) {
			error = "No account is registered with " + contact + ".";
		}
		if (error != null) {
			return failure(messageKey, error).put("error_msg", error);
		}
		JSONObject old = otpRow(contact, purpose);
		if (old != null) {
			delete("otps", old);
		}
		String code = code();
		insert("otps", new JSONObject().put("contact", contactKey(contact)).put("purpose", purpose).put("code", code).put("verified", false));
		String greeting = name.isEmpty() ? (user == null ? "Hello" : "Hello " + user.getString("first_name")) : "Hello " + name;
		String use = purpose.equals("register") ? "to register on Society App" : purpose.equals("reset") ? "to reset your Society App password" : "to post your comment";
		send(contact, greeting + ", " + code + " is your OTP " + use + ".");
		return ok().put(messageKey, "An OTP has been sent to " + contact + ".");
	}

	private static Object verifyOtp(String contact, String purpose, String code, String messageKey) throws JSONException {
		JSONObject otp = otpRow(contact, purpose);
		if (otp == null || code.isEmpty() || !otp.getString("code").equals(code)) {
			return failure(messageKey, "The OTP is not valid. Please check it and try again.");
		}
		otp.put("verified", true);
		return ok().put(messageKey, "Verified.");
	}

	/** A verified OTP of this contact and purpose is used up; false if there is none. */
	private static boolean useVerifiedOtp(String contact, String purpose) throws JSONException {
		JSONObject otp = otpRow(contact, purpose);
		if (otp == null || !otp.getBoolean("verified")) {
			return false;
		}
		delete("otps", otp);
		return true;
	}

	private static Object commentVerifyOtp(Req r) throws JSONException {
		JSONObject reply = (JSONObject) verifyOtp(r.get("mobile"), "comment", r.get("otp"), "msg");
		if (reply.getString("error").equals("success") && useVerifiedOtp(r.get("mobile"), "comment")) {
			JSONObject user = userByContact(r.get("mobile"));
			if (user == null) {
				user = newUser("Guest " + r.get("mobile"), r.get("mobile"), "", "").put("guest", true);
			}
			reply.put("id", user.getString("id"));
		}
		return reply;
	}

	private static JSONObject newUser(String name, String contact, String password, String parentId) throws JSONException {
		String[] names = name.trim().split("\\s+", 2);
		boolean email = contact.contains("@");
		return insert("users", new JSONObject().put("name", name.trim()).put("first_name", names[0])
				.put("last_name", names.length > 1 ? names[1] : "").put("email", email ? contact.trim() : "")
				.put("mobile", email ? "" : contactKey(contact)).put("password", password).put("photo", "").put("landline", "")
				.put("vms_secondary_no", "").put("show_email", true).put("show_mobile", true).put("head_of_family", parentId.isEmpty())
				.put("parent_id", parentId).put("relation", "").put("property_id", "").put("updated", now()));
	}

	/** Names the document by the upload part it came in (police verification, rent agreement, id proof, electricity bill). */
	private static JSONObject documents(Req r) throws JSONException {
		JSONObject docs = new JSONObject();
		for (Map.Entry<String, List<String>> file : r.files.entrySet()) {
			String part = file.getKey().toLowerCase();
			String key = part.contains("police") ? "policeVerification" : part.contains("rent") ? "rentAgreement"
					: part.contains("electric") ? "electricityBill" : part.contains("id") ? "idProof" : file.getKey();
			docs.put(key, file.getValue().get(0));
		}
		return docs;
	}

	/** A membership of the society's flat (by id) or house number; the error message when it can't be made. */
	private static String addMembership(JSONObject user, String rwaId, String flatId, String houseNo, String type, int status,
			JSONObject docs) throws JSONException {
		JSONObject society = society(rwaId);
		if (society == null) {
			return "Please select a valid society.";
		}
		JSONObject flat = flatId.isEmpty() ? null : row("flats", "id", flatId);
		if (!flatId.isEmpty() && (flat == null || !flat.getString("rwa_id").equals(rwaId))) {
			return "Please select a flat of " + society.getString("label") + ".";
		}
		if (flat == null && houseNo.isEmpty() && society.getInt("houseno") == 2) {
			return "Please enter your house number.";
		}
		String propertyId = flat == null ? "" : flat.getString("id");
		for (JSONObject membership : rows("memberships", "user_id", user.getString("id"))) {
			if (membership.getString("rwa_id").equals(rwaId) && (flat != null ? membership.getString("property_id").equals(propertyId)
					: membership.getString("house_no").equalsIgnoreCase(houseNo))) {
				return "This property is already in your account.";
			}
		}
		if (status < 0) {
			status = society.getBoolean("auto_approve") ? 1 : 0;
		}
		JSONObject membership = insert("memberships", new JSONObject().put("user_id", user.getString("id")).put("rwa_id", rwaId)
				.put("house_no", flat == null ? houseNo : flat.getString("flat_no")).put("type", type).put("status", status).put("docs", docs));
		membership.put("property_id", flat == null ? "p" + membership.getString("id") : propertyId);
		if (user.optString("property_id").isEmpty() || current(user) == membership) {
			user.put("property_id", membership.getString("property_id"));
		}
		return null;
	}

	private static Object registerNew(Req r) throws JSONException {
		String contact = r.get("contact");
		if (userByContact(contact) != null) {
			return failure("error_msg", "An account is already registered with " + contact + ".");
		}
		if (r.get("name").isEmpty() || r.get("password").isEmpty()) {
			return failure("error_msg", "Please enter your name and a password.");
		}
		if (!useVerifiedOtp(contact, "register")) {
			return failure("error_msg", "Please verify " + contact + " with the OTP first.");
		}
		JSONObject user = newUser(r.get("name"), contact, r.get("password"), "");
		if (!r.get("rwa_id").isEmpty()) {
			String error = addMembership(user, r.get("rwa_id"), r.get("flat_id"), r.get("flat_no"),
					r.get("owner_or_tenant").isEmpty() ? "Owner" : r.get("owner_or_tenant"), -1, documents(r));
			if (error != null) {
				delete("users", user);
				return failure("error_msg", error);
			}
		}
		settings(user.getString("id"));
		JSONObject membership = current(user);
		return ok().put("success_msg", r.get("rwa_id").isEmpty() || membership != null
				? "Thank you for registering, " + user.getString("first_name") + ". You are now being logged in."
				: "Thank you for registering, " + user.getString("first_name") + ". Your society will verify your account.");
	}

	private static Object updatePassword(Req r) throws JSONException {
		JSONObject user = userByContact(r.get("contact"));
		JSONObject otp = otpRow(r.get("contact"), "reset");
		if (user == null || otp == null || !otp.getString("code").equals(r.get("otp")) || !useVerifiedOtp(r.get("contact"), "reset")) {
			return failure("forgot_msg", "Please verify the OTP first.");
		}
		user.put("password", r.get("password")).put("updated", now());
		send(r.get("contact"), "Your Society App password was reset on " + now() + ". If you did not do this, contact your society office.");
		return ok().put("forgot_msg", "Your password has been reset. Please log in with the new password.");
	}

	// Profile

	private static JSONArray approvedList(JSONObject user) throws JSONException {
		Map<String, JSONArray> bySociety = new LinkedHashMap<>();
		for (JSONObject membership : rows("memberships", "user_id", user.getString("id"))) {
			if (membership.getInt("status") == 1) {
				String rwaId = membership.getString("rwa_id");
				if (!bySociety.containsKey(rwaId)) {
					bySociety.put(rwaId, new JSONArray());
				}
				bySociety.get(rwaId).put(new JSONObject().put("house_no", membership.getString("house_no"))
						.put("property_id", membership.getString("property_id")).put("rwa_id", rwaId));
			}
		}
		JSONArray list = new JSONArray();
		for (Map.Entry<String, JSONArray> entry : bySociety.entrySet()) {
			list.put(new JSONObject().put("rwaname", society(entry.getKey()).getString("label")).put("property", entry.getValue()));
		}
		return list;
	}

	private static JSONObject noUser() throws JSONException {
		return new JSONObject().put("error", "true").put("user_exist", "false").put("error_msg", "Your account no longer exists. Please log in again.");
	}

	private static Object myProfile(Req r) throws JSONException {
		JSONObject user = user(r.get("user_id"));
		if (user == null) {
			return noUser();
		}
		JSONObject membership = current(user);
		JSONObject society = membership == null ? null : society(membership.getString("rwa_id"));
		JSONObject profile = new JSONObject().put("displayname", user.getString("name"))
				.put("firstname", user.getString("first_name")).put("lastname", user.getString("last_name"))
				.put("email", user.getString("email")).put("mobile", user.getString("mobile"))
				.put("showemail", "true").put("showphone", "true").put("landline", user.getString("landline"))
				.put("password", user.getString("password"))
				.put("streetname", membership == null ? "" : membership.getString("house_no"))
				.put("rwaname", society == null ? "" : society.getString("label"))
				.put("property_id", membership == null ? "" : membership.getString("property_id"))
				.put("rwa_id", society == null ? "" : society.getString("id"))
				.put("propertytrnid", membership == null ? "" : membership.getString("id"))
				.put("is_secondary_option", society != null && society.getBoolean("is_allowed_checkpoint") ? 1 : 0)
				.put("vms_secondary_no", user.getString("vms_secondary_no"))
				.put("is_allowed_add_member", society != null && society.getBoolean("is_allowed_add_member") && user.optString("parent_id").isEmpty())
				.put("edisplayinrwa", user.getBoolean("show_email") ? 1 : 0)
				.put("displayinrwa", user.getBoolean("show_mobile") ? 1 : 0)
				.put("headoffamily", user.getBoolean("head_of_family") ? 1 : 0)
				.put("profilephoto", photo(user));
		return ok().put("approvedrwalist", approvedList(user)).put("myprofile", new JSONArray().put(profile));
	}

	/** Saves the profile; a property of the user's other than the current one becomes the current one. */
	private static Object myProfileSave(Req r) throws JSONException {
		JSONObject user = user(r.get("user_id"));
		if (user == null) {
			return noUser();
		}
		String email = r.get("email");
		String mobile = r.get("mobile");
		for (String contact : new String[]{email, mobile}) {
			JSONObject other = contact.isEmpty() ? null : userByContact(contact);
			if (other != null && other != user) {
				return failure("error_msg", contact + " is already used by another account.");
			}
		}
		if (!r.get("property_id").isEmpty() && !r.get("property_id").equals(user.optString("property_id"))) {
			JSONObject chosen = null;
			for (JSONObject membership : rows("memberships", "user_id", user.getString("id"))) {
				if (membership.getString("property_id").equals(r.get("property_id")) && membership.getInt("status") == 1) {
					chosen = membership;
				}
			}
			if (chosen == null) {
				return failure("error_msg", "That property is not an approved property of yours.");
			}
			user.put("property_id", chosen.getString("property_id"));
		}
		String name = r.get("display_name").isEmpty() ? (r.get("first_name") + " " + r.get("last_name")).trim() : r.get("display_name");
		user.put("name", name.isEmpty() ? user.getString("name") : name).put("first_name", r.get("first_name"))
				.put("last_name", r.get("last_name")).put("email", email).put("mobile", mobile.isEmpty() ? "" : contactKey(mobile))
				.put("landline", r.get("landline")).put("vms_secondary_no", r.get("secondary_mobile"))
				.put("show_email", r.flag("show_email")).put("show_mobile", r.flag("show_mobile"))
				.put("head_of_family", r.flag("head_of_family")).put("updated", now());
		if (!r.get("password").isEmpty()) {
			user.put("password", r.get("password"));
		}
		for (String file : r.allFiles()) {
			user.put("photo", file);
		}
		return ok().put("success_msg", "Your profile has been saved.").put("profilephoto", photo(user));
	}

	private static Object myProperty(Req r) throws JSONException {
		JSONObject user = user(r.get("user_id"));
		if (user == null) {
			return noUser();
		}
		JSONArray verification = new JSONArray();
		for (JSONObject membership : rows("memberships", "user_id", user.getString("id"))) {
			JSONObject docs = membership.getJSONObject("docs");
			JSONObject entry = new JSONObject().put("rwaname", society(membership.getString("rwa_id")).getString("label"))
					.put("rwauserstatus", membership.getInt("status")).put("houseno", membership.getString("house_no"));
			for (String doc : new String[]{"policeVerification", "rentAgreement", "idProof", "electricityBill"}) {
				entry.put(doc, url(docs.optString(doc)));
			}
			verification.put(entry);
		}
		JSONArray family = new JSONArray();
		for (JSONObject member : rows("users", "parent_id", user.getString("id"))) {
			JSONObject membership = current(member);
			family.put(new JSONObject().put("id", member.getString("id")).put("displayname", member.getString("name"))
					.put("email", member.getString("email")).put("mobile", member.getString("mobile"))
					.put("profile_relation", member.getString("relation"))
					.put("rwaname", membership == null ? "" : society(membership.getString("rwa_id")).getString("label"))
					.put("houseno", membership == null ? "" : membership.getString("house_no"))
					.put("rwa_id", membership == null ? "" : membership.getString("rwa_id")));
		}
		JSONObject membership = current(user);
		return ok().put("approvedrwalist", approvedList(user)).put("relations", Backend.table("relations"))
				.put("myverification", verification).put("default_property_id", user.optString("property_id"))
				.put("streetname", membership == null ? "" : membership.getString("house_no")).put("myfamilyMembers", family);
	}

	private static Object addProperty(Req r) throws JSONException {
		JSONObject user = user(r.get("user_id"));
		if (user == null) {
			return noUser();
		}
		String error = addMembership(user, r.get("rwa_id"), r.get("flat_id"), r.get("flat_no"),
				r.get("owner_or_tenant").isEmpty() ? "Owner" : r.get("owner_or_tenant"), -1, documents(r));
		if (error != null) {
			return failure("error_msg", error);
		}
		boolean approved = society(r.get("rwa_id")).getBoolean("auto_approve");
		return ok().put("success_msg", approved ? "The property has been added to your account."
				: "The property has been added and awaits your society's approval.");
	}

	/** A family member gets an account of their own, under the parent, on the parent's property. */
	private static Object addMember(Req r) throws JSONException {
		JSONObject parent = user(r.get("user_id"));
		if (parent == null) {
			return noUser();
		}
		String contact = r.get("contact");
		if (r.get("name").isEmpty() || contact.isEmpty()) {
			return failure("error_msg", "Please enter the member's name and e-mail or mobile number.");
		}
		if (userByContact(contact) != null) {
			return failure("error_msg", "An account is already registered with " + contact + ".");
		}
		JSONObject property = null;
		for (JSONObject membership : rows("memberships", "user_id", parent.getString("id"))) {
			if (membership.getString("property_id").equals(r.get("property_id")) && membership.getInt("status") == 1) {
				property = membership;
			}
		}
		if (property == null) {
			return failure("error_msg", "Members can be added only to an approved property of yours.");
		}
		JSONObject member = newUser(r.get("name"), contact, r.get("password"), parent.getString("id")).put("relation", r.get("relation"));
		insert("memberships", new JSONObject().put("user_id", member.getString("id")).put("rwa_id", property.getString("rwa_id"))
				.put("property_id", property.getString("property_id"))
				.put("house_no", r.get("house_no").isEmpty() ? property.getString("house_no") : r.get("house_no"))
				.put("type", property.getString("type")).put("status", 1).put("docs", documents(r)));
		member.put("property_id", property.getString("property_id"));
		settings(member.getString("id"));
		send(contact, parent.getString("name") + " has added you to Society App as a family member. Log in with "
				+ contact + " and the password they chose for you.");
		return ok().put("success_msg", member.getString("name") + " has been added to your family members.");
	}

	private static Object deleteMember(Req r) throws JSONException {
		JSONObject member = user(r.get("member_id"));
		if (member == null || member.optString("parent_id").isEmpty()) {
			return failure("error_msg", "No such family member.");
		}
		for (String table : new String[]{"memberships", "sessions", "vehicles", "settings"}) {
			for (JSONObject row : rows(table, "user_id", member.getString("id"))) {
				delete(table, row);
			}
		}
		delete("users", member);
		return ok().put("success_msg", member.getString("name") + " has been removed from your family members.");
	}

	// Vehicles and settings

	private static JSONObject vehicle(JSONObject row) throws JSONException {
		return new JSONObject().put("vehicle_id", row.getString("id")).put("vehicle_number", row.getString("vehicle_number"))
				.put("register_name", row.getString("register_name")).put("vehicle_type", row.getString("vehicle_type"));
	}

	private static Object myVehicle(Req r) throws JSONException {
		if (user(r.get("user_id")) == null) {
			return noUser();
		}
		JSONArray list = new JSONArray();
		for (JSONObject row : rows("vehicles", "user_id", r.get("user_id"))) {
			list.put(vehicle(row));
		}
		return ok().put("my_vehicle_list", list);
	}

	/** Adds a vehicle, or edits one of the user's when a vehicle_id comes; a number is registered once in a society. */
	private static Object saveVehicle(Req r) throws JSONException {
		JSONObject user = user(r.get("user_id"));
		if (user == null) {
			return noUser();
		}
		// Kept as the app sent it; a repeat is found by the number without its spaces.
		String number = r.get("vehicle_no").trim();
		if (number.isEmpty() || r.get("registration_name").isEmpty()) {
			return failure("error_msg", "Please enter the vehicle number and the name it is registered in.");
		}
		JSONObject row = r.get("vehicle_id").isEmpty() ? null : row("vehicles", "id", r.get("vehicle_id"));
		if (!r.get("vehicle_id").isEmpty() && (row == null || !row.getString("user_id").equals(user.getString("id")))) {
			return failure("error_msg", "No such vehicle of yours.");
		}
		String rwaId = row != null ? row.getString("rwa_id") : r.get("rwa_id").isEmpty() ? rwaOf(user) : r.get("rwa_id");
		for (JSONObject other : rows("vehicles", "rwa_id", rwaId)) {
			if (other != row && plate(other.getString("vehicle_number")).equals(plate(number))) {
				return failure("error_msg", other.getString("vehicle_number") + " is already registered in your society.");
			}
		}
		if (row == null) {
			row = insert("vehicles", new JSONObject().put("user_id", user.getString("id")).put("rwa_id", rwaId));
		}
		row.put("vehicle_number", number).put("register_name", r.get("registration_name"))
				.put("vehicle_type", r.get("vehicle_type").equals("1") ? "1" : "2");
		return ok().put("error_msg", "The vehicle has been saved.").put("vehicle", vehicle(row));
	}

	private static String plate(String number) {
		return number.toUpperCase().replaceAll("\\s", "");
	}

	private static Object deleteVehicle(Req r) throws JSONException {
		JSONObject row = row("vehicles", "id", r.get("vehicle_id"));
		if (row == null) {
			return failure("error_msg", "No such vehicle.");
		}
		delete("vehicles", row);
		return ok().put("error_msg", row.getString("vehicle_number") + " has been removed.");
	}

	private static Object mySettings(Req r) throws JSONException {
		if (user(r.get("user_id")) == null) {
			return noUser();
		}
		JSONObject settings = new JSONObject(settings(r.get("user_id")).toString());
		settings.remove("user_id");
		return ok().put("my_setting", new JSONArray().put(settings));
	}

	private static Object mySettingUpdate(Req r) throws JSONException {
		if (user(r.get("user_id")) == null) {
			return noUser();
		}
		settings(r.get("user_id")).put(r.get("key"), r.flag("enabled") ? "1" : "0");
		return ok();
	}

	/** Whether the user wants notifications of this section (settings key). */
	static boolean wants(String userId, String key) throws JSONException {
		return settings(userId).optString(key, "1").equals("1");
	}

	static List<JSONObject> residents(String rwaId) throws JSONException {
		List<JSONObject> residents = new ArrayList<>();
		for (JSONObject user : rows("users", null, null)) {
			if (!user.optBoolean("guest") && rwaOf(user).equals(rwaId)) {
				residents.add(user);
			}
		}
		return residents;
	}
}
