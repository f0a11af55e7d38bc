/*
 * Shows a full-screen picker with two swipeable pages for choosing phone numbers or email
 * addresses, depending on isEmail, and hands the choice to SendInviteDialog. Page 0 is filled from
 * the server directory after show() posts loadDirectoryContact. Page 1 is filled from the device
 * address book on a worker thread the first time it is selected with READ_CONTACTS granted. Both
 * pages go through initList, which binds an adapter and wires search, select-all, cancel and OK,
 * and both loaders drop values already present in memberInfo.
 */
package dialogs;

import adapters.ContactPickerAdapter;
import adapters.MyPagerAdapter;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import api.Api;

import com.android.volley.Response;
import com.branodex.Home_Activity;
import com.branodex.R;

import java.util.ArrayList;

import model.AppController;
import model.ContactData;

import my_interface.OnRequestPermissionResultListener;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.AppPreference;
import utils.Validation;

import widget.IndexScroller;
import widget.IndexableListView;

/**
 * Expects context to be a Home_Activity, since it is cast to Activity and Home_Activity for
 * inflating, permission handling and running on the UI thread.
 */
public class ContactPikerDialog extends Dialog {
	private Context context;
	private ArrayList<ViewGroup> views;
	private ViewPager viewPager;
	/**
	 * Picks the mode for both pages: true collects email addresses, false collects phone numbers.
	 */
	private boolean isEmail = false;
	/**
	 * Set by getPhoneContact on the worker thread once the address book has been read, so later
	 * visits to page 1 keep the list already shown.
	 */
	private boolean isContactLoaded = false;
	private ProgressDialog pDialog;
	private String gid;
	private String groupView;
	/**
	 * Both loaders test candidates against this array's string form, so a value found anywhere in
	 * that JSON text is left out.
	 */
	private JSONArray memberInfo = new JSONArray();
	/**
	 * Directory entries for page 0; loadDirectoryContact only fetches while this is null or empty.
	 */
	private ArrayList<ContactData> dContactList = new ArrayList<>();

