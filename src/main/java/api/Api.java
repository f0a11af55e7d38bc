/*
 * Builds the server's request URLs as plain strings; nothing is sent or cached here. Each public
 * builder passes a path and alternating parameter names and values to url, which appends them to
 * BASE_URL as a query string and runs every value through encode. Both constants are read from
 * string resources when the class is first initialised, so Api must not be touched before the
 * application instance exists. Parameters appear in the order each builder passes its pairs, which
 * is not always the order of its own arguments.
 */
package api;

import android.content.Context;

import com.branodex.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import model.AppController;
import utils.AppPreference;

/**
 * The server's URLs. BASE_URL and SECURITY_KEY come from res/values/config.xml (base_url,
 * security_key), read once through the application, which sets its instance first in onCreate.
 * Each builder returns BASE_URL + a path named after its purpose + its arguments as query
 * parameters, each value URL-encoded. A password is never among them: its caller sends it as the
 * "password" field of a POST body.
 */
public final class Api {

	/**
	 * Evaluated once, during class initialisation, through the application instance. Every builder
	 * starts from it and appends its path with no separator in between, so the configured value
	 * must already end where a path can follow, for example with a trailing slash.
	 */
	public static final String BASE_URL = AppController.getInstance().getString(R.string.base_url);

	/**
	 * Read in the same class initialisation as BASE_URL, so it too stays fixed for the life of the
	 * process.
	 */
	public static final String SECURITY_KEY = AppController.getInstance().getString(R.string.security_key);

	/**
	 * Not instantiable; every member is static.
	 */
	private Api() {
	}

	/** BASE_URL + path + "?" + name=value pairs, given as alternating names and values. */
	private static String url(String path, Object... namesAndValues) {
		// The path is appended as given and is never encoded; only values go through encode.
		StringBuilder url = new StringBuilder(BASE_URL).append(path);
		// Steps two at a time: index i holds a name and i + 1 holds its value. An odd-length list
		// throws ArrayIndexOutOfBoundsException when it reads the value for the last name. An
		// empty list adds no '?' at all, so API_CONTACT_US gives just BASE_URL + "contact_us".
		for (int i = 0; i < namesAndValues.length; i += 2) {
			// The first pair gets '?' and each later pair gets '&'. Names are appended raw and
			// values are encoded: API_LOGIN("a b", "x&y") gives login?login_id=a+b&hwid=x%26y.
			url.append(i == 0 ? '?' : '&').append(namesAndValues[i]).append('=').append(encode(namesAndValues[i + 1]));
		}
		return url.toString();
	}

	/**
	 * String.valueOf turns every argument into text first. Booleans become "true" or "false", ints
	 * become their decimal digits, and a null value becomes the four letters "null", not an empty
	 * parameter.
	 */
	private static String encode(Object value) {
		try {
			// Form encoding turns a space into '+' and reserved characters such as '&', '=', '%'
			// and '@' into %XX escapes of their UTF-8 bytes. This keeps each value inside its own
			// pair when the query is split again.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch does not run in practice. It
			// is needed only because the overload that takes a charset name declares the checked
			// exception.
			throw new AssertionError(e);
		}
	}

	// Login, registration, passwords and OTPs, society and property lists

	public static String API_RWA_NAME_LIST() {
		// Takes no arguments, so the URL has no query string.
		return url("rwa_name_list");
	}

	public static String API_LOGIN(String loginId, String hwid) {
		// Example: API_LOGIN("u@x", "h1") gives BASE_URL + "login?login_id=u%40x&hwid=h1".
		return url("login", "login_id", loginId, "hwid", hwid);
	}

	public static String API_LOGOUT(String userId, String rwaId, String hwid, String email) {
		// The hardware id and email travel as query values next to the user and society ids, all
		// four encoded.
		return url("logout", "user_id", userId, "rwa_id", rwaId, "hwid", hwid, "email", email);
	}

	public static String API_REGISTER_SEND_OTP(String contact, String name) {
		return url("register_send_otp", "contact", contact, "name", name);
	}

	public static String API_REGISTER_VERIFY_OTP(String contact, String otp) {
		return url("register_verify_otp", "contact", contact, "otp", otp);
	}

