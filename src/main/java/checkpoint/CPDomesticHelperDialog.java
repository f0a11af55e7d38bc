/*
 * Shows one domestic helper's details for the given pass ID. show() starts load after a 200 ms
 * delay; load fetches the details, and init fills the text fields, the rating, a pager of images
 * and a list of reviews in a sliding panel. idProofs is shared by init, the pager adapter and the
 * page listener: the profile photo comes first and the ID proof documents follow. The left and
 * right arrows step through the pager and are shown or hidden both on taps and by onPageSelected
 * on swipes. Adding a review opens a review dialog and reloads the details once it reports done.
 */
package checkpoint;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import api.Api;

import com.android.volley.Response;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.branodex.R;

import dialogs.ImageViewerDialog;
import dialogs.MsgDialog;

import java.util.ArrayList;

import model.AppController;

import my_interface.TaskListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AppPreference;

import views.MyRatingBar;

import widget.MyNetworkImageView;

public class CPDomesticHelperDialog extends Dialog implements View.OnClickListener {

	private Context context;
	/**
	 * The pass ID this dialog was opened with, used to build the request URL.
	 */
	private String passId;
	private MyRatingBar ratingBar;
	private SlidingUpPanelLayout slidingLayout;
	private TextView btnSeeRating, txtOldEmpH, txtName, txtMobile, txtCAdd, txtPAdd, txtSType, txtCEmpH, txtCEmp;
	private CPVisitorsAdapter mAdapter;
	private ViewPager viewPager;
	/**
	 * Pager pages in order: index 0 is the profile photo and the rest are ID proof images; init
	 * rebuilds it on each load.
	 */
	private ArrayList<ImageView> idProofs = new ArrayList<ImageView>();
	private ImageView btnLeft, btnRight;
	private RecyclerView mRecyclerView;
	/**
	 * pass_id and profile_photo come from the loaded details and are handed to the review dialog;
	 * a null profile_photo means nothing has loaded yet.
	 */
	private String pass_id, profile_photo;

	public CPDomesticHelperDialog(Context context, String passId) {
		super(context, R.style.CheckpointTheme);
		this.context = context;
		this.passId = passId;
	}

	private void init(JSONObject jsonObject) {
		// Hides the arrows before parsing, so a null response leaves no stale arrows from an
		// earlier load.
		btnLeft.setVisibility(View.GONE);
		if (idProofs.size() <= 1) {
			btnRight.setVisibility(View.GONE);
		}
        if (jsonObject == null) {
            new MsgDialog(context, context.getResources().getString(R.string.please_check_network_connection)).show();
        } else {
			try {
				JSONObject root = jsonObject;
				JSONArray myDomesticHelpersDetails = root.getJSONArray("mydomestichelpersdetails");
				// Only the first entry of "mydomestichelpersdetails" is shown; an empty array
				// throws and ends parsing.
				JSONObject object = myDomesticHelpersDetails.getJSONObject(0);
				pass_id = object.getString("pass_id");
				txtName.setText(object.getString("name"));
				txtMobile.setText(object.getString("mobile"));
				txtCAdd.setText(object.getString("current_address"));
				txtPAdd.setText(object.getString("permanent_address"));
				txtSType.setText(object.getString("service_type"));
				ratingBar.setRating(object.getInt("global_rating"));

				MyNetworkImageView myNetworkImageView = new MyNetworkImageView(context);
				myNetworkImageView.setScaleType(ImageView.ScaleType.FIT_XY);
				profile_photo = object.getString("profile_photo");
				myNetworkImageView.setImageUrl(profile_photo, AppController.getInstance().getImageLoader());
				myNetworkImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Drawable drawable = ((ImageView) v).getDrawable();
						if (drawable != null) {
							// The viewer gets a new mutated drawable from the constant state, so
							// changes made there do not alter the image in the pager.
							Drawable copy = drawable.getConstantState().newDrawable().mutate();
							new ImageViewerDialog(context, copy).show();
						}
					}
				});
				// Clearing first makes a reload replace the pages instead of adding to them.
				idProofs.clear();
				idProofs.add(myNetworkImageView);

				JSONArray jsonArray = root.getJSONArray("current_employers");
				txtCEmpH.setText(context.getResources().getString(R.string.current_employers_s, jsonArray.length()));
				for (int index = 0; index < jsonArray.length(); index++) {
					JSONObject object1 = jsonArray.getJSONObject(index);
					String e = object1.getString("resident_name") + "\n(" + object1.getString("service_type") + ")";
					// The first employer sets the text and later ones are appended after a blank
					// line. With two employers it reads "A\n(Cook)\n\nB\n(Driver)".
					if (index == 0) {
						txtCEmp.setText(e);
					} else {
						txtCEmp.append("\n\n" + e);
					}
				}

