/*
 * Part of the backend stand-in (see Backend): the society's services and their requests, the local
 * business listing, facility bookings, the resident directory, and bills and their payment.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static backend.Backend.Req;
import static backend.Backend.Route;
import static backend.Backend.base;
import static backend.Backend.failure;
import static backend.Backend.insert;
import static backend.Backend.now;
import static backend.Backend.ok;
import static backend.Backend.row;
import static backend.Backend.rows;
import static backend.Backend.url;

final class Services {

	private Services() {
	}

	static void register(Map<String, Route> routes) {
		routes.put("services", Services::services);
		routes.put("service_provider_detail", Services::providerDetail);
		routes.put("service_request", Services::request);
		routes.put("service_status", Services::status);
		routes.put("service_cancel_unhappy", r -> r.flag("unhappy") ? unhappy(r.get("service_id")) : cancel(r.get("service_id"), r.get("message")));
		routes.put("service_task_complete", r -> complete(r.get("service_id"), r.get("review"), r.number("rating")));
		routes.put("my_services_cancel", r -> cancel(r.get("request_id"), ""));
		routes.put("my_services_complete", r -> complete(r.get("request_id"), "", 0));
		routes.put("localbiz_categories", Services::categories);
		routes.put("localbiz_shops", Services::shops);
		routes.put("localbiz_shop", Services::shop);
		routes.put("booking_list", r -> facilities(r.get("rwa_id")));
		routes.put("booking_list_facilities_wise", r -> new JSONObject().put("booking_list", bookedDays(r.get("facility_id"))));
		routes.put("booking_list_date_wise", Services::bookingsOfDay);
		routes.put("make_booking_new", Services::book);
		routes.put("my_booking", Services::myBookings);
		routes.put("booking_cancel", Services::cancelBooking);
		routes.put("directory_list", Services::directory);
		routes.put("payment", Services::payment);
		routes.put("payment_history", Services::paymentHistory);
		routes.put("payment_update", Services::paymentUpdate);
		routes.put("payment_update_email_mobile", Services::billingContact);
	}

	// Services: a service of the society (service_cat_id) is answered by its office (open_central) or by its providers

	private static int[] ratings(String field, String id) throws JSONException {
		int sum = 0;
		int count = 0;
		for (JSONObject request : rows("requests", field, id)) {
			if (request.optInt("rating") > 0) {
				sum += request.getInt("rating");
				count++;
			}
		}
		return new int[]{count == 0 ? 0 : Math.round((float) sum / count), count};
	}

	private static Object services(Req r) throws JSONException {
		JSONObject user = Account.user(r.get("user_id"));
		int active = 0;
		for (JSONObject request : rows("requests", "user_id", r.get("user_id"))) {
			active += request.getString("status").matches("PENDING|ASSIGNED") ? 1 : 0;
		}
		String rwaId = user == null ? r.get("rwa_id") : Account.rwaOf(user);
		JSONArray list = new JSONArray().put(new JSONObject().put("service_in_action", active));
		for (JSONObject service : rows("services", "rwa_id", rwaId)) {
			JSONArray providers = new JSONArray();
			for (JSONObject provider : rows("providers", "service_id", service.getString("id"))) {
				int[] rating = ratings("provider_id", provider.getString("id"));
				providers.put(new JSONObject().put("service_id", provider.getString("id")).put("service_cat_id", service.getString("id"))
						.put("service_icon", url(service.getString("icon"))).put("service_name", service.getString("name"))
						.put("service_provider_name", provider.getString("name")).put("in_house", provider.getInt("in_house"))
						.put("rating", rating[0]).put("review", rating[1]));
			}
			list.put(new JSONObject().put("service_id", service.getString("id")).put("service_cat_id", service.getString("id"))
					.put("service_icon", url(service.getString("icon"))).put("service_name", service.getString("name"))
					.put("open_central", service.getBoolean("open_central")).put("providers", providers));
		}
		boolean local = !rows("vendors", "rwa_id", rwaId).isEmpty();
		JSONObject reply = new JSONObject().put("service", list).put("is_local_directory", local ? "1" : "0");
		if (local) {
			reply.put("localdir", new JSONObject().put("is_local_dir_icon", url("local_business.png"))
					.put("is_local_dir_name", "Local Businesses").put("is_local_dir_url", base + "localbiz_categories?rwa_id=" + rwaId));
		}
		return reply;
	}

	private static Object providerDetail(Req r) throws JSONException {
		JSONObject service = row("services", "id", r.get("service_cat_id"));
		JSONObject provider = r.get("service_id").equals(r.get("service_cat_id")) ? null : row("providers", "id", r.get("service_id"));
		if (service == null || (provider == null && !r.get("service_id").equals(r.get("service_cat_id")))) {
			return failure("error_msg", "No such service.");
		}
		JSONArray reviews = new JSONArray();
		for (JSONObject request : rows("requests", provider == null ? "service_id" : "provider_id", provider == null ? service.getString("id") : provider.getString("id"))) {
			JSONObject user = Account.user(request.getString("user_id"));
			JSONObject membership = user == null ? null : Account.current(user);
			if (request.optInt("rating") > 0 && (provider != null || request.optString("provider_id").isEmpty())) {
				reviews.put(new JSONObject().put("descrption", request.optString("review")).put("comment_rating", request.getInt("rating"))
						.put("commentby", user == null ? "" : user.getString("name"))
						.put("address", membership == null ? "" : Account.houseName(membership)).put("created_date", request.getString("done")));
			}
		}
		JSONObject source = provider == null ? service : provider;
		return ok().put("service_detail", new JSONObject().put("in_house", provider == null ? 0 : provider.getInt("in_house"))
				.put("open_central", service.getBoolean("open_central")).put("service_name", service.getString("name"))
				.put("provider_name", provider == null ? "Society Office" : provider.getString("name"))
				.put("provider_mobile", source.getString("mobile")).put("bullet_points", source.getString("bullet_points"))
				.put("service_icon", url(service.getString("icon"))).put("profile_image", url(source.optString("profile_image")))
				.put("rating", ratings(provider == null ? "service_id" : "provider_id", source.getString("id"))[0])).put("review_list", reviews);
	}

	private static Object request(Req r) throws JSONException {
		JSONObject user = Account.user(r.get("user_id"));
		JSONObject service = row("services", "id", r.get("service_cat_id"));
		JSONObject provider = r.get("service_id").equals(r.get("service_cat_id")) ? null : row("providers", "id", r.get("service_id"));
		if (user == null || service == null) {
			return failure("error_msg", "Please choose a service of your society.");
		}
		if (r.get("message").isEmpty()) {
			return failure("error_msg", "Please describe what you need.");
		}
		List<String> images = r.allFiles();
		insert("requests", new JSONObject().put("user_id", user.getString("id")).put("rwa_id", service.getString("rwa_id"))
				.put("service_id", service.getString("id")).put("provider_id", provider == null ? "" : provider.getString("id"))
				.put("message", r.get("message")).put("image", images.isEmpty() ? "" : images.get(0)).put("status", "PENDING")
				.put("created", now()).put("done", "").put("cancelled_by_user", "").put("cancelled_by_admin", "")
				.put("task_completed", false).put("escalations", 2)
				.put("messages", new JSONArray().put(new JSONObject().put("msg", "Request received: " + r.get("message")).put("date", now()))));
		return ok().put("error_msg", "Your request for " + service.getString("name") + " has been sent"
				+ (provider == null ? " to the society office." : " to " + provider.getString("name") + "."));
	}

	private static String cancelText(JSONObject request) throws JSONException {
		return "Do you want to cancel your request for <b>" + row("services", "id", request.getString("service_id")).getString("name") + "</b>?";
	}

	private static String unhappyText(JSONObject request) throws JSONException {
		return "We are sorry. Your complaint about <b>" + row("services", "id", request.getString("service_id")).getString("name")
				+ "</b> will go to the society office. " + request.getInt("escalations") + " escalation(s) left.";
	}

	private static Object status(Req r) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject request : Content.newestFirst(rows("requests", "user_id", r.get("user_id")), "created")) {
			JSONObject provider = row("providers", "id", request.getString("provider_id"));
			JSONArray reviews = new JSONArray();
			if (request.optInt("rating") > 0) {
				reviews.put(new JSONObject().put("rating", request.getInt("rating")).put("review", request.optString("review")));
			}
			list.put(new JSONObject().put("current_status", request.getString("status")).put("service_id", request.getString("id"))
					.put("cat_id", request.getString("service_id")).put("provider_service_id", request.getString("provider_id").isEmpty()
							? request.getString("service_id") : request.getString("provider_id"))
					.put("service_requested_for", row("services", "id", request.getString("service_id")).getString("name"))
					.put("done_datetime", request.getString("done")).put("cancel_user_datetime", request.getString("cancelled_by_user"))
					.put("cancel_admin_datetime", request.getString("cancelled_by_admin")).put("request_generated_time", request.getString("created"))
					.put("provider_name", provider == null ? "Society Office" : provider.getString("name"))
					.put("is_task_completed", request.getBoolean("task_completed")).put("is_escalation_remain", request.getInt("escalations"))
					.put("review_rating", reviews).put("messages", request.getJSONArray("messages"))
					.put("cancel", cancelText(request)).put("unhappy", unhappyText(request)));
		}
		return ok().put("services", list);
	}

	private static void log(JSONObject request, String message) throws JSONException {
		request.getJSONArray("messages").put(new JSONObject().put("msg", message).put("date", now()));
	}

	/** A pending request is cancelled by its resident. */
	private static Object cancel(String id, String reason) throws JSONException {
		JSONObject request = row("requests", "id", id);
		if (request == null || !request.getString("status").equals("PENDING")) {
			return failure("error_msg", "Only a pending request can be cancelled.");
		}
		request.put("status", "CANCEL").put("cancelled_by_user", now());
		log(request, "Cancelled by you" + (reason.isEmpty() ? "." : ": " + reason));
		return ok().put("user_cancel_datetime", request.getString("cancelled_by_user")).put("cancel", cancelText(request))
				.put("error_msg", "Your request has been cancelled.").put("completedate", request.getString("cancelled_by_user"));
	}

	/** An assigned request that its provider has finished is closed by the resident, with a rating. */
	private static Object complete(String id, String review, int rating) throws JSONException {
		JSONObject request = row("requests", "id", id);
		if (request == null || !request.getString("status").equals("ASSIGNED") || !request.getBoolean("task_completed")) {
			return failure("error_msg", "Only a request whose work is finished can be completed.");
		}
		request.put("status", "DONE").put("done", now()).put("review", review).put("rating", Math.max(0, Math.min(rating, 5)));
		log(request, "Completed by you" + (rating > 0 ? ", rated " + rating + " of 5." : "."));
		return ok().put("completedate", request.getString("done"));
	}

	/** A done request the resident is unhappy with is escalated, while escalations remain. */
	private static Object unhappy(String id) throws JSONException {
		JSONObject request = row("requests", "id", id);
		if (request == null || !request.getString("status").equals("DONE") || request.getInt("escalations") <= 0) {
			return failure("error_msg", "This request can't be escalated.");
		}
		request.put("escalations", request.getInt("escalations") - 1);
		log(request, "You were unhappy with the work; escalated to the society office.");
		return ok().put("unhappy", unhappyText(request)).put("error_msg", "Your complaint has been sent to the society office.");
	}

	// Local businesses: categories, their shops, a shop

	private static Object categories(Req r) throws JSONException {
		JSONArray list = new JSONArray();
		List<String> seen = new ArrayList<>();
		for (JSONObject vendor : rows("vendors", "rwa_id", r.get("rwa_id"))) {
			if (!seen.contains(vendor.getString("category"))) {
				seen.add(vendor.getString("category"));
				list.put(new JSONObject().put("icon", url("category_" + seen.size() + ".png")).put("category_name", vendor.getString("category"))
						.put("service_name", vendor.getString("category")).put("category_url", base + "localbiz_shops?rwa_id=" + r.get("rwa_id") + "&category=" + Backend.encode(vendor.getString("category"))));
			}
		}
		return new JSONObject().put("category", list);
	}

	private static Object shops(Req r) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject vendor : rows("vendors", "rwa_id", r.get("rwa_id"))) {
			if (vendor.getString("category").equals(r.get("category"))) {
				list.put(new JSONObject().put("icon", url(vendor.getString("image"))).put("party_name", vendor.getString("name"))
						.put("service_name", vendor.getString("name")).put("url", base + "localbiz_shop?shop_id=" + vendor.getString("id")));
			}
		}
		return new JSONObject().put("shop_list", list);
	}

	private static Object shop(Req r) throws JSONException {
		JSONObject vendor = row("vendors", "id", r.get("shop_id"));
		if (vendor == null) {
			return failure("error_msg", "No such shop.");
		}
		return ok().put("shop_details", new JSONObject().put("shop_name", vendor.getString("name")).put("mobile_no", vendor.getString("mobile"))
				.put("address", vendor.getString("address")).put("shop_description", vendor.getString("desc"))
				.put("globalrating", vendor.getInt("rating")).put("shop_image", new JSONArray().put(url(vendor.getString("image")))));
	}

	// Bookings of facilities: type "0" by hours, type "1" by shifts; times as "yyyy-MM-dd HH:mm:ss"

	private static Object facilities(String rwaId) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject facility : rows("facilities", "rwa_id", rwaId)) {
			list.put(new JSONObject().put("facility_id", facility.getInt("id")).put("facilityName", facility.getString("name"))
					.put("facilityImg", url(facility.getString("image"))).put("type", facility.getString("type"))
					.put("chargePrice", facility.getString("charge")).put("advanceBookingDuration", facility.getString("advance_days"))
					.put("NotesRules", facility.getString("rules")).put("shifting", facility.getJSONArray("shifts"))
					.put("shifting_price", facility.getJSONArray("shift_prices")));
		}
		JSONObject reply = new JSONObject().put("rwa_facility", list.length() == 0 ? "null" : list);
		return reply.put("booking_list", list.length() == 0 ? new JSONArray() : bookedDays(list.getJSONObject(0).getString("facility_id")));
	}

	private static List<JSONObject> activeBookings(String facilityId) throws JSONException {
		List<JSONObject> bookings = new ArrayList<>();
		for (JSONObject booking : rows("bookings", "facility_id", facilityId)) {
			if (!booking.getString("status").equals("cancelled")) {
				bookings.add(booking);
			}
		}
		return bookings;
	}

	private static Object bookedDays(String facilityId) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject booking : activeBookings(facilityId)) {
			list.put(new JSONObject().put("booking_start_date", booking.getString("start").substring(0, 10)));
		}
		return list.length() == 0 ? "null" : list;
	}

	private static JSONObject slot(JSONObject booking) throws JSONException {
		boolean shift = !booking.getString("shift").isEmpty();
		return new JSONObject().put("starttime", shift ? "00:00:00" : booking.getString("start").substring(11))
				.put("endtime", shift ? "00:00:00" : booking.getString("end").substring(11)).put("time", shift ? booking.getString("shift") : "");
	}

	private static Object bookingsOfDay(Req r) throws JSONException {
		String day = date(r.get("date"), "00:00");
		JSONArray list = new JSONArray();
		for (JSONObject booking : activeBookings(r.get("facility_id"))) {
			if (day != null && booking.getString("start").startsWith(day.substring(0, 10))) {
				JSONObject user = Account.user(booking.getString("user_id"));
				list.put(slot(booking).put("createdby", user == null ? "" : user.getString("name")));
			}
		}
		return new JSONObject().put("booking_list", list);
	}

	/** "yyyy-M-d" and "H:mm" as "yyyy-MM-dd HH:mm:ss", or null. */
	private static String date(String day, String time) {
		try {
			SimpleDateFormat in = new SimpleDateFormat("yyyy-M-d H:mm", Locale.ENGLISH);
			in.setLenient(false);
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(in.parse(day + " " + (time.isEmpty() ? "00:00" : time)));
		} catch (ParseException e) {
			return null;
		}
	}

	/** Books a facility for a time range or a shift, if it is free then and within the booking window. */
	private static Object book(Req r) throws JSONException {
		JSONObject user = Account.user(r.get("user_id"));
		JSONObject facility = row("facilities", "id", r.get("facility_id"));
		if (user == null || facility == null) {
			return failure("error_msg", "Please choose a facility of your society.");
		}
		boolean byShift = facility.getString("type").equals("1");
		String start = date(r.get("start_date"), byShift ? "00:00" : r.get("start_time"));
		String end = byShift ? (start == null ? null : start.substring(0, 10) + " 23:59:59")
				: date(r.get("end_date").isEmpty() ? r.get("start_date") : r.get("end_date"), r.get("end_time"));
		if (start == null || end == null || end.compareTo(start) <= 0) {
			return failure("error_msg", "Please choose a valid date and time.");
		}
		if (byShift && r.get("shift_name").isEmpty()) {
			return failure("error_msg", "Please choose a shift.");
		}
		// The advance booking duration is the least number of days ahead that a booking may start, as the app's date picker has it.
		Calendar earliest = Calendar.getInstance();
		earliest.add(Calendar.DAY_OF_MONTH, facility.getString("advance_days").isEmpty() ? 0 : Integer.parseInt(facility.getString("advance_days")));
		if (start.substring(0, 10).compareTo(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(earliest.getTime())) < 0) {
			return failure("error_msg", facility.getString("name") + " must be booked at least " + facility.getString("advance_days") + " days ahead.");
		}
		for (JSONObject other : activeBookings(facility.getString("id"))) {
			boolean clash = byShift ? other.getString("start").startsWith(start.substring(0, 10)) && other.getString("shift").equals(r.get("shift_name"))
					: other.getString("start").compareTo(end) < 0 && start.compareTo(other.getString("end")) < 0;
			if (clash) {
				return failure("error_msg", facility.getString("name") + " is already booked then. Please choose another time.");
			}
		}
		insert("bookings", new JSONObject().put("rwa_id", facility.getString("rwa_id")).put("facility_id", facility.getString("id"))
				.put("user_id", user.getString("id")).put("start", start).put("end", end).put("shift", byShift ? r.get("shift_name") : "")
				.put("price", byShift ? r.get("shift_price") : facility.getString("charge")).put("vehicle", r.get("vehicle_no"))
				.put("status", "pending").put("created", now()));
		return ok().put("success_msg", "Your booking of " + facility.getString("name") + " on " + start.substring(0, 10)
				+ " is awaiting confirmation by the society office.");
	}

	private static Object myBookings(Req r) throws JSONException {
		JSONArray current = new JSONArray();
		JSONArray past = new JSONArray();
		String today = now().substring(0, 10);
		for (JSONObject booking : Content.newestFirst(rows("bookings", "user_id", r.get("user_id")), "start")) {
			JSONObject facility = row("facilities", "id", booking.getString("facility_id"));
			JSONObject item = slot(booking).put("id", booking.getString("id")).put("rwaid", booking.getString("rwa_id"))
					.put("facilityName", facility.getString("name")).put("vehicle_number", booking.getString("vehicle"))
					.put("booking_start_date", booking.getString("start").substring(0, 10)).put("status", booking.getString("status"))
					.put("title", facility.getString("name")).put("desc", booking.getString("shift").isEmpty() ? booking.getString("start") : booking.getString("shift"));
			(booking.getString("end").substring(0, 10).compareTo(today) >= 0 ? current : past).put(item);
		}
		return new JSONObject().put("current_booking_list", current.length() == 0 ? "null" : current)
				.put("past_booking_list", past.length() == 0 ? "null" : past);
	}

	private static Object cancelBooking(Req r) throws JSONException {
		JSONObject booking = row("bookings", "id", r.get("booking_id"));
		if (booking == null || !booking.getString("user_id").equals(r.get("user_id")) || !booking.getString("status").equals("pending")) {
			return failure("error_msg", "Only your pending bookings can be cancelled.");
		}
		booking.put("status", "cancelled");
		return ok().put("error_msg", "Your booking has been cancelled.");
	}

	// Directory

	private static Object directory(Req r) throws JSONException {
		JSONObject society = Account.society(r.get("rwa_id"));
		if (society == null) {
			return failure("error_msg", "No such society.");
		}
		JSONArray members = new JSONArray();
		List<JSONObject> residents = Account.residents(society.getString("id"));
		residents.sort((a, b) -> a.optString("name").compareToIgnoreCase(b.optString("name")));
		for (JSONObject user : residents) {
			JSONObject membership = Account.current(user);
			members.put(new JSONObject().put("id", user.getString("id")).put("title", user.getString("name"))
					.put("detail", Account.houseName(membership) + "_" + membership.getString("type") + (user.getBoolean("show_mobile") ? "_" + user.getString("mobile") : "")
							+ (user.getBoolean("show_email") ? "_" + user.getString("email") : "")).put("profilephoto", Account.photo(user))
					.put("email", user.getBoolean("show_email") ? user.getString("email") : "").put("mobile", user.getBoolean("show_mobile") ? user.getString("mobile") : ""));
		}
		JSONArray committee = new JSONArray();
		for (JSONObject person : rows("committee", "rwa_id", society.getString("id"))) {
			committee.put(new JSONObject().put("title", person.getString("name")).put("detail", person.getString("role") + "_" + person.getString("mobile"))
					.put("profilephoto", url(person.getString("photo"))));
		}
		JSONArray numbers = new JSONArray();
		for (JSONObject number : rows("important_numbers", "rwa_id", society.getString("id"))) {
			numbers.put(new JSONObject().put("title", number.getString("title")).put("mobile", number.getString("mobile"))
					.put("profilephoto", url("number_" + number.getString("id") + ".png")));
		}
		return new JSONObject().put("rwadetail", new JSONArray().put(new JSONObject().put("title", society.getString("label"))))
				.put("member", members).put("rwacommunity", committee).put("importantnumbers", numbers);
	}

	// Bills: each bill of a flat is paid once, by the amount of the bill and its interest

	private static double total(JSONObject bill) throws JSONException {
		return bill.getDouble("amount") + bill.optDouble("interest", 0);
	}

	private static String money(double amount) {
		return String.format(Locale.US, "%.2f", amount);
	}

	private static Object payment(Req r) throws JSONException {
		JSONObject user = Account.user(r.get("user_id"));
		JSONObject membership = user == null ? null : Account.current(user);
		if (membership == null) {
			return failure("error_msg", "Your society has not verified your account yet.");
		}
		JSONObject society = Account.society(membership.getString("rwa_id"));
		JSONArray bills = new JSONArray();
		for (JSONObject bill : rows("bills", "property_id", membership.getString("property_id"))) {
			if (!bill.optBoolean("paid")) {
				bills.put(new JSONObject().put("invoice_number", bill.getString("invoice_number")).put("invoice_display_date", bill.getString("date"))
						.put("invoice_id", bill.getString("id")).put("bill_url", url("bill_" + bill.getString("invoice_number") + ".pdf"))
						.put("invoice_amount", money(bill.getDouble("amount"))).put("accrued_interest", money(bill.optDouble("interest", 0)))
						.put("accrued_interest_name", bill.optString("interest_name", "Interest")));
			}
		}
		JSONObject billing = society.getJSONObject("billing");
		return ok().put("details", new JSONObject().put("comunity_name", society.getString("label"))
				.put("billing_address", Account.houseName(membership)).put("android_account_id", billing.getString("account_id"))
				.put("android_secret_key", billing.getString("secret_key")).put("payment_mode", billing.getString("mode"))
				.put("payment_reference_id", "REF" + Backend.nextId()).put("payment_algorithm", billing.getString("algorithm"))
				.put("billing_email", user.optString("billing_email", user.getString("email")))
				.put("billing_phone", user.optString("billing_phone", user.getString("mobile")))
				.put("billing_city", society.getString("city")).put("billing_country", billing.getString("country"))
				.put("billing_postal_code", billing.getString("postal_code")).put("billing_state", billing.getString("state"))
				.put("description", "Maintenance bills of " + Account.houseName(membership)).put("previous_dues", "0"))
				.put("bill_break_ups", bills);
	}

	private static Object paymentHistory(Req r) throws JSONException {
		JSONObject user = Account.user(r.get("user_id"));
		JSONObject membership = user == null ? null : Account.current(user);
		JSONArray list = new JSONArray();
		for (JSONObject bill : membership == null ? new ArrayList<JSONObject>() : Content.newestFirst(rows("bills", "property_id", membership.getString("property_id")), "paid_on")) {
			if (bill.optBoolean("paid")) {
				list.put(new JSONObject().put("community_name", Account.society(bill.getString("rwa_id")).getString("label"))
						.put("voucher_date", bill.getString("paid_on")).put("invoice_month", bill.getString("month"))
						.put("invoice_no", bill.getString("invoice_number")).put("voucher_no", bill.getString("voucher_no"))
						.put("amount_paid", money(total(bill))).put("receipt_url", url("receipt_" + bill.getString("voucher_no") + ".pdf"))
						.put("bill_url", url("bill_" + bill.getString("invoice_number") + ".pdf")));
			}
		}
		return ok().put("payment_history", list);
	}

	/** Records a payment that the gateway authorised: the named unpaid bills of the user's flat, for their whole amount. */
	private static Object paymentUpdate(Req r) throws JSONException {
		JSONObject user = Account.user(r.get("user_id"));
		JSONObject membership = user == null ? null : Account.current(user);
		if (membership == null) {
			return failure("error_msg", "No such resident.");
		}
		List<JSONObject> bills = new ArrayList<>();
		double sum = 0;
		Matcher ids = Pattern.compile("[A-Za-z0-9_-]+").matcher(r.get("inv_doc_ids"));
		while (ids.find()) {
			JSONObject bill = row("bills", "id", ids.group());
			if (bill == null || bill.optBoolean("paid") || !bill.getString("property_id").equals(membership.getString("property_id"))) {
				return failure("error_msg", "Bill " + ids.group() + " is not an unpaid bill of yours.");
			}
			bills.add(bill);
			sum += total(bill);
		}
		double paid;
		try {
			paid = Double.parseDouble(r.get("amount"));
		} catch (NumberFormatException e) {
			paid = -1;
		}
		if (bills.isEmpty() || Math.abs(paid - sum) > 0.01) {
			return failure("error_msg", "The amount paid does not match the bills.");
		}
		for (JSONObject bill : bills) {
			bill.put("paid", true).put("paid_on", now()).put("voucher_no", "V" + Backend.nextId())
					.put("transaction_id", r.get("transaction_id")).put("payment_id", r.get("payment_id"));
		}
		Content.notify(user.getString("id"), "rwaid", "Payment of Rs. " + money(sum) + " received. Thank you.", Content.LINK + "paymenthistory", "0");
		return ok().put("error_msg", "Payment of Rs. " + money(sum) + " recorded.");
	}

	private static Object billingContact(Req r) throws JSONException {
		JSONObject user = Account.user(r.get("user_id"));
		String value = r.get("value");
		boolean email = value.contains("@");
		if (user == null || (email ? !value.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") : Account.contactKey(value).length() != 10)) {
			return new JSONObject().put("error", "unsuccess").put("error_msg", "Please enter a valid e-mail address or 10 digit mobile number.");
		}
		user.put(email ? "billing_email" : "billing_phone", email ? value : Account.contactKey(value));
		return ok().put("msg", "Your billing " + (email ? "e-mail address" : "mobile number") + " has been saved.");
	}
}
