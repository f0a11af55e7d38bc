/*
 * Shows one saved story in a dialog: its image, title, photo credit and posted-on text, plus its
 * HTML description rendered in a WebView with the style markup from Utils placed in front of it.
 * Once the page finishes loading, a script is run that registers every img element with the
 * JavaScript bridge named "imageListener" and sends taps on them to that bridge. The share button
 * uses the title and the stored story URL. dismiss tells Controller before the dialog closes, and
 * show posts a screen name to AppController first.
 */
package offline;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.branodex.R;

import dialogs.BaseDialog;
import dialogs.HelpDialog;
import dialogs.ImageViewerDialog;

import model.AppController;
import model.Controller;

import utils.Utils;

import brivator.JavascriptInterface;

public class SpideyBuzzDetailOfflineDialog extends BaseDialog implements
		View.OnClickListener {

	private TextView txtBuzzTitle;
	private TextView txtCredit;
	private TextView txtBuzzPostBy;
	private WebView webViewDesc;
	private ImageView imgPic;

	/**
	 * Kept from the story so the share button can send it after the constructor has finished.
	 */
	private String storyUrl;

	public SpideyBuzzDetailOfflineDialog(Context context, final OfflineStory story) {
		super(context);

		storyUrl = story.getStoryUrl();

		setContentView(R.layout.spidey_buzz_detail_offline_layout);

		findViewById(R.id.img_spidey_icon).setOnClickListener(this);

		// INVISIBLE, not GONE, so the button still takes its space in the layout.
		findViewById(R.id.btnSearch).setVisibility(View.INVISIBLE);

		TextView txtCategory = (TextView) findViewById(R.id.txtGenre);
		txtCategory.setText(context.getResources()
				.getString(R.string.spidey_pick));

		txtCategory.setBackgroundColor(ContextCompat.getColor(context,
				R.color.spidey_pic_bg));

		imgPic = ((ImageView) findViewById(R.id.imgPic));
		webViewDesc = ((WebView) findViewById(R.id.webViewDesc));
		txtBuzzTitle = ((TextView) findViewById(R.id.txtBuzzTitle));
		txtCredit = ((TextView) findViewById(R.id.txtCredit));
		txtBuzzPostBy = ((TextView) findViewById(R.id.txtBuzzPostedBy));

		final Bitmap img=story.getImg(context);
		imgPic.setImageBitmap(img);

		// The asset-folder base URL lets relative references in the description resolve against
		// app assets; the style markup is placed before the description so it applies to it.
		webViewDesc.loadDataWithBaseURL("file:///android_asset/",
				Utils.getWebViewStyleOld() + story.getDesc(), "text/html",
				"utf-8", null);

		webViewDesc.getSettings().setJavaScriptEnabled(true);
		webViewDesc.getSettings().setJavaScriptCanOpenWindowsAutomatically(
				true);
		webViewDesc.getSettings().setDefaultFontSize(
				Utils.pxToDp((int) context.getResources().getDimension(
						R.dimen.text_size_14)));

		// The name "imageListener" must match window.imageListener in the script from
		// addImageListener, or the image taps have nothing to call.
		webViewDesc.addJavascriptInterface(
				new JavascriptInterface(context),
				"imageListener");
		// The script is injected only after the page finishes, so the img elements already exist
		// when it runs.
		webViewDesc.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				addImageListener();
			}

		});

		txtBuzzTitle.setText(story.getStoryTitle());
		txtCredit.setText(story.getPhotoCredit());
		txtBuzzPostBy.setText(story.getPostedOn());

		findViewById(R.id.btnShare).setOnClickListener(this);

		// The tap-to-enlarge listener is added only when a bitmap exists; with none, getDrawable
		// would give null and the chained call would throw.
		if (img != null) {
			imgPic.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// newDrawable plus mutate gives the viewer its own copy, so changes it makes
					// do not alter the drawable shown in this dialog.
					Drawable d=imgPic.getDrawable().getConstantState().newDrawable().mutate();
					new ImageViewerDialog(getContext(), d).show();
				}
			});
		}

		findViewById(R.id.btnInfo).setOnClickListener(this);
	}

	/****
	 * This method will add a click listener to all the images loaded in the
	 * page. To add the listener it finds all the images by 'img' tag, registers
	 * each one with the 'imageListener' and sets a click handler on it. Since
	 * this listener object is attached to the webview as a javascript
	 * interface, the handler simply calls its method and passes the image
	 * urls.
	 */
	private void addImageListener() {
		if (webViewDesc != null) {
			// Both src and data-src are passed; for an img without a data-src attribute,
			// dataset.src is undefined in JavaScript.
			webViewDesc
					.loadUrl("javascript:(function(){ "
							+ " var objs = document.getElementsByTagName(\"img\"); "
							+ " for(var i=0;i<objs.length;i++)  "
							+ " { "
							+ "    window.imageListener.addImage(objs[i].src, objs[i].dataset.src); "
							+ "     objs[i].onclick=function()  " +
							"    { " +
							"       window.imageListener.openImage(this.src, this.dataset.src); " + "      } " + "  } " + " })()");
		}

	}

	@Override
	public void dismiss() {
		// Controller is told first, then the superclass closes the window.
		Controller.getInstance().dismissDialog(this);
		super.dismiss();
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.img_spidey_icon) {
			openSlider();
		} else if (v.getId() == R.id.btnShare) {

			Utils.share(txtBuzzTitle.getText().toString(), storyUrl, context);

		} else if (v.getId() == R.id.btnInfo) {
			HelpDialog.getInstance(context).show(HelpDialog.category.SPIDEY_PIC);
		}

	}

	@Override
	public void show() {

		AppController.getInstance().postScreen("Spidey buzz Details Offline");
		super.show();
	}

}
