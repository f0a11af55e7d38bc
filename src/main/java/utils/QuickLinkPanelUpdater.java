/*
 * Fills a table of two rows with four text views each with eight quick-link tiles and makes each
 * tile open the matching section. update builds the ordered tile list, whose order depends on
 * isRwa, and passes it to init. init takes tiles from the front one by one and places them left to
 * right, top to bottom. Each tile's click handler checks the network, picks its action by
 * comparing the tile title with string resources, and posts the chosen section as a "QuickLinks"
 * event through AppController.
 */
package utils;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.branodex.R;

import dialogs.BookingDialog;
import dialogs.BookingNotLoginDialog;
import dialogs.DirectoryDialog;
import dialogs.GroupForumsDialog;
import dialogs.MsgDialog;
import dialogs.NoticeBoardListDialog;
import dialogs.NoticeBoardNotLoginDialog;
import dialogs.OpinionPollListDialog;
import dialogs.RWAListDialog;
import dialogs.ServiceListDialog;
import dialogs.ServiceNotLoginDialog;
import dialogs.SpideyBuzzListDialog;
import dialogs.pleaseLoginDialog;

import java.util.ArrayList;

import model.AppController;
import model.Controller;

public class QuickLinkPanelUpdater {

    /**
     * Used for strings and colours, and as the context of every dialog the tiles open.
     */
    Context context;
    /**
     * Must hold at least two TableRow children with at least four TextView children each; init
     * casts them without checks.
     */
    TableLayout tableLayout;


    /**
     * The panel is filled right away, so tableLayout must already contain its rows.
     */
    public QuickLinkPanelUpdater(Context context, boolean isRwa, TableLayout tableLayout) {
        this.context = context;
        this.tableLayout = tableLayout;
        update(isRwa);
    }

