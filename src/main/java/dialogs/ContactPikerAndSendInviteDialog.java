/*
 * Lets the user pick directory members and send them a group invitation. Showing the dialog
 * schedules a directory request keyed by the stored rwaid, run 100 ms later. The reply becomes a
 * ContactData list that leaves out the current user and members with neither email nor mobile.
 * That list drives an indexed, searchable picker. Selection state lives on the ContactData items
 * and is shared by the adapter, the select-all toggle and the Send button, which joins the
 * selected ids and posts them with the group id.
 */
package dialogs;

import adapters.ContactPickerAdapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import api.Api;

import com.android.volley.Response;
import com.branodex.R;

import java.util.ArrayList;

import model.AppController;
import model.ContactData;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.AppPreference;
import utils.Utils;

import widget.IndexScroller;
import widget.IndexableListView;

public class ContactPikerAndSendInviteDialog extends Dialog{
    private Context context;
    /**
     * Filled from the directory reply; while it is non-empty, later calls to loadDirectoryContact
     * make no request and do not rebuild the list.
     */
    private ArrayList<ContactData> dContactList;
    /**
     * Group id passed unchanged into the invite request.
     */
    private String gid;

    public ContactPikerAndSendInviteDialog(Context context, String gid) {
        super(context, R.style.DialogCustomTheme);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().getAttributes().windowAnimations = R.style.DialogCustomTheme;
        this.context = context;
        this.gid = gid;
        setContentView(R.layout.contact_list_container);
    }

    /**
     * Joins selected ids with commas in list order, so selected ids 4 and 9 give 4,9. With nothing
     * selected it returns an empty string, which the Send button treats as no choice.
     */
    private String getSelectedList(ArrayList<ContactData> list) {
        String selectedList = null;
        for (int i=0; i<list.size(); i++) {
            ContactData cData = list.get(i);
            if (cData.isSelected()) {
                if (selectedList == null) {
                    selectedList = cData.getId();
                } else {
                    selectedList += ","+cData.getId();
                }
            }
        }
        if (selectedList == null) selectedList = "";
        return selectedList;
    }

    /**
     * Counted afresh on every selection change to decide the toggle label.
     */
    private int getSelectedListCount(ArrayList<ContactData> list) {
        int selectedListCount = 0;
        for (int i=0; i<list.size(); i++) {
            ContactData cData = list.get(i);
            if (cData.isSelected()) {
                selectedListCount++;
            }
        }
        return selectedListCount;
    }