	public ContactPikerDialog(final Context context, boolean isEmail,
							  String gid, String groupView, JSONArray memberInfo) {
		super(context, R.style.DialogCustomTheme);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		getWindow().getAttributes().windowAnimations = R.style.DialogCustomTheme;
		this.context = context;
		this.isEmail = isEmail;
		this.gid = gid;
		this.groupView = groupView;
		this.memberInfo = memberInfo;

		setContentView(R.layout.contact_picker_layout);

		ArrayList<ContactData> contactList = new ArrayList<>();
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		final Button phoneBtn = (Button) findViewById(R.id.btnPhone);
		final Button directoryBtn = (Button) findViewById(R.id.btnDirectory);

		// The directory page is shown first, so its button starts with the active grayBg colour
		// and the phone button with the inactive one.
		directoryBtn.setBackgroundColor(ContextCompat.getColor(context, R.color.grayBg));
		phoneBtn.setBackgroundColor(ContextCompat.getColor(context, R.color.notice_inactive));

		phoneBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				phoneBtn.setBackgroundColor(ContextCompat.getColor(context, R.color.grayBg));
				directoryBtn.setBackgroundColor(ContextCompat.getColor(context, R.color.notice_inactive));
				viewPager.setCurrentItem(1);
			}
		});

		directoryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				phoneBtn.setBackgroundColor(ContextCompat.getColor(context, R.color.notice_inactive));
				directoryBtn.setBackgroundColor(ContextCompat.getColor(context, R.color.grayBg));
				viewPager.setCurrentItem(0);
			}
		});

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageSelected(int position) {

				viewPager.getAdapter().notifyDataSetChanged();
				if (position == 1) {
					directoryBtn.setBackgroundColor(ContextCompat.getColor(context, R.color.notice_inactive));
					phoneBtn.setBackgroundColor(ContextCompat.getColor(context, R.color.grayBg));
					// Only the first visit to page 1 reads the address book; isContactLoaded
					// becomes true when getPhoneContact finishes.
					if (!isContactLoaded) {
						if (ContextCompat.checkSelfPermission(context,
								Manifest.permission.READ_CONTACTS)
								!= PackageManager.PERMISSION_GRANTED) {

							// Request code 111 is matched in the callback below, which is handed
							// to Home_Activity to receive the result. A denied or cancelled
							// request loads nothing, so the next visit to page 1 asks again.
							ActivityCompat.requestPermissions((Home_Activity)context,
									new String[]{Manifest.permission.READ_CONTACTS},
									111);

							((Home_Activity)context).setOnRequestPermissionResultListener(new OnRequestPermissionResultListener() {
								@Override
								public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
									switch (requestCode) {
										case 111: {

											// If request is cancelled, the result arrays are empty.
											if (grantResults.length > 0
													&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

												pDialog = new ProgressDialog(context);
												pDialog.setMessage("Loading...");
												pDialog.setCancelable(false);
												// The content queries run off the UI thread, and the
												// list is handed back through runOnUiThread because
												// initList touches views.
												Thread t = new Thread(new Runnable() {
													@Override
													public void run() {
														final ArrayList<ContactData> contactList = getPhoneContact();
														((Activity) context).runOnUiThread(new Runnable() {
															@Override
															public void run() {
																initList(views.get(1), contactList);
															}
														});
													}
												});
												t.start();
											}
										}
									}
								}
							});
						}else {
							pDialog = new ProgressDialog(context);
							pDialog.setMessage("Loading...");
							pDialog.setCancelable(false);
							Thread t = new Thread(new Runnable() {
								@Override
								public void run() {
									final ArrayList<ContactData> contactList = getPhoneContact();
									((Activity) context).runOnUiThread(new Runnable() {
										@Override
										public void run() {
											initList(views.get(1), contactList);
										}
									});
								}
							});
							t.start();
						}
					}
				} else {
					directoryBtn.setBackgroundColor(ContextCompat.getColor(context, R.color.grayBg));
					phoneBtn.setBackgroundColor(ContextCompat.getColor(context, R.color.notice_inactive));
				}
			}
		});
		// Both pages inflate the same container layout, so initList finds the same view ids in
		// each; index 0 is the directory, index 1 the phone page.
		views = new ArrayList<>();
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		views.add((ViewGroup) inflater.inflate(R.layout.contact_list_container, null));
		views.add((ViewGroup) inflater.inflate(R.layout.contact_list_container, null));
		// With a limit of 2 both pages stay alive, so lists already bound are not torn down when
		// swiping.
		viewPager.setOffscreenPageLimit(views.size());
		viewPager.setAdapter(new MyPagerAdapter(views));
	}


	/**
	 * Returns one ContactData per usable number or address, so a contact with two numbers gives
	 * two entries. In phone mode only contacts flagged HAS_PHONE_NUMBER are queried, and each
	 * number must pass Validation.isPhoneNumber; in email mode every contact is queried for Email
	 * rows. Returns an empty list when the query yields no rows.
	 */
	private ArrayList<ContactData> getPhoneContact() {
		ArrayList<ContactData> contactList = new ArrayList<>();
		ContentResolver cr = context.getContentResolver();
		Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
				null, null, null, null);

		if (cur != null && cur.getCount() > 0) {
			while (cur.moveToNext()) {
				String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
				String name = cur.getString(cur.getColumnIndex(
						ContactsContract.Contacts.DISPLAY_NAME));
				if (!isEmail) {
					if (Integer.parseInt(cur.getString(cur.getColumnIndex(
							ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
						Cursor pCur = cr.query(
								ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								null,
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
								new String[]{id}, null);
						if (pCur != null) {
							while (pCur.moveToNext()) {
								String phoneNo = pCur.getString(pCur.getColumnIndex(
										ContactsContract.CommonDataKinds.Phone.NUMBER));
								if (Validation.isPhoneNumber(phoneNo) && !memberInfo.toString().contains(phoneNo))
									contactList.add(new ContactData(name, phoneNo));
							}
							pCur.close();
						}
					}
				}
				if (isEmail) {
					Cursor ecur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
							null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{id}, null);
					if (ecur != null) {
						while (ecur.moveToNext()) {
							String emailAddress = ecur.getString(ecur.getColumnIndex(
									ContactsContract.CommonDataKinds.Email.DATA));
							if (!memberInfo.toString().contains(emailAddress))
								contactList.add(new ContactData(name, emailAddress));
						}
						ecur.close();
					}
				}
			}
		}
		isContactLoaded = true;
		return contactList;
	}

	/**
	 * Joins the values of selected items with commas, e.g. selections a and b give "a,b"; with
	 * nothing selected it returns an empty string, not null.
	 */
	private String getSelectedList(ArrayList<ContactData> contactList) {
		String tmpContact = null;
		for (int i = 0; i < contactList.size(); i++) {
			ContactData cd = contactList.get(i);
			if (cd.isSelected()) {
				tmpContact = tmpContact == null ? cd.getContact() : tmpContact + "," + cd.getContact();
			}
		}
		tmpContact = tmpContact == null ? "" : tmpContact;
		return tmpContact;
	}

	private int getSelectedListCount(ArrayList<ContactData> mContactList) {
		int tmpCount = 0;
		for (int position = 0; position < mContactList.size(); position++) {
			ContactData item = mContactList.get(position);
			if (item.isSelected()) {
				tmpCount++;
			}
		}
		return tmpCount;
	}

	/**
	 * Binds one page: a sorted adapter over contactList is shared by the search field and the
	 * index-scrolling list, and select-all, cancel and OK act on that same list. It must run on
	 * the UI thread and may run more than once for a page, each call replacing the adapter and
	 * click handlers. It ends by dismissing the loading dialog if one was made.
	 */
	private void initList(ViewGroup viewGroup, final ArrayList<ContactData> contactList) {
		TextView noRecordText = (TextView) findViewById(R.id.txt_noRecord);
		final ContactPickerAdapter contactPickerAdapter = new ContactPickerAdapter(context, contactList);
		contactPickerAdapter.sort(contactPickerAdapter);

		AutoCompleteTextView edtSearch = (AutoCompleteTextView) viewGroup.findViewById(R.id.edtSearch);
		// Assumes the search field has a left compound drawable at index 0, which is tinted grey.
		edtSearch.getCompoundDrawables()[0].setColorFilter(Color.parseColor("#898989"), PorterDuff.Mode.SRC_ATOP);
		edtSearch.setAdapter(contactPickerAdapter);
		// A zero drop-down height means the search field shows no popup of its own while it
		// filters the adapter the list also shows.
		edtSearch.setDropDownHeight(0);
		IndexableListView listView = (IndexableListView) viewGroup.findViewById(R.id.listView);
		listView.setFastScrollEnabled(true);
		IndexScroller scroller = listView.getmScroller();
		scroller.setIndexBarPaintColor(Color.WHITE);
		scroller.setIndexPaintColor(Color.parseColor("#898989"));
		scroller.setSelectionPaintColor(ContextCompat.getColor(context, R.color.directory_bg));
		scroller.setIndexPaintAlpha(255);
		listView.setAdapter(contactPickerAdapter);

		final TextView btnSelectAll = (TextView) viewGroup.findViewById(R.id.btnSelectAll);
		btnSelectAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A label of All, in any letter case, selects every item and flips to Deselect;
				// any other label clears every selection and flips back to All.
				if (btnSelectAll.getText().toString().compareToIgnoreCase("all") == 0) {
					for (int i = 0; i < contactList.size(); i++) {
						ContactData contactData = contactList.get(i);
						contactData.setSelected(true);
					}
					btnSelectAll.setText("Deselect");
					contactPickerAdapter.notifyDataSetChanged();
				} else {
					btnSelectAll.setText("All");
					for (int i = 0; i < contactList.size(); i++) {
						ContactData contactData = contactList.get(i);
						contactData.setSelected(false);
					}
					contactPickerAdapter.notifyDataSetChanged();
				}
			}
		});

		contactPickerAdapter.setOnSelectionChacngeListener(new ContactPickerAdapter.OnSelectionChacngeListener() {
			@Override
			public void onChange() {
				// Shows Deselect only when every item is selected, e.g. 3 of 5 selected shows All;
				// an empty list counts as fully selected, 0 equals 0, and shows Deselect.
				if (getSelectedListCount(contactList) == contactList.size()) {
					btnSelectAll.setText("Deselect");
				} else {
					btnSelectAll.setText("All");
				}
			}
		});

		viewGroup.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		viewGroup.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selection is read before dismiss; the joined string, possibly empty, goes to
				// SendInviteDialog with the group id, mode and groupView.
				String tmpContact = getSelectedList(contactList);
				dismiss();
				SendInviteDialog sendInviteDialog = new SendInviteDialog(context, tmpContact, gid, isEmail, groupView);
				sendInviteDialog.show();
			}
		});

		if(pDialog != null)
			pDialog.dismiss();
	}

	/**
	 * Binds page 0 to the empty list first so its buttons work at once, then requests the
	 * directory for the stored rwaid and rebinds the page with the filtered result.
	 */
	private void loadDirectoryContact() {
		if (dContactList == null || dContactList.size() == 0) {
			initList(views.get(0), dContactList);
			String tmpURL = Api.API_DIRECTORY_LIST(AppPreference.getInstance(context).getRwaid());
			AppController.getInstance().getJsonObjectDataFromAPI(tmpURL, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					try {
						if (response == null) {
							new MsgDialog(context, context.getResources().getString(R.string.please_check_network_connection)).show();
						} else {

							// A missing or non-array member key throws; the catch below logs it
							// and the page keeps its empty list.
							JSONArray memObj = (JSONArray) response.get("member");
							String currentUserId = AppPreference.getInstance(context).getUserId();
							dContactList = new ArrayList<>();
							for (int i = 0; i < memObj.length(); i++) {
								JSONObject itemObj = (JSONObject) memObj.get(i);
								// The signed-in user is skipped by a case-insensitive id match;
								// entries whose email or mobile is one character or shorter, or
								// already in memberInfo, are dropped too.
								if (itemObj.getString("id").compareToIgnoreCase(currentUserId) != 0) {
									if (isEmail) {
										String email = itemObj.getString("email");
										if (email != null && email.length() > 1 && !memberInfo.toString().contains(email)) {
											dContactList.add(new ContactData(itemObj.getString("title"), email,
													itemObj.getString("profilephoto")));
										}
									} else {
										String mobile = itemObj.getString("mobile");
										if (mobile != null && mobile.length() > 1 && !memberInfo.toString().contains(mobile)) {
											dContactList.add(new ContactData(itemObj.getString("title"), mobile,
													itemObj.getString("profilephoto")));
										}
									}
								}
							}
							initList(views.get(0), dContactList);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, context.getString(R.string.loading));
		}
	}

	@Override
	public void show() {
		super.show();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				loadDirectoryContact();
			}
		}, 100);
	}
}
