/*
 * List adapter for saved stories, with title filtering and a delete button on each row. It holds
 * two lists: the backing list passed to ArrayAdapter, also referenced as data and read by getView,
 * and tempItems, an unfiltered copy that every filter pass searches. publishResults clears the
 * backing list and refills it with the matches. A confirmed delete removes the story from
 * OfflineData at once, then plays a slide-out animation and removes it from both lists when the
 * animation ends.
 */
package offline;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branodex.R;

import dialogs.ConfirmationDialog;

import java.util.ArrayList;

import org.json.JSONObject;

import utils.Utils;

public class SpideyPicOfflineAdapter extends ArrayAdapter<OfflineStory> {

	private Context context;
	private ArrayList<OfflineStory> data;
	int layoutResId;


	private ArrayList<OfflineStory> suggestions ;
	/**
	 * Snapshot of the stories taken at construction; filtering always searches this copy, so
	 * narrowing the list never loses items for later searches.
	 */
	private ArrayList<OfflineStory> tempItems ;

	public SpideyPicOfflineAdapter(Context context,
			ArrayList<OfflineStory> groups, int resource) {
		super(context, resource, groups);
		this.context = context;
		this.data = groups;

		suggestions = new ArrayList<OfflineStory>();
		tempItems = new ArrayList<OfflineStory>(groups);
		layoutResId = resource;
	}


	Filter filter =new Filter() {
		@Override
		public String convertResultToString(Object resultValue) {
			// If the value is not an OfflineStory, the failed cast is caught and an empty string
			// is returned.
			String str = "";
			try {
				OfflineStory obj = (OfflineStory) resultValue;
				str = obj.getStoryTitle();
			} catch (Exception e) {

			}

			return str;
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			if (constraint != null) {
				suggestions = new ArrayList<OfflineStory>();

				for (OfflineStory text : tempItems) {
					try{
						// Case-insensitive substring match, where an empty constraint matches
						// everything; for example "spi" matches the title "Spidey pick". An
						// exception on an item is shown as a toast and that item is skipped.
						if (text.getStoryTitle().toLowerCase().contains(constraint.toString().toLowerCase()) || constraint.length()==0) {
							suggestions.add(text);
						}
					}catch(Exception e){
						Utils.showToast(context,"Error : "+e.getMessage());
					}
				}

				FilterResults filterResults = new FilterResults();
				filterResults.values = suggestions;
				filterResults.count = suggestions.size();
				return filterResults;
			} else {
				// A null constraint returns every story in tempItems.
				suggestions = new ArrayList<OfflineStory>();

				for (OfflineStory text : tempItems) {

					suggestions.add(text);

				}

				FilterResults filterResults = new FilterResults();
				filterResults.values = suggestions;
				filterResults.count = suggestions.size();
				return filterResults;
			}
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			@SuppressWarnings("unchecked")
			ArrayList<OfflineStory> filterList = (ArrayList<OfflineStory>) results.values;
			// clear() empties the same list that data refers to, so getView reads the filtered
			// rows; with zero results the list stays empty.
			clear();
			if (results.count > 0)
				for (OfflineStory people : filterList) {
					add(people);
				}
			
			notifyDataSetChanged();
		}
	}; 
	

	@Override
	public Filter getFilter() {
		return filter;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		View itemView = convertView;
		if (itemView == null) {
			final LayoutInflater mInflater = ((Activity) context)
					.getLayoutInflater();
			itemView = mInflater.inflate(layoutResId, parent, false);
			holder = new ViewHolder();
			holder.imgGroup = (ImageView) itemView.findViewById(R.id.imgGroup);
			holder.txtGroupName = (TextView) itemView
					.findViewById(R.id.txtGroupName);
			holder.txtDesc = ((TextView) itemView.findViewById(R.id.txtGDesc));
			holder.btnDelete = ((ImageView) itemView.findViewById(R.id.btnDel));

			itemView.setTag(holder);
		} else {
			holder = (ViewHolder) itemView.getTag();
		}
		// Reads the backing list, which reflects the last filter result rather than tempItems.
		final OfflineStory story = data.get(position);
		holder.imgGroup.setImageBitmap(story.getImg(context));
		holder.txtGroupName.setText(story.getStoryTitle());

		holder.txtDesc.setText(Html.fromHtml(story.getDesc()));
		
		holder.btnDelete.getDrawable().setColorFilter(Color.WHITE,PorterDuff.Mode.SRC_ATOP);
		final View cellView = itemView;
		holder.btnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				new ConfirmationDialog(context, new ConfirmationDialog.ActionListener() {

					@Override
					public void yes() {
						// The stored story is deleted right away; removing it from the list waits
						// for the animation to end.
						OfflineData.getInstance(context).deleteStory(story.getId());
						deleteCell(cellView, story);
					}

					@Override
					public void no() {

					}
				}, "Are you sure you want to delete this Story?").show();
			}
		});

		return itemView;
	}

	static class ViewHolder {
		ImageView imgGroup;
		TextView txtGroupName;
		TextView txtDesc;
		ImageView btnDelete;
	}

	private void deleteCell(View v, final OfflineStory story) {
		Animation.AnimationListener al = new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				remove(story);
				// Also removed from the snapshot, otherwise the next filter pass would bring the
				// deleted story back.
				tempItems.remove(story);
				notifyDataSetChanged();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationStart(Animation animation) {
				
			}
		};

		Animation anim = AnimationUtils.loadAnimation(context,
				R.anim.slide_out);
		v.startAnimation(anim);
		anim.setAnimationListener(al);
	}
}
