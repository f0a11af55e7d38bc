/*
 * Shows poll cards with an image, title, post date, voting end and a button label that depends on
 * expiry and on whether the user has voted, and filters the cards by title. The filter searches
 * tempItems, a copy of the list taken at construction, and writes matches back through clear and
 * add into the list given to the superclass, the same list getView reads. A layout listener on
 * each row records the tallest row height seen in MAX_HEIGHT and rebinds, so every row gets that
 * minimum height.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.branodex.R;

import java.util.ArrayList;
import java.util.List;

import model.AppController;

import org.json.JSONObject;

import utils.Utils;

/**
 * PollAdapter
 */
public class PollAdapter extends ArrayAdapter<JSONObject> {
	
	int layoutId;
	private Context context;
	private ArrayList<JSONObject> data;
	/**
	 * Tallest row height in pixels seen so far; it only grows.
	 */
	public float MAX_HEIGHT = 0;
    private ImageLoader imageLoader;
	/**
	 * Snapshot of the list at construction; the filter always searches this and not the current,
	 * possibly filtered, list.
	 */
	private ArrayList<JSONObject> tempItems;
	private ArrayList<JSONObject> suggestions;
	
	@Override
    public Filter getFilter() {
        return filter;
    }

    Filter filter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
        	
        	// Returns an empty string when the item has no title.
        	String name = "";
        	
        	try {
            	name = ((JSONObject) resultValue).getString("title");
            } catch (Exception e) {
	        }
            
            return name;
        }

		@Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults;
            
            if(constraint != null) {
            	
                suggestions = new ArrayList<JSONObject>();

                for(JSONObject item : tempItems){
                    try {
	                    // Case-insensitive substring match on the title, so "meet" matches
	                    // "Monthly Meeting"; an empty constraint keeps every item, and an item
	                    // with no title shows a toast and is left out.
	                    if(item.getString("title").toLowerCase().contains(constraint.toString().toLowerCase()) || constraint.length() == 0) {
	                    	suggestions.add(item);
	                    }
                    } catch (Exception e) {
                        Utils.showToast(context, "Error : " + e.getMessage());
                    }
                }

                filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
            
            } else {
               
                // A null constraint keeps a copy of every item.
                suggestions = new ArrayList<JSONObject>();
                
                for(JSONObject item : tempItems) {
                    suggestions.add(item);
                }
                
                filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
            }
            
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            
           // results.values is a list built fresh by each filter run, so clear() here does not
           // empty it.
           List<JSONObject> filterList = (ArrayList<JSONObject>) results.values;
            
            // Clearing and re-adding changes the list getView reads, so the shown rows become the
            // filter results.
            clear();
            
           if (results.count > 0) {
                for (JSONObject item : filterList) {
                   add(item);
                }
            }
           
           notifyDataSetChanged();
        }
    };
	
	public PollAdapter(Context context, ArrayList<JSONObject> data, int layoutId) {
		super(context, layoutId, data);
		this.context = context;
		this.data = data;
		this.suggestions = new ArrayList<JSONObject>();
        this.tempItems = new ArrayList<JSONObject>(data);
		this.layoutId = layoutId;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		if (convertView == null) {
			LayoutInflater inflator = ((Activity) context).getLayoutInflater();
			convertView = inflator.inflate(layoutId, parent, false);
			
			holder = new ViewHolder();
			
			holder.posterView =(NetworkImageView) convertView.findViewById(R.id.imgPoll);
			holder.nameView = (TextView) convertView.findViewById(R.id.txtName);
			holder.postedOnView = (TextView) convertView.findViewById(R.id.txtPostedOn);
			holder.voteEndsView = (TextView) convertView.findViewById(R.id.txtVoteEnds);
			holder.voteNowView = (TextView) convertView.findViewById(R.id.btnVoteNow);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final JSONObject data = this.data.get(position);
		
		try {
            if (imageLoader == null) {
                // The shared ImageLoader is fetched once, on the first bind.
                imageLoader = AppController.getInstance().getImageLoader();
            }
			holder.posterView.setImageUrl(data.getString("image"), imageLoader);
			// The placeholder shows while the image loads or when it cannot be fetched.
			holder.posterView.setDefaultImageResId(R.drawable.placeholder_image_grid_view);
			holder.nameView.setText(data.getString("title"));
			holder.postedOnView.setText("POSTED " + Utils.formateDate(data.getString("startPoll"), context).toUpperCase());
			
			// Expiry decides both the end label and the button text.
			boolean isExpired = Utils.isExpire(data.getString("endPoll"));
			
			String endDate = Utils.formateDateTIME(data.getString("endPoll"), context);
			
			if (isExpired) {
				holder.voteEndsView.setText(("VOTING ENDED " + endDate).toUpperCase());
			} else {
				holder.voteEndsView.setText(("VOTING ENDS ON " + endDate).toUpperCase());
			}
			
			if (isExpired) {
				holder.voteNowView.setText("FINAL RESULT");
			} else {
				
				// votedstatus is read only for open polls; true shows "CURRENT RESULT" and false
				// shows "VOTE NOW!".
				boolean status = data.getBoolean("votedstatus");
				
				if (status) {
					holder.voteNowView.setText("CURRENT RESULT");
				} else {
					holder.voteNowView.setText("VOTE NOW!");
				}
			}
			
		} catch (Exception e) {
			// A missing key or parse error stops the rest of this bind and shows the message as a
			// toast, so views not yet set keep values from the recycled row.
			Utils.showToast(context, e.getMessage());
		}
		
		ViewTreeObserver observer = convertView.getViewTreeObserver();
		if (observer.isAlive()) {
			
			final View rootView = convertView;
			
			// A new global layout listener is added on every bind and removes itself once the row
			// has a height, so listeners do not build up on recycled rows.
			observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// The listener stays attached while the row still has zero height and removes
					// itself once the row has been measured.
					if (rootView.getHeight() > 0) {
						rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
					
					// Only a taller row rebinds: a 180 px row raises MAX_HEIGHT from 0 to 180, a
					// later 240 px row raises it to 240, and rows of 240 px or less change
					// nothing, which ends the rebinding.
					if (rootView.getHeight() > MAX_HEIGHT) {
						MAX_HEIGHT = rootView.getHeight(); // now you have height of layout
						notifyDataSetChanged();
					}
					
		            rootView.destroyDrawingCache();
				}
			});
		}
		
		// Rows bound before MAX_HEIGHT grew pick up the larger minimum on the rebind that the
		// listener triggers.
		convertView.setMinimumHeight(Math.round(MAX_HEIGHT));
		
		return convertView;
	}
	
	static class ViewHolder {
		NetworkImageView posterView;
		TextView nameView, postedOnView, voteEndsView, voteNowView;
	}
}