	public static String API_REGISTER_NEW(String rwaId, String name, String contact, String flatNo,
			String flatId, String ownerOrTenant, String hwid) {
		return url("register_new", "rwa_id", rwaId, "name", name, "contact", contact,
				"flat_no", flatNo, "flat_id", flatId, "owner_or_tenant", ownerOrTenant, "hwid", hwid);
	}

	public static String API_FORGET_PASS_SEND_OTP(String contact) {
		return url("forget_pass_send_otp", "contact", contact);
	}

	public static String API_FORGET_PASS_VERIFY_OTP(String contact, String otp) {
		return url("forget_pass_verify_otp", "contact", contact, "otp", otp);
	}

	public static String API_UPDATE_PASSWORD(String contact) {
		return url("update_password", "contact", contact);
	}

	public static String API_COMMENT_SEND_OTP(String mobile) {
		return url("comment_send_otp", "mobile", mobile);
	}

	public static String API_COMMENT_VERIFY_OTP(String mobile, String otp) {
		return url("comment_verify_otp", "mobile", mobile, "otp", otp);
	}

	/** The caller has already URL-encoded the query, so it is appended as it is. */
	public static String API_PROPERTY_LIST(String rwaId, String encodedQuery) {
		// rwa_id is encoded by url, but the query is concatenated after it unchanged. A caller
		// value holding a raw '&' or '=' would therefore split into extra parameters. query is
		// always the last parameter.
		return url("property_list", "rwa_id", rwaId) + "&query=" + encodedQuery;
	}

	public static String API_RWA_PROPERTY_DATA(String rwaId) {
		return url("rwa_property_data", "rwa_id", rwaId);
	}

	// Home, notification count, ads, communities and search

	public static String API_HOME(String userId, String rwaId) {
		return url("home", "user_id", userId, "rwa_id", rwaId);
	}

	public static String API_NOTIFICATION_COUNT(String userId, String rwaId) {
		return url("notification_count", "user_id", userId, "rwa_id", rwaId);
	}

	public static String API_ADS(String userId, String rwaId) {
		return url("ads", "user_id", userId, "rwa_id", rwaId);
	}

	public static String API_RWA_LIST(String zoneId, String search) {
		return url("rwa_list", "zone_id", zoneId, "search", search);
	}

	public static String API_SEARCH(String query, String rwaId, String userId) {
		// Unlike API_PROPERTY_LIST, query here comes first and is encoded by url like any other
		// value, so callers pass it raw.
		return url("search", "query", query, "rwa_id", rwaId, "user_id", userId);
	}

	// Notice board, comments, likes and page views (content types: 1 buzz, 2 group, 3 notice, 5 forum)

	public static String API_NOTICE_BOARD_LIST(String userId, String rwaId) {
		return url("notice_board_list", "user_id", userId, "rwa_id", rwaId);
	}

	public static String API_POST_COMMENT_NOTICE(String userId, String noticeId, String rwaId) {
		return url("post_comment_notice", "user_id", userId, "notice_id", noticeId, "rwa_id", rwaId);
	}

	public static String API_POST_COMMENT(String userId, String contentId, int contentType, String parentId, Context context) {
		// rwa_id is not an argument; it is read from AppPreference for the given context when the
		// URL is built, so it is whichever society is stored at that moment. contentType is an int
		// and appears in decimal, for example content_type=5.
		return url("post_comment", "user_id", userId, "content_id", contentId, "content_type", contentType,
				"parent_id", parentId, "rwa_id", AppPreference.getInstance(context).getRwaid());
	}

	public static String API_LIKE_DISLIKE_ARTICLE(String userId, int contentType, String contentId, boolean like) {
		// One path serves both directions; the flag is sent as like=true or like=false.
		return url("like_dislike_article", "user_id", userId, "content_type", contentType, "content_id", contentId, "like", like);
	}

	public static String API_LIKE_DISLIKE_COMMENT(String userId, int contentType, String contentId, String commentId, boolean like) {
		// Same pairs as the article variant, with comment_id inserted between content_id and like.
		return url("like_dislike_comment", "user_id", userId, "content_type", contentType, "content_id", contentId,
				"comment_id", commentId, "like", like);
	}

	public static String API_GET_COMMENT_LIKE_UNLIKE_LIST(String commentId) {
		return url("comment_like_unlike_list", "comment_id", commentId);
	}

	public static String API_MY_COMMENTS(String userId) {
		return url("my_comments", "user_id", userId);
	}

