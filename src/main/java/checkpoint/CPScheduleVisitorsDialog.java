/*
 * Shows a full-screen dialog for choosing visitor schedule times, with two panels that slide in
 * and out of each other. show() builds the views through the dialog's onCreate and then fetches
 * the schedule list. init() turns the server reply into a list adapter and scrolls to the default
 * entry. The approve button has two jobs. While the list is visible it sends the schedule picked
 * in the adapter as an update. While the custom-time panel is visible it creates a new schedule
 * from the From/To times the user picked. The shared fields pos and fromHours carry state between
 * callbacks.
 */
package checkpoint;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import api.Api;

import com.android.volley.Response;
import com.branodex.R;

import dialogs.MsgDialog;

import java.util.ArrayList;
import java.util.Calendar;

import model.AppController;

import my_interface.TaskListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AppPreference;
import utils.Utils;

/**
 * Most fields are assigned in onCreate, so onClick, onBackPressed and init must only run after the
 * dialog has been shown once.
 */
public class CPScheduleVisitorsDialog extends Dialog implements
		android.view.View.OnClickListener {

	private Context context;
	private RecyclerView mRecyclerView;
	private CPVisitorsAdapter mAdapter;
	private RecyclerView.LayoutManager mLayoutManager;
	private Button btnCancel, btnApprove;

	public CPScheduleVisitorsDialog(Context context) {
		super(context, R.style.CheckpointTheme);
		this.context = context;
	}

	/**
	 * Rebuilds the adapter from a reply that holds a "myschedulelist" array and a "default"
	 * schedule id. Both the first load and successful create/update replies pass through here. A
	 * null reply means the request failed, so only the network message is shown.
	 */
	private void init(JSONObject jsonObject) {
		if (jsonObject == null) {
			new MsgDialog(context, context.getResources().getString(
					R.string.please_check_network_connection)).show();
			return;
		}

		try {
			JSONArray arr = jsonObject.getJSONArray("myschedulelist");
			String sdId = jsonObject.getString("default");
			ArrayList<JSONObject> list = new ArrayList<JSONObject>();
			final int n = arr.length();
			JSONObject object;
			// pos stays 0 when no entry matches the default id. If several entries match, the last
			// one wins, because the loop keeps overwriting it.
			pos = 0;
			for (int i = 0; i < n; i++) {
				object = arr.getJSONObject(i);
				if (sdId.compareToIgnoreCase(object.getString("schedule_id")) == 0)
					pos = i;
				list.add(object);
			}

			// The listener is a no-op, so the adapter's selection only matters through
			// getScheduleId() when approve is pressed.
			mAdapter = new CPVisitorsAdapter(list, 126,
					new TaskListener() {
						@Override
						public void done(String... strings) {
						}

						@Override
						public void fail(String message) {
						}
					});
			mAdapter.setCurrentScheduleTimeId(sdId);
			mRecyclerView.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
			// The scroll is posted so that it runs after the RecyclerView has laid out the new
			// adapter. Scrolling at once could act on an empty layout.
			mRecyclerView.post(new Runnable() {
				@Override
				public void run() {
					((LinearLayoutManager) mRecyclerView.getLayoutManager())
							.scrollToPositionWithOffset(pos, 0);
				}
				
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Index of the default schedule in the last list built. It is read later by the posted scroll
	 * runnable.
	 */
	private int pos;
	/**
	 * Requests the schedule list for the stored user and rwaid. When showProgress is false, null
	 * is passed in place of the loading text.
	 */
	private void load(boolean showProgress) {
		String url = Api.API_SCHEDULE_TIME_LIST(AppPreference.getInstance(
				context).getUserId(), AppPreference.getInstance(context)
				.getRwaid());
		AppController.getInstance().getJsonObjectDataFromAPI(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						init(response);
					}
				}, showProgress ? context.getString(R.string.loading) : null);
	}

	/**
	 * While the custom-time panel is showing, back slides the list in again and does not close the
	 * dialog. It also restores the approve label and clears all three time fields. "To" is
	 * disabled again so that a "From" time must be picked first.
	 */
	@Override
	public void onBackPressed() {
		if (layoutTimeList.getVisibility() == View.GONE) {
			layoutTimeList.startAnimation(aniInLeft);
			tableLayoutCustomizeTime.startAnimation(aniOutRight);
			tableLayoutCustomizeTime.setVisibility(View.GONE);
			layoutTimeList.setVisibility(View.VISIBLE);
			btnApprove.setText(getContext().getString(R.string.approve));
			txtTime.setText("");
			txtFromTime.setText("");
			txtToTime.setText("");
			txtToTime.setEnabled(false);
		} else
			super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnBack:
			onBackPressed();
			break;
		// Swaps to the custom-time panel, and relabels approve as "set" so that its second mode is
		// visible.
		case R.id.btnCustomiseTime:
			layoutTimeList.startAnimation(aniOutLeft);
			tableLayoutCustomizeTime.startAnimation(aniInRight);
			tableLayoutCustomizeTime.setVisibility(View.VISIBLE);
			layoutTimeList.setVisibility(View.GONE);
			btnApprove.setText(getContext().getString(R.string.set));
			break;
		case R.id.btnDeny:
			onBackPressed();
			break;
		case R.id.btnApprove:
			// A GONE list means the custom-time panel is active, so this branch creates a
			// schedule. The else branch updates the selected one.
			if (layoutTimeList.getVisibility() == View.GONE) {
				boolean isOk = true;
				if(txtFromTime.getText().length() == 0){
					isOk = false;
					Utils.showToast(context, "Please select time...");
				}
				if(txtToTime.getText().length() == 0){
					isOk = false;
					Utils.showToast(context, "Please select time...");
				}
				if(isOk){
					// Only txtTime is sent. That field is filled only once a valid "To" time
					// follows a "From" time, for example "9:00 AM To 11:30 AM".
					String url = Api.API_CREATE_SCHEDULE_TIME(
							AppPreference.getInstance(context).getUserId(),
							AppPreference.getInstance(context).getRwaid(),
							txtTime.getText().toString());
					AppController.getInstance().getJsonObjectDataFromAPI(url, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {

							if(response == null){
								new MsgDialog(context, context.getResources().getString(
										R.string.please_check_network_connection)).show();
							} else {
								try {
									if (response.getString("error").compareToIgnoreCase("success") == 0) {
										// The create reply is fed to init so that the list shows
										// the new schedule. Then back returns to that list and
										// clears the fields.
										init(response);
										onBackPressed();
									} else {
										new MsgDialog(context, response.getString("error_msg")).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}, context.getString(R.string.please_wait));
				}
			} else 
			if(mAdapter != null && mAdapter.getScheduleId() != null && Integer.parseInt(mAdapter.getScheduleId()) > 0){
				// Reached only when the adapter has a selection whose id parses to a positive
				// number. Otherwise the toast below asks the user to pick one.
				String url = Api.API_UPDATE_SCHEDULE_TIME(
						AppPreference.getInstance(context).getUserId(),
						AppPreference.getInstance(context).getRwaid(),
						mAdapter.getScheduleId());
				AppController.getInstance().getJsonObjectDataFromAPI(url, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {

						if(response == null){
							new MsgDialog(context, context.getResources().getString(
									R.string.please_check_network_connection)).show();
						} else {
							try {
								if (response.getString("error").compareToIgnoreCase("success") == 0) {
									// Refreshes the list first, then dismisses the dialog from the
									// message's done callback instead of closing it right away.
									init(response);
									new MsgDialog(context, "Your selected time has been updated successfully!", new TaskListener() {
										@Override
										public void done(String... strings) {
											dismiss();
										}

										@Override
										public void fail(String message) {
										}
									}).show();
								} else {
									new MsgDialog(context, response.getString("error_msg")).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}, context.getString(R.string.please_wait));
			} else
				Utils.showToast(context, "Please select schedule time...");
			break;
		case R.id.txtFromTime:
			// The picker opens at the current time in 12-hour mode (is24Hour false). The listener
			// still receives hours as 0–23.
			Calendar mcurrentTime = Calendar.getInstance();
			int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
			int minute = mcurrentTime.get(Calendar.MINUTE);
			TimePickerDialog mTimePicker;
			mTimePicker = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
					// The raw 24-hour value is kept before it is converted for display. The "To"
					// picker validates against it and starts from it.
					fromHours = selectedHour;
					String AM_PM ;
					if(selectedHour < 12) {
						AM_PM = "AM";
					} else {
						AM_PM = "PM";
						selectedHour = selectedHour - 12;
					}
					// Converts to 12-hour text. For example, 0:05 becomes "12:05 AM", 12:30
					// becomes "12:30 PM" and 13:05 becomes "1:05 PM".
					txtFromTime.setText((selectedHour == 0 ? 12 : selectedHour) + ":"+ (selectedMinute<10 ? "0"+selectedMinute : selectedMinute)+" "+AM_PM) ;
					// A new "From" time invalidates any earlier range, so "To" and the combined
					// text are cleared, and "To" becomes pickable.
					txtToTime.setEnabled(true);
					txtToTime.setText("") ;
					txtTime.setText(""); 
				}
			}, hour, minute, false);
			mTimePicker.setTitle("From");
			mTimePicker.show();	
			break;
		case R.id.txtToTime:
			mcurrentTime = Calendar.getInstance();
			hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
			minute = mcurrentTime.get(Calendar.MINUTE);
			// the "to" picker starts one hour after the chosen "from" hour
			mTimePicker = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
					// Only hours are compared, so the "To" hour must be strictly later. For
					// example, a From of 9:00 and a To of 9:45 are rejected because 9 >= 9, while
					// 10:00 is accepted.
					if(fromHours >= selectedHour){
						Utils.showToast(getContext(), "To time must be greater than from time?");
					} else {
						String AM_PM ;
						if(selectedHour < 12) {
							AM_PM = "AM";
						} else {
							AM_PM = "PM";
							selectedHour = selectedHour - 12;
						}
						txtToTime.setText((selectedHour == 0 ? 12 : selectedHour) + ":"+ (selectedMinute<10 ? "0"+selectedMinute : selectedMinute)+" "+AM_PM) ;
						// Stores the combined range that the create request sends.
						txtTime.setText(txtFromTime.getText() + " To "+txtToTime.getText());
					}
				}
			}, (fromHours + 1), minute, false);
			mTimePicker.setTitle("To");
			mTimePicker.show();	
			break;
		default:
			break;
		}
	}

	private Animation aniOutLeft, aniInLeft, aniInRight, aniOutRight;
	private View tableLayoutCustomizeTime, layoutTimeList;
	private TextView txtTime, txtFromTime, txtToTime;
	private int fromHours;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cp_schedule_visitor_layout);
		findViewById(R.id.btnBack).setOnClickListener(this);
		btnCancel = (Button) findViewById(R.id.btnDeny);
		btnCancel.setOnClickListener(this);
		btnApprove = (Button) findViewById(R.id.btnApprove);
		btnApprove.setOnClickListener(this);
		findViewById(R.id.btnCustomiseTime).setOnClickListener(this);
		tableLayoutCustomizeTime = findViewById(R.id.tableLayoutCustomizeTime);
		layoutTimeList = findViewById(R.id.layoutTimeList);
		txtTime = (TextView) findViewById(R.id.txtTime);
		txtFromTime = (TextView) findViewById(R.id.txtFromTime);
		txtFromTime.setOnClickListener(this);
		txtToTime = (TextView) findViewById(R.id.txtToTime);
		txtToTime.setOnClickListener(this);
		txtToTime.setEnabled(false);
		
		// The four slide animations are loaded once and reused on every panel swap.
		aniInRight = android.view.animation.AnimationUtils.loadAnimation(
				getContext(), R.anim.move_x_in);
		aniOutLeft = android.view.animation.AnimationUtils.loadAnimation(
				getContext(), R.anim.move_x_out_left);
		aniInLeft = android.view.animation.AnimationUtils.loadAnimation(
				getContext(), R.anim.move_x_in_left);
		aniOutRight = android.view.animation.AnimationUtils.loadAnimation(
				getContext(), R.anim.move_x_out);
		
		mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		// The layout manager must be a LinearLayoutManager, because init casts it to call
		// scrollToPositionWithOffset.
		mLayoutManager = new LinearLayoutManager(getContext());
		((LinearLayoutManager) mLayoutManager)
				.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(mLayoutManager);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
	}

	@Override
	public void show() {
		// super.show() runs onCreate the first time, so the views exist before load() fills them.
		// Every call to show refetches the list.
		super.show();
		AppController.getInstance().postScreen("CP Schedule Time Screen");
		
		load(true);
	}
}
