/*
 * Acts as one shared object that sits between screens and the network layer. It loads the RWA
 * label/id list into RwaData once, posts group, forum and notice-board comments through upload
 * tasks, and sends join-group and page-view requests. Upload replies go to updateAdapter or
 * updateAdapter_notice, which update the list adapter and call back the TaskListener. It also
 * keeps a map of open dialogs keyed by class simple name, so only one dialog per class is tracked.
 * showDialog, dismissDialog, dismissAllDialog and updateSlider all read or change that map.
 * getGroupList and getChildList build the drawer labels from the login state.
 */
package model;

import adapters.CommentAdapter;
import adapters.CommentAdapter_NoticeBoard;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import api.Api;

import com.android.volley.Response;
import com.pushwoosh.Pushwoosh;
import com.branodex.Home_Activity;
import com.branodex.R;

import dialogs.AllCommentDialog;
import dialogs.BaseDialog;
import dialogs.ForumDetailDialog;
import dialogs.GroupDetailDialog;
import dialogs.MsgDialog;
import dialogs.NoticeBoardDetailDialog;
import dialogs.ServicesStatusDialog;

import image_upload.FileData;
import image_upload.UploadFileToServer;
import image_upload.UploadFileToServerNew;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import my_interface.TaskListener;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.AppPreference;
import utils.Utils;

public class Controller {

	/**
	 * Created lazily by getInstance and cleared by dispose, so the next getInstance call starts
	 * again with an empty dialog map and a null tempUid.
	 */
	private static Controller controller;
	
	/**
	 * Holds at most one entry per dialog class simple name, so a second dialog of the same class
	 * replaces the first entry.
	 */
	private HashMap<String, Dialog> dialogs;
	/**
	 * Set through setTempUserId and used as the poster id by the single-FileData postComment when
	 * nobody is logged in.
	 */
	private String tempUid;
	
	public static Controller getInstance() {
		if (controller == null) {
			controller = new Controller();
		}
		return controller;
	}
	
	public Controller() {
		dialogs = new HashMap<String, Dialog>();
	}
	