	public static String API_MY_COMMENT_EDIT(String userId, String commentId, String contentId, String contentType, String comment) {
		// Here contentType is a String, not an int as in the other comment builders, and it is
		// sent exactly as passed. The comment text is encoded, so spaces and '&' inside it stay
		// within the comment parameter.
		return url("my_comment_edit", "user_id", userId, "comment_id", commentId, "content_id", contentId,
				"content_type", contentType, "comment", comment);
	}

	public static String API_PAGE_VIEW(String userId, String pageId, String hwid, String contentType) {
		return url("page_view", "user_id", userId, "page_id", pageId, "hwid", hwid, "content_type", contentType);
	}

	public static String API_REPORT_ABUSE(String userId, int contentType, String contentId, String comment, String commentId) {
		return url("report_abuse", "user_id", userId, "content_type", contentType, "content_id", contentId,
				"comment", comment, "comment_id", commentId);
	}

	// Services

	public static String API_SERVICES(String rwaId, String userId) {
		return url("services", "rwa_id", rwaId, "user_id", userId);
	}

	public static String API_SERVICE_PROVIDER_DETAIL(String rwaId, String userId, String serviceCatId, String serviceId) {
		return url("service_provider_detail", "rwa_id", rwaId, "user_id", userId, "service_cat_id", serviceCatId,
				"service_id", serviceId);
	}

	public static String API_SERVICE_REQUEST(String userId, String rwaId, String serviceId, String serviceCatId, String message) {
		return url("service_request", "user_id", userId, "rwa_id", rwaId, "service_id", serviceId,
				"service_cat_id", serviceCatId, "message", message);
	}

	public static String API_SERVICE_STATUS(String userId, String rwaId) {
		return url("service_status", "user_id", userId, "rwa_id", rwaId);
	}

	public static String API_SERVICE_CANCEL_UNHAPPY(String serviceId, boolean unhappy, String message) {
		// Sent as unhappy=true or unhappy=false. message goes along either way, and a null message
		// becomes the text "null".
		return url("service_cancel_unhappy", "service_id", serviceId, "unhappy", unhappy, "message", message);
	}

	public static String API_SERVICE_TASK_COMPLETE(String serviceId, String review, int rating) {
		// rating is an int sent as decimal digits, for example rating=4.
		return url("service_task_complete", "service_id", serviceId, "review", review, "rating", rating);
	}

	public static String API_MY_SERVICES_CANCEL(String requestId) {
		// The cancel and complete builders take only request_id and differ only by path.
		return url("my_services_cancel", "request_id", requestId);
	}

	public static String API_MY_SERVICES_COMPLETE(String requestId) {
		return url("my_services_complete", "request_id", requestId);
	}

	// Bookings and directory

	public static String API_BOOKING_LIST(String rwaId) {
		return url("booking_list", "rwa_id", rwaId);
	}

	public static String API_BOOKING_LIST_FACILITIES_WISE(String userId, String rwaId, int facilityId) {
		// facility_id is an int here, while API_MAKE_BOOKING_NEW takes it as a String; both render
		// the same in the URL.
		return url("booking_list_facilities_wise", "user_id", userId, "rwa_id", rwaId, "facility_id", facilityId);
	}

	public static String API_BOOKING_LIST_DATE_WISE(String rwaId, String date, int facilityId) {
		return url("booking_list_date_wise", "rwa_id", rwaId, "date", date, "facility_id", facilityId);
	}

	public static String API_MAKE_BOOKING_NEW(String userId, String rwaId, String startDate, String startTime, String endDate,
			String endTime, String facilityId, String vehicleNo, String facilityName, String type, String shiftName,
			String shiftPrice) {
		// Twelve pairs in this exact order, each value encoded. Date and time strings with spaces
		// or ':' arrive escaped, with ':' becoming %3A.
		return url("make_booking_new", "user_id", userId, "rwa_id", rwaId, "start_date", startDate, "start_time", startTime,
				"end_date", endDate, "end_time", endTime, "facility_id", facilityId, "vehicle_no", vehicleNo,
				"facility_name", facilityName, "type", type, "shift_name", shiftName, "shift_price", shiftPrice);
	}

	public static String API_MY_BOOKING(String userId, String rwaId) {
		return url("my_booking", "user_id", userId, "rwa_id", rwaId);
	}

	public static String API_BOOKING_CANCEL(String userId, String rwaId, String bookingId) {
		return url("booking_cancel", "user_id", userId, "rwa_id", rwaId, "booking_id", bookingId);
	}

