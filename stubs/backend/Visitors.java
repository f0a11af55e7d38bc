/*
 * Part of the backend stand-in (see Backend): the society gate's check-point. Visitors wait for
 * their host's approval (status 0 waiting, 1 approved, 2 pre-approved, 3 denied, 4 entered,
 * 5 exited); hosts pre-approve guests, choose visiting hours, and review their domestic helpers.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import static backend.Backend.Req;
import static backend.Backend.Route;
import static backend.Backend.code;
import static backend.Backend.failure;
import static backend.Backend.insert;
import static backend.Backend.now;
import static backend.Backend.ok;
import static backend.Backend.row;
import static backend.Backend.rows;
import static backend.Backend.send;
import static backend.Backend.url;

final class Visitors {

	private Visitors() {
	}

	static void register(Map<String, Route> routes) {
		routes.put("pre_approval_visitor_check", Visitors::preApprovalCheck);
		routes.put("general_visitor_list", Visitors::visitorList);
		routes.put("visitor_detail", Visitors::visitorDetail);
		routes.put("approve_deny_visitor", Visitors::approveDeny);
		routes.put("visitor_category", r -> ok().put("categoryList", categories()));
		routes.put("add_guest_visitor", Visitors::addGuest);
		routes.put("schedule_time_list", r -> schedules(r.get("user_id")));
		routes.put("create_schedule_time", Visitors::createSchedule);
		routes.put("update_schedule_time", Visitors::chooseSchedule);
		routes.put("domestic_helper_list", Visitors::helperList);
		routes.put("domestic_helper_detail", Visitors::helperDetail);
		routes.put("domestic_helper_post_review", Visitors::postReview);
	}

	private static JSONArray categories() throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject category : rows("visitor_categories", null, null)) {
			list.put(new JSONObject().put("category_name", category.getString("name")).put("category_id", category.getString("id")));
		}
		return list;
	}

	/** The society of a resident whose society runs a check-point, or null. */
	private static JSONObject checkpoint(JSONObject user) throws JSONException {
		JSONObject society = user == null ? null : Account.society(Account.rwaOf(user));
		return society != null && society.getBoolean("is_allowed_checkpoint") ? society : null;
	}

	private static Object preApprovalCheck(Req r) throws JSONException {
		JSONObject society = checkpoint(Account.user(r.get("user_id")));
		if (society == null) {
			return failure("error_msg", "Your society has no check-point.");
		}
		return ok().put("is_pre_approval", society.getString("is_pre_approval"));
	}

	private static JSONObject visitor(JSONObject v) throws JSONException {
		JSONObject category = row("visitor_categories", "id", v.getString("category_id"));
		JSONObject visitor = new JSONObject().put("visitor_id", v.getString("id")).put("visitor_status_id", v.getString("status_id"))
				.put("visitor_status", v.getInt("status")).put("visitor_photo", url(v.getString("photo").isEmpty() ? "visitor_" + v.getString("id") + ".png" : v.getString("photo")))
				.put("visitor_name", v.getString("name")).put("contact_no", v.getString("mobile")).put("visitor_address", v.getString("address"))
				.put("vehichle_no", v.getString("vehicle")).put("purpose", v.getString("purpose")).put("last_updated_date", v.getString("updated"))
				.put("create_date", v.getString("created"));
		return category == null ? visitor : visitor.put("category", category.getString("name"));
	}

	private static Object visitorList(Req r) throws JSONException {
		JSONArray list = new JSONArray();
		int waiting = 0;
		for (JSONObject v : Content.newestFirst(rows("visitors", "user_id", r.get("user_id")), "created")) {
			list.put(visitor(v));
			waiting += v.getInt("status") == 0 ? 1 : 0;
		}
		return ok().put("myvisitorlist", list).put("watingcount", waiting);
	}

	private static JSONObject visitorOf(Req r) throws JSONException {
		JSONObject v = row("visitors", "id", r.get("visitor_id"));
		return v != null && v.getString("user_id").equals(r.get("user_id")) ? v : null;
	}

	private static Object visitorDetail(Req r) throws JSONException {
		JSONObject v = visitorOf(r);
		return v == null ? failure("error_msg", "This visitor is not yours.") : ok().put("myvisitorlist", new JSONArray().put(visitor(v)));
	}

	/** The host approves (1) or denies (3) a visitor who is waiting at the gate. */
	private static Object approveDeny(Req r) throws JSONException {
		JSONObject v = visitorOf(r);
		int status = r.number("status");
		if (v == null || (status != 1 && status != 3)) {
			return failure("error_msg", "This visitor is not yours.");
		}
		if (v.getInt("status") != 0) {
			return failure("error_msg", v.getString("name") + " is no longer waiting for your approval.");
		}
		v.put("status", status).put("status_id", Backend.nextId()).put("updated", now());
		return ok().put("myvisitorlist", new JSONArray().put(visitor(v)))
				.put("success_msg", v.getString("name") + (status == 1 ? " may come in." : " has been turned away."));
	}

	/** A pre-approved guest gets an entry code by SMS. */
	private static Object addGuest(Req r) throws JSONException {
		JSONObject user = Account.user(r.get("user_id"));
		if (checkpoint(user) == null || checkpoint(user).getString("is_pre_approval").equals("0")) {
			return failure("error_msg", "Your society does not take pre-approved guests.");
		}
		String mobile = Account.contactKey(r.get("mobile"));
		if (r.get("name").isEmpty() || mobile.length() != 10 || row("visitor_categories", "id", r.get("category_id")) == null) {
			return failure("error_msg", "Please give the guest's name, category and 10 digit mobile number.");
		}
		String code = code();
		JSONObject membership = Account.current(user);
		insert("visitors", new JSONObject().put("rwa_id", membership.getString("rwa_id")).put("user_id", user.getString("id"))
				.put("status_id", Backend.nextId()).put("status", 2).put("photo", "").put("name", r.get("name")).put("mobile", mobile)
				.put("address", r.get("address")).put("vehicle", "").put("category_id", r.get("category_id"))
				.put("purpose", r.flag("personal") ? "0" : "1").put("guests", r.get("guests")).put("code", code)
				.put("created", now()).put("updated", ""));
		send(mobile, user.getString("name") + " has invited you to " + Account.houseName(membership) + ". Show the code " + code + " at the gate.");
		return ok().put("success_msg", r.get("name") + " is pre-approved; the entry code has been sent by SMS.");
	}

	private static Object schedules(String userId) throws JSONException {
		JSONObject user = Account.user(userId);
		if (checkpoint(user) == null) {
			return failure("error_msg", "Your society has no check-point.");
		}
		JSONArray list = new JSONArray();
		for (JSONObject schedule : rows("schedules", null, null)) {
			if (schedule.getString("user_id").isEmpty() || schedule.getString("user_id").equals(userId)) {
				list.put(new JSONObject().put("schedule_id", schedule.getString("id")).put("name", schedule.getString("name")));
			}
		}
		return ok().put("myschedulelist", list).put("default", user.optString("schedule_id", list.length() == 0 ? "" : list.getJSONObject(0).getString("schedule_id")));
	}

	private static Object createSchedule(Req r) throws JSONException {
		JSONObject user = Account.user(r.get("user_id"));
		if (user == null || !r.get("time").matches("(?i).+ to .+")) {
			return failure("error_msg", "Please choose a time from and a time to.");
		}
		user.put("schedule_id", insert("schedules", new JSONObject().put("user_id", user.getString("id")).put("name", r.get("time"))).getString("id"));
		return schedules(user.getString("id"));
	}

	private static Object chooseSchedule(Req r) throws JSONException {
		JSONObject user = Account.user(r.get("user_id"));
		JSONObject schedule = row("schedules", "id", r.get("schedule_id"));
		if (user == null || schedule == null || !(schedule.getString("user_id").isEmpty() || schedule.getString("user_id").equals(user.getString("id")))) {
			return failure("error_msg", "No such visiting hours.");
		}
		user.put("schedule_id", schedule.getString("id"));
		return schedules(user.getString("id"));
	}

	// Domestic helpers: their passes, their employers, and residents' reviews

	private static int rating(String passId) throws JSONException {
		int sum = 0;
		int count = 0;
		for (JSONObject review : rows("reviews", "pass_id", passId)) {
			sum += review.getInt("trust") + review.getInt("reliable") + review.getInt("efficient");
			count += 3;
		}
		return count == 0 ? 0 : Math.round((float) sum / count);
	}

	private static boolean employs(JSONObject helper, String userId) throws JSONException {
		JSONArray employers = helper.getJSONArray("employers");
		for (int i = 0; i < employers.length(); i++) {
			if (employers.getJSONObject(i).getString("user_id").equals(userId)) {
				return true;
			}
		}
		return false;
	}

	private static Object helperList(Req r) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject helper : rows("helpers", null, null)) {
			if (employs(helper, r.get("user_id"))) {
				list.put(new JSONObject().put("in_out_status", helper.getBoolean("in")).put("in_datetime", helper.getString("in_time"))
						.put("out_datetime", helper.getString("out_time")).put("name", helper.getString("name"))
						.put("service_type", helper.getString("service_type")).put("global_rating", rating(helper.getString("id")))
						.put("profile_photo", url(helper.getString("photo"))).put("pass_id", helper.getString("id")));
			}
		}
		return ok().put("mydomestichelpers", list);
	}

	private static Object helperDetail(Req r) throws JSONException {
		JSONObject helper = row("helpers", "id", r.get("pass_id"));
		if (helper == null) {
			return failure("error_msg", "No such pass.");
		}
		JSONArray employers = new JSONArray();
		JSONArray rows = helper.getJSONArray("employers");
		for (int i = 0; i < rows.length(); i++) {
			JSONObject user = Account.user(rows.getJSONObject(i).getString("user_id"));
			JSONObject membership = user == null ? null : Account.current(user);
			employers.put(new JSONObject().put("resident_name", user == null ? "" : user.getString("name")
					+ (membership == null ? "" : ", " + Account.houseName(membership))).put("service_type", rows.getJSONObject(i).getString("service_type")));
		}
		JSONArray docs = new JSONArray();
		JSONArray names = helper.getJSONArray("id_docs");
		for (int i = 0; i < names.length(); i++) {
			docs.put(new JSONObject().put("doc_name", url(names.getString(i))));
		}
		JSONArray reviews = new JSONArray();
		for (JSONObject review : Content.newestFirst(rows("reviews", "pass_id", helper.getString("id")), "date")) {
			JSONObject user = Account.user(review.getString("user_id"));
			reviews.put(new JSONObject().put("resedent_details", (user == null ? "" : user.getString("name")) + ", " + review.getString("service_type")
					+ " for " + review.getString("duration")).put("comments", review.getString("comment"))
					.put("trustworthy_rating", review.getInt("trust")).put("reliable_rating", review.getInt("reliable"))
					.put("effcient_rating", review.getInt("efficient")));
		}
		JSONObject detail = new JSONObject().put("pass_id", helper.getString("id")).put("name", helper.getString("name"))
				.put("mobile", helper.getString("mobile")).put("current_address", helper.getString("current_address"))
				.put("permanent_address", helper.getString("permanent_address")).put("service_type", helper.getString("service_type"))
				.put("global_rating", rating(helper.getString("id"))).put("profile_photo", url(helper.getString("photo")));
		return ok().put("mydomestichelpersdetails", new JSONArray().put(detail)).put("current_employers", employers)
				.put("idproffdetails", docs).put("review", reviews);
	}

	/** A resident's review of a helper, one a resident: a new one replaces the old. */
	private static Object postReview(Req r) throws JSONException {
		JSONObject user = Account.user(r.get("user_id"));
		JSONObject helper = row("helpers", "id", r.get("pass_id"));
		if (user == null || helper == null) {
			return failure("error_msg", "No such pass.");
		}
		for (String rating : new String[]{"trustworthy", "reliable", "efficient"}) {
			if (r.number(rating) < 1 || r.number(rating) > 5) {
				return failure("error_msg", "Please rate each quality from 1 to 5.");
			}
		}
		if (r.get("comment").isEmpty()) {
			return failure("error_msg", "Please write your review.");
		}
		for (JSONObject old : rows("reviews", "pass_id", helper.getString("id"))) {
			if (old.getString("user_id").equals(user.getString("id"))) {
				Backend.delete("reviews", old);
			}
		}
		insert("reviews", new JSONObject().put("pass_id", helper.getString("id")).put("user_id", user.getString("id"))
				.put("service_type", r.get("service_type")).put("duration", r.get("duration")).put("trust", r.number("trustworthy"))
				.put("reliable", r.number("reliable")).put("efficient", r.number("efficient")).put("comment", r.get("comment")).put("date", now()));
		return ok().put("success_msg", "Thank you for reviewing " + helper.getString("name") + ".");
	}
}