    /**
     * Consumes rows: each tile removes the head of the list, so the list is left empty and must
     * hold at least eight cells or remove(0) throws. Listeners from an earlier call are replaced,
     * since a view keeps one click listener.
     */
    private void init(ArrayList<Cell> rows) {

        for (int row = 0; row < 2; row++) {
            TableRow tableRow = (TableRow) tableLayout.getChildAt(row);

            for (int cell = 0; cell < 4; cell++) {
                final TextView textView = (TextView) tableRow.getChildAt(cell);
                // Taking from the front keeps the order of update's list: its first cell lands in
                // row 0, column 0.
                final Cell cell1 = rows.remove(0);
                textView.setText(cell1.title.toUpperCase());
                // The RWA and social tiles get black text; all others get white.
                if( cell1.title.compareToIgnoreCase(context.getString(R.string.rwa)) == 0 ||
                        cell1.title.compareToIgnoreCase(context.getString(R.string.social)) == 0)
                    textView.setTextColor(Color.BLACK);
                else
                    textView.setTextColor(Color.WHITE);
                textView.setBackgroundColor(cell1.color);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Stays null when no branch sets it, as when the verification message is
                        // shown, so no event is posted then.
                        String eventType =null;
                        // Without a network connection nothing opens and only a toast appears.
                        if( !AppController.getInstance().isInternetAvailable() )
                            Utils.showToast(context, context.getResources().getString(R.string.please_check_network_connection));
                        else {
                            // Titles are compared case-insensitively with the same string
                            // resources update uses for tile text, so each tile reaches the branch
                            // named after it.
                            if (cell1.title.compareToIgnoreCase(context.getResources().getString(R.string.spidey_pick)) == 0) {
                                Controller.getInstance().showDialog(new SpideyBuzzListDialog(context));
                                eventType = context.getResources().getString(R.string.spidey_pick);

                            } else if (cell1.title.compareToIgnoreCase(context.getResources().getString(R.string.rwa)) == 0) {
                                Controller.getInstance().showDialog(new RWAListDialog(context));
                                eventType = context.getResources().getString(R.string.rwa);

                            }
                            else if( cell1.title.compareToIgnoreCase(context.getResources().getString(R.string.social)) == 0) {
                                {
                                    // Social opens the group forums only when AppController allows
                                    // it, otherwise shows AppController's error text; the event is
                                    // posted either way.
                                    if( AppController.getInstance().isUseSocial())
                                        Controller.getInstance().showDialog(new GroupForumsDialog(context));
                                    else
                                        new MsgDialog(context, AppController.getInstance().getSocialErrorMsg()).show();
                                }
                                eventType = context.getResources().getString(R.string.social);

                            }
                            else if (cell1.title.compareToIgnoreCase(context.getResources().getString(R.string.opinion_polls)) == 0) {
                                Controller.getInstance().showDialog(new OpinionPollListDialog(context));
                                eventType = context.getResources().getString(R.string.opinion_polls);

                            }
                            else if( AppPreference.getInstance(context).isLogin() && AppPreference.getInstance(context).getRwaid().length() <=0 )
                            {
                                   // Reached only by tiles not matched above (bookings, services,
                                   // notice board, directory or an unknown title): a logged-in
                                   // user with an empty RWA id is stopped here before any of those
                                   // checks, and no event is posted.
                                   new MsgDialog(context,
                                        "Sorry! You cannot access this section till your Society verifies your account. " +
                                                "Until then, please check out the latest Buzz in your neighbourhood, or explore the Groups you can join!").show();

                            }
                            else if (cell1.title.compareToIgnoreCase(context.getResources().getString(R.string.bookings)) == 0) {
                                // Logged-out users get this section's own prompt dialog instead,
                                // and the event is still posted.
                                if (AppPreference.getInstance(context).isLogin()) {
                                    Controller.getInstance().showDialog(new BookingDialog(context));
                                } else {
                                    new BookingNotLoginDialog(context).show();
                                }
                                eventType = context.getResources().getString(R.string.bookings);

                            } else if (cell1.title.compareToIgnoreCase(context.getResources().getString(R.string.services)) == 0) {
                                if (AppPreference.getInstance(context).isLogin()) {
                                    Controller.getInstance().showDialog(new ServiceListDialog(context));
                                } else {
                                    new ServiceNotLoginDialog(context).show();
                                }
                                eventType = context.getResources().getString(R.string.services);

                            } else if (cell1.title.compareToIgnoreCase(context.getResources().getString(R.string.notice_board)) == 0) {
                                if (AppPreference.getInstance(context).isLogin()) {
                                    Controller.getInstance().showDialog(new NoticeBoardListDialog(context));
                                } else {
                                    new NoticeBoardNotLoginDialog(context).show();
                                }
                                eventType = context.getResources().getString(R.string.notice_board);

                            } else if (cell1.title.compareToIgnoreCase(context.getResources().getString(R.string.directory)) == 0) {

                                // Directory has no dialog of its own for logged-out users and uses
                                // the general login prompt.
                                if (AppPreference.getInstance(context).isLogin()) {
                                    Controller.getInstance().showDialog(new DirectoryDialog(context));
                                } else {
                                    new pleaseLoginDialog(context, null).show();
                                }
                                eventType = context.getResources().getString(R.string.directory);

                            }
                            // Reports which section was chosen, even when a login prompt or error
                            // message appeared instead.
                            if( eventType!= null )
                                AppController.getInstance().postEvent("QuickLinks", "Clicked", eventType);
                        }
                    }
                });
            }
        }
    }

    /**
     * Can be called again to rebuild the panel; each call makes new Cell objects and rebinds all
     * eight tiles. With isRwa the top row is notice board, services, directory and bookings;
     * otherwise spidey pick and RWA lead the top row.
     */
    public void update(boolean isRwa) {
        // Exactly eight cells, one per table slot, as init needs.
        ArrayList<Cell> rows = new ArrayList<>(8);
        if (isRwa) {
            rows.add(new Cell(context.getResources().getString(R.string.notice_board), ContextCompat.getColor(context, R.color.notice_board_bg)));
            rows.add(new Cell(context.getResources().getString(R.string.services), ContextCompat.getColor(context, R.color.service_bg)));
            rows.add(new Cell(context.getResources().getString(R.string.directory), ContextCompat.getColor(context, R.color.directory_bg)));
            rows.add(new Cell(context.getResources().getString(R.string.bookings), ContextCompat.getColor(context, R.color.booking_bg)));
            rows.add(new Cell(context.getResources().getString(R.string.spidey_pick), ContextCompat.getColor(context, R.color.spidey_pic_bg)));
            rows.add(new Cell(context.getResources().getString(R.string.opinion_polls), ContextCompat.getColor(context, R.color.opinion_poll_bg)));
            rows.add(new Cell(context.getResources().getString(R.string.social), ContextCompat.getColor(context, R.color.group_bg)));
            rows.add(new Cell(context.getResources().getString(R.string.rwa), ContextCompat.getColor(context, R.color.rwa_bg)));
        } else {
            rows.add(new Cell(context.getResources().getString(R.string.spidey_pick), ContextCompat.getColor(context, R.color.spidey_pic_bg)));
            rows.add(new Cell(context.getResources().getString(R.string.rwa), ContextCompat.getColor(context, R.color.rwa_bg)));
            rows.add(new Cell(context.getResources().getString(R.string.notice_board), ContextCompat.getColor(context, R.color.notice_board_bg)));
            rows.add(new Cell(context.getResources().getString(R.string.services), ContextCompat.getColor(context, R.color.service_bg)));
            rows.add(new Cell(context.getResources().getString(R.string.directory), ContextCompat.getColor(context, R.color.directory_bg)));
            rows.add(new Cell(context.getResources().getString(R.string.bookings), ContextCompat.getColor(context, R.color.booking_bg)));
            rows.add(new Cell(context.getResources().getString(R.string.opinion_polls), ContextCompat.getColor(context, R.color.opinion_poll_bg)));
            rows.add(new Cell(context.getResources().getString(R.string.social), ContextCompat.getColor(context, R.color.group_bg)));
        }
        init(rows);
    }


    /**
     * Pairs a tile title with its resolved background colour value.
     */
    class Cell {
        String title;
        int color;

        public Cell(String title, int color) {
            this.title = title;
            this.color = color;
        }
    }

}