	public static String API_DIRECTORY_LIST(String rwaId) {
		return url("directory_list", "rwa_id", rwaId);
	}

	// Payments

	public static String API_PAYMENT(String userId, String rwaId) {
		return url("payment", "user_id", userId, "rwa_id", rwaId);
	}

	public static String API_PAYMENT_HISTORY(String userId, String rwaId) {
		return url("payment_history", "user_id", userId, "rwa_id", rwaId);
	}

	public static String API_PAYMENT_UPDATE(String userId, String rwaId, String responseMessage, String dateCreated,
			String paymentId, String merchantRefNo, String mode, String description, String transactionId,
			String paymentMode, String requestId, String billingPhone, String billingEmail, String previousDue,
			String amount) {
		// Fifteen String pairs, each passed through encode, so amounts and messages keep their
		// characters after decoding. A null field becomes the text "null".
		return url("payment_update", "user_id", userId, "rwa_id", rwaId, "response_message", responseMessage,
				"date_created", dateCreated, "payment_id", paymentId, "merchant_ref_no", merchantRefNo, "mode", mode,
				"description", description, "transaction_id", transactionId, "payment_mode", paymentMode,
				"request_id", requestId, "billing_phone", billingPhone, "billing_email", billingEmail,
				"previous_due", previousDue, "amount", amount);
	}

	public static String API_PAYMENT_UPDATE_EMAIL_MOBILE(String userId, String rwaId, String value) {
		return url("payment_update_email_mobile", "user_id", userId, "rwa_id", rwaId, "value", value);
	}

	// Groups and forums

	public static String API_GROUP_LIST(String userId, String rwaId, String sort) {
		return url("group_list", "user_id", userId, "rwa_id", rwaId, "sort", sort);
	}

	public static String API_FORUM_LIST(String userId, String rwaId) {
		return url("forum_list", "user_id", userId, "rwa_id", rwaId);
	}

	public static String API_CREATE_GROUP(String userId, String rwaId, String name, String groupView, String description) {
		return url("create_group", "user_id", userId, "rwa_id", rwaId, "name", name, "group_view", groupView,
				"description", description);
	}

	public static String API_EDIT_GROUP(String userId, String rwaId, String name, String groupView, String description,
			String groupId) {
		return url("edit_group", "user_id", userId, "rwa_id", rwaId, "name", name, "group_view", groupView,
				"description", description, "group_id", groupId);
	}

	public static String API_JOIN_GROUP(String userId, String groupId) {
		return url("join_group", "user_id", userId, "group_id", groupId);
	}

	public static String API_MUTE_GROUP(String userId, String groupId, boolean mute) {
		return url("mute_group", "user_id", userId, "group_id", groupId, "mute", mute);
	}

	public static String API_MUTE_FORUM(String userId, String forumId, boolean mute) {
		return url("mute_forum", "user_id", userId, "forum_id", forumId, "mute", mute);
	}

	public static String API_CREATE_FORUM(String userId, String rwaId, String subject, String description) {
		return url("create_forum", "user_id", userId, "rwa_id", rwaId, "subject", subject, "description", description);
	}

	public static String API_MY_GROUPS(String userId, String rwaId, boolean joined) {
		return url("my_groups", "user_id", userId, "rwa_id", rwaId, "joined", joined);
	}

	public static String API_MY_GROUP_MEMBERS(String userId) {
		return url("my_group_members", "user_id", userId);
	}

	public static String API_MY_GROUP_ACTION(String userId, String groupId, String action) {
		return url("my_group_action", "user_id", userId, "group_id", groupId, "action", action);
	}

	public static String API_MY_GROUP_MEMBERS_ACTION(String groupId, String memberId, String state) {
		return url("my_group_members_action", "group_id", groupId, "member_id", memberId, "state", state);
	}

	public static String API_MY_GROUP_SEND_INVITE(String userId, String groupId, String list, boolean isEmails,
			String groupView, String rwaId) {
		// isEmails is sent as is_emails=true or is_emails=false. list is one encoded string, so
		// separators inside it (a comma becomes %2C) reach the server as part of a single value.
		return url("my_group_send_invite", "user_id", userId, "group_id", groupId, "list", list, "is_emails", isEmails,
				"group_view", groupView, "rwa_id", rwaId);
	}

