/*
 * Shows the detail page of one community entry, loaded as JSON from a URL that the constructor
 * builds from the bundle's "detailPageApiUrl" path. The constructor only wires the header buttons,
 * tints the dividers and offers a register link to users who are not logged in. show() waits 100
 * ms, then fetches the JSON and hands it to init, which fills the image, text fields, optional
 * map, contact details, quick looks and facility list. Every fill step in init sits in one try
 * block, so the first missing or mistyped key stops the remaining views from being filled.
 * prepareListData must run before the facility adapter is built, because it replaces the header
 * and child collections that the adapter is given.
 */
package dialogs;

import adapters.ExpandableListAdapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import api.Api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.branodex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import bravilia.LoginRegisterDialog;

import model.AppController;
import model.Controller;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.AppPreference;
import utils.Utils;

@SuppressWarnings("deprecation")
public class RwaDetailDialog extends BaseDialog
{

	private String url;
	private TextView txtDesc;

	private ImageView imgPic;
	private ArrayList<String> listDataHeader;
	private HashMap<String, List<String>> listDataChild;

	public RwaDetailDialog(final Context context, final Bundle bundle)
	{
		super(context);

		// The bundle's relative path is placed between the base URL and the "skey" query
		// parameter, and the result is kept until show() issues the request.
		url = Api.BASE_URL+bundle.getString("detailPageApiUrl")+"?skey="+Api.SECURITY_KEY;
		setContentView(R.layout.rwa_detail_layout);


		findViewById(R.id.img_spidey_icon).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				openSlider();
			}
		});

		findViewById(R.id.btnInfo).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				HelpDialog.getInstance(context).show(HelpDialog.category.COMMUNITY);
			}
		});


		// INVISIBLE hides the search button but keeps its space in the header layout, unlike GONE.
		findViewById(R.id.btnSearch).setVisibility(View.INVISIBLE);
		imgPic = (ImageView) findViewById(R.id.imgPic);
		txtDesc = (TextView) findViewById(R.id.txtDesc);

		TextView txtName = (TextView) findViewById(R.id.txtGenre);
		txtName.setText(context.getResources().getString(R.string.rwa));
		txtName.setBackgroundColor(ContextCompat.getColor(context,R.color.rwa_bg));
		txtName.setTextColor(Color.BLACK);

		findViewById(R.id.divider1).setBackgroundColor(ContextCompat.getColor(context,R.color.rwa_bg));
		findViewById(R.id.divider2).setBackgroundColor(ContextCompat.getColor(context,R.color.rwa_bg));
		findViewById(R.id.divider3).setBackgroundColor(ContextCompat.getColor(context,R.color.rwa_bg));
		findViewById(R.id.divider5).setBackgroundColor(ContextCompat.getColor(context,R.color.rwa_bg));
		findViewById(R.id.divider6).setBackgroundColor(ContextCompat.getColor(context,R.color.rwa_bg));

		TextView txtRegister = (TextView) findViewById(R.id.txtRegister);
		// The register prompt appears only for users who are not logged in. GONE removes its space
		// entirely.
		if(AppPreference.getInstance(context).isLogin())
		{
			txtRegister.setVisibility(View.GONE);
		}
		else
		{
			txtRegister.setText(Html.fromHtml("I AM A RESIDENT OF THIS NEIGHBOURHOOD, <font color=#01d6fe> REGISTER </font> ME HERE"));
			txtRegister.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					Controller.getInstance().showDialog(new LoginRegisterDialog(context,false));
				}
			});
		}
	}


	/**
	 * A null object is treated as a failed request and only a network message is shown. Otherwise
	 * getString throws on any absent key, so later sections stay as the layout defines them.
	 */
	private void init(final JSONObject object)
	{
		try
		{
			if (object == null)
			{
				new MsgDialog(context, context.getResources().getString(R.string.please_check_network_connection)).show();
			}
			else
			{ // get image
				// Volley loads the image in the background, capped at 1024 x 1024 pixels. A
				// failure shows the wide placeholder instead.
				AppController.getInstance().getImageLoader().get(object.getString("image"), new ImageLoader.ImageListener()
				{

					@Override
					public void onErrorResponse(VolleyError arg0)
					{
						imgPic.setImageDrawable(context.getResources().getDrawable(R.drawable.placeholder_image_wide));
					}

					@Override
					public void onResponse(ImageLoader.ImageContainer response, boolean arg1)
					{
						// Volley may call this at once with a null bitmap before the download
						// ends. setImageBitmap(null) then just leaves the view empty until the
						// second call.
						imgPic.setImageBitmap(response.getBitmap());
					}
				}, 1024, 1024);

						imgPic.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v) {
								// The viewer gets whatever drawable is shown at tap time, which
								// may be the placeholder.
								new ImageViewerDialog(context,imgPic.getDrawable()).show();
							}
						});


				// set desc
				txtDesc.setText(Html.fromHtml(object.getString("desc")));
				// set title
				((TextView) findViewById(R.id.txtRwaName)).setText(Html.fromHtml(object.getString("title")));
				// set Addr
				((TextView) findViewById(R.id.txtAdd)).setText(Html.fromHtml(object.getString("adr")));

				WebView webView = (WebView) findViewById(R.id.webViewMap);
				// This comparison is non-zero only when the string is not empty. The map HTML is
				// prefixed with the shared web-view style and loaded with JavaScript on. An empty
				// value hides the web view.
				if(object.getString("googlemaps").compareToIgnoreCase("") != 0)
				{
					String googleMapsPara =  Utils.getWebViewStyle()+object.getString("googlemaps");
					webView.getSettings().setJavaScriptEnabled(true);  // enable javascript
					webView.setWebChromeClient(new WebChromeClient());

					webView.loadData(googleMapsPara, "text/html", "utf-8");
				}
				else
				{
					webView.setVisibility(View.GONE);
				}


				// set contact detail
				TextView txtContactDetail = (TextView) findViewById(R.id.txtContactDetail);
				// The label object's keys drive the loop, and each key is looked up in "cdetails".
				// For example, labels {phone:"Phone"} and details {phone:"123"} give the line
				// "Phone : 123". Lines are joined with newlines because this text is set as plain
				// text.
				if(object.has("cdetailslabel"))
				{
					JSONObject cDetailLabel = (JSONObject) object.get("cdetailslabel");
					JSONObject cDetailObj = (JSONObject) object.get("cdetails");

					Iterator<String> iter = cDetailLabel.keys();
					String text = "";
					while (iter.hasNext())
					{
						String key = iter.next();
						if (text.length() != 0) text = text + "\n";
						text = text + cDetailLabel.get(key) + " : " + cDetailObj.get(key);
					}

					txtContactDetail.setText(text);
				}
				else
				{
					txtContactDetail.setVisibility(View.GONE);
				}

				TextView txtQuickLooks = (TextView) findViewById(R.id.txtQuickLooks);
				// Here the loop runs over the value object's keys, not the label keys. Entries are
				// joined with <br> and each value is coloured, because the whole string is
				// rendered through Html.fromHtml.
				if(object.has("quicklooklabel"))
				{
					JSONObject qLabelObj = (JSONObject) object.get("quicklooklabel");
					JSONObject qObj = (JSONObject) object.get("quicklook");
					Iterator<String> iter = qObj.keys();
					String text = "";
					while (iter.hasNext())
					{
						String key = iter.next();
						if (text.length() != 0) text = text + "<br>";
						String str = qLabelObj.get(key) + " : <font color=#01d6fe>" + qObj.get(key) + "</font>";
						text = text + str;
					}
					txtQuickLooks.setText(Html.fromHtml(text));
				}
				else
				{
					txtQuickLooks.setVisibility(View.GONE);
				}

				// The group indicator and dividers are removed. The first group is expanded only
				// when at least one facility was parsed.
				if(object.has("facility"))
				{
					ExpandableListView expListView = (ExpandableListView) findViewById(R.id.expListFacility);
					expListView.setGroupIndicator(null);
					expListView.setDivider(null);

					// preparing list data
					prepareListData((JSONArray) object.get("facility"));

					ExpandableListAdapter listAdapter = new ExpandableListAdapter(context, listDataHeader, listDataChild, expListView);
					// setting list adapter
					expListView.setAdapter(listAdapter);
					if (listDataHeader.size() > 0)
					{
						expListView.expandGroup(0);
					}
				}

				((ScrollView) findViewById(com.facebook.R.id.scrollView)).smoothScrollTo(0, 0);

			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	Preparing the list data
	 */
	private void prepareListData(JSONArray jsonArray)
	{
		// Both collections are rebuilt on each call. Each facility becomes one header with a
		// single child, its "desc". With a duplicate name, the header appears twice and the later
		// desc replaces the earlier one in the map.
		listDataHeader = new ArrayList<String>();
		listDataChild = new HashMap<String, List<String>>();

		// Adding child data
		for(int i=0; i<jsonArray.length(); i++)
		{
			try
			{
				JSONObject jObj = (JSONObject) jsonArray.get(i);
				listDataHeader.add(jObj.getString("facilityName"));
				List<String> temp = new ArrayList<>();
				temp.add(jObj.getString("desc"));
				listDataChild.put(listDataHeader.get(i), temp);
			} catch (Exception e) {
				// A bad element only shows its exception message as a toast, and the loop goes on
				// with the next index.
				Utils.showToast(context,e.getMessage());
			}
		}
	}

	@Override
	public void dismiss()
	{
		// Controller is told of the dismissal before the dialog itself closes.
		Controller.getInstance().dismissDialog(this);
		super.dismiss();
	}

	@Override
	public void show()
	{
		super.show();
		AppController.getInstance().postScreen("Community Details Screen");
		// The fetch is deferred by 100 ms after the dialog is shown. Volley delivers the response
		// on the main thread, so init can touch views directly.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				AppController.getInstance().getJsonObjectDataFromAPI(url, new Response.Listener<JSONObject>()
				{
					@Override
					public void onResponse(JSONObject object)
					{
						init(object);
					}
				},context.getString(R.string.loading));
			}
		},100);

	}


}
