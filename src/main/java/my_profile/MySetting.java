/*
 * Shows a screen of on/off switches for the user's settings, loads their saved states from the
 * server and sends each later change back one switch at a time. show() fetches the settings, and
 * the response goes to init, which sets the switches, tints them and only then registers this
 * object as their listener. From then on onCheckedChanged maps the touched switch to a setting key
 * by its label, sends an update request and puts the switch back if the server does not answer
 * with "success". isLoaded and the switch fields are the state shared between these paths.
 */
package my_profile;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;

import api.Api;

import com.android.volley.Response;
import com.branodex.R;

import dialogs.MsgDialog;

import model.AppController;

import org.json.JSONObject;

import utils.AppPreference;
import utils.Utils;

public class MySetting implements CompoundButton.OnCheckedChangeListener {

    private View view;
    private Context context;


    /**
     * Set true only after a response whose "error" is "success" has been applied in init. show()
     * skips the fetch while it is true, and a non-success response or any exception sets it false,
     * so the next show() fetches again.
     */
    private boolean isLoaded;
    private Switch switchRwa;
    private Switch switchBooking;
    private Switch switchGroups;
    private Switch switchForum;
    private Switch switchNoticeBoard;
    private Switch switchOpinionPoll;
    private Switch switchServices;
    private Switch switchReceiveInvite;
    private Switch switchSpideyBuzz;
    private Switch switchCheckPoint;
    private ImageView imageView26, imageView28;
    private Switch switchCheckpointSound;

    /**
     * Inflates my_setting_layout without a parent, so the caller must attach getParentView() to a
     * container itself.
     */
    public MySetting(Context context) {
        this(LayoutInflater.from(context).inflate(R.layout.my_setting_layout, null), context);
    }


    /**
     * Only looks up the views by id and sets checkpoint visibility; nothing is fetched until
     * show() is called.
     */
    public MySetting(View view, Context context) {
        this.view = view;
        this.context = context;

        switchRwa = (Switch) view.findViewById(R.id.switchRwa);
        switchBooking = (Switch) view.findViewById(R.id.switchBooking);
        switchGroups = (Switch) view.findViewById(R.id.switchGroups);
        switchForum = (Switch) view.findViewById(R.id.switchForum);
        switchNoticeBoard = (Switch) view.findViewById(R.id.switchNoticeBoard);
        switchOpinionPoll = (Switch) view.findViewById(R.id.switchOpinionPoll);
        switchServices = (Switch) view.findViewById(R.id.switchServices);
        switchReceiveInvite = (Switch) view.findViewById(R.id.switchReceiveInvite);
        switchSpideyBuzz = (Switch) view.findViewById(R.id.switchSpideyBuzz);
        switchCheckPoint = (Switch) view.findViewById(R.id.switchCheckPoint);
        imageView26 = (ImageView) view.findViewById(R.id.imageView26);
        imageView28 = (ImageView) view.findViewById(R.id.imageView28);
        switchCheckpointSound = (Switch) view.findViewById(R.id.switchCheckPointSound);
        // The checkpoint switch, its sound switch and the icons imageView26 and imageView28 are
        // visible only when checkpoint is active in the preferences and a non-empty RWA id is
        // stored. Otherwise they are GONE and take no space in the layout.
        if (AppPreference.getInstance(context).checkpointActive() && AppPreference.getInstance(context).getRwaid().length() > 0) {
            switchCheckPoint.setVisibility(View.VISIBLE);
            imageView26.setVisibility(View.VISIBLE);
            switchCheckpointSound.setVisibility(View.VISIBLE);
            imageView28.setVisibility(View.VISIBLE);
        } else {
            switchCheckPoint.setVisibility(View.GONE);
            imageView26.setVisibility(View.GONE);
            switchCheckpointSound.setVisibility(View.GONE);
            imageView28.setVisibility(View.GONE);
        }
    }