	public static String API_MY_GROUP_SEND_INVITE_PRIVATE(String userId, String rwaId, String groupId, String memberIds) {
		return url("my_group_send_invite_private", "user_id", userId, "rwa_id", rwaId, "group_id", groupId,
				"member_ids", memberIds);
	}

	// Buzz stories and polls

	public static String API_SPIDEY_BUZZ_LIST(String userId, String rwaId, String sort, int skip, String tag) {
		// skip is an int appended in decimal, for example skip=20.
		return url("spidey_buzz_list", "user_id", userId, "rwa_id", rwaId, "sort", sort, "skip", skip, "tag", tag);
	}

	public static String API_POLL(String userId, String rwaId, boolean latest) {
		return url("poll", "user_id", userId, "rwa_id", rwaId, "latest", latest);
	}

	public static String API_POLL_VOTE(String userId, String pollId, String optionId) {
		return url("poll_vote", "user_id", userId, "poll_id", pollId, "option_id", optionId);
	}

	// Visitors, visiting hours and domestic helpers

	public static String API_PRE_APPROVAL_VISITOR_CHECK(String rwaId, String userId) {
		return url("pre_approval_visitor_check", "rwa_id", rwaId, "user_id", userId);
	}

	public static String API_GENERAL_VISITOR_LIST(String userId, String rwaId) {
		return url("general_visitor_list", "user_id", userId, "rwa_id", rwaId);
	}

	public static String API_VISITOR_DETAIL(String userId, String rwaId, String visitorId) {
		return url("visitor_detail", "user_id", userId, "rwa_id", rwaId, "visitor_id", visitorId);
	}

	public static String API_APPROVE_DENY_VISITOR(String userId, String rwaId, int status, String visitorId,
			String visitorStatusId) {
		// status is an int sent in decimal, while both visitor ids are passed as Strings.
		return url("approve_deny_visitor", "user_id", userId, "rwa_id", rwaId, "status", status, "visitor_id", visitorId,
				"visitor_status_id", visitorStatusId);
	}

	public static String API_VISITOR_CATEGORY(String rwaId) {
		return url("visitor_category", "rwa_id", rwaId);
	}

	public static String API_ADD_GUEST_VISITOR(String userId, String rwaId, String name, String categoryId, String guests,
			String mobile, String address, boolean personal) {
		// personal is sent as personal=true or personal=false.
		return url("add_guest_visitor", "user_id", userId, "rwa_id", rwaId, "name", name, "category_id", categoryId,
				"guests", guests, "mobile", mobile, "address", address, "personal", personal);
	}

	public static String API_SCHEDULE_TIME_LIST(String userId, String rwaId) {
		return url("schedule_time_list", "user_id", userId, "rwa_id", rwaId);
	}

	public static String API_CREATE_SCHEDULE_TIME(String userId, String rwaId, String time) {
		return url("create_schedule_time", "user_id", userId, "rwa_id", rwaId, "time", time);
	}

	public static String API_UPDATE_SCHEDULE_TIME(String userId, String rwaId, String scheduleId) {
		return url("update_schedule_time", "user_id", userId, "rwa_id", rwaId, "schedule_id", scheduleId);
	}

	public static String API_DOMESTIC_HELPER_LIST(String userId, String rwaId) {
		return url("domestic_helper_list", "user_id", userId, "rwa_id", rwaId);
	}

	public static String API_DOMESTIC_HELPER_DETAIL(String userId, String rwaId, String passId) {
		return url("domestic_helper_detail", "user_id", userId, "rwa_id", rwaId, "pass_id", passId);
	}

	public static String API_DOMESTIC_HELPER_POST_REVIEW(String userId, String rwaId, String passId, String serviceType,
			String duration, int trustworthy, int reliable, int efficient, String comment) {
		// The three ratings are ints sent as decimal digits; comment is encoded text.
		return url("domestic_helper_post_review", "user_id", userId, "rwa_id", rwaId, "pass_id", passId,
				"service_type", serviceType, "duration", duration, "trustworthy", trustworthy, "reliable", reliable,
				"efficient", efficient, "comment", comment);
	}

	// Profile, properties, members, vehicles and settings

	public static String API_MY_PROFILE(String userId) {
		return url("my_profile", "user_id", userId);
	}

