/*
 * Shows related stories as an image and a title, keeping only the JSON items that carry id, image,
 * url and title. The constructor builds two parallel lists, data for display and items for
 * getItem, so one position points to the same story in both, while the list given to the
 * superclass keeps every item. Images load through the shared ImageLoader, and each reply is
 * checked against the row's tag. A layout listener raises MAX_HEIGHT to the tallest row and
 * rebinds, so all rows share that minimum height.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.branodex.R;

import java.util.ArrayList;

import model.AppController;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Related Story Adapter
 */
public class RelatedStoryAdapter extends ArrayAdapter<JSONObject> {
	
	public class Data {
		String id, title, imageUrl, url;
		
		/**
		 * Returns the value read from the "url" key.
		 */
		public String getDetailPageUrl() {
			return url;
		}
	}
	
	private Context context;
	private ArrayList<Data> data;
	/**
	 * Raw JSON of the kept stories, index for index with data.
	 */
	private final ArrayList<JSONObject> items = new ArrayList<>();
	/**
	 * Tallest row height in pixels seen so far; it only grows.
	 */
	public float MAX_HEIGHT = 0;
	private ImageLoader imageLoader;
	
	public RelatedStoryAdapter(Context context, ArrayList<JSONObject> list) {
		super(context, R.layout.related_story_view, list);
		this.context = context;
		this.data = new ArrayList<Data>();
		
		// Items that miss a key are skipped, so the list holds only the complete items
		// in their original order.
		for (int i = 0; i < list.size(); i++) {
			try {
				JSONObject json  = list.get(i);
				Data data = new Data();
				
				data.id = json.getString("id");
				data.imageUrl = json.getString("image");
				data.url = json.getString("url");
				data.title = json.getString("title");
				
				this.data.add(data);
				items.add(json);
				
			} catch (JSONException ignored) {}
		}
	}
	
	@Override
	public int getCount() {
		// Counts only complete stories, so getView and getItem index the parsed lists.
		return data.size();
	}
	
	@Override
	public JSONObject getItem(int position) {
		// Returns the JSON at the same index as data, not the item at that index in the superclass
		// list.
		return items.get(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final ViewHolder holder;
		
		if (convertView == null) {
			LayoutInflater inflator = ((Activity) context).getLayoutInflater();
			convertView = inflator.inflate(R.layout.related_story_view, parent, false);
			
			holder = new ViewHolder();
			
			holder.imageView = (ImageView) convertView.findViewById(R.id.imgSpic);
			holder.titleView = (TextView) convertView.findViewById(R.id.txtTitle);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final Data data = this.data.get(position);
		
		if (imageLoader == null) {
			// The shared ImageLoader is fetched once, on the first bind.
			imageLoader = AppController.getInstance().getImageLoader();
		}
		
		// The listener fills the row's holder only while the row still shows this story's image,
		// and onResponse can also give a null bitmap before the image is ready.
		holder.imageView.setTag(data.imageUrl);
		// Requests the image on every bind; errors are ignored, so the view keeps whatever bitmap
		// it had.
		imageLoader.get(data.imageUrl,new ImageLoader.ImageListener() {
			@Override
			public void onErrorResponse(VolleyError e) {

			}
			
			@Override
			public void onResponse(ImageLoader.ImageContainer response,boolean isImmediate) {
				if (data.imageUrl.equals(holder.imageView.getTag())) {
					holder.imageView.setImageBitmap(response.getBitmap());
				}
			}
		});
		
		// Titles may carry HTML, which Html.fromHtml renders, so "&amp;" shows as "&".
		holder.titleView.setText(Html.fromHtml(data.title));
		
		ViewTreeObserver observer = convertView.getViewTreeObserver();
		if (observer.isAlive()) {
			
			final View rootView = convertView;
			
			observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				
				@Override
				public void onGlobalLayout() {
					// The listener stays attached while the row has zero height and removes itself
					// once the row has been measured.
					if (rootView.getHeight() > 0) {
						rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
					
					// Only a row taller than MAX_HEIGHT raises it and rebinds, so the rebinding
					// stops once the tallest row has been seen.
					if (rootView.getHeight() > MAX_HEIGHT) {
						MAX_HEIGHT = rootView.getHeight(); // now you have height of layout
						notifyDataSetChanged();
					}
					
		            rootView.destroyDrawingCache();
				}
			});
		}
		
		// Rows bound before MAX_HEIGHT grew get the larger minimum on the rebind.
		convertView.setMinimumHeight(Math.round(MAX_HEIGHT));
		
		return convertView;
	}
	
	static class ViewHolder {
		ImageView imageView;
		TextView titleView;
	}
}