				JSONArray idProofffDetails = root.getJSONArray("idproffdetails");
				for (int index = 0; index < idProofffDetails.length(); index++) {
					JSONObject object1 = idProofffDetails.getJSONObject(index);
					MyNetworkImageView myNetworkImageView1 = new MyNetworkImageView(context);
					myNetworkImageView1.setScaleType(ImageView.ScaleType.FIT_XY);
					myNetworkImageView1.setImageUrl(object1.getString("doc_name"), AppController.getInstance().getImageLoader());
					myNetworkImageView1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Drawable drawable = ((ImageView) v).getDrawable();
							if (drawable != null) {
								Drawable copy = drawable.getConstantState().newDrawable().mutate();
								new ImageViewerDialog(context, copy).show();
							}
						}
					});
					idProofs.add(myNetworkImageView1);
				}

				jsonArray = root.getJSONArray("review");
				btnSeeRating.setText(context.getResources().getString(R.string.see_old_employers_amp_rating_s, jsonArray.length()));
				txtOldEmpH.setText(context.getResources().getString(R.string.old_employers_s, jsonArray.length()));
				ArrayList<JSONObject> visitors = new ArrayList<JSONObject>();
				for (int index = 0; index < jsonArray.length(); index++) {
					JSONObject object1 = jsonArray.getJSONObject(index);
					visitors.add(object1);
				}
				// Each review JSON object becomes one row of the list inside the sliding panel.
				mAdapter = new CPVisitorsAdapter(visitors, 125, null);
				mRecyclerView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Set after the try, so any images added before a parsing error are still paged.
			viewPager.setAdapter(new MyPagerAdapter(idProofs));
			btnLeft.setVisibility(View.GONE);
			// With one image or none there is nowhere to move, so the right arrow stays hidden;
			// with more it shows, since paging starts at index 0.
			if (idProofs.size() <= 1) {
				btnRight.setVisibility(View.GONE);
			} else {
				btnRight.setVisibility(View.VISIBLE);
			}
		}
	}

	private void load() {
		String url = Api.API_DOMESTIC_HELPER_DETAIL(AppPreference.getInstance(context).getUserId(),
				AppPreference.getInstance(context).getRwaid(),
				passId);
		// The response comes back through init, which also handles a null response.
		AppController.getInstance().getJsonObjectDataFromAPI(url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				init(jsonObject);
			}
		}, context.getString(R.string.loading));
	}

	@Override
	public void onBackPressed() {
		// Back first collapses an expanded review panel; only a second press closes the dialog.
		if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
			slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.btnBack:
				onBackPressed();
				break;

			case R.id.btnLeft:
				// After stepping back the right arrow is shown again, since there is now at least
				// one page to the right.
				viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
				if (viewPager.getCurrentItem() == 0) {
					btnLeft.setVisibility(View.GONE);
				}
				btnRight.setVisibility(View.VISIBLE);
				break;

			case R.id.btnRight:
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
				// With 3 images, tapping right on page 1 moves to 2, which equals 3 - 1, so the
				// right arrow hides and the left one shows.
				if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1) {
					btnRight.setVisibility(View.GONE);
				}
				btnLeft.setVisibility(View.VISIBLE);
				break;

			case R.id.btnAddReview: {
				// Only opens once details with a non-empty profile photo have loaded, so the
				// review dialog gets real values.
				if (profile_photo != null && profile_photo.length() != 0) {
					Bundle bundle = new Bundle();
					bundle.putString("name", txtName.getText().toString());
					bundle.putString("imgUrl", profile_photo);
					bundle.putString("service_type", txtSType.getText().toString());
					bundle.putString("passId", pass_id);
					new CPReviewPostDialogDialog(context, bundle, new TaskListener() {
						@Override
						public void fail(String response) {
						}

						@Override
						public void done(String... response) {
							// A posted review reloads the details, which refreshes the rating, the
							// review count and the list.
							load();
						}
					}).show();
				}
			}
			break;

			case R.id.btnSeeRating:
				slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
				break;

			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cp_domestic_helper_layout);

		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnAddReview).setOnClickListener(this);

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		txtName = (TextView) findViewById(R.id.txtName);
		txtMobile = (TextView) findViewById(R.id.txtMobile);
		txtCAdd = (TextView) findViewById(R.id.txtCAdd);
		txtPAdd = (TextView) findViewById(R.id.txtPAdd);
		txtSType = (TextView) findViewById(R.id.txtSType);
		txtCEmpH = (TextView) findViewById(R.id.txtCEmpH);
		txtCEmp = (TextView) findViewById(R.id.txtCEmp);
		ratingBar = (MyRatingBar) findViewById(R.id.ratingBar);

		mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
		mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(mLayoutManager);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());

		slidingLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
		// Every touch on the panel is passed to the review list and marked handled by returning
		// true.
		slidingLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mRecyclerView.onTouchEvent(event);
				return true;
			}
		});
		btnSeeRating = (TextView) findViewById(R.id.btnSeeRating);
		txtOldEmpH = (TextView) findViewById(R.id.txtOldEmpH);
		btnLeft = (ImageView) findViewById(R.id.btnLeft);
		btnRight = (ImageView) findViewById(R.id.btnRight);
		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		btnSeeRating.setOnClickListener(this);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Repeats the arrow rules for swipes: no left arrow on the first page, no right
				// arrow on the last, and neither with one image or none.
				btnLeft.setVisibility(position == 0 || idProofs.size() <= 1 ? View.GONE : View.VISIBLE);
				btnRight.setVisibility(position == idProofs.size() - 1 || idProofs.size() <= 1 ? View.GONE : View.VISIBLE);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	@Override
	public void show() {
		super.show();
		AppController.getInstance().postScreen("CP Domestic Helper Detail Screen");
		// Delays loading by 200 ms after showing, so the request starts once the dialog is on
		// screen.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				load();
			}
		}, 200);
	}

	public class MyPagerAdapter extends PagerAdapter {

		/**
		 * Holds the same list object as idProofs, not a copy, so getCount follows its current
		 * size.
		 */
		private ArrayList<ImageView> views;

		public MyPagerAdapter(ArrayList<ImageView> views) {
			this.views = views;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page view from the container, so that view can be added again later.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page is the stored ImageView itself, added as it is; the view is also returned
			// as the page key.
			container.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Since the key is the view itself, a page matches its key only by identity.
			return arg0 == arg1;
		}
	}
}