	public static String API_MY_PROFILE_SAVE(String propertyId, String userId, String rwaId, String displayName,
			String houseNo, String firstName, String lastName, String email, String mobile,
			String landline, String secondaryMobile, String propertyTrnId, boolean showEmail, boolean showMobile,
			boolean headOfFamily) {
		// Fifteen pairs; the three flags at the end become "true" or "false" text.
		return url("my_profile_save", "property_id", propertyId, "user_id", userId, "rwa_id", rwaId,
				"display_name", displayName, "house_no", houseNo, "first_name", firstName, "last_name", lastName,
				"email", email, "mobile", mobile, "landline", landline,
				"secondary_mobile", secondaryMobile, "property_trn_id", propertyTrnId, "show_email", showEmail,
				"show_mobile", showMobile, "head_of_family", headOfFamily);
	}

	public static String API_MY_PROPERTY(String userId) {
		return url("my_property", "user_id", userId);
	}

	public static String API_ADD_PROPERTY(String rwaId, String userId, String flatNo, String flatId, String ownerOrTenant) {
		return url("add_property", "rwa_id", rwaId, "user_id", userId, "flat_no", flatNo, "flat_id", flatId,
				"owner_or_tenant", ownerOrTenant);
	}

	public static String API_ADD_MEMBER(String rwaId, String userId, String name, String contact, String houseNo,
			String relation, String propertyId) {
		return url("add_member", "rwa_id", rwaId, "user_id", userId, "name", name, "contact", contact,
				"house_no", houseNo, "relation", relation, "property_id", propertyId);
	}

	public static String API_DELETE_MEMBER(String rwaId, String memberId) {
		// Only rwa_id and member_id are sent; a member deletion carries no user id.
		return url("delete_member", "rwa_id", rwaId, "member_id", memberId);
	}

	public static String API_MY_VEHICLE(String userId, String rwaId) {
		return url("my_vehicle", "user_id", userId, "rwa_id", rwaId);
	}

	public static String API_MY_VEHICLE_ADD(String userId, String rwaId, String vehicleNo, String registrationName,
			String vehicleType) {
		return url("my_vehicle_add", "user_id", userId, "rwa_id", rwaId, "vehicle_no", vehicleNo,
				"registration_name", registrationName, "vehicle_type", vehicleType);
	}

	public static String API_MY_VEHICLE_EDIT(String userId, String vehicleId, String vehicleNo, String registrationName,
			String vehicleType) {
		return url("my_vehicle_edit", "user_id", userId, "vehicle_id", vehicleId, "vehicle_no", vehicleNo,
				"registration_name", registrationName, "vehicle_type", vehicleType);
	}

	public static String API_MY_VEHICLE_DELETE(String vehicleId) {
		return url("my_vehicle_delete", "vehicle_id", vehicleId);
	}

	public static String API_MY_SETTINGS(String userId) {
		return url("my_settings", "user_id", userId);
	}

	public static String API_MY_SETTING_UPDATE(String userId, String rwaId, String key, boolean enabled) {
		// enabled is sent as enabled=true or enabled=false for the setting named by key.
		return url("my_setting_update", "user_id", userId, "rwa_id", rwaId, "key", key, "enabled", enabled);
	}

	// Notifications

	public static String API_NOTIFICATION(String userId, String rwaId) {
		return url("notification", "user_id", userId, "rwa_id", rwaId);
	}

	public static String API_NOTIFICATION_DELETE(String userId, String notificationId) {
		// notification_delete names one notification, while the builder below takes only user_id.
		return url("notification_delete", "user_id", userId, "notification_id", notificationId);
	}

	public static String API_NOTIFICATION_DELETE_ALL(String userId) {
		return url("notification_delete_all", "user_id", userId);
	}

	// Feedback, contact, terms and privacy, newsletter

	public static String API_FEEDBACK(String email, String name, String comment, String hwid, String userId) {
		return url("feedback", "email", email, "name", name, "comment", comment, "hwid", hwid, "user_id", userId);
	}

	public static String API_CONTACT_US() {
		return url("contact_us");
	}

	public static String API_T_AND_C_PRIVACY(boolean termsAndConditions) {
		// One path serves two documents; terms_and_conditions=true or terms_and_conditions=false
		// picks which one is requested.
		return url("t_and_c_privacy", "terms_and_conditions", termsAndConditions);
	}

	public static String API_SUBSCRIBE_EMAIL(String email) {
		return url("subscribe_email", "email", email);
	}
}
