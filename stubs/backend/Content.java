/*
 * Part of the backend stand-in (see Backend): communities, notices, stories, polls, comments and
 * likes, notifications, search, and the side pages (feedback, contact, terms, newsletter).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static backend.Backend.Req;
import static backend.Backend.Route;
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

final class Content {

	/** Deep links of notifications open the app's screens. */
	static final String LINK = "com.societyportal://";

	private static final String[] TABLES = {"", "stories", "groups", "notices", "", "forums"};
	private static final String[] COLORS = {"#607d8b", "#e65100", "#6a1b9a", "#1565c0", "#607d8b", "#2e7d32"};

	private Content() {
	}

	static void register(Map<String, Route> routes) {
		routes.put("rwa_list", Content::rwaList);
		routes.put("rwadetails", Content::rwaDetails);
		routes.put("notice_board_list", Content::noticeBoardList);
		routes.put("notice_detail", Content::noticeDetail);
		routes.put("post_comment_notice", r -> postComment(r, "3", r.get("notice_id"), "feedback"));
		routes.put("post_comment", r -> postComment(r, r.get("content_type"), r.get("content_id"), "comment"));
		routes.put("like_dislike_article", Content::likeArticle);
		routes.put("like_dislike_comment", Content::likeComment);
		routes.put("comment_like_unlike_list", Content::commentVotes);
		routes.put("my_comments", Content::myComments);
		routes.put("my_comment_edit", Content::myCommentEdit);
		routes.put("report_abuse", Content::reportAbuse);
		routes.put("spidey_buzz_list", Content::storyList);
		routes.put("newsdetails", Content::storyDetail);
		routes.put("poll", Content::pollList);
		routes.put("polldetail", Content::pollDetail);
		routes.put("poll_vote", Content::pollVote);
		routes.put("notification", Content::notifications);
		routes.put("notification_delete", Content::notificationDelete);
		routes.put("notification_delete_all", Content::notificationDeleteAll);
		routes.put("search", Content::search);
		routes.put("feedback", Content::feedback);
		routes.put("contact_us", r -> new JSONObject().put("cityspidey", db.getJSONObject("app").getJSONArray("contacts")));
		routes.put("t_and_c_privacy", r -> new JSONObject().put("desc", db.getJSONObject("app").getString(r.flag("terms_and_conditions") ? "terms" : "privacy")));
		routes.put("subscribe_email", Content::subscribe);
	}

	/** The table of a content type: 1 story, 2 group, 3 notice, 5 forum; null for others. */
	static String tableOf(String type) {
		try {
			String table = TABLES[Integer.parseInt(type)];
			return table.isEmpty() ? null : table;
		} catch (RuntimeException e) {
			return null;
		}
	}

	static String colorOf(String type) {
		return tableOf(type) == null ? COLORS[0] : COLORS[Integer.parseInt(type)];
	}

	/** The id of the numbered item in a path such as rwadetails_3.json. */
	private static String pathId(Req r) {
		return r.path.replaceAll("\\D", "");
	}

	static List<JSONObject> newestFirst(List<JSONObject> rows, final String dateField) {
		Collections.sort(rows, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.optString(dateField).compareTo(a.optString(dateField));
			}
		});
		return rows;
	}

	/** Adds a notification for the user unless they switched that section's notifications off. */
	static void notify(String userId, String settingKey, String title, String link, String type) throws JSONException {
		if (Account.user(userId) != null && Account.wants(userId, settingKey)) {
			insert("notifications", new JSONObject().put("user_id", userId).put("title", title).put("url", link)
					.put("content_type", type).put("date", now()));
		}
	}

	// Likes: lists of {user_id, date}. A user is counted once; votes without a user each count.

	static boolean votedBy(JSONArray votes, String userId) throws JSONException {
		for (int i = 0; i < votes.length(); i++) {
			if (!userId.isEmpty() && votes.getJSONObject(i).getString("user_id").equals(userId)) {
				return true;
			}
		}
		return false;
	}

	private static void setVote(JSONObject row, String field, String userId, boolean on) throws JSONException {
		if (!row.has(field)) {
			row.put(field, new JSONArray());
		}
		JSONArray votes = row.getJSONArray(field);
		for (int i = votes.length() - 1; i >= 0; i--) {
			if (!userId.isEmpty() && votes.getJSONObject(i).getString("user_id").equals(userId)) {
				votes.remove(i);
			}
		}
		if (on) {
			votes.put(new JSONObject().put("user_id", userId).put("date", now()));
		}
	}

	// Communities

	private static Object rwaList(Req r) throws JSONException {
		JSONArray zones = new JSONArray();
		for (JSONObject zone : rows("zones", "parent", "")) {
			JSONArray subzones = new JSONArray();
			for (JSONObject subzone : rows("zones", "parent", zone.getString("id"))) {
				subzones.put(new JSONObject().put("id", subzone.getString("id")).put("zone_name", subzone.getString("name")));
			}
			zones.put(new JSONObject().put("zone_name", zone.getString("name")).put("subzone", subzones));
		}
		JSONArray list = new JSONArray();
		String search = r.get("search").toLowerCase();
		for (JSONObject society : rows("societies", null, null)) {
			String text = (society.getString("label") + " " + society.getString("city") + " " + society.getString("address")).toLowerCase();
			if ((r.get("zone_id").isEmpty() || society.getString("zone_id").equals(r.get("zone_id"))) && text.contains(search)) {
				list.put(new JSONObject().put("url", "rwadetails_" + society.getString("id") + ".json").put("title", society.getString("label"))
						.put("city", society.getString("city")).put("adr", society.getString("address"))
						.put("image", url(society.getString("image"))).put("area_id", society.getInt("zone_id")));
			}
		}
		return new JSONObject().put("zone", zones).put("rwa", list);
	}

	/** A community's page, with its counts of blocks, flats and residents and its facilities. */
	private static Object rwaDetails(Req r) throws JSONException {
		JSONObject society = Account.society(pathId(r));
		if (society == null) {
			return failure("error_msg", "No such community.");
		}
		List<String> blocks = new ArrayList<>();
		List<JSONObject> flats = rows("flats", "rwa_id", society.getString("id"));
		for (JSONObject flat : flats) {
			if (!blocks.contains(flat.getString("block"))) {
				blocks.add(flat.getString("block"));
			}
		}
		JSONArray facilities = new JSONArray();
		for (JSONObject facility : rows("facilities", "rwa_id", society.getString("id"))) {
			facilities.put(new JSONObject().put("facilityName", facility.getString("name")).put("desc", facility.getString("rules")));
		}
		JSONObject reply = new JSONObject().put("image", url(society.getString("image"))).put("desc", society.getString("desc"))
				.put("title", society.getString("label")).put("adr", society.getString("address") + ", " + society.getString("city"))
				.put("googlemaps", society.optString("map"))
				.put("quicklooklabel", new JSONObject().put("blocks", "Blocks").put("flats", "Flats").put("residents", "Residents"))
				.put("quicklook", new JSONObject().put("blocks", String.valueOf(blocks.size())).put("flats", String.valueOf(flats.size()))
						.put("residents", String.valueOf(Account.residents(society.getString("id")).size())))
				.put("facility", facilities);
		// The seed gives a community's contact details as label to value; the app reads labels
		// and values as two objects under the same keys.
		JSONObject contact = society.optJSONObject("contact");
		if (contact != null) {
			JSONObject labels = new JSONObject();
			JSONObject values = new JSONObject();
			for (Iterator<String> keys = contact.keys(); keys.hasNext(); ) {
				String label = keys.next();
				labels.put(label.toLowerCase(), label);
				values.put(label.toLowerCase(), contact.getString(label));
			}
			reply.put("cdetailslabel", labels).put("cdetails", values);
		}
		return reply;
	}

	// Notices

	static JSONObject latestNotice(String rwaId) throws JSONException {
		for (JSONObject notice : newestFirst(rows("notices", "rwa_id", rwaId), "date")) {
			if (notice.getString("status").equalsIgnoreCase("Active")) {
				return notice;
			}
		}
		return null;
	}

	static JSONObject noticeItem(JSONObject notice, String userId) throws JSONException {
		return new JSONObject().put("id", notice.getString("id")).put("title", notice.getString("title"))
				.put("desc", notice.getString("desc")).put("image", url(notice.getString("image")))
				.put("icon", url(notice.getString("icon"))).put("releaseYear", notice.getString("date"))
				.put("status", notice.getString("status")).put("genre", notice.getString("genre"))
				.put("url", "notice_detail.php?notice_id=" + notice.getString("id") + "&rwa_id=" + notice.getString("rwa_id") + "&user_id=" + userId);
	}

	private static Object noticeBoardList(Req r) throws JSONException {
		JSONObject user = Account.user(r.get("user_id"));
		String rwaId = user == null ? r.get("rwa_id") : Account.rwaOf(user);
		JSONArray list = new JSONArray();
		for (JSONObject notice : newestFirst(rows("notices", "rwa_id", rwaId), "date")) {
			list.put(noticeItem(notice, r.get("user_id")));
		}
		return new JSONObject().put("notice", list);
	}

	private static Object noticeDetail(Req r) throws JSONException {
		JSONObject notice = row("notices", "id", r.get("notice_id"));
		if (notice == null) {
			return failure("error_msg", "No such notice.");
		}
		JSONArray images = new JSONArray();
		JSONArray names = notice.optJSONArray("images");
		for (int i = 0; names != null && i < names.length(); i++) {
			images.put(url(names.getString(i)));
		}
		JSONArray likes = notice.optJSONArray("likes") == null ? new JSONArray() : notice.getJSONArray("likes");
		JSONObject detail = new JSONObject().put("id", notice.getString("id")).put("genre", notice.getString("genre"))
				.put("desc", notice.getString("desc")).put("images", images).put("icon", url(notice.getString("icon")))
				.put("releaseYear", notice.getString("date")).put("createdby", notice.getString("createdby"))
				.put("title", notice.getString("title")).put("status", notice.getString("status"))
				.put("document", url(notice.optString("document"))).put("userliked", votedBy(likes, r.get("user_id")) ? "1" : "0")
				.put("likes", String.valueOf(likes.length()));
		return ok().put("notice_detail", new JSONArray().put(detail)).put("feedback", comments("3", notice.getString("id"), r.get("user_id")));
	}

	// Comments and likes, shared by stories (1), groups (2), notices (3) and forums (5)

	static JSONObject comment(JSONObject c, String userId) throws JSONException {
		JSONObject author = Account.user(c.getString("user_id"));
		JSONArray likes = c.getJSONArray("likes");
		JSONArray dislikes = c.getJSONArray("dislikes");
		JSONArray replies = new JSONArray();
		for (JSONObject reply : rows("comments", "parent_id", c.getString("id"))) {
			replies.put(comment(reply, userId));
		}
		JSONObject object = new JSONObject().put("id", c.getString("id")).put("user_id", c.getString("user_id"))
				.put("commentby", author == null ? "Guest" : author.getString("name"))
				.put("profilephoto", author == null ? url("profile_guest.png") : Account.photo(author))
				.put("created_date", c.getString("date")).put("descrption", c.getString("text"))
				.put("vote_up", likes.length()).put("vote_down", dislikes.length())
				.put("is_liked", votedBy(likes, userId)).put("is_unliked", votedBy(dislikes, userId)).put("reply", replies);
		if (c.getJSONArray("images").length() > 0) {
			object.put("comment_image", c.getJSONArray("images"));
		}
		if (!c.optString("video").isEmpty()) {
			object.put("comment_video", c.getString("video")).put("video_thumb", c.optString("video_thumb"));
		}
		return object;
	}

	/** The top-level comments on a content item, oldest first, each with its replies; reports of abuse are not shown. */
	static JSONArray comments(String type, String contentId, String userId) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject c : rows("comments", "content_id", contentId)) {
			if (c.getString("content_type").equals(type) && c.getString("parent_id").equals("0") && !c.optBoolean("abuse")) {
				list.put(comment(c, userId));
			}
		}
		return list;
	}

	/** A comment (or, with comment_type=abuse, a report) with its text in the message part and any attachments. */
	private static Object postComment(Req r, String type, String contentId, String listKey) throws JSONException {
		String table = tableOf(type);
		JSONObject content = table == null ? null : row(table, "id", contentId);
		String text = r.get("message");
		if (content == null) {
			return failure("error_msg", "This item no longer exists.");
		}
		JSONObject user = Account.user(r.get("user_id"));
		if (user == null) {
			return failure("error_msg", "Please log in to comment.");
		}
		List<String> images = new ArrayList<>();
		String video = "";
		String thumb = "";
		for (Map.Entry<String, List<String>> part : r.files.entrySet()) {
			if (part.getKey().equals("comment_video")) {
				video = part.getValue().get(0);
			} else if (part.getKey().equals("video_thumb")) {
				thumb = part.getValue().get(0);
			} else {
				images.addAll(part.getValue());
			}
		}
		// A forwarded comment is named by its id; its text and files are copied.
		JSONObject forwarded = row("comments", "id", r.get("forward_comment_id"));
		if (forwarded != null) {
			text = forwarded.getString("text");
			for (int i = 0; i < forwarded.getJSONArray("images").length(); i++) {
				images.add(forwarded.getJSONArray("images").getString(i));
			}
			video = forwarded.optString("video");
			thumb = forwarded.optString("video_thumb");
		}
		if (text.isEmpty() && images.isEmpty() && video.isEmpty()) {
			return failure("error_msg", "Please write something first.");
		}
		String parentId = r.get("parent_id").isEmpty() ? "0" : r.get("parent_id");
		JSONObject parent = parentId.equals("0") ? null : row("comments", "id", parentId);
		if (!parentId.equals("0") && parent == null) {
			return failure("error_msg", "The comment you replied to no longer exists.");
		}
		JSONObject c = insert("comments", new JSONObject().put("content_type", type).put("content_id", contentId)
				.put("parent_id", parentId).put("user_id", user.getString("id")).put("text", text).put("date", now())
				.put("images", new JSONArray(images)).put("video", video).put("video_thumb", thumb)
				.put("abuse", r.get("comment_type").equals("abuse")).put("likes", new JSONArray()).put("dislikes", new JSONArray()));
		if (c.getBoolean("abuse")) {
			insert("reports", new JSONObject().put("user_id", user.getString("id")).put("content_type", type)
					.put("content_id", contentId).put("comment_id", "").put("text", text).put("date", now()));
		} else if (parent != null && !parent.getString("user_id").equals(user.getString("id"))) {
			notify(parent.getString("user_id"), type.equals("3") ? "notice" : type.equals("2") ? "groups" : type.equals("5") ? "forum" : "spideybuzz",
					user.getString("name") + " replied to your comment", link(type, contentId) + "&commentId=" + c.getString("id")
							+ "&commentParentId=" + parentId, type);
		}
		boolean subscribed = row("subscribers", "email", user.getString("email").toLowerCase()) != null;
		return ok().put(listKey, new JSONArray().put(comment(c, user.getString("id")))).put("shownewsletter", subscribed ? "0" : "1");
	}

	static String link(String type, String contentId) {
		String host = type.equals("1") ? "spideybuzz" : type.equals("2") ? "group" : type.equals("3") ? "noticefeedback" : "forum";
		return LINK + host + "?id=" + contentId;
	}

	private static Object likeArticle(Req r) throws JSONException {
		String table = tableOf(r.get("content_type"));
		JSONObject content = table == null ? null : row(table, "id", r.get("content_id"));
		if (content == null) {
			return failure("error_msg", "This item no longer exists.");
		}
		setVote(content, "likes", r.get("user_id"), r.flag("like"));
		return ok().put("likes", content.getJSONArray("likes").length());
	}

	/** A vote on a comment toggles the user's vote of that kind. */
	private static Object likeComment(Req r) throws JSONException {
		JSONObject c = row("comments", "id", r.get("comment_id"));
		if (c == null) {
			return failure("error_msg", "The comment no longer exists.");
		}
		String field = r.flag("like") ? "likes" : "dislikes";
		setVote(c, field, r.get("user_id"), !votedBy(c.getJSONArray(field), r.get("user_id")));
		return ok();
	}

	private static JSONArray voters(JSONArray votes) throws JSONException {
		JSONArray list = new JSONArray();
		for (int i = 0; i < votes.length(); i++) {
			JSONObject user = Account.user(votes.getJSONObject(i).getString("user_id"));
			JSONObject membership = user == null ? null : Account.current(user);
			list.put(new JSONObject().put("displayname", user == null ? "Guest" : user.getString("name"))
					.put("address", membership == null ? "" : Account.houseName(membership))
					.put("datetime", votes.getJSONObject(i).getString("date"))
					.put("profilephoto", user == null ? url("profile_guest.png") : Account.photo(user)));
		}
		return list;
	}

	private static Object commentVotes(Req r) throws JSONException {
		JSONObject c = row("comments", "id", r.get("comment_id"));
		if (c == null) {
			return failure("error_msg", "The comment no longer exists.");
		}
		return ok().put("like", voters(c.getJSONArray("likes"))).put("unlike", voters(c.getJSONArray("dislikes")));
	}

	private static Object myComments(Req r) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject c : newestFirst(rows("comments", "user_id", r.get("user_id")), "date")) {
			String table = tableOf(c.getString("content_type"));
			JSONObject content = table == null ? null : row(table, "id", c.getString("content_id"));
			if (content != null && !c.optBoolean("abuse")) {
				list.put(new JSONObject().put("id", c.getString("id")).put("title", content.getString("title"))
						.put("comment", c.getString("text")).put("color", colorOf(c.getString("content_type")))
						.put("create_date", c.getString("date")).put("content_id", c.getString("content_id"))
						.put("content_type", c.getString("content_type")));
			}
		}
		return ok().put("my_comments", list);
	}

	private static Object myCommentEdit(Req r) throws JSONException {
		JSONObject c = row("comments", "id", r.get("comment_id"));
		if (c == null || !c.getString("user_id").equals(r.get("user_id"))) {
			return failure("msg", "This comment is not yours to edit.");
		}
		if (r.get("comment").isEmpty()) {
			return failure("msg", "A comment can't be empty.");
		}
		c.put("text", r.get("comment"));
		return ok().put("msg", "Your comment has been updated.");
	}

	private static Object reportAbuse(Req r) throws JSONException {
		if (row("comments", "id", r.get("comment_id")) == null) {
			return failure("error_msg", "The comment no longer exists.");
		}
		insert("reports", new JSONObject().put("user_id", r.get("user_id")).put("content_type", r.get("content_type"))
				.put("content_id", r.get("content_id")).put("comment_id", r.get("comment_id")).put("text", r.get("comment")).put("date", now()));
		return ok();
	}

	// Stories

	private static int likesOf(JSONObject row) {
		JSONArray likes = row.optJSONArray("likes");
		return likes == null ? 0 : likes.length();
	}

	/** Stories matching the tag, by date, views or likes, a page of 20 from skip. */
	private static Object storyList(Req r) throws JSONException {
		final String sort = r.get("sort");
		String tag = r.get("tag").toLowerCase();
		List<JSONObject> stories = new ArrayList<>();
		for (JSONObject story : newestFirst(rows("stories", null, null), "date")) {
			if ((story.getString("tags") + "," + story.getString("title")).toLowerCase().contains(tag)) {
				stories.add(story);
			}
		}
		Collections.sort(stories, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return sort.equals("view") ? Long.compare(b.optLong("views"), a.optLong("views"))
						: sort.equals("popular") ? likesOf(b) - likesOf(a) : 0;
			}
		});
		JSONArray page = new JSONArray();
		for (int i = Math.max(r.number("skip"), 0); i < stories.size() && page.length() < 20; i++) {
			JSONObject story = stories.get(i);
			page.put(new JSONObject().put("id", story.getString("id")).put("image", url(story.getString("image")))
					.put("title", story.getString("title")).put("releaseYear", story.getString("date"))
					.put("pageviewcount", story.optLong("views")).put("likes", likesOf(story)));
		}
		return new JSONObject().put("spidey", page);
	}

	private static Object storyDetail(Req r) throws JSONException {
		JSONObject story = row("stories", "id", r.get("id"));
		if (story == null) {
			return failure("error_msg", "No such story.");
		}
		JSONArray related = new JSONArray();
		for (JSONObject other : newestFirst(rows("stories", null, null), "date")) {
			boolean shares = false;
			for (String tag : story.getString("tags").split(",")) {
				shares |= !tag.trim().isEmpty() && ("," + other.getString("tags") + ",").contains("," + tag.trim() + ",");
			}
			if (other != story && shares && related.length() < 3) {
				related.put(new JSONObject().put("id", other.getString("id")).put("image", url(other.getString("image")))
						.put("url", "newsdetails.php?id=" + other.getString("id")).put("title", other.getString("title")));
			}
		}
		JSONObject detail = new JSONObject().put("desc", story.getString("desc")).put("id", story.getString("id"))
				.put("storyurl", "https://www.societyportal.example/news/" + story.getString("id") + "/")
				.put("userliked", votedBy(story.optJSONArray("likes") == null ? new JSONArray() : story.getJSONArray("likes"), r.get("userid")) ? "1" : "0")
				.put("likes", String.valueOf(likesOf(story))).put("image", url(story.getString("image")))
				.put("releaseYear", story.getString("date")).put("byline", story.getString("byline"))
				.put("title", story.getString("title")).put("photocredit", story.getString("photocredit"))
				.put("tags", story.getString("tags"));
		return new JSONObject().put("0", new JSONArray().put(detail)).put("related_story", related)
				.put("comment", comments("1", story.getString("id"), r.get("userid")));
	}

	// Polls

	static JSONObject currentPoll(String rwaId) throws JSONException {
		for (JSONObject poll : newestFirst(rows("polls", "rwa_id", rwaId), "start")) {
			if (poll.getString("end").compareTo(now()) > 0) {
				return poll;
			}
		}
		return null;
	}

	static JSONObject pollItem(JSONObject poll, String userId) throws JSONException {
		boolean voted = false;
		for (JSONObject vote : rows("votes", "poll_id", poll.getString("id"))) {
			voted |= vote.getString("user_id").equals(userId);
		}
		return new JSONObject().put("id", poll.getString("id")).put("title", poll.getString("title"))
				.put("startPoll", poll.getString("start")).put("endPoll", poll.getString("end"))
				.put("image", url(poll.getString("image"))).put("genre", poll.getString("genre"))
				.put("url", "polldetail_" + poll.getString("id") + ".json").put("votedstatus", voted);
	}

	private static Object pollList(Req r) throws JSONException {
		JSONObject user = Account.user(r.get("user_id"));
		List<JSONObject> polls = newestFirst(rows("polls", "rwa_id", user == null ? r.get("rwa_id") : Account.rwaOf(user)), "start");
		if (!r.flag("latest")) {
			Collections.reverse(polls);
		}
		JSONArray list = new JSONArray();
		for (JSONObject poll : polls) {
			list.put(pollItem(poll, r.get("user_id")));
		}
		return new JSONObject().put("poll", list);
	}

	/** A poll with each option's count of votes. */
	private static Object pollDetail(Req r) throws JSONException {
		JSONObject poll = row("polls", "id", pathId(r));
		if (poll == null) {
			return failure("error_msg", "No such poll.");
		}
		JSONArray options = new JSONArray();
		JSONArray seeded = poll.getJSONArray("options");
		for (int i = 0; i < seeded.length(); i++) {
			JSONObject option = seeded.getJSONObject(i);
			int votes = 0;
			for (JSONObject vote : rows("votes", "poll_id", poll.getString("id"))) {
				votes += vote.getString("option_id").equals(option.getString("id")) ? 1 : 0;
			}
			options.put(new JSONObject().put("id", option.getInt("id")).put("options", option.getString("text"))
					.put("color", option.getString("color")).put("votes", votes));
		}
		JSONObject detail = pollItem(poll, "").put("option", options);
		detail.remove("url");
		detail.remove("votedstatus");
		return new JSONObject().put("polldetail", new JSONArray().put(detail));
	}

	private static Object pollVote(Req r) throws JSONException {
		JSONObject poll = row("polls", "id", r.get("poll_id"));
		if (Account.user(r.get("user_id")) == null || poll == null) {
			return failure("error_msg", "Please log in to vote.");
		}
		if (poll.getString("end").compareTo(now()) <= 0) {
			return failure("error_msg", "This poll has ended.");
		}
		if (pollItem(poll, r.get("user_id")).getBoolean("votedstatus")) {
			return failure("error_msg", "You have already voted in this poll.");
		}
		boolean known = false;
		JSONArray options = poll.getJSONArray("options");
		for (int i = 0; i < options.length(); i++) {
			known |= options.getJSONObject(i).getString("id").equals(r.get("option_id"));
		}
		if (!known) {
			return failure("error_msg", "No such option.");
		}
		insert("votes", new JSONObject().put("poll_id", poll.getString("id")).put("user_id", r.get("user_id"))
				.put("option_id", r.get("option_id")));
		return ok().put("success_msg", "Thank you for voting.");
	}

	// Notifications

	private static Object notifications(Req r) throws JSONException {
		if (Account.user(r.get("user_id")) == null) {
			return failure("error_msg", "Please log in to see your notifications.");
		}
		JSONArray list = new JSONArray();
		for (JSONObject n : newestFirst(rows("notifications", "user_id", r.get("user_id")), "date")) {
			list.put(new JSONObject().put("id", n.getString("id")).put("title", n.getString("title")).put("url", n.getString("url"))
					.put("content_type", n.getString("content_type")).put("create_date", n.getString("date"))
					.put("color", colorOf(n.getString("content_type"))));
		}
		return ok().put("notifications", list);
	}

	private static Object notificationDelete(Req r) throws JSONException {
		JSONObject n = row("notifications", "id", r.get("notification_id"));
		if (n == null || !n.getString("user_id").equals(r.get("user_id"))) {
			return failure("error_msg", "No such notification.");
		}
		delete("notifications", n);
		return ok();
	}

	private static Object notificationDeleteAll(Req r) throws JSONException {
		List<JSONObject> list = rows("notifications", "user_id", r.get("user_id"));
		if (list.isEmpty()) {
			return failure("msg", "There are no notifications to clear.");
		}
		for (JSONObject n : list) {
			delete("notifications", n);
		}
		return ok().put("msg", "All notifications have been cleared.");
	}

	// Search and side pages

	/** Communities, stories and groups whose names contain the query. */
	private static Object search(Req r) throws JSONException {
		JSONObject app = db.getJSONObject("app");
		String query = r.get("query").toLowerCase();
		JSONArray results = new JSONArray();
		if (query.isEmpty()) {
			return results;
		}
		for (JSONObject society : rows("societies", null, null)) {
			if (society.getString("id").equals(r.get("rwa_id")) || (society.getString("label") + " " + society.getString("city")).toLowerCase().contains(query)) {
				results.put(new JSONObject().put("heading", app.getString("heading_rwa")).put("heading_bgcolor", "#2e7d32")
						.put("title", society.getString("label")).put("desc", society.getString("address"))
						.put("url", "rwadetails_" + society.getString("id") + ".json").put("id", society.getString("id")));
			}
		}
		for (JSONObject story : newestFirst(rows("stories", null, null), "date")) {
			if ((story.getString("title") + "," + story.getString("tags")).toLowerCase().contains(query)) {
				results.put(new JSONObject().put("heading", app.getString("heading_story")).put("heading_bgcolor", "#e65100")
						.put("title", story.getString("title")).put("desc", story.getString("byline"))
						.put("url", "newsdetails.php?id=" + story.getString("id")).put("id", story.getString("id")));
			}
		}
		for (JSONObject group : rows("groups", null, null)) {
			if ((group.getString("title") + " " + group.getString("desc")).toLowerCase().contains(query) && Groups.canSee(group, r.get("user_id"))) {
				results.put(new JSONObject().put("heading", app.getString("heading_group")).put("heading_bgcolor", "#6a1b9a")
						.put("title", group.getString("title")).put("desc", group.getString("desc"))
						.put("url", Groups.detailUrl(group, r.get("user_id"))).put("id", group.getString("id")));
			}
		}
		return results;
	}

	private static Object feedback(Req r) throws JSONException {
		if (r.get("comment").isEmpty()) {
			return failure("message", "Please write your feedback.");
		}
		insert("feedback", new JSONObject().put("user_id", r.get("user_id")).put("name", r.get("name")).put("email", r.get("email"))
				.put("hwid", r.get("hwid")).put("text", r.get("comment")).put("date", now()));
		return ok().put("message", "Thank you" + (r.get("name").isEmpty() ? "" : ", " + r.get("name")) + ". We have received your feedback.");
	}

	private static Object subscribe(Req r) throws JSONException {
		String email = r.get("email").toLowerCase();
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return failure("subscribe_msg", "Please enter a valid e-mail address.");
		}
		if (row("subscribers", "email", email) != null) {
			return failure("subscribe_msg", email + " is already subscribed to the newsletter.");
		}
		insert("subscribers", new JSONObject().put("email", email).put("date", now()));
		send(email, "Thank you for subscribing to the Society App newsletter.");
		return ok().put("subscribe_msg", "Thank you for subscribing. The newsletter will reach " + email + ".");
	}
}