	/**
	 * Fetches the RWA list as a JSON array and passes it to RwaData.init. listener.done() runs
	 * even when the response is null, so callers go on whether or not the list was filled.
	 */
	private void initializeRWAList(final TaskListener listener) {
		String url = Api.API_RWA_NAME_LIST();
		AppController.getInstance().getJsonArrayDataFromAPI(url, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				if (response != null) {
					RwaData.getInstance().init(response);					
				}
				if (listener != null) {
					listener.done();
				}
			}
		}, "Loading...");
	}
	
	/**
	 * Handles the reply to a comment post. The "error" field equal to "success" (ignoring case)
	 * marks success, and the first element of "comment" is the new comment. The listener gets the
	 * new comment's id on success, "error_msg" on a server failure, or the exception message when
	 * a field is missing or unreadable.
	 */
	private void updateAdapter(final Context context, final JSONObject response, final CommentAdapter adapter, final String commentParentId, final JSONArray jArray, final TaskListener listener) {
		try {
			String error = response.getString("error");
			if (error.compareToIgnoreCase("success") == 0) {
				final JSONObject jData = response.getJSONArray("comment").getJSONObject(0);
				
				// The newsletter flag is stored only when the reply carries it; otherwise the
				// saved value stays as it was.
				if(response.has("shownewsletter")){
					String showval =  response.getString("shownewsletter");
					AppPreference.getInstance(context).setIsSubscribeShow(showval);
				}
				
				if(adapter != null) {
					// Only top-level comments go to the adapter. For example, parent "0" calls
					// adapter.update and jArray.put, while parent "17" only appends to jArray.
					// jArray is appended only when adapter is non-null. A null commentParentId
					// with a non-null adapter throws here, and the catch turns that into
					// listener.fail.
					if (commentParentId.compareToIgnoreCase("0") == 0) {
						adapter.update(jData);	
					}
					if (jArray != null) {
						jArray.put(jData);
					}
				}
				if (listener != null) {
					listener.done(jData.getString("id"));
				}
			} else {
				if (listener != null) {
					listener.fail(response.getString("error_msg"));
				}
			}
		} catch (Exception e) {
			if (listener != null) {
				listener.fail(e.getMessage());
			}
		}
	}
	
	/**
	 * Follows the same steps as updateAdapter, but reads the "feedback" array and leaves the
	 * newsletter preference untouched.
	 */
	private void updateAdapter_notice(final JSONObject response, final CommentAdapter_NoticeBoard adapter, final String commentParentId, final JSONArray jArray, final TaskListener listener) {
		try {
			String error = response.getString("error");
			if (error.compareToIgnoreCase("success") == 0) {
				final JSONObject jData = response.getJSONArray("feedback").getJSONObject(0);
				if(adapter != null) {
					if (commentParentId.compareToIgnoreCase("0") == 0) {
						adapter.update(jData);
					}
					if (jArray != null) {
						jArray.put(jData);
					}
				}
				if (listener != null) {
					listener.done(jData.getString("id"));
				}
			} else {
				if (listener != null) {
					listener.fail(response.getString("error_msg"));
				}
			}
		} catch (Exception e) {
			if (listener != null) {
				listener.fail(e.getMessage());
			}
		}
	}
	
	/**
	 * Loops over a copy of the values, so the loop stays valid even if a dismissal removes map
	 * entries. This method does not clear the map itself.
	 */
	public void dismissAllDialog() {
		ArrayList<Dialog> dialogArray = new ArrayList<>();
		dialogArray.addAll(dialogs.values());
		for (int i = 0; i < dialogArray.size(); i++) {
				dialogArray.get(i).dismiss();
		}
		dialogArray.clear();
	}
	
	/**
	 * Removes the entry by class simple name, so any tracked dialog of that class leaves the map,
	 * not only this instance. It does not call dismiss; the two gc calls only ask the runtime to
	 * collect garbage.
	 */
	public void dismissDialog(Dialog dialog) {
		Runtime.getRuntime().gc();
		System.gc();
		dialogs.remove(dialog.getClass().getSimpleName());
	}
	
	/**
	 * Clears only the static reference. Existing holders of this object keep using it.
	 */
	public void dispose() {
		controller = null;
	}
	
	/**
	 * Returns the child rows for each drawer group. Guests and logged-out users get an empty list.
	 * A logged-in user gets an empty list for group 0 (NOTIFICATION in getGroupList) and then the
	 * "My" list for group 1 (MY PAGES).
	 */
	public ArrayList<Object> getChildList(boolean isLoggedIn, boolean isGuestLogged) {
		ArrayList<Object> data = new ArrayList<>();
		
		if (!isLoggedIn || isGuestLogged) {
		} else {
			ArrayList<String> mylist = new ArrayList<>();
			data.add(mylist);
			ArrayList<String> list = new ArrayList<>();
			list.add("My Profile");
			list.add("My Bookings");
			list.add("My Services");
			list.add("My Comments");
			
			//CHECKPOINT
			if (AppPreference.getInstance(AppController.getGlobalContext()).getRwaid().length()>0 && AppPreference.getInstance(AppController.getGlobalContext()).checkpointActive())
			{
				list.add("Check Point");
			}
			
			if (AppController.getInstance().is_finance() || AppController.getInstance().is_billing()) {
				list.add("Payments");
			}
			data.add(list);	
		}
		
		return data;
	}
	
	/**
	 * The guest check comes first, so a guest with isLoggedIn true still gets the guest layout:
	 * "SAVED DATA" plus seven empty strings, eight entries in all. The logged-in and logged-out
	 * layouts have seven entries each.
	 */
	public ArrayList<String> getGroupList(boolean isLoggedIn, boolean isGuestLogged) {
		ArrayList<String> liVals = new ArrayList<String>();
		if (isGuestLogged) {
			liVals.add("SAVED DATA");
			liVals.add("");
			liVals.add("");
			liVals.add("");
			liVals.add("");
			liVals.add("");
			liVals.add("");
			liVals.add("");
		} else {
			if (isLoggedIn) {
				liVals.add("NOTIFICATION");
				liVals.add("MY PAGES");
				liVals.add("SAVED DATA");
				liVals.add("LOG OUT");
				liVals.add("GET THE NEWSLETTER");
				liVals.add("ABOUT US");
				liVals.add("SHARE THE APP");
			} else {
				liVals.add("LOG IN");
				liVals.add("REGISTER");
				liVals.add("");
				liVals.add("SAVED DATA");
				liVals.add("GET THE NEWSLETTER");
				liVals.add("ABOUT US");
				liVals.add("SHARE THE APP");
			}
		}
		return liVals;
	}
	
	public String getTempUid() {
		return tempUid;
	}
	
	/**
	 * Requests the list only while RwaData's map is empty; otherwise the listener is called at
	 * once. A reply that filled no entries causes a new request on the next call.
	 */
	public void init(TaskListener listener) {
		if (RwaData.getInstance().getRwaList().size() == 0) {
			this.initializeRWAList(listener);
		} else {
			if (listener != null) {
				listener.done();
			}
		}
	}
	
	/**
	 * With no connection it shows a toast and never calls the listener. On success the server's
	 * "error_msg" text is shown in a MsgDialog before done().
	 */
	public void joinGroup(Context context, String commentPageId, TaskListener listener) {
		if (!AppController.getInstance().isInternetAvailable()) {
			Utils.showToast(context, context.getResources().getString(R.string.please_check_network_connection));
		} else {
			String url = Api.API_JOIN_GROUP(AppPreference.getInstance(context).getUserId(), commentPageId);
			AppController.getInstance().getJsonObjectDataFromAPI(url, 
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								String error = response.getString("error");
								if (error.compareToIgnoreCase("success") == 0) {
									MsgDialog msgDialog = new MsgDialog(context, response.getString("error_msg"));
									msgDialog.show();
									
									if (listener != null) {
										listener.done();
									}
								} else {
									if (listener != null) {
										listener.fail(response.getString("error_msg"));
									}
								}
							} catch (Exception e) {
								if (listener != null) {
									listener.fail(e.getMessage());
								}
							}
						}
					}, 
					context.getString(R.string.please_wait));
		}
	}
	
	/**
	 * Reports a page view with the user id, page id, Pushwoosh hardware id and isSlider as text.
	 * The listener and message are null, so the reply is ignored, and no connectivity check is
	 * made.
	 */
	public void pageView(final Context context, final String pageId, final int isSlider) {
		String url = Api.API_PAGE_VIEW(AppPreference.getInstance(context).getUserId(), 
				pageId,
				Pushwoosh.getInstance().getHwid(),
				isSlider+"");
		AppController.getInstance().getJsonObjectDataFromAPI(url, 
				null, 
				null);
	}
	
	/**
	 * Posts a comment with one optional FileData. The reply goes to updateAdapter, which calls the
	 * listener.
	 */
	public void postComment(final Context context, final String id, int commentTypeMode, String comment, final CommentAdapter adapter, final String commentParentId, final JSONArray jArray, 
			final FileData data, final TaskListener listener) {
		if (!AppController.getInstance().isInternetAvailable()) {
			Utils.showToast(context, context.getResources().getString(R.string.please_check_network_connection));
		} else {
			String uid = "";
			if (AppPreference.getInstance(context).isLogin()) {
				uid = AppPreference.getInstance(context).getUserId();
			} else {
				// The logged-out case uses tempUid here, while the other overloads use the stored
				// social user id.
				uid = tempUid;
			}
			
			String urlString = Api.API_POST_COMMENT(uid, id, commentTypeMode, commentParentId, context);
			
			UploadFileToServer task = new UploadFileToServer(context, Utils.GROUP_COMMENT_IMAGE_FILE, urlString, data, 
					new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					updateAdapter(context, response, adapter, commentParentId, jArray, listener);
				}
			}, comment);
			// Hands the task's progress dialog to Home_Activity so the activity holds a reference
			// to it.
			if (context instanceof Home_Activity) {
				((Home_Activity)context).progressDialog = task.progressDialog;				
			}
			task.execute();
		}
	}
	
	/**
	 * Same flow as the FileData overload, but it uploads a list of files through
	 * UploadFileToServerNew and takes no image-file type.
	 */
	public void postComment(final Context context, final String id, int commentTypeMode, String comment, final CommentAdapter adapter, 
			final TaskListener listener, final String commentParentId, final JSONArray jArray, final ArrayList<FileData> dataList) {
		if (!AppController.getInstance().isInternetAvailable()) {
			Utils.showToast(context, context.getResources().getString(R.string.please_check_network_connection));
		} else {
			String uid = "";
			if (AppPreference.getInstance(context).isLogin()) {

				uid = AppPreference.getInstance(context).getUserId();
			} else {
				uid = AppPreference.getInstance(context).getsocialUserID();
			}
			
			String urlString = Api.API_POST_COMMENT(uid, id, commentTypeMode, commentParentId, context);
			
			UploadFileToServerNew task = new UploadFileToServerNew(context, urlString, dataList, 
					new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					updateAdapter(context, response, adapter, commentParentId, jArray, listener);
				}
			}, comment);
			if (context instanceof Home_Activity) {
			((Home_Activity)context).progressDialog = task.progressDialog;
			}
			task.execute();
			}
		}
	
	
	
	/**
	 * Posts a top-level comment with no image: parent "0", no array to append to, and a null
	 * bitmap.
	 */
	public void postComment(final Context context, final String id, int commentTypeMode, String comment, final CommentAdapter adapter, 
			final TaskListener listener, boolean isAbused) {
		postComment(context, id, commentTypeMode, comment, adapter, listener, isAbused, "0", null, null);
	}
	
	/**
	 * Bitmap variant. When isAbused is set, "&comment_type=abuse" is appended to the built URL
	 * before the upload.
	 */
	public void postComment(final Context context, final String id, int commentTypeMode, String comment, final CommentAdapter adapter, 
			final TaskListener listener, boolean isAbused, final String commentParentId, final JSONArray jArray, final Bitmap bmp) {
		if (!AppController.getInstance().isInternetAvailable()) {
			Utils.showToast(context, context.getResources().getString(R.string.please_check_network_connection));
		} else {
			
			String uid = "";
			if (AppPreference.getInstance(context).isLogin()) {

				uid = AppPreference.getInstance(context).getUserId();
			} else {
				uid = AppPreference.getInstance(context).getsocialUserID();
			}
			
			String urlString = Api.API_POST_COMMENT(uid, id, commentTypeMode, commentParentId, context);
			
			if (isAbused) {
				urlString = urlString + "&comment_type=abuse";
			}
		
			UploadFileToServer task = new UploadFileToServer(context, Utils.GROUP_COMMENT_IMAGE_FILE, urlString, bmp, 
					new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					Log.d("Response=", ""+response);
					updateAdapter(context, response, adapter, commentParentId, jArray, listener);
				}
			}, comment);
			if (context instanceof Home_Activity) {
				((Home_Activity)context).progressDialog = task.progressDialog;				
			}
			task.execute();
		}
	}

	/**
	 * Posts a top-level notice-board comment with no image: parent "0", no array and a null
	 * bitmap.
	 */
	public void postComment_notice(final Context context, final String id, int commentTypeMode, String comment, final CommentAdapter_NoticeBoard adapter,
			final TaskListener listener, boolean isAbused) {
		postComment_notice(context, id, commentTypeMode, comment, adapter, listener, isAbused, "0", null, null);
	}

	/**
	 * The notice URL is built only from the uid, id and stored RWA id. commentTypeMode goes
	 * unused, and commentParentId only affects how updateAdapter_notice updates the adapter.
	 */
	public void postComment_notice(final Context context, final String id, int commentTypeMode, String comment, final CommentAdapter_NoticeBoard adapter,
			final TaskListener listener, boolean isAbused, final String commentParentId, final JSONArray jArray, final Bitmap bmp) {
		if (!AppController.getInstance().isInternetAvailable()) {
			Utils.showToast(context, context.getResources().getString(R.string.please_check_network_connection));
		} else {

			String uid = "";
			if (AppPreference.getInstance(context).isLogin()) {

				uid = AppPreference.getInstance(context).getUserId();
			} else {
				uid = AppPreference.getInstance(context).getsocialUserID();
			}

			String urlString = Api.API_POST_COMMENT_NOTICE(uid, id,
					AppPreference.getInstance(context).getRwaid());

			if (isAbused) {
				urlString = urlString + "&comment_type=abuse";
			}

			UploadFileToServer task = new UploadFileToServer(context, Utils.GROUP_COMMENT_IMAGE_FILE, urlString, bmp,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							updateAdapter_notice(response, adapter, commentParentId, jArray, listener);
						}
					}, comment);
			if (context instanceof Home_Activity) {
				((Home_Activity)context).progressDialog = task.progressDialog;
			}
			task.execute();
		}
	}

	public void setTempUserId(String id) {
		tempUid = id;
	}
	
	/**
	 * When no dialog of this class is tracked, the new one is stored and shown. When one is
	 * tracked and the class is a group, forum or notice-board detail dialog, any tracked
	 * AllCommentDialog is dismissed and the existing dialog is reused. The new dialog is then
	 * neither stored nor shown.
	 */
	public void showDialog(Dialog dialog) {
		String dialogTag = dialog.getClass().getSimpleName();
		if (dialogs.containsKey(dialogTag)) {
			Dialog value = dialogs.get(dialogTag);
			if (dialogTag.contains(GroupDetailDialog.class.getSimpleName()) || dialogTag.contains(ForumDetailDialog.class.getSimpleName()) || dialogTag.contains(NoticeBoardDetailDialog.class.getSimpleName())) {
				Dialog commentDialog = dialogs.get(AllCommentDialog.class.getSimpleName());
				if (commentDialog != null) {
					commentDialog.dismiss();
				}
				
				// Both dialogs are cast to BaseDialog here. The same URL (ignoring case) refreshes
				// the open dialog with the new bundle. A different URL reloads it with the new
				// URL, comment id and parent id.
				if (((BaseDialog) value).getUrl().compareToIgnoreCase(((BaseDialog)dialog).getUrl()) == 0) {
					if (value instanceof GroupDetailDialog) {
						((GroupDetailDialog) value).update(((GroupDetailDialog)dialog).getBundle());
					} else if (value instanceof ForumDetailDialog) {
						((ForumDetailDialog) value).update(((ForumDetailDialog)dialog).getBundle());						
					} else if (value instanceof NoticeBoardDetailDialog) {
						((NoticeBoardDetailDialog) value).update(((NoticeBoardDetailDialog)dialog).getBundle());
					} else if (value instanceof ServicesStatusDialog) {
						((ServicesStatusDialog)value).reload(((ServicesStatusDialog)dialog).getServiceId());
					}
				} else {
					if (value instanceof GroupDetailDialog) {
						((GroupDetailDialog)value).makeJSONObjectRequest(((BaseDialog)dialog).getUrl(), true, ((GroupDetailDialog)dialog).commentId, ((GroupDetailDialog)dialog).commentParentId);
					} else if (value instanceof ForumDetailDialog) {
						((ForumDetailDialog)value).makeJSONObjectRequest(((BaseDialog)dialog).getUrl(), true, ((ForumDetailDialog)dialog).commentId, ((ForumDetailDialog)dialog).commentParentId);
					}  else if (value instanceof NoticeBoardDetailDialog) {
						((NoticeBoardDetailDialog)value).loadDataFromAPI(true, ((BaseDialog)dialog).getUrl(), ((NoticeBoardDetailDialog)dialog).commentId, ((NoticeBoardDetailDialog)dialog).commentParentId);
					} else if (value instanceof ServicesStatusDialog) {
						((ServicesStatusDialog)value).reload(((ServicesStatusDialog)dialog).getServiceId());
					}
				}
				return;
			}
			// For other classes the old instance is dismissed before the new one replaces it in
			// the map.
			value.dismiss();
		}
		dialogs.put(dialogTag, dialog);
		dialog.show();
	}
	
	/**
	 * Forwards updateSlider to each tracked BaseDialog; other Dialog types are skipped.
	 */
	public void updateSlider() {
		Iterator<String> key = dialogs.keySet().iterator();
		while (key.hasNext()) {
			Dialog value = dialogs.get(key.next());
			if (value instanceof BaseDialog) {
				((BaseDialog)value).updateSlider();
			}
		}
	}
}
