package com.branodex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import api.Api;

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
 * goes to. The result carries isOpenPage and, under "data", the detail page bundle the caller opens;
 * without a session it carries isOpenLoginPage instead.
 */
public class GroupShareActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private final ArrayList<JSONObject> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AppPreference.getInstance(this).isLogin()) {
            setResult(RESULT_OK, new Intent().putExtra("isOpenLoginPage", true));
            finish();
            return;
        }
        setContentView(R.layout.group_share_activity);
        final boolean isGroup = getIntent().getBooleanExtra("isGroup", false);
        ((TextView) findViewById(R.id.txtGroupShareTitle)).setText(isGroup ? R.string.share_to_a_group : R.string.share_to_a_forum);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = (ListView) findViewById(R.id.groupShareList);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);

        String userId = AppPreference.getInstance(this).getUserId();
        String rwaId = AppPreference.getInstance(this).getRwaid();
        String url = isGroup ? Api.API_GROUP_LIST(userId, rwaId, "latest") : Api.API_FORUM_LIST(userId, rwaId);
        AppController.getInstance().getJsonObjectDataFromAPI(this, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray items = response.getJSONArray(isGroup ? "group" : "forum");
                    for (int i = 0; i < items.length(); i++) {
                        rows.add(items.getJSONObject(i));
                        adapter.add(Html.fromHtml(items.getJSONObject(i).getString("title")).toString());
                    }
                } catch (Exception e) {
                    // No answer, or one without the list: nothing can be picked.
                    Utils.showToast(GroupShareActivity.this, getString(R.string.please_check_network_connection));
                    finish();
                }
            }
        }, getString(R.string.loading));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle data = new Bundle();
        try {
            data.putString("detailPageApiUrl", rows.get(position).getString("url"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setResult(RESULT_OK, new Intent().putExtra("isOpenPage", true).putExtra("data", data));
        finish();
    }
}
