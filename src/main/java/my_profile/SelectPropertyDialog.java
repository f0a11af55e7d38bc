/*
 * Shows SelectPropertyAdapter's grouped property list in a dialog and returns the chosen property
 * through a TaskListener. The adapter holds the selection. The submit button reads its four
 * getters, passes them to listener.done and dismisses the dialog, while cancel only dismisses it.
 */
package my_profile;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.branodex.R;

import my_interface.TaskListener;

import org.json.JSONArray;

import utils.Utils;

public class SelectPropertyDialog extends Dialog {

    private final RecyclerView recyclerView;

    /**
     * propertyId must not be null, because its length decides the submit button text. Pass an
     * empty string when nothing is preselected, which keeps the layout's own button text instead
     * of "DONE".
     */
    public SelectPropertyDialog(final Context context, final JSONArray array, String propertyId, final TaskListener listener) {
        super(context, R.style.ThemeDialog);
        getWindow().getAttributes().windowAnimations = R.style.ThemeDialog;
        setContentView(R.layout.select_property_layout);
        // Phones get a full-width dialog. Tablets get a fixed width taken from the
        // abc_config_prefDialogWidth dimension, and both keep a height that wraps the content.
        if (!context.getResources().getBoolean(R.bool.isTablet)) {
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        } else {
            float width = context.getResources().getDimension(com.facebook.R.dimen.abc_config_prefDialogWidth);
            getWindow().setLayout((int) width, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        final SelectPropertyAdapter adapter = new SelectPropertyAdapter(array, propertyId);
        recyclerView.setAdapter(adapter);

        final TextView btnSubmit = (TextView) findViewById(R.id.btnSubmit);
        if(propertyId.length() > 0) btnSubmit.setText("DONE");
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Nothing is returned until a property is selected. With an empty id a toast
                    // asks for a choice and the dialog stays open. With a null listener the button
                    // does nothing at all.
                    if (adapter.getPropertyID().length() > 0) {
                        listener.done(adapter.getPropertyID(), adapter.getRwaId(), adapter.getHouseNo(), adapter.getRwaName());
                        dismiss();
                    } else
                        Utils.showToast(context, "Please select property?");
                }
            }
        });

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

}