    private void initList(final ArrayList<ContactData> list) {
        final TextView txtNoRecord = (TextView)findViewById(R.id.txt_noRecord);
        final TextView btnOk = (TextView) findViewById(R.id.btnOk);
        // An empty list shows the no-record text and hides Send, but the rest of the picker is
        // still set up.
        if (list.size() <= 0) {
            txtNoRecord.setVisibility(View.VISIBLE);
            btnOk.setVisibility(View.GONE);
        }

        final ContactPickerAdapter adapter = new ContactPickerAdapter(context, list);
        adapter.sort(adapter);
        AutoCompleteTextView edtSearch = (AutoCompleteTextView)findViewById(R.id.edtSearch);
        // Index 0 of the compound drawables is the left one, which the layout must supply; it is
        // tinted gray.
        edtSearch.getCompoundDrawables()[0].setColorFilter(Color.parseColor("#898989"), PorterDuff.Mode.SRC_ATOP);
        edtSearch.setAdapter(adapter);
        // The search box and the list share one adapter; a zero drop-down height keeps the
        // suggestion popup from showing.
        edtSearch.setDropDownHeight(0);

        IndexableListView listView = (IndexableListView)findViewById(R.id.listView);
        listView.setFastScrollEnabled(true);
        IndexScroller scroller = listView.getmScroller();
        scroller.setIndexBarPaintColor(Color.WHITE);
        scroller.setIndexPaintColor(Color.parseColor("#898989"));
        scroller.setSelectionPaintColor(ContextCompat.getColor(context, R.color.directory_bg));
        scroller.setIndexPaintAlpha(255);

        listView.setAdapter(adapter);

        final TextView selectAllButton = ((TextView)findViewById(R.id.btnSelectAll));

        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button label is the toggle state. All, in any case, selects every item and
                // switches to Deselect; any other label clears every item and switches back to
                // All.
                if (selectAllButton.getText().toString().compareToIgnoreCase("all") == 0) {
                    for (int i=0; i<list.size(); i++) {
                        ContactData cData = list.get(i);
                        cData.setSelected(true);
                    }
                    selectAllButton.setText("Deselect");
                    adapter.notifyDataSetChanged();
                } else {
                    selectAllButton.setText("All");
                    for (int i=0; i<list.size(); i++) {
                        ContactData cData = list.get(i);
                        cData.setSelected(false);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });

        // Keeps the label in step with clicks in the list: it reads Deselect only when every item
        // is selected. For an empty list 0 equals 0, so it also reads Deselect.
        adapter.setOnSelectionChacngeListener(new ContactPickerAdapter.OnSelectionChacngeListener() {
            @Override
            public void onChange() {
                if (getSelectedListCount(list) == list.size()) {
                    selectAllButton.setText("Deselect");
                } else {
                    selectAllButton.setText("All");
                }
            }
        });

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ((TextView)findViewById(R.id.btnOk)).setText("Send");
        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String selectedList = getSelectedList(list);
                // Nothing is sent while no contact is selected.
                if (selectedList.length() == 0) {
                    Utils.showToast(context, "Please select atleast one member to send invitation!");
                } else {
                    // The request carries the stored user id, the rwaid, this dialog's group id
                    // and the comma-joined ids.
                    String url = Api.API_MY_GROUP_SEND_INVITE_PRIVATE(AppPreference.getInstance(context).getUserId(), AppPreference.getInstance(context).getRwaid(), gid,selectedList);
                    AppController.getInstance().getJsonObjectDataFromAPI(url, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // A null reply and a non-success error value share the same toast;
                                // on success the mygroup field is shown and the picker closes.
                                if (response == null || response.getString("error").compareToIgnoreCase("success") != 0) {
                                    Utils.showToast(context, "Enter Valid Email-ids");
                                } else {
                                    new MsgDialog(context, response.getString("mygroup")).show();
                                    dismiss();
                                }
                            } catch (Exception e) {
                                // A missing field in the reply lands here, and its exception
                                // message is toasted.
                                Utils.showToast(context, e.getMessage());
                            }
                        }
                    }, context.getString(R.string.please_wait));
                }
            }
        });
    }

    private void loadDirectoryContact() {
        // Only fetches when no list is cached.
        if (dContactList == null || dContactList.size() == 0) {
            String url = Api.API_DIRECTORY_LIST(AppPreference.getInstance(context).getRwaid());
            AppController.getInstance().getJsonObjectDataFromAPI(url, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if (response == null) {
                            new MsgDialog(context, context.getResources().getString(R.string.please_check_network_connection)).show();
                        } else {
                            JSONArray jarray = (JSONArray) response.get("member");
                            String userId = AppPreference.getInstance(context).getUserId();
                            dContactList = new ArrayList<ContactData>();
                            for (int i = 0; i < jarray.length(); i++) {
                                JSONObject job = (JSONObject) jarray.get(i);
                                // The current user is left out, comparing ids without regard to
                                // case.
                                if (job.getString("id").compareToIgnoreCase(userId) != 0) {
                                    String email = job.getString("email");
                                    // Email is used as the contact detail when it is longer than
                                    // one character, otherwise mobile under the same rule; members
                                    // with neither are skipped. Any missing key throws, which
                                    // aborts the whole loop, so initList is never called.
                                    if (email != null && email.length() > 1) {
                                        dContactList.add(new ContactData(job.getString("id"), job.getString("title"), email, job.getString("profilephoto")));
                                    } else {
                                        String mobile = job.getString("mobile");
                                        if (mobile != null && mobile.length() > 1) {
                                            dContactList.add(new ContactData(job.getString("id"), job.getString("title"), mobile, job.getString("profilephoto")));
                                        }
                                    }
                                }
                            }
                            initList(dContactList);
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

        // The handler posts to the looper of the thread calling show, and the load starts 100 ms
        // after the window is shown.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadDirectoryContact();
            }
        }, 100);
    }
}
