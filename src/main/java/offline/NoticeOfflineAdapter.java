/*
 * Lists saved notices, reusing row views through a `ViewHolder` kept in each row's tag. Each row
 * shows the title, a plain-text description with the leading style string cut off, the poster, an
 * icon and a thumbnail that falls back to a default image. The delete button asks for
 * confirmation. It then deletes the notice from `OfflineData` and slides the row out, and only
 * removes the item from the adapter once the animation ends.
 */
package offline;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branodex.R;

import dialogs.ConfirmationDialog;

import java.util.ArrayList;

import utils.Utils;

import widget.MyNetworkImageView;

public class NoticeOfflineAdapter extends ArrayAdapter<OfflineNotice>{
	private Context context;
	/**
	 * The same list handed to `ArrayAdapter`, so `remove()` changes it too and
	 * `data.get(position)` stays aligned with the adapter.
	 */
	private ArrayList<OfflineNotice> data;
	
	public NoticeOfflineAdapter(Context context, ArrayList<OfflineNotice> data){
		super(context, R.layout.notice_board_list_view, data);
		
		this.context = context;
		this.data = data;
	}
	
	static class ViewHolder {
		TextView name;
        TextView postedBy;
		TextView desc;
		MyNetworkImageView icon;
		MyNetworkImageView thumbnail;
		ImageView deleteButton;
	}
	
	
	/**
	 * Removal waits for the slide-out animation to end; otherwise the row would be rebound to
	 * another item before it had finished sliding.
	 */
	private void deleteCell(final View v, final OfflineNotice item) {
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.slide_out);
        v.startAnimation(anim);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                NoticeOfflineAdapter.this.remove(item);
                NoticeOfflineAdapter.this.notifyDataSetChanged();
            }

        });
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			// `context` must be an `Activity`, because its inflater is used here.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			convertView = inflater.inflate(R.layout.notice_board_list_view, parent, false);
			
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.txtName);
            holder.desc = (TextView) convertView.findViewById(R.id.txtDecs);
            holder.postedBy = (TextView) convertView.findViewById(R.id.txtPostedOn);
			holder.icon = (MyNetworkImageView) convertView.findViewById(R.id.imgNoticeIcon);
			holder.thumbnail = (MyNetworkImageView) convertView.findViewById(R.id.imgNotice);
			holder.deleteButton = (ImageView) convertView.findViewById(R.id.btnDel);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final OfflineNotice item = data.get(position);
		
		holder.name.setText(item.getTitle());
        String desc= item.getDesc();
        // Descriptions are stored with the web view style string in front, which is cut by length
        // and the rest parsed as HTML. For example, with a 40-character prefix and a 100-character
        // description, characters 40–99 are shown. A description no longer than the prefix shows
        // as empty.
        if (desc.length()>Utils.getWebViewStyle().length()){
            holder.desc.setText(Html.fromHtml(desc.substring(Utils.getWebViewStyle().length())));
        }else{
            holder.desc.setText("");
        }

		holder.icon.setLocalImageBitmap(item.getIcon(context));


        // Tints the delete icon white on every bind.
        holder.deleteButton.getDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

        // Newer notices use their thumbnail bitmap and older ones use `getImg`. Both fall back to
        // `notice_default_img` when null.
        if (item.isNew()){
            Bitmap thumb=item.getThumbBitmap(context);
            if (thumb!=null){
                holder.thumbnail.setLocalImageBitmap(thumb);
            }else{
                holder.thumbnail
                        .setLocalImageBitmap(BitmapFactory.decodeResource(
                                context.getResources(),R.drawable.notice_default_img));
            }
        }else{
            if (item.getImg(context)!=null){
                holder.thumbnail.setLocalImageBitmap(item.getImg(context));
            }else{
                holder.thumbnail
                        .setLocalImageBitmap(BitmapFactory.decodeResource(
                                context.getResources(), R.drawable.notice_default_img));
            }
        }

        holder.postedBy.setText(item.getPostedBy());

        holder.deleteButton.setVisibility(View.VISIBLE);

		final View cellView = convertView;
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                new ConfirmationDialog(context, new ConfirmationDialog.ActionListener() {

                    @Override
                    public void yes() {
                        // The notice is removed from offline storage first, then the row is
                        // animated out. Choosing no changes nothing.
                        OfflineData.getInstance(context).deleteNotice(item.getId());
                        deleteCell(cellView, item);
                    }

                    @Override
                    public void no() {

                    }

                }, "Are you sure you want to delete this Notice?").show();
				
			}
		});
		
		return convertView;
	}
}
