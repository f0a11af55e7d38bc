/*
 * Binds review JSON objects to list rows that show the review text, an author-and-date line and a
 * star rating. getView fills a recycled row through ViewHolder, then hands the text to
 * setMemberList. That method waits for the TextView to be laid out and, when the text runs past
 * five lines, cuts it to five lines followed by an inline "...more" link. A touch on that link is
 * caught by TextViewLinkHandler, which opens ReviewViewDialog with the full text and the rating.
 * stripUnderlines swaps each link span for URLSpanNoUnderline so the link draws without an
 * underline.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.branodex.R;

import dialogs.ReviewViewDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Utils;

import views.MyRatingBar;

public class ReviewAdapter extends ArrayAdapter<JSONObject> {

    private Context context;
    /**
     * The same list given to the super constructor; getView reads rows from it and push inserts
     * into it.
     */
    private ArrayList<JSONObject> data;

    public ReviewAdapter(Context context, ArrayList<JSONObject> arrayList) {
        super(context, R.layout.service_review_cell_layout, arrayList);

        this.data = arrayList;
        this.context = context;

    }


    /**
     * Work is deferred with post because getLineCount and getLayout only reflect the new text once
     * the TextView has been measured. When setReadMore is true the text is truncated; when false
     * the full text gets a "less" link instead. Any exception is printed, and the row keeps
     * whatever text it already had.
     */
    private void setMemberList(final TextView tv, final int rating, final String text, final boolean setReadMore){

        tv.post(new Runnable() {
            @Override
            public void run() {

                try {
                    if (tv.getLineCount() > 5) {
                        // Character offset where the fifth line ends, since lines are zero-based.
                        // If text laid out over eight lines has its fifth line ending at offset
                        // 212, only the first 212 characters are kept before the link is appended.
                        int lineEndIndex = tv.getLayout().getLineEnd(4);
                        String viewMore = "<a href='open'>...more</a>";
                        String collapse = "<a href='close'>less</a>";
                        String showingText = text;

                        if (setReadMore == true)
                            showingText = showingText.substring(0, lineEndIndex);

                        String html = showingText + (setReadMore ? viewMore  : collapse );
                        // The review text is parsed as HTML together with the appended anchor, so
                        // the anchor becomes a URLSpan whose URL is open or close.
                        Spanned spanned = Html.fromHtml(html);
                        SpannableStringBuilder strBuilder = new SpannableStringBuilder(spanned);
                        // Underline spans overlapping the first ten characters are covered by a
                        // ClickableSpan that draws without an underline, over the same range and
                        // with the same flags.
                        UnderlineSpan[] underlineSpans = strBuilder.getSpans(0, 10, UnderlineSpan.class);
                        for (UnderlineSpan span : underlineSpans) {
                            int start = strBuilder.getSpanStart(span);
                            int end = strBuilder.getSpanEnd(span);
                            int flags = strBuilder.getSpanFlags(span);
                            ClickableSpan myActivityLauncher = new ClickableSpan() {
                                public void onClick(View view) {

                                }
                                public void updateDrawState(TextPaint textPaint) {
                                    textPaint.setUnderlineText(false);
                                }
                            };
                            strBuilder.setSpan(myActivityLauncher, start, end, flags);

                        }
                        tv.setText(strBuilder);

                        tv.setLinksClickable(true);
                        // This movement method takes over link touches: either link opens the
                        // dialog with the untruncated text and the rating, whatever its URL.
                        tv.setMovementMethod(new TextViewLinkHandler() {
                            @Override public void onLinkClick(String url) {
                                new ReviewViewDialog(context, text, rating).show();
                            }
                        });

                        // Runs after setText because it rebuilds the spans from the text the view
                        // now holds.
                        stripUnderlines(tv);
                    }else {
                       // At five lines or fewer, the plain text is shown with no link.
                       tv.setText(text);
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Copies the view's current text into a new SpannableString, replaces each URLSpan with a
     * URLSpanNoUnderline over the same range and URL, and sets the copy back on the view.
     */
    private void stripUnderlines(TextView textView) {
        Spannable s = new SpannableString(textView.getText());
        URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
        for (URLSpan span: spans) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            s.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            s.setSpan(span, start, end, 0);
        }
        textView.setText(s);
    }

    /**
     * Keeps URLSpan's link drawing state but turns the underline off after the superclass has
     * applied its settings.
     */
    public class URLSpanNoUnderline extends URLSpan {
        public URLSpanNoUnderline(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    public abstract class TextViewLinkHandler extends LinkMovementMethod {
        /**
         * On finger lift, the touch point is turned into content coordinates by removing padding
         * and adding scroll, then mapped to a line and a character offset, and the first URLSpan
         * at that offset is reported. Every ACTION_UP is consumed even when no link is hit; other
         * actions go to LinkMovementMethod.
         */
        @Override  public boolean onTouchEvent(TextView widget, Spannable text, MotionEvent event)  {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();
                x += widget.getScrollX();
                y += widget.getScrollY();
                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);
                URLSpan[] url_spans = text.getSpans(off, off, URLSpan.class);
                if (url_spans.length != 0) onLinkClick(url_spans[0].getURL());
                return true;
            }
            return super.onTouchEvent(widget, text, event);
        }
        public abstract void onLinkClick(String url);
    }

    /**
     * Holds the row's views, found once at inflation and stored as the row's tag, so recycled rows
     * skip findViewById.
     */
    static class ViewHolder{
        TextView reviewText;
        TextView postedDetail;
        MyRatingBar ratingBar;
    }

    @Override
    public View getView(final int position,  View convertView,  ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null){
            // The cast requires the adapter to be built with an Activity context.
            convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.service_review_cell_layout, parent, false);

            holder = new ViewHolder();
            holder.reviewText = (TextView) convertView.findViewById(R.id.txtReview);
            holder.postedDetail = (TextView) convertView.findViewById(R.id.txtPostedDetail);
            holder.ratingBar = (MyRatingBar) convertView.findViewById(R.id.ratingBar);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        JSONObject obj = data.get(position);

        try{

            String edit_sub_category_desc = obj.getString("descrption");
            int rating = obj.getInt("comment_rating");

            if (edit_sub_category_desc.length() > 0){
                holder.reviewText.setVisibility(View.VISIBLE);
                // The full text is set first so the TextView can measure it; setMemberList then
                // replaces it after layout if it runs past five lines.
                holder.reviewText.setText(edit_sub_category_desc);
                setMemberList(holder.reviewText, rating, edit_sub_category_desc, true);
            }else{
                holder.reviewText.setVisibility(View.GONE);
            }

            // A missing key here throws JSONException, which is printed, and the remaining views
            // keep the values from the row's previous binding.
            String author = obj.getString("commentby") + ", " + obj.getString("address");
            String date = Utils.formateDate(obj.getString("created_date"), context);

            String postedDetail = author + (author.length() > 0 ? "\n" : "")  + "(" +date + ")";

            holder.postedDetail.setText(postedDetail);

            // Five stars, with only the filled ones drawn, filled to comment_rating.
            holder.ratingBar.setStars(5);
            holder.ratingBar.setShowFillOnly(true);
            holder.ratingBar.setRating(rating);

        }catch (JSONException ex){
            ex.printStackTrace();
        }

        return convertView;
    }

    /**
     * Inserts at index 0 of the list the adapter reads, so the newest review shows first.
     */
    public void push(JSONObject reviewArray) {
        data.add(0, reviewArray);
    }
}
