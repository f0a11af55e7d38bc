/*
 * Part of the backend stand-in (see Backend): community groups (who sees them, joining, members,
 * invitations) and forums. A group is seen by everyone (view 3), by its society (1) or, when
 * private (4), by its members; a member's status is pending, member, owner (a moderator), block or deny.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static backend.Backend.Req;
import static backend.Backend.Route;
import static backend.Backend.failure;
import static backend.Backend.insert;
import static backend.Backend.now;
import static backend.Backend.ok;
import static backend.Backend.row;
import static backend.Backend.rows;
import static backend.Backend.send;
import static backend.Backend.url;

final class Groups {

	private Groups() {
	}

	static void register(Map<String, Route> routes) {
		routes.put("group_list", Groups::groupList);
		routes.put("groupdetail", Groups::groupDetail);
		routes.put("create_group", Groups::saveGroup);
		routes.put("edit_group", Groups::saveGroup);
		routes.put("join_group", Groups::join);
		routes.put("mute_group", Groups::muteGroup);
		routes.put("my_groups", Groups::myGroups);
		routes.put("my_group_members", Groups::myGroupMembers);
		routes.put("my_group_action", Groups::groupAction);
		routes.put("my_group_members_action", Groups::memberAction);
		routes.put("my_group_send_invite", Groups::invite);
		routes.put("my_group_send_invite_private", Groups::invitePrivate);
		routes.put("forum_list", Groups::forumList);
		routes.put("forumdetail", Groups::forumDetail);
		routes.put("create_forum", Groups::createForum);
		routes.put("mute_forum", Groups::muteForum);
		Visitors.register(routes);
	}

	static JSONObject member(JSONObject group, String userId) throws JSONException {
		JSONArray members = group.getJSONArray("members");
		for (int i = 0; i < members.length(); i++) {
			if (members.getJSONObject(i).getString("user_id").equals(userId)) {
				return members.getJSONObject(i);
			}
		}
		return null;
	}

	private static String status(JSONObject group, String userId) throws JSONException {
		if (group.getString("owner_id").equals(userId)) {
			return "owner";
		}
		JSONObject member = member(group, userId);
		return member == null ? "" : member.getString("status");
	}

	private static boolean joined(JSONObject group, String userId) throws JSONException {
		return status(group, userId).matches("owner|member");
	}

	static boolean canSee(JSONObject group, String userId) throws JSONException {
		String view = group.getString("view");
		JSONObject user = Account.user(userId);
		return joined(group, userId) || view.equals("3") || (view.equals("1") && user != null && Account.rwaOf(user).equals(group.getString("rwa_id")));
	}

	static String detailUrl(JSONObject group, String userId) throws JSONException {
		return "groupdetail.php?groupid=" + group.getString("id") + "&userid=" + userId;
	}

	private static int activeMembers(JSONObject group) throws JSONException {
		int count = 1;
		JSONArray members = group.getJSONArray("members");
		for (int i = 0; i < members.length(); i++) {
			count += members.getJSONObject(i).getString("status").matches("owner|member") ? 1 : 0;
		}
		return count;
	}

	private static JSONArray memberInfo(JSONObject group) throws JSONException {
		JSONArray info = new JSONArray();
		JSONObject owner = Account.user(group.getString("owner_id"));
		if (owner != null) {
			info.put(new JSONObject().put("id", owner.getString("id")).put("email", owner.getString("email")).put("mobile", owner.getString("mobile")));
		}
		JSONArray members = group.getJSONArray("members");
		for (int i = 0; i < members.length(); i++) {
			JSONObject user = Account.user(members.getJSONObject(i).getString("user_id"));
			if (user != null) {
				info.put(new JSONObject().put("id", user.getString("id")).put("email", user.getString("email")).put("mobile", user.getString("mobile")));
			}
		}
		JSONArray invited = group.optJSONArray("invited");
		for (int i = 0; invited != null && i < invited.length(); i++) {
			info.put(new JSONObject().put("invited", invited.getString(i)));
		}
		return info;
	}

	private static String societyName(String rwaId) throws JSONException {
		JSONObject society = Account.society(rwaId);
		return society == null ? "" : society.getString("label");
	}

	private static Object groupList(Req r) throws JSONException {
		final String userId = r.get("user_id");
		final String rwaId = Account.rwaOf(Account.user(userId));
		List<JSONObject> groups = new ArrayList<>();
		for (JSONObject group : Content.newestFirst(rows("groups", null, null), "created")) {
			if (group.getBoolean("enabled") && canSee(group, userId)) {
				groups.add(group);
			}
		}
		final String sort = r.get("sort");
		Collections.sort(groups, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				try {
					return sort.equals("popular") ? activeMembers(b) + b.getJSONArray("likes").length() - activeMembers(a) - a.getJSONArray("likes").length()
							: sort.equals("nearme") ? (b.getString("rwa_id").equals(rwaId) ? 1 : 0) - (a.getString("rwa_id").equals(rwaId) ? 1 : 0) : 0;
				} catch (JSONException e) {
					return 0;
				}
			}
		});
		JSONArray list = new JSONArray();
		String weekAgo = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(System.currentTimeMillis() - 7L * 24 * 3600 * 1000));
		for (JSONObject group : groups) {
			String status = status(group, userId);
			list.put(new JSONObject().put("id", group.getInt("id")).put("new_group", group.getString("created").compareTo(weekAgo) > 0 ? "1" : "0")
					.put("groupMember", status.equals("owner") ? "moderator" : status.equals("member") ? "member" : "")
					.put("image", url(group.getString("image"))).put("title", group.getString("title")).put("createdDate", group.getString("created"))
					.put("members", String.valueOf(activeMembers(group))).put("rwa_name", societyName(group.getString("rwa_id")))
					.put("desc", group.getString("desc")).put("url", detailUrl(group, userId)).put("genre", "Group"));
		}
		return new JSONObject().put("group", list);
	}

	private static Object groupDetail(Req r) throws JSONException {
		JSONObject group = row("groups", "id", r.get("groupid"));
		String userId = r.get("userid");
		if (group == null || !canSee(group, userId) && !status(group, userId).equals("pending")) {
			return failure("error_msg", "This group is not open to you.");
		}
		JSONObject owner = Account.user(group.getString("owner_id"));
		StringBuilder names = new StringBuilder(owner == null ? "" : owner.getString("name"));
		JSONArray members = group.getJSONArray("members");
		for (int i = 0; i < members.length(); i++) {
			JSONObject user = Account.user(members.getJSONObject(i).getString("user_id"));
			if (user != null && members.getJSONObject(i).getString("status").matches("owner|member")) {
				names.append(", ").append(user.getString("name"));
			}
		}
		String status = status(group, userId);
		JSONObject member = member(group, userId);
		JSONObject detail = new JSONObject().put("id", group.getString("id"))
				.put("requestStatus", status.matches("owner|member") ? "Accepted" : status.equals("pending") ? "Pending" : "")
				.put("storyurl", "https://www.societyportal.example/group_detail.php?groupid=" + group.getString("id"))
				.put("groupview", group.getInt("view")).put("memberinfo", memberInfo(group)).put("mute", member != null && member.optBoolean("mute"))
				.put("image", url(group.getString("image"))).put("desc", group.getString("desc")).put("members", names.toString())
				.put("title", group.getString("title")).put("createdDate", group.getString("created"))
				.put("createdby", owner == null ? "" : owner.getString("name")).put("groupOwnerId", group.getString("owner_id"))
				.put("groupMember", status.equals("owner") && !group.getString("owner_id").equals(userId) ? "moderator" : status)
				.put("is_blocked", status.equals("block")).put("userliked", Content.votedBy(group.getJSONArray("likes"), userId) ? "1" : "0")
				.put("likes", String.valueOf(group.getJSONArray("likes").length()));
		return ok().put("0", new JSONArray().put(detail)).put("comment", Content.comments("2", group.getString("id"), userId));
	}

	/** Creates a group, or edits one of the user's when a group_id comes; "error" is false on success. */
	private static Object saveGroup(Req r) throws JSONException {
		JSONObject user = Account.user(r.get("user_id"));
		JSONObject group = r.get("group_id").isEmpty() ? null : row("groups", "id", r.get("group_id"));
		JSONObject reply = new JSONObject().put("error", true);
		if (user == null || (!r.get("group_id").isEmpty() && (group == null || !group.getString("owner_id").equals(user.getString("id"))))) {
			return reply.put("error_msg", "Only the group's owner can edit it.");
		}
		if (r.get("name").isEmpty() || r.get("description").isEmpty() || !r.get("group_view").matches("[134]")) {
			return reply.put("error_msg", "Please give the group a name, a description and who may see it.");
		}
		if (group == null) {
			group = insert("groups", new JSONObject().put("rwa_id", Account.rwaOf(user)).put("owner_id", user.getString("id"))
					.put("image", "group_new.png").put("created", now()).put("enabled", true).put("likes", new JSONArray())
					.put("members", new JSONArray()).put("invited", new JSONArray()));
		}
		group.put("title", r.get("name")).put("desc", r.get("description")).put("view", r.get("group_view"));
		for (String image : r.allFiles()) {
			group.put("image", image);
		}
		return reply.put("error", false).put("error_msg", "The group " + group.getString("title") + " has been saved.").put("id", group.getString("id"));
	}

	/** Asks to join: the request waits for the owner. */
	private static Object join(Req r) throws JSONException {
		JSONObject user = Account.user(r.get("user_id"));
		JSONObject group = row("groups", "id", r.get("group_id"));
		if (user == null || group == null || !canSee(group, r.get("user_id"))) {
			return failure("error_msg", "This group is not open to you.");
		}
		String status = status(group, user.getString("id"));
		if (!status.isEmpty()) {
			return failure("error_msg", status.equals("pending") ? "Your request to join is already pending."
					: status.equals("block") || status.equals("deny") ? "You can't join this group." : "You are already a member.");
		}
		group.getJSONArray("members").put(new JSONObject().put("user_id", user.getString("id")).put("status", "pending").put("mute", false).put("date", now()));
		Content.notify(group.getString("owner_id"), "groups", user.getString("name") + " asked to join " + group.getString("title"), Content.LINK + "mygroup", "2");
		return ok().put("error_msg", "Your request to join " + group.getString("title") + " has been sent to its owner.");
	}

	private static Object muteGroup(Req r) throws JSONException {
		JSONObject group = row("groups", "id", r.get("group_id"));
		JSONObject member = group == null ? null : member(group, r.get("user_id"));
		if (member == null) {
			return failure("error_msg", "Only members can mute a group.");
		}
		member.put("mute", r.flag("mute"));
		return ok().put("error_msg", r.flag("mute") ? "You won't be notified of this group." : "You will be notified of this group.");
	}

	private static Object myGroups(Req r) throws JSONException {
		JSONArray list = new JSONArray();
		String userId = r.get("user_id");
		for (JSONObject group : Content.newestFirst(rows("groups", null, null), "created")) {
			boolean owns = group.getString("owner_id").equals(userId);
			if (r.flag("joined") ? !owns && joined(group, userId) : owns) {
				JSONObject owner = Account.user(group.getString("owner_id"));
				list.put(new JSONObject().put("id", group.getInt("id")).put("image", url(group.getString("image")))
						.put("title", group.getString("title")).put("desc", group.getString("desc"))
						.put("groupadmin", owner == null ? "" : owner.getString("name")).put("createdDate", group.getString("created"))
						.put("activemembers", String.valueOf(activeMembers(group))).put("groupstatus", group.getBoolean("enabled"))
						.put("groupview", group.getInt("view")).put("memberinfo", memberInfo(group)).put("url", detailUrl(group, userId)));
			}
		}
		return ok().put("mygroup", list);
	}

	private static Object myGroupMembers(Req r) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject group : rows("groups", "owner_id", r.get("user_id"))) {
			JSONArray members = new JSONArray();
			JSONArray rows = group.getJSONArray("members");
			for (int i = 0; i < rows.length(); i++) {
				JSONObject user = Account.user(rows.getJSONObject(i).getString("user_id"));
				JSONObject membership = user == null ? null : Account.current(user);
				if (user != null) {
					members.put(new JSONObject().put("id", user.getString("id")).put("name", user.getString("name"))
							.put("address", membership == null ? "" : Account.houseName(membership)).put("memb_status", rows.getJSONObject(i).getString("status")));
				}
			}
			if (members.length() == 0) {
				members.put(new JSONObject().put("id", "").put("name", "").put("address", "").put("memb_status", ""));
			}
			String view = group.getString("view");
			list.put(new JSONObject().put("id", group.getString("id")).put("title", group.getString("title"))
					.put("activemembers", String.valueOf(activeMembers(group)))
					.put("open_to", view.equals("3") ? "Everyone" : view.equals("1") ? "My society" : "Invited members")
					.put("commentscount", String.valueOf(Content.comments("2", group.getString("id"), "").length())).put("members", members));
		}
		return ok().put("mygroup", list);
	}

	/** The owner enables or disables a group; a member leaves it. */
	private static Object groupAction(Req r) throws JSONException {
		JSONObject group = row("groups", "id", r.get("group_id"));
		String action = r.get("action");
		if (group == null) {
			return failure("mygroup", "No such group.");
		}
		if (action.equals("leave")) {
			JSONObject member = member(group, r.get("user_id"));
			if (member == null) {
				return failure("mygroup", "You are not a member of this group.");
			}
			JSONArray members = group.getJSONArray("members");
			for (int i = 0; i < members.length(); i++) {
				if (members.get(i) == member) {
					members.remove(i);
				}
			}
			return ok().put("mygroup", "You have left " + group.getString("title") + ".");
		}
		if (!group.getString("owner_id").equals(r.get("user_id")) || !action.matches("enable|disable")) {
			return failure("mygroup", "Only the group's owner can do that.");
		}
		group.put("enabled", action.equals("enable"));
		return ok().put("mygroup", group.getString("title") + " has been " + action + "d.");
	}

	/** The owner sets a member's status: member (accept, unblock), deny, block, owner (moderator), mmember (back to member) or remove. */
	private static Object memberAction(Req r) throws JSONException {
		JSONObject group = row("groups", "id", r.get("group_id"));
		JSONObject member = group == null ? null : member(group, r.get("member_id"));
		String state = r.get("state").toLowerCase();
		if (member == null || !state.matches("member|mmember|deny|block|owner|remove")) {
			return failure("mygroup", "No such member.");
		}
		if (state.equals("remove")) {
			JSONArray members = group.getJSONArray("members");
			for (int i = 0; i < members.length(); i++) {
				if (members.get(i) == member) {
					members.remove(i);
				}
			}
		} else {
			boolean accepted = member.getString("status").equals("pending") && state.equals("member");
			member.put("status", state.equals("mmember") ? "member" : state);
			if (accepted) {
				Content.notify(member.getString("user_id"), "groups", "You are now a member of " + group.getString("title"),
						Content.LINK + "group?id=" + group.getString("id"), "2");
			}
		}
		JSONObject user = Account.user(r.get("member_id"));
		return ok().put("mygroup", (user == null ? "The member" : user.getString("name")) + (state.equals("remove") ? " has been removed." : " is now " + state + "."));
	}

	/** Sends invitations by e-mail or SMS (to the outbox) to each address or number of the list. */
	private static Object invite(Req r) throws JSONException {
		JSONObject user = Account.user(r.get("user_id"));
		JSONObject group = row("groups", "id", r.get("group_id"));
		if (user == null || group == null || !joined(group, user.getString("id"))) {
			return failure("mygroup", "Only members can invite others.");
		}
		List<String> contacts = new ArrayList<>();
		for (String contact : r.get("list").split(",")) {
			contact = contact.trim();
			boolean valid = r.flag("is_emails") ? contact.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") : Account.contactKey(contact).length() == 10;
			if (!valid) {
				return failure("mygroup", contact + " is not a valid " + (r.flag("is_emails") ? "e-mail address." : "mobile number."));
			}
			contacts.add(contact);
		}
		for (String contact : contacts) {
			send(contact, user.getString("name") + " invites you to join the group " + group.getString("title")
					+ " on Society App: https://www.societyportal.example/group_detail.php?groupid=" + group.getString("id"));
			group.getJSONArray("invited").put(contact);
		}
		return ok().put("mygroup", "Your invitation has been sent to " + contacts.size() + (contacts.size() == 1 ? " person." : " people."));
	}

	/** Invites residents of the society by their directory ids: each gets a notification. */
	private static Object invitePrivate(Req r) throws JSONException {
		JSONObject user = Account.user(r.get("user_id"));
		JSONObject group = row("groups", "id", r.get("group_id"));
		if (user == null || group == null || !joined(group, user.getString("id"))) {
			return failure("mygroup", "Only members can invite others.");
		}
		int count = 0;
		for (String id : r.get("member_ids").split(",")) {
			JSONObject invitee = Account.user(id.trim());
			if (invitee != null && member(group, invitee.getString("id")) == null && Account.wants(invitee.getString("id"), "receive_invite")) {
				group.getJSONArray("members").put(new JSONObject().put("user_id", invitee.getString("id")).put("status", "member").put("mute", false).put("date", now()));
				Content.notify(invitee.getString("id"), "groups", user.getString("name") + " added you to the group " + group.getString("title"),
						Content.LINK + "group?id=" + group.getString("id"), "2");
				count++;
			}
		}
		return count == 0 ? failure("mygroup", "No one new could be invited.") : ok().put("mygroup", count + " member(s) added to " + group.getString("title") + ".");
	}

	// Forums of a society

	private static Object forumList(Req r) throws JSONException {
		JSONObject user = Account.user(r.get("user_id"));
		JSONArray list = new JSONArray();
		for (JSONObject forum : Content.newestFirst(rows("forums", "rwa_id", Account.rwaOf(user)), "created")) {
			JSONObject owner = Account.user(forum.getString("owner_id"));
			JSONObject membership = owner == null ? null : Account.current(owner);
			list.put(new JSONObject().put("readed", forum.getJSONArray("read_by").toString().contains("\"" + r.get("user_id") + "\"") ? "1" : "0")
					.put("title", forum.getString("title")).put("createdDate", forum.getString("created"))
					.put("street", membership == null ? "" : Account.houseName(membership)).put("createdby", owner == null ? "" : owner.getString("name"))
					.put("replies", String.valueOf(rows("comments", "content_id", forum.getString("id")).size()))
					.put("url", "forumdetail.php?forumid=" + forum.getString("id") + "&userid=" + r.get("user_id")).put("genre", "Forum"));
		}
		return new JSONObject().put("forum", list);
	}

	private static Object forumDetail(Req r) throws JSONException {
		JSONObject forum = row("forums", "id", r.get("forumid"));
		JSONObject user = Account.user(r.get("userid"));
		if (forum == null || user == null || !Account.rwaOf(user).equals(forum.getString("rwa_id"))) {
			return failure("error_msg", "This forum is open to the residents of its society only.");
		}
		if (!forum.getJSONArray("read_by").toString().contains("\"" + user.getString("id") + "\"")) {
			forum.getJSONArray("read_by").put(user.getString("id"));
		}
		JSONObject owner = Account.user(forum.getString("owner_id"));
		JSONObject membership = owner == null ? null : Account.current(owner);
		JSONObject detail = new JSONObject().put("id", forum.getString("id")).put("title", forum.getString("title"))
				.put("createdDate", forum.getString("created")).put("mute", forum.getJSONArray("muted").toString().contains("\"" + user.getString("id") + "\""))
				.put("street", membership == null ? "" : Account.houseName(membership)).put("createdby", owner == null ? "" : owner.getString("name"))
				.put("forumOwnerId", forum.getString("owner_id")).put("desc", forum.getString("desc")).put("file", url(forum.getString("file")))
				.put("userliked", Content.votedBy(forum.getJSONArray("likes"), user.getString("id")) ? "1" : "0")
				.put("likes", String.valueOf(forum.getJSONArray("likes").length()));
		return ok().put("0", new JSONArray().put(detail)).put("comment", Content.comments("5", forum.getString("id"), user.getString("id")));
	}

	private static Object createForum(Req r) throws JSONException {
		JSONObject user = Account.user(r.get("user_id"));
		JSONObject reply = new JSONObject().put("error", true);
		if (user == null || Account.rwaOf(user).isEmpty()) {
			return reply.put("error_msg", "Only verified residents can start a forum.");
		}
		if (r.get("subject").isEmpty() || r.get("description").isEmpty()) {
			return reply.put("error_msg", "Please give the forum a subject and a description.");
		}
		List<String> files = r.allFiles();
		JSONObject forum = insert("forums", new JSONObject().put("rwa_id", Account.rwaOf(user)).put("owner_id", user.getString("id"))
				.put("title", r.get("subject")).put("desc", r.get("description")).put("file", files.isEmpty() ? "" : files.get(0))
				.put("created", now()).put("likes", new JSONArray()).put("muted", new JSONArray()).put("read_by", new JSONArray().put(user.getString("id"))));
		for (JSONObject resident : Account.residents(forum.getString("rwa_id"))) {
			if (resident != user) {
				Content.notify(resident.getString("id"), "forum", "New forum: " + forum.getString("title"), Content.LINK + "forum?id=" + forum.getString("id"), "5");
			}
		}
		return reply.put("error", false).put("error_msg", "Your forum has been started.");
	}

	private static Object muteForum(Req r) throws JSONException {
		JSONObject forum = row("forums", "id", r.get("forum_id"));
		if (forum == null || Account.user(r.get("user_id")) == null) {
			return failure("error_msg", "No such forum.");
		}
		JSONArray muted = forum.getJSONArray("muted");
		for (int i = muted.length() - 1; i >= 0; i--) {
			if (muted.getString(i).equals(r.get("user_id"))) {
				muted.remove(i);
			}
		}
		if (r.flag("mute")) {
			muted.put(r.get("user_id"));
		}
		return ok().put("error_msg", r.flag("mute") ? "You won't be notified of this forum." : "You will be notified of this forum.");
	}
}
