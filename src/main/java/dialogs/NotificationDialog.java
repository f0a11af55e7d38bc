/*
 * Shows the signed-in user's notifications in a dialog list that can be searched, swiped away one
 * by one or cleared all at once. Each call to show waits briefly and then runs load, which fetches
 * the list, drops ids kept locally as hidden, asks the server to delete those hidden ids, and
 * installs a NotificationAdapter. The search box rebuilds the adapter from allNotification on
 * every keystroke. A custom layout manager swaps the empty-list label and the clear-all button as
 * adapters change or rows are removed. On dismiss the remaining count is written back to the
 * hosting activity.
 */
package dialogs;

import adapters.NotificationAdapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import api.Api;

import com.android.volley.Response;
import com.branodex.BaseActivity;
import com.branodex.Home_Activity;
import com.branodex.R;

import database.Notification;

import java.util.ArrayList;
import java.util.Arrays;

import model.AppController;
import model.Controller;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.AppPreference;

public class NotificationDialog extends BaseDialog implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Looked up only after a successful load, so it stays null until then and the search button
     * and back key must check or wait for it.
     */
    private AutoCompleteTextView edtSearch;
    private View btnClearAll;
    /**
     * Full, unfiltered list from the last successful load; search always filters from this list,
     * so deleting typed characters widens the results again.
     */
    private ArrayList<Notification> allNotification;
    private TextView txtEmptyView;
    /**
     * Cast to BaseActivity in dismiss and in the clear-all handler, so the dialog must be built
     * with such an activity.
     */
    private Context context;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView mRecyclerView;

    public NotificationDialog(final Context context) {
        super(context);
        this.context = context;

        setContentView(R.layout.notification_listing_layout);

        findViewById(R.id.img_spidey_icon).setOnClickListener(this);
        TextView txtTitle = (TextView) findViewById(R.id.txtGenre);
        txtTitle.setText(context.getResources().getString(R.string.notification));
        txtTitle.setBackgroundColor(ContextCompat.getColor(context, R.color.notice_inactive));
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        txtEmptyView = (TextView) findViewById(R.id.empty_list_view);
        txtEmptyView.setTextColor(ContextCompat.getColor(context, R.color.grayBg));

        // Keeps the empty label and the clear-all button in step with whichever adapter is set,
        // including each filtered adapter that the search box creates.
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(context) {

            @Override
            public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
                super.onAdapterChanged(oldAdapter, newAdapter);
                // Setting a null adapter, as clear-all does, is skipped here, so that path sets
                // the label and button itself.
                if (newAdapter != null && txtEmptyView != null) {
                    if (newAdapter.getItemCount() == 0) {
                        txtEmptyView.setVisibility(View.VISIBLE);
                        btnClearAll.setVisibility(View.GONE);
                    } else {
                        txtEmptyView.setVisibility(View.GONE);
                        btnClearAll.setVisibility(View.VISIBLE);
                    }
                }

            }

            @Override
            public void onItemsRemoved(RecyclerView recyclerView, int positionStart, int itemCount) {
                super.onItemsRemoved(recyclerView, positionStart, itemCount);
                // A swipe that removes the last row fades the empty label in; any other removal
                // keeps it hidden.
                if (recyclerView.getAdapter() != null && txtEmptyView != null) {
                    if (recyclerView.getAdapter().getItemCount() == 0) {
                        txtEmptyView.setVisibility(View.VISIBLE);
                        txtEmptyView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
                    } else
                        txtEmptyView.setVisibility(View.GONE);
                }
            }
        };
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        // The swipe helper attaches before any adapter exists; its callbacks read the adapter only
        // when a row is touched.
        setUpItemTouchHelper();
        findViewById(R.id.btnInfo).setOnClickListener(this);
        btnClearAll = findViewById(R.id.btnClearAll);
        btnClearAll.setOnClickListener(this);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.slider_panel_bg,
                R.color.slider_panel_bg,
                R.color.slider_panel_bg);
    }

    /**
     * isRefresh is true only from a pull-to-refresh, in which case null is passed in place of the
     * loading text because the swipe spinner is already showing.
     */
    private void load(final boolean isRefresh) {
        String url = Api.API_NOTIFICATION(AppPreference.getInstance(context).getUserId(), AppPreference.getInstance(context).getRwaid());
        AppController.getInstance().getJsonObjectDataFromAPI(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The spinner is stopped first so that it never stays on, whichever branch
                    // follows or throws.
                    swipeRefreshLayout.setRefreshing(false);
                    if (response == null) {
                        new MsgDialog(context, context.getResources().getString(R.string.please_check_network_connection)).show();
                    } else {
                        if (response.getString("error").compareToIgnoreCase("success") == 0) {

                            allNotification = new ArrayList<>();
                            // looping through All data
                            if (response.getString("error").compareToIgnoreCase("success") == 0) {
                                JSONArray notificationObject = response.getJSONArray("notifications");

                                // The hidden ids are stored joined by commas, so each id is matched
                                // whole against the split list.
                                String hideNotificationId = AppPreference.getInstance(context).getDelNotification();
                                // Example: with a stored list of "3,7", the ids "3" and "7" are
                                // hidden but "17" is shown, because ids are compared whole after
                                // the split.
                                for (int i = 0; i < notificationObject.length(); i++) {
                                    final JSONObject object = notificationObject.getJSONObject(i);
                                    final String id = object.getString("id");
                                    if (!Arrays.asList(hideNotificationId.split(",")).contains(id)) {

                                        allNotification.add(new Notification(
                                                id,
                                                object.getString("title"),
                                                object.getString("url"),
                                                object.getString("content_type"),
                                                object.getString("create_date"),
                                                object.getString("color")
                                        ));
                                    } else {
                                        // Each hidden id that the server still returns gets its
                                        // own delete request; the row is left out of the list
                                        // whether or not that request succeeds.
                                        String url = Api.API_NOTIFICATION_DELETE(AppPreference.getInstance(context).getUserId(), id);
                                        AppController.getInstance().getJsonObjectDataFromAPI(url, new Response.Listener<JSONObject>() {
                                            @Override
                                            public void onResponse(JSONObject response) {
                                                try {
                                                    if (response.getString("error").compareToIgnoreCase("success") == 0) {
                                                        // Only a confirmed server delete drops the id from
                                                        // the stored hidden list, so an unconfirmed one is
                                                        // tried again on the next load.
                                                        AppPreference.getInstance(context).removeNotificationId(id);
                                                    }
                                                } catch (Exception e) {
                                                    // Any failure reading the reply records the id as
                                                    // deleted again, so it stays hidden and is retried
                                                    // on a later load.
                                                    AppPreference.getInstance(context).setNotificationDel(id);
                                                }
                                            }
                                        }, context.getString(R.string.please_wait));
                                    }
                                }
                            }
                            // Search wiring happens here rather than in the constructor because
                            // addTextListener needs edtSearch to be non-null.
                            edtSearch = (AutoCompleteTextView) findViewById(R.id.autoSearch);
                            findViewById(R.id.btnSearch).setOnClickListener(NotificationDialog.this);
                            NotificationAdapter mAdapter = new NotificationAdapter(context, allNotification);
                            // Setting the adapter fires onAdapterChanged, which shows either the
                            // empty label or the clear-all button according to the item count.
                            mRecyclerView.setAdapter(mAdapter);
                            addTextListener();
                            btnClearAll.setVisibility(View.VISIBLE);
                        } else {
                            // A server reply other than success shows that reply's error_msg in
                            // the empty label and hides the clear-all button.
                            btnClearAll.setVisibility(View.GONE);
                            txtEmptyView.setVisibility(View.VISIBLE);
                            txtEmptyView.setText(response.getString("error_msg"));
                        }
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
        }, (isRefresh ? null : context.getString(R.string.loading)));
    }


    /**
     * Rows can be swiped left only and cannot be dragged; the swipe paints a colored strip with a
     * delete icon and hands the row to the adapter.
     */
    private void setUpItemTouchHelper() {

        ItemTouchHelper.SimpleCallback simpleItemTouchCallback =

                new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

                    Drawable background;
                    Drawable deleteIcon;
                    int iconMargin;

                    // A fresh background is built on every draw because each notification has its
                    // own color; the icon and its margin are loaded once and reused.
                    private void init(String color) {
                        background = new ColorDrawable(Color.parseColor(color));
                        if (deleteIcon == null) {
                            deleteIcon = ContextCompat.getDrawable(context, R.drawable.ic_delete_forever_white_36dp);
                            deleteIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                            iconMargin = (int) context.getResources().getDimension(R.dimen.ic_clear_margin);
                        }
                    }

                    @Override
                    public int getSwipeDirs(RecyclerView recyclerView,
                                            RecyclerView.ViewHolder viewHolder) {
                        // A row already marked for pending removal while undo is on returns 0, so
                        // it cannot be swiped a second time.
                        int position = viewHolder.getAdapterPosition();
                        NotificationAdapter testAdapter = (NotificationAdapter) recyclerView.getAdapter();
                        if (testAdapter.isUndoOn() && testAdapter.isPendingRemoval(position)) {
                            return 0;
                        }
                        return super.getSwipeDirs(recyclerView, viewHolder);
                    }

                    @Override
                    public boolean onMove(RecyclerView recyclerView,
                                          RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {

                        // Returning false keeps rows in place, since the drag directions passed to
                        // the constructor are 0.
                        return false;
                    }

                    @Override
                    public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {

                        // With undo on, the row is only marked so the adapter can offer an undo;
                        // with undo off it is removed at once, which triggers onItemsRemoved
                        // above.
                        int swipedPosition = viewHolder.getAdapterPosition();
                        NotificationAdapter adapter = (NotificationAdapter) mRecyclerView.getAdapter();
                        boolean undoOn = adapter.isUndoOn();
                        if (undoOn) {
                            adapter.pendingRemoval(swipedPosition);
                        } else {
                            adapter.remove(swipedPosition);
                        }
                    }

                    @Override
                    public void onChildDraw(Canvas c, RecyclerView recyclerView,
                                            RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

                        View itemView = viewHolder.itemView;
                        int itemHeight = itemView.getBottom() - itemView.getTop();

                        // A row that is already being removed reports position -1; indexing
                        // getData with it would throw, so drawing stops here.
                        if (viewHolder.getAdapterPosition() == -1) {
                            return;
                        }

                        Notification item = ((NotificationAdapter) recyclerView.getAdapter()).getData().get(viewHolder.getAdapterPosition());
                        init(item.getColor());

                        // draw swipe background in the notification's color
                        background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                        background.draw(c);
                        int intrinsicWidth = deleteIcon.getIntrinsicWidth();
                        // The icon box is square, sized from the intrinsic width on both axes, and
                        // sits iconMargin in from the right edge.
                        int intrinsicHeight = deleteIcon.getIntrinsicWidth();
                        int deleteIconLeft = itemView.getRight() - iconMargin - intrinsicWidth;
                        int deleteIconRight = itemView.getRight() - iconMargin;
                        // Centers the icon vertically: with an item height of 120 and a size of
                        // 36, the top sits 42 below the item top.
                        int deleteIconTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
                        int deleteIconBottom = deleteIconTop + intrinsicHeight;
                        deleteIcon.setBounds(deleteIconLeft, deleteIconTop, deleteIconRight, deleteIconBottom);

                        // draw delete icon
                        deleteIcon.draw(c);

                        // The default drawing runs last so that it moves the row itself over the
                        // strip and icon painted above.
                        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                    }
                };

        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);
    }

    /**
     * Must run only after load has set edtSearch; each keystroke replaces the adapter, so swipes
     * in a filtered view act on the filtered adapter's list.
     */
    public void addTextListener() {
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The query is lowercased and each title is lowercased too, so matching ignores
                // case; genre is checked only when it is not null.
                s = s.toString().toLowerCase();

                final ArrayList<Notification> filteredModelList = new ArrayList<>();
                for (int i = 0; i < allNotification.size(); i++) {
                    final String title = allNotification.get(i).getTitle().toLowerCase();
                    final String genre = allNotification.get(i).getGenre();
                    if (title.contains(s) || (genre != null && genre.toLowerCase().contains(s))) {
                        filteredModelList.add(allNotification.get(i));
                    }
                }
                // An empty query matches every title, so clearing the box restores the full list.
                NotificationAdapter mAdapter = new NotificationAdapter(context, filteredModelList);
                mRecyclerView.setAdapter(mAdapter);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void dismiss() {
        // The count handed back is the size of the last loaded list, or 0 if no load ever
        // succeeded; Home_Activity is then told to refresh.
        Controller.getInstance().dismissDialog(NotificationDialog.this);
        ((BaseActivity) context).notificationCount = (allNotification == null ? 0 : allNotification.size());
        ((Home_Activity) AppController.getInstance().getContext()).update();
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        // The first back press closes an open search box and clears its filter; only a later press
        // closes the dialog.
        if (edtSearch != null && edtSearch.getVisibility() == View.VISIBLE) {
            edtSearch.setText("");
            Animation mAnimation = AnimationUtils.loadAnimation(context, R.anim.search_close_anim);
            edtSearch.setAnimation(mAnimation);
            edtSearch.requestFocus();
            edtSearch.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_spidey_icon)
            openSlider();
        else if (v.getId() == R.id.btnClearAll) {
            // The confirmation opens only when the list currently shows at least one row.
            if (mRecyclerView.getAdapter() != null && mRecyclerView.getAdapter().getItemCount() > 0)
                new ConfirmationDialog(context, new ConfirmationDialog.ActionListener() {
                    @Override
                    public void no() {

                    }

                    @Override
                    public void yes() {
                        String url = Api.API_NOTIFICATION_DELETE_ALL(AppPreference.getInstance(context).getUserId());
                        AppController.getInstance().getJsonObjectDataFromAPI(url, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(final JSONObject response) {
                                try {
                                    if (response.getString("error").compareToIgnoreCase("success") == 0) {
                                        // After a confirmed clear-all, the list, local copy, empty
                                        // label, button and activity count are all reset together,
                                        // because a null adapter does not trigger the layout
                                        // manager's toggling.
                                        mRecyclerView.setAdapter(null);
                                        allNotification = new ArrayList<>();
                                        txtEmptyView.setVisibility(View.VISIBLE);
                                        btnClearAll.setVisibility(View.GONE);
                                        ((BaseActivity) context).notificationCount = 0;

                                    } else {
                                        // A reply other than success shows that reply's msg text;
                                        // a failure reading the reply shows the network message
                                        // instead.
                                        new MsgDialog(context, response.getString("msg")).show();
                                    }
                                } catch (Exception e) {
                                    new MsgDialog(context, context.getResources().getString(R.string.please_check_network_connection)).show();
                                }
                            }
                        }, context.getString(R.string.please_wait));
                    }
                }, "Sure you want to remove all notifications?", "(Notifications automatically clear every 48 hours)").show();
        } else if (v.getId() == R.id.btnSearch) {
            // The search button toggles the search field: closing hides the keyboard and hides the
            // field only when the close animation ends, while opening shows the field cleared and
            // focused.
            boolean keyPadVisible = (edtSearch.getVisibility() == View.VISIBLE);
            if (keyPadVisible) {
                android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
                Animation mAnimation = AnimationUtils.loadAnimation(context, R.anim.search_close_anim);
                edtSearch.startAnimation(mAnimation);
                mAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        edtSearch.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            } else {
                android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
                edtSearch.setVisibility(View.VISIBLE);
                edtSearch.setText("");
                edtSearch.requestFocus();
                Animation mAnimation = AnimationUtils.loadAnimation(context, R.anim.search_opne_anim);
                edtSearch.setAnimation(mAnimation);
            }
        } else if (v.getId() == R.id.btnInfo) {
            HelpDialog.getInstance(context).show(HelpDialog.category.NOTIFICATION);
        }
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh reloads without the loading text, since the spinner is already shown.
        load(true);
    }

    @Override
    public void show() {
        super.show();
        AppController.getInstance().postScreen("Notification List Screen");
        // The first load runs 100 ms after the dialog appears; the help dialog opens only the
        // first time, because the flag is saved before it is shown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                load(false);

                if (!AppPreference.getInstance(context).isHelpShown(HelpDialog.category.NOTIFICATION.toString())) {
                    AppPreference.getInstance(context).setHelpShown(HelpDialog.category.NOTIFICATION.toString(), true);
                    HelpDialog.getInstance(context).show(HelpDialog.category.NOTIFICATION);
                }
            }
        }, 100);
    }
}
