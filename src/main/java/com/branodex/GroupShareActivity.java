package com.branodex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import api.Api;

import image_upload.FileData;
import image_upload.UploadFileToServerNew;

import com.android.volley.Response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import model.AppController;

import utils.AppPreference;
import utils.Utils;

/**
 * Lets the user pick the group (extra isGroup) or forum that shared content or a forwarded comment
 * goes to, and posts it there. The result carries isOpenPage and, under "data", the detail page
 * bundle the caller opens, with the new comment's id; without a session it carries
 * isOpenLoginPage instead.
 */
public class GroupShareActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private final ArrayList<JSONObject> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a session the screen closes before any layout or request. The caller reads
        // isOpenLoginPage from the result.
        if (!AppPreference.getInstance(this).isLogin()) {
            setResult(RESULT_OK, new Intent().putExtra("isOpenLoginPage", true));
            finish();
            return;
        }
        setContentView(R.layout.group_share_activity);
        // It is final because the response listener below reads it.
        final boolean isGroup = getIntent().getBooleanExtra("isGroup", false);
        ((TextView) findViewById(R.id.txtGroupShareTitle)).setText(isGroup ? R.string.share_to_a_group : R.string.share_to_a_forum);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = (ListView) findViewById(R.id.groupShareList);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);

        String userId = AppPreference.getInstance(this).getUserId();
        String rwaId = AppPreference.getInstance(this).getRwaid();
        // Groups are asked for in "latest" order. Forums take no sort.
        String url = isGroup ? Api.API_GROUP_LIST(userId, rwaId, "latest") : Api.API_FORUM_LIST(userId, rwaId);
        AppController.getInstance().getJsonObjectDataFromAPI(this, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The array key matches the list requested: "group" or "forum".
                    JSONArray items = response.getJSONArray(isGroup ? "group" : "forum");
                    for (int i = 0; i < items.length(); i++) {
                        // rows and the adapter are filled in the same order, so a clicked position
                        // indexes rows directly. Adding one without the other would break that.
                        rows.add(items.getJSONObject(i));
                        // The title may hold HTML, so it is shown as plain text.
                        adapter.add(Html.fromHtml(items.getJSONObject(i).getString("title")).toString());
                    }
                } catch (Exception e) {
                    // No answer, or one without the list: nothing can be picked.
                    Utils.showToast(GroupShareActivity.this, getString(R.string.please_check_network_connection));
                    // The screen closes with no result set, so the caller gets RESULT_CANCELED.
                    finish();
                }
            }
        }, getString(R.string.loading));
    }

    /**
     * The shared picture (EXTRA_STREAM), or the forwarded comment (commentId), is posted as a new
     * comment of the picked group or forum, and the page then opens on it.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final Bundle data = new Bundle();
        try {
            // If the row has no "url", detailPageApiUrl stays unset and the page bundle carries no
            // address.
            data.putString("detailPageApiUrl", rows.get(position).getString("url"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final Intent result = new Intent().putExtra("isOpenPage", true).putExtra("data", data);
        Uri picture = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
        String commentId = getIntent().getStringExtra("commentId");
        // Nothing to post: the page simply opens.
        if (picture == null && commentId == null) {
            setResult(RESULT_OK, result);
            finish();
            return;
        }
        boolean isGroup = getIntent().getBooleanExtra("isGroup", false);
        // The comment's target id is read from the row's url, as its groupid or forumid query
        // parameter.
        String contentId = Uri.parse(data.getString("detailPageApiUrl", "")).getQueryParameter(isGroup ? "groupid" : "forumid");
        // Content type 2 is a group and 5 a forum. The parent id "0" matches the commentParentId
        // stored on success.
        String url = Api.API_POST_COMMENT(AppPreference.getInstance(this).getUserId(), contentId, isGroup ? 2 : 5, "0", this);
        ArrayList<FileData> files = new ArrayList<>();
        // A picture takes precedence. When both extras are present, commentId is not sent.
        if (picture != null) {
            files.add(new FileData(this, picture, Utils.GROUP_COMMENT_IMAGE_FILE));
        } else {
            // The comment API has no field for a forwarded comment: it is named by its id.
            url = url + "&forward_comment_id=" + commentId;
        }
        // When forwarding, files is empty and only the URL carries the request.
        new UploadFileToServerNew(this, url, files, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The id is taken from the first entry of the response's "comment" array.
                    data.putString("commentId", response.getJSONArray("comment").getJSONObject(0).getString("id"));
                    data.putString("commentParentId", "0");
                } catch (Exception e) {
                    // Not posted: the page opens without it, and the user is told why.
                    Utils.showToast(GroupShareActivity.this, response == null
                            ? getString(R.string.please_check_network_connection) : response.optString("error_msg"));
                }
                // The result is set whether or not the post succeeded, so the page opens in both
                // cases.
                setResult(RESULT_OK, result);
                finish();
            }
        }, "").execute();
    }
}
