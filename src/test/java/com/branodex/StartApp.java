/*
 * Builds a single report on standard output: the visible header texts, the names of the visible
 * home tiles, the drawer's group labels and Backend.outbox(). It then stops the backend.
 */
package com.branodex;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/**
 * The start command (see README): starts the backend stand-in and the app from its launcher,
 * and prints what the home screen shows. Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * The home tiles to report, in this order. Each must exist in the home layout, because
     * findViewById is called on it with no null check.
     */
    private static final int[] TILES = {R.id.ll_Notice_Board, R.id.ll_Services, R.id.ll_Bookings,
            R.id.ll_Directory, R.id.ll_Community, R.id.ll_Buzz, R.id.ll_Visitor, R.id.ll_Payment,
            R.id.ll_MyProfile};

    @Test
    public void start() throws Exception {
        AppHost.startBackend();
        Home_Activity home = AppHost.launch();
        StringBuilder out = new StringBuilder("\n=== home screen ===\n");
        for (int id : new int[]{R.id.txt_app_name, R.id.txt_rwa_name, R.id.txt_flat_no}) {
            TextView text = (TextView) home.findViewById(id);
            if (text.getVisibility() == View.VISIBLE) out.append(text.getText()).append('\n');
        }
        out.append("tiles:");
        for (int id : TILES) {
            if (home.findViewById(id).getVisibility() == View.VISIBLE) {
                // A tile's name is its resource entry name minus the first three characters, so
                // ll_Notice_Board prints as Notice_Board.
                out.append(' ').append(home.getResources().getResourceEntryName(id).substring(3));
            }
        }
        out.append("\ndrawer:");
        ExpandableListView list = (ExpandableListView) home.findViewById(R.id.exp_list_my_link);
        ExpandableListAdapter menu = list.getExpandableListAdapter();
        // A drawer with no adapter prints no rows. Each group view is cast to a TextView to read
        // its label.
        for (int i = 0; menu != null && i < menu.getGroupCount(); i++) {
            out.append("\n  ").append(((TextView) menu.getGroupView(i, false, null, list)).getText());
        }
        out.append("\noutbox: ").append(Backend.outbox()).append('\n');
        System.out.println(out);
        Backend.stop();
    }
}