    /**
     * A null response shows the network dialog and returns at once, which also skips the toast at
     * the end. A response whose "error" is not "success", or any parse exception, leaves isLoaded
     * false and shows the toast instead.
     */
    private void init(JSONObject object) {
        try {
            if (object == null) {
                new MsgDialog(context, context.getResources().getString(R.string.please_check_network_connection)).show();
                return;
            }
            if (object.getString("error").compareToIgnoreCase("success") == 0) {
                // Only the first object of the "my_setting" array is read. Each flag counts as on
                // only when its string equals "1" ignoring case, so "0", "" or any other value
                // turns the switch off. The switches not set here keep their layout state.
                JSONObject data = object.getJSONArray("my_setting").getJSONObject(0);
                switchRwa.setChecked((data.getString("rwaid").compareToIgnoreCase("1") == 0));
                switchBooking.setChecked((data.getString("booking").compareToIgnoreCase("1") == 0));
                switchNoticeBoard.setChecked((data.getString("notice").compareToIgnoreCase("1") == 0));
                switchServices.setChecked((data.getString("service").compareToIgnoreCase("1") == 0));
                switchSpideyBuzz.setChecked((data.getString("spideybuzz").compareToIgnoreCase("1") == 0));
                switchCheckPoint.setChecked((data.getString("checkpoint").compareToIgnoreCase("1") == 0));
                switchCheckpointSound.setChecked(data.getString("checkpoint_sound").compareToIgnoreCase("1") == 0);
                isLoaded = true;
                /*****************************************************************************************************
                 *                             COLOR Switch Button
                 * ***************************************************************************************************/

                switchColor(switchRwa.isChecked(), switchRwa);
                switchColor(switchBooking.isChecked(), switchBooking);
                switchColor(switchGroups.isChecked(), switchGroups);
                switchColor(switchForum.isChecked(), switchForum);
                switchColor(switchNoticeBoard.isChecked(), switchNoticeBoard);
                switchColor(switchServices.isChecked(), switchServices);
                switchColor(switchOpinionPoll.isChecked(), switchOpinionPoll);
                switchColor(switchReceiveInvite.isChecked(), switchReceiveInvite);
                switchColor(switchSpideyBuzz.isChecked(), switchSpideyBuzz);
                switchColor(switchCheckPoint.isChecked(), switchCheckPoint);
                switchColor(switchCheckpointSound.isChecked(), switchCheckpointSound);


                // Listeners are attached only after the initial setChecked calls, so applying the
                // saved states does not fire onCheckedChanged and send update requests back to the
                // server.
                switchRwa.setOnCheckedChangeListener(this);
                switchBooking.setOnCheckedChangeListener(this);
                switchGroups.setOnCheckedChangeListener(this);
                switchForum.setOnCheckedChangeListener(this);
                switchNoticeBoard.setOnCheckedChangeListener(this);
                switchOpinionPoll.setOnCheckedChangeListener(this);
                switchServices.setOnCheckedChangeListener(this);
                switchReceiveInvite.setOnCheckedChangeListener(this);
                switchSpideyBuzz.setOnCheckedChangeListener(this);
                switchCheckPoint.setOnCheckedChangeListener(this);
                switchCheckpointSound.setOnCheckedChangeListener(this);

            } else {
                isLoaded = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isLoaded = false;
        }

        // Reached on the success, non-success and exception paths but not after the null-response
        // return, so the toast appears only when a non-null response was not applied.
        if (!isLoaded)
            Utils.showToast(context, "Please check network connection...");
    }

    /**
     * Tints the thumb #fab400 when checked and gray when not, and the track the other way round.
     * MULTIPLY mode keeps the drawable's own shading. For example, isChecked true gives a #fab400
     * thumb on a gray track. The thumb and track getters exist only from API 16, so older devices
     * get no tint.
     */
    private void switchColor(boolean isChecked, Switch switchButton) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            switchButton.getThumbDrawable().setColorFilter(isChecked ? Color.parseColor("#fab400") : Color.GRAY, PorterDuff.Mode.MULTIPLY);
            switchButton.getTrackDrawable().setColorFilter(!isChecked ? Color.parseColor("#fab400") : Color.GRAY, PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * The root of the view passed to the constructor must be a ViewGroup, because it is cast here.
     */
    public ViewGroup getParentView() {
        return (ViewGroup) view;
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {

        // The switch is identified by comparing its visible text with string resources, ignoring
        // case, not by its view id. Changing a label or its string resource therefore changes
        // which key is sent. If no label matches, key stays empty and the request is still sent
        // with it.
        String key = "";
        if (buttonView.getText().toString().compareToIgnoreCase(context.getResources().getString(R.string.rwa)) == 0) {
            key = "rwaid";
            switchColor(isChecked, switchRwa);
        } else if (buttonView.getText().toString().compareToIgnoreCase(context.getResources().getString(R.string.groups)) == 0) {
            key = "groups";
            switchColor(isChecked, switchGroups);
        } else if (buttonView.getText().toString().compareToIgnoreCase(context.getResources().getString(R.string.forums)) == 0) {
            key = "forum";
            switchColor(isChecked, switchForum);
        } else if (buttonView.getText().toString().compareToIgnoreCase(context.getResources().getString(R.string.bookings)) == 0) {
            key = "booking";
            switchColor(isChecked, switchBooking);
        } else if (buttonView.getText().toString().compareToIgnoreCase(context.getResources().getString(R.string.opinion_polls)) == 0) {
            key = "opinion";
            switchColor(isChecked, switchOpinionPoll);
        } else if (buttonView.getText().toString().compareToIgnoreCase(context.getResources().getString(R.string.services)) == 0) {
            key = "service";
            switchColor(isChecked, switchServices);
        } else if (buttonView.getText().toString().compareToIgnoreCase(context.getResources().getString(R.string.notice_board)) == 0) {
            key = "notice";
            switchColor(isChecked, switchNoticeBoard);
        } else if (buttonView.getText().toString().compareToIgnoreCase(context.getResources().getString(R.string.receive_invite)) == 0) {
            key = "receive_invite";
            switchColor(isChecked, switchReceiveInvite);
        } else if (buttonView.getText().toString().compareToIgnoreCase(context.getResources().getString(R.string.spidey_buzz)) == 0) {
            key = "spideybuzz";
            switchColor(isChecked, switchSpideyBuzz);
        } else if (buttonView.getText().toString().compareToIgnoreCase(context.getResources().getString(R.string.check_point_)) == 0) {
            key = "checkpoint";
            switchColor(isChecked, switchCheckPoint);
        }else if (buttonView.getText().toString().compareToIgnoreCase(context.getResources().getString(R.string.check_point_sound)) == 0) {
            key = "checkpoint_sound";
            switchColor(isChecked, switchCheckpointSound);
        }

        // The update URL carries the stored user id and RWA id, the setting key and the new
        // checked state.
        final String url = Api.API_MY_SETTING_UPDATE(AppPreference.getInstance(context).getUserId(), AppPreference.getInstance(context).getRwaid(), key, isChecked);
        AppController.getInstance().getJsonObjectDataFromAPI(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                try {
                    // Only "success" keeps the new state. Any other value, a missing field, or a
                    // null response (which throws and is swallowed) falls through to the revert
                    // below.
                    if (object.getString("error").compareToIgnoreCase("success") == 0) {
                        return;
                    }
                } catch (Exception e) {
                }
                // the update failed, so the switch goes back to its previous state
                buttonView.setOnCheckedChangeListener(null);
                buttonView.setChecked(!isChecked);
                switchColor(!isChecked, (Switch) buttonView);
                // Detaching the listener around setChecked keeps the revert from calling
                // onCheckedChanged again and sending another update.
                buttonView.setOnCheckedChangeListener(MySetting.this);
            }
        }, context.getString(R.string.please_wait));
    }

    /**
     * Fetches only until one load succeeds. Later calls reuse the switches as they are, and a load
     * that failed is retried on the next call.
     */
    public void show() {
        if (!isLoaded) {
            String url = Api.API_MY_SETTINGS(AppPreference.getInstance(context).getUserId());
            AppController.getInstance().getJsonObjectDataFromAPI(url, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject object) {
                    init(object);
                }
            }, context.getString(R.string.loading));
        }
    }
}
