/*
 * Provides a search screen with a text field whose suggestions are the names in RwaData's
 * name-to-id map. A search starts from the keyboard's search action, from picking a suggestion,
 * from the search button, and once automatically 200 ms after show(). makeJSONObjectRequest builds
 * the query from the typed text, the id mapped to that exact text and the user id, then clears the
 * list and waits. init then shows either a one-row "No Result Found..." list or the result
 * objects. Tapping a result opens a detail dialog chosen by the result's "heading".
 */
package dialogs;

import adapters.MySearchableArrayAdapter;
import adapters.SearchAdapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import api.Api;

import com.android.volley.Response;
import com.branodex.R;

import java.util.ArrayList;
import java.util.HashMap;

import model.AppController;
import model.Controller;
import model.RwaData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AppPreference;
import utils.Utils;

@SuppressWarnings("deprecation")
public class SearchDialog extends BaseDialog
{
	private AutoCompleteTextView edtSearch;

	private ListView listView;

	public SearchDialog(final Context context, String msg)
	{
		super(context);
		setContentView(R.layout.search_layout);


		findViewById(R.id.img_spidey_icon).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				openSlider();
			}
		});

		edtSearch = (AutoCompleteTextView) findViewById(R.id.edtAutoSearch);

		edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				boolean handled = false;
				// Only the search action is consumed. Returning false for other actions lets the
				// field's default handling run.
				if (actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					search();
					handled = true;
				}
				return handled;
			}
		});
		
		edtSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				 // AutoCompleteTextView writes the chosen suggestion into the field before calling
				 // this. The search therefore uses a name that exactly matches a key of the
				 // RwaData map.
				 search();				
			}
		});
		
		// listview search
		edtSearch.setText(msg);
		
		// The map keys are the names offered as suggestions, and the values are ids that are
		// looked up again on each request.
		HashMap<String, String> dataset = RwaData.getInstance().getRwaList();
		
		edtSearch.setThreshold(3);  // suggestions start after three characters
		edtSearch.setAdapter(new MySearchableArrayAdapter(context, new ArrayList<String>(dataset.keySet())));
	
		listView = (ListView) findViewById(R.id.listViewForResult);
		findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				search();
			}
		});
	}

	/**
	 * A null response and an empty array are handled alike, with a single placeholder row.
	 * Elements that are not JSON objects are skipped without notice.
	 */
	private void init(JSONArray jsonResponse)
	{
		// check for error
		if (jsonResponse == null || jsonResponse.length() == 0)
		{
			ArrayList<String> list = new ArrayList<String>();
			list.add("No Result Found...");
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,android.R.layout.simple_list_item_1, list);
			listView.setDivider(null);
			listView.setAdapter(adapter);
		}
		else
		{
			ArrayList<JSONObject> objs = new ArrayList<JSONObject>();
			for (int i = 0; i < jsonResponse.length(); i++)
			{
				try
				{
					JSONObject o = (JSONObject) jsonResponse.get(i);
					objs.add(o);
				}
				catch (Exception e)
				{
				}
			}

			SearchAdapter adapter = new SearchAdapter(context, objs);
			listView.setDivider(null);
			// With the divider drawable removed, the 20 dp divider height acts only as spacing
			// between result rows.
			listView.setDividerHeight(Utils.dpToPx(20));
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> adapterView, final View view, int position, long id)
				{
					// A "heading" equal to the rwa string resource or to "rwa", ignoring case,
					// opens RwaDetailDialog with "url". The spidey_pick heading opens
					// SpideyBuzzDetailDialog with "id". The groups heading opens GroupDetailDialog
					// with "url". Any other heading does nothing, and a missing key shows its
					// message as a toast.
					JSONObject jsonObject = (JSONObject) adapterView.getAdapter().getItem(position);
					try
					{
						String jsonType = jsonObject.getString("heading");
						if(jsonType.compareToIgnoreCase(context.getResources().getString(R.string.rwa)) == 0 || jsonType.compareToIgnoreCase("rwa") == 0)
						{
							Bundle bundle = new Bundle();
							bundle.putString("detailPageApiUrl",jsonObject.getString("url"));
							Controller.getInstance().showDialog(new RwaDetailDialog(context, bundle));
						}
						else if(jsonType.compareToIgnoreCase(context.getResources().getString(R.string.spidey_pick)) == 0)
						{
							try
							{
								Controller.getInstance().showDialog(new SpideyBuzzDetailDialog(context,jsonObject.getString("id")));
							} catch (JSONException e)
							{
							}
						}
						else if(jsonType.compareToIgnoreCase(context.getResources().getString(R.string.groups)) == 0)
						{
							Bundle bundle = new Bundle();
							bundle.putString("detailPageApiUrl",jsonObject.getString("url"));
							Controller.getInstance().showDialog(new GroupDetailDialog(context, bundle));
						}
					}
					catch (Exception ne)
					{
						Utils.showToast(context,ne.getMessage());
					}
				}
			});
		}
	}

	private void makeJSONObjectRequest()
	{
		HashMap<String,String> rwaList = RwaData.getInstance().getRwaList();

		// The lookup uses the exact field text. Text that is not a known name yields a null id,
		// which is still passed to API_SEARCH.
		String rwaId = rwaList.get(edtSearch.getText().toString());

		String url = Api.API_SEARCH(edtSearch.getText().toString(),rwaId,AppPreference.getInstance(context).getUserId());

		
		// Old results are cleared before the request, so stale rows are not shown while waiting.
		listView.setAdapter(null);
		AppController.getInstance().getJsonArrayDataFromAPI(url, new Response.Listener<JSONArray>()
		{
			@Override
			public void onResponse(JSONArray jsonResponse)
			{
				init(jsonResponse);
			}
		},context.getString(R.string.please_wait));
	}

	private void search()
	{
		// An empty field is ignored. Otherwise the keyboard is hidden before the request starts.
		if (edtSearch.getText().length() > 0)
		{
			((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
			makeJSONObjectRequest();
		}
	}

	@Override
	public void show()
	{
		// reset the focus on edit Text..
		edtSearch.setFocusable(false);
		// Focus is withheld for 200 ms after showing and then restored. The first search runs with
		// the constructor's text and does not go through search(), so it is sent even when that
		// text is empty.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				edtSearch.setFocusable(true);
				edtSearch.setFocusableInTouchMode(true);
				makeJSONObjectRequest();
			}
		},200);
		
		super.show();

		AppController.getInstance().postScreen("Global Search Screen");
	}

}
