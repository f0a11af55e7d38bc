/*
 * Shows one shared help dialog whose title and scrolling body text come from a fixed set of
 * per-screen texts, picked by the category enum. getInstance builds the dialog once and keeps it
 * in a static field, so later calls reuse the same views and the Context passed on the first call.
 * dispose clears that field so the next getInstance builds a new dialog. show(category) overwrites
 * the title and body on every call and then opens the window. A few categories build the body with
 * a SpannableStringBuilder so small icons sit inline with the text, sized to the body's line
 * height.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ImageSpan;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.branodex.R;

import utils.AppPreference;

/**
 * Dialog with a private constructor, so getInstance is the only way to obtain one, and its static
 * field decides whether a new dialog is built.
 */
public class HelpDialog extends Dialog {
    /**
     * The shared dialog. It is null before the first getInstance call and after dispose; otherwise
     * it holds the same object for every caller.
     */
    private static HelpDialog instance;
    /**
     * Views looked up once in the constructor and rewritten by each show(category) call; the note
     * view keeps the same text for every category.
     */
    private TextView txtInfo, txtTitle, txtNote;
    /**
     * Context from the first construction, used in show(category) to load inline icon drawables.
     * Later getInstance calls pass contexts that are never stored.
     */
    private Context context;

    /**
     * Sets the window style and size, wires the two buttons and finds the text views. The help
     * text itself is filled in later by show(category).
     */
    private HelpDialog(final Context context) {
        super(context, R.style.ThemeDialog);
        // The window animation points at the same style resource that is used as the dialog theme.
        getWindow().getAttributes().windowAnimations = R.style.ThemeDialog;
        setContentView(R.layout.help_layout);

        // The isTablet resource boolean picks the sizing rule. On phones the context must be an
        // Activity, because the cast on the next line throws ClassCastException otherwise.
        if (!context.getResources().getBoolean(R.bool.isTablet)) {
            Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int screenWidth = size.x;
            int screenHeight = size.y;
            // Phone width is the display width minus 20 pixels, for example 1080 gives 1060, which
            // leaves a thin margin on each side. Height wraps the content.
            getWindow().setLayout(screenWidth - 20, WindowManager.LayoutParams.WRAP_CONTENT);
        } else {
            // Tablets use a fixed width from a dimension resource. getDimension returns pixels as
            // a float, which the int cast truncates.
            getWindow().setLayout((int) context.getResources().getDimension(com.facebook.R.dimen.abc_config_prefDialogWidth), WindowManager.LayoutParams.WRAP_CONTENT);
        }
        // Kept after layout so the click listeners and show(category) can reach it; the listeners
        // use the final constructor parameter directly.
        this.context = context;

        ImageView imageView = (ImageView) findViewById(R.id.btnCross2);
        // SRC_ATOP tints only the icon's opaque pixels with the grayBg colour, so its transparent
        // areas stay clear.
        imageView.setColorFilter(ContextCompat.getColor(context, R.color.grayBg), PorterDuff.Mode.SRC_ATOP);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The "don't show" button writes false through AppPreference.setHelpAutoStatus and then
        // closes. This class only writes that value and never reads it.
        findViewById(R.id.btnDonNotShow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPreference.getInstance(context).setHelpAutoStatus(false);
                dismiss();
            }
        });
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtInfo = (TextView) findViewById(R.id.txtInfo);
        txtNote = (TextView) findViewById(R.id.txtNote);
        // ScrollingMovementMethod lets the body scroll inside its TextView when a long help text
        // is taller than the view.
        txtInfo.setMovementMethod(new ScrollingMovementMethod());
        // The note is set once here and never changed by show(category); Html.fromHtml turns the
        // <b> tag into bold styling.
        txtNote.setText(Html.fromHtml("<b>Note:</b> Tap 'i' to access this information again."));
    }

    /**
     * Lazy, unsynchronised creation. The context argument is used only when no instance exists yet
     * and is ignored on every later call until dispose runs.
     */
    public static HelpDialog getInstance(Context context) {
        if (instance == null) {
            instance = new HelpDialog(context);
        }
        return instance;
    }

    /**
     * Only drops the static reference. It neither dismisses the window nor releases the stored
     * Context, so call dismiss separately if the dialog is showing.
     */
    public void dispose() {
        instance = null;
    }

    /**
     * Every one of the 23 category constants has a case, and each case sets both title and body.
     * That replaces whatever the shared instance showed before. A null category makes the enum
     * switch throw NullPointerException.
     */
    public void show(category category) {
        switch (category) {
            // Plain-text cases pass a String to setText, which drops any spans left behind by an
            // earlier icon case.
            case NOTIFICATION:
                txtTitle.setText("NOTIFICATION");
                txtInfo.setText("All the important notifications you receive from Notice Board, Bookings, Services, Groups, Forums and app administrators show up here in a handly list\n\n" +
                        "You can always silence notifications by turning them off. " +
                        "To do so, go to 'MY PROFILE' in the sidebar menu, and then to 'MY SETTINGS'.\n\n" +
                        "Looking for a specific message? Click on the Search icon (top right) and type in the keywords.\n\n" +
                        "Press CLEAR ALL at the bottom of the screen to remove all notifications in one go.");
                break;
            case CHECKPOINT:
                txtTitle.setText("CHECK POINT");
                txtInfo.setText("This is a security feature that allows you to monitor the guests/service providers that enter your neighbourhood and premises.\n\n" +
                        "If you have a visitor at the neighbourhood gate an alert will appear under VISITORS to allow you to approve or deny them entry.\n\n" +
                        "If you have regular service providers visiting you they will be registered at your neighbourhood gate (with your approval through app notifications) and their entry and exit will be logged under the SERVICE PROVIDER section.\n\n" +
                        "You can also Pre-Approve your guests and schedule visit timings for other visitors by clicking on the three dots on the top right corner. This will give your visitors instant access to enter the neighbourhood.");
                break;
            case PAYMENT:
                // The PAYMENT category is shown under the title "MY ACCOUNT", not a title matching
                // its constant name.
                txtTitle.setText("MY ACCOUNT");
                txtInfo.setText("This is an automatic record of all your payments and dues to your neighbourhood association.\n\n" +
                        "Pending payments show up here.\n\n" +
                        "Payment history lets you keep the record straight!");
                break;
            case NOTICE_BOARD:
                txtTitle.setText("NOTICE BOARD");
                txtInfo.setText("Your neighbourhood association's managing committee posts important information here.\n\n" +
                        "Outdated notices are marked as 'ARCHIVE'.\n\n" +
                        "Looking for a specific notice? Tap the Search icon (top right) and type in the keywords.");
                break;
            case FORUM:
                txtTitle.setText("FORUMS");
                // Inline icon technique used here and in two other cases: append text that ends in
                // two spaces, then put an ImageSpan over the last character only. The icon
                // replaces the second space, and the first space separates it from the preceding
                // word.
                SpannableStringBuilder builder = new SpannableStringBuilder();
                        builder.append("This is an open forum to discuss issues and ideas with people in your neighbourhood. Anyone can join!\n\n" +
                        "Click on a topic of your interest to enter the discussion forum, view the conversation or take part in it.\n\n" +
                        "Your comments on a post can’t be deleted. You’ll be remembered by what you say. Be nice!\n\n" +
                        "Forums highlighted in bold indicate a discussion or new comments that have not been viewed by you yet.\n\n" +
                        "You can start a discussion of your own by clicking on  ");
                // Resources.getDrawable(int) is the older single-argument form that ignores the
                // theme. The drawable's bounds decide how large ImageSpan draws it.
                Drawable d = context.getResources().getDrawable(R.drawable.create_btn);
                // A square as tall as one body line keeps the icon the same height as the text.
                // getLineHeight is read on the already-inflated view.
                d.setBounds(0, 0, txtInfo.getLineHeight(), txtInfo.getLineHeight());
                // The span covers [length-1, length), the trailing space just appended. For
                // example, if the text so far is 400 characters, it covers index 399. It must be
                // set before the next append, since length grows after that. ALIGN_BOTTOM lines
                // the icon up with the bottom of the line.
                builder.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), builder.length() - 1, builder.length(), 0);
                // The text appended after the icon starts with a space, so the icon has a gap on
                // both sides. It again ends in two spaces so the next icon can take the last one.
                builder.append(" on the bottom right.\n\n" +
                        "Find a topic of your choice by clicking on the Search icon (top right) and typing in the keywords. Press the 'Report' button if you wish to alert the app admin to an offensive comment or topic.\n\n" +
                        "Press  ");
                Drawable d1 = context.getResources().getDrawable(R.drawable.like_story);
                // The like and dislike icons get the same fixed opaque colour through SRC_ATOP, so
                // only their painted pixels change colour.
                d1.setColorFilter(Color.argb(255, 152, 151, 156), PorterDuff.Mode.SRC_ATOP);
                d1.setBounds(0, 0, txtInfo.getLineHeight(), txtInfo.getLineHeight());
                builder.setSpan(new ImageSpan(d1, ImageSpan.ALIGN_BOTTOM), builder.length() - 1, builder.length(), 0);
                // This ends in two spaces, so the next setSpan replaces the last one with the
                // dislike icon.
                builder.append(" to publicly 'like' a post; and press  ");
                Drawable d2 = context.getResources().getDrawable(R.drawable.dis_like_story);
                d2.setColorFilter(Color.argb(255, 152, 151, 156), PorterDuff.Mode.SRC_ATOP);
                d2.setBounds(0, 0, txtInfo.getLineHeight(), txtInfo.getLineHeight());
                builder.setSpan(new ImageSpan(d2, ImageSpan.ALIGN_BOTTOM), builder.length() - 1, builder.length(), 0);
                builder.append(" to 'dislike' it.");
                // setText receives the builder with its ImageSpans, so the icons render inside the
                // scrolling body text.
                txtInfo.setText(builder);
                break;
            case SERVICES:
                txtTitle.setText("SERVICES");
                txtInfo.setText("Access all maintenance services provided by your neighbourhood management (marked ‘INHOUSE’) and private operators (if listed) here.\n\n" +
                        "Click on the type of service you need to view service provider listings.\n\n" +
                        "Click on a service provider’s badge to view their service profile, to check user reviews, and to send a service request instantly. \n\n" +
                        "Send a service request through the message bar at the bottom of the screen. \n\n" +
                        "Once you send a request, you can track its progress inside the provider’s profile and in the MY SERVICES section where you can also see your service history.\n\n" +
                        "Once a service provider has attended to your request you can either press ‘TASK COMPLETED’ to end the process or you can click ‘Unhappy with the service?’ to register a complaint (in case of INHOUSE providers). Do not click ‘TASK COMPLETED’ until you are satisfied!\n\n" +
                        "Once you press ‘TASK COMPLETED’ you will be prompted to provide a star rating and service review. This is especially important to do for private service providers who do not come under the same complaint process as your INHOUSE providers. \n\n" +
                        "Click CANCEL if you wish to withdraw a service request or if you have posted it by mistake.");
                break;
            case MY_COMMENTS:
                txtTitle.setText("MY COMMENTS");
                txtInfo.setText("Keep track of all your conversations on any section of Streetwise here.\n\n" +
                        "Any comments you make will show up here. Click on the Edit icon (top right, on every comment) to edit your comment.\n\n" +
                        "The latest comment appears first in the list.");
                break;
            case MY_SERVICES:
                txtTitle.setText("MY SERVICES");
                // MY_SERVICES uses the same body text as SERVICES and differs only in its title.
                txtInfo.setText("Access all maintenance services provided by your neighbourhood management (marked ‘INHOUSE’) and private operators (if listed) here.\n\n" +
                        "Click on the type of service you need to view service provider listings.\n\n" +
                        "Click on a service provider’s badge to view their service profile, to check user reviews, and to send a service request instantly. \n\n" +
                        "Send a service request through the message bar at the bottom of the screen. \n\n" +
                        "Once you send a request, you can track its progress inside the provider’s profile and in the MY SERVICES section where you can also see your service history.\n\n" +
                        "Once a service provider has attended to your request you can either press ‘TASK COMPLETED’ to end the process or you can click ‘Unhappy with the service?’ to register a complaint (in case of INHOUSE providers). Do not click ‘TASK COMPLETED’ until you are satisfied!\n\n" +
                        "Once you press ‘TASK COMPLETED’ you will be prompted to provide a star rating and service review. This is especially important to do for private service providers who do not come under the same complaint process as your INHOUSE providers. \n\n" +
                        "Click CANCEL if you wish to withdraw a service request or if you have posted it by mistake.");
                break;
            case MY_ALERTS:
                txtTitle.setText("MY ALERTS");
                txtInfo.setText("All the important notifications you receive from Notice Board, Bookings, Services, Groups, Forums and app administrators show up here in a handy list.\n\n" +
                        "You can always silence notifications by switching them off in 'MY SETTINGS'.\n\n" +
                        "Looking for a specific message? Click on the Search icon (top right) and type in the keywords.");

                break;

            case MY_MEMBERS:
                txtTitle.setText("MEMBERS");
                txtInfo.setText("As the Moderator of a group you can monitor group membership and membership requests here.\n\n" +
                        "For pending membership requests, click 'ACCEPT' to accept or 'DENY' to reject.\n\n" +
                        "Click 'BLOCK' against a member's name if you don’t want them in your group anymore.\n\n" +
                        "Looking for a specific member? Click on the Search icon (top right) and type in the name or  keywords.");
                break;
            case MY_JOINED_GROUP:
                txtTitle.setText("JOINED GROUPS");
                txtInfo.setText("All the groups you have joined are listed here.\n\n" +
                        "The list gives you quick access to the individual group pages.\n\n" +
                        "Not interested in participating anymore? Click on ‘Leave Group’.\n\n" +
                        "Looking for a specific group in your long list? Click on the Search icon (top right) and type in the keywords.");

                break;
            case MY_GROUP:
                txtTitle.setText("MY GROUPS");
                txtInfo.setText("The groups you create are listed in this section.\n\n" +
                        "Click on ‘Enable Group’ to activate your group or on ‘Disable Group’ to deactivate it.\n\n" +
                        "Enabling a group makes it visible to people in your neighbourhood.\n\n" +
                        "Disabling a group will automatically remove all member contacts from your app memory.\n\n" +
                        "Click 'Send Invite' to notify neighbourhood likeminds to join your group.\n\n" +
                        "Got too many groups to sort through? Use the Search icon (top right) to find a specific group.");
                break;
            case MY_PROPERTY:
                txtTitle.setText("MY PROPERTY");
                txtInfo.setText("Since individuals can only register one account on Streetwise, this section lets you add your other addresses (if any) within the same or a different RWA/Society.\n\n" +
                        "To add another address click Add Property and follow the steps. This will help you manage your RWA/Society interactions for different houses on the same login.\n\n" +
                        "Individual houses get only one login on the app. So the registered house owner must add other family members/tenants for linked logins under the same account. You can add other users by clicking Add Member and following the steps.\n\n" +
                        "For security purposes all new property and member registrations will be activated only after your neighbourhood admin has verified the details.");

                break;
            case MY_VEHICLE:
                txtTitle.setText("MY VEHICLE");
                // Same inline icon technique as FORUM, using delete and edit icons that each
                // replace the trailing space of a "Press  " fragment.
                SpannableStringBuilder builder2 = new SpannableStringBuilder();
                        builder2.append("Information of the vehicles owned by you will remain private.\n\n" +
                                                "Information published here helps us keep track of vehicles that belong in the neighbourhood, for safety purposes.");
                                builder2.append("\n\n" +
                                                        "Press  ");
                                Drawable d4 = context.getResources().getDrawable(R.drawable.ic_delete_forever_white_36dp);
                                d4.setColorFilter(Color.argb(255, 152, 151, 156), PorterDuff.Mode.SRC_ATOP);
                                d4.setBounds(0, 0, txtInfo.getLineHeight(), txtInfo.getLineHeight());
                                // The span index is taken right after "Press  " is appended, so it
                                // lands on that fragment's second space.
                                builder2.setSpan(new ImageSpan(d4, ImageSpan.ALIGN_BOTTOM), builder2.length() - 1, builder2.length(), 0);
                                builder2.append(" under 'Action' to remove a vehicle from the list.\n\n" +
                                                        "Press  ");
                                Drawable d5 = context.getResources().getDrawable(R.drawable.ic_mode_edit_white_36dp);
                                d5.setColorFilter(Color.argb(255, 152, 151, 156), PorterDuff.Mode.SRC_ATOP);
                                d5.setBounds(0, 0, txtInfo.getLineHeight(), txtInfo.getLineHeight());
                                // Same placement for the edit icon. The text after it starts with
                                // a space to keep a gap on the right.
                                builder2.setSpan(new ImageSpan(d5, ImageSpan.ALIGN_BOTTOM), builder2.length() - 1, builder2.length(), 0);
                                builder2.append(" under ‘Action’ to change the details of your vehicle.");
                // The vehicle text plus two icon spans replaces the previous body.
                txtInfo.setText(builder2);
                break;
            case MY_SETTING:
                txtTitle.setText("MY SETTINGS");
                txtInfo.setText("Use the slider for each app section to switch notifications on/off. Switch on to stay updated. Switch off to enjoy peace.\n\n" +
                        "'Receive Invites' makes your Directory contact accessible to Group invites.");
                break;
            case MY_PROFILE:
                txtTitle.setText("MY PROFILE");
                txtInfo.setText("The information you give here is only displayed to fellow neighbourhood residents and is not publicly available to the rest of the city.\n\n" +
                        "Information published here serves as a neighbourhood directory and also helps us keep track of residents for security purposes.\n\n" +
                        "Click 'Edit' to change any details or to add a profile picture.");
                break;
            case MY_BOOKING:
                txtTitle.setText("MY BOOKINGS");
                txtInfo.setText("This page lists the booking status of any available community facilities you may have reserved.\n\n" +
                        "'Make a Booking' allows you to make a fresh booking and redirects you to the BOOKINGS page.\n\n" +
                        "Press 'Cancel' under 'Edit' if you wish to cancel an upcoming booking.");
                break;
            case OPINION_POLL:
                txtTitle.setText("OPINION POLLS");
                txtInfo.setText("Important issues related to your neighbourhood are resolved here, democratically!\n\n" +
                        "Vote to be heard by your neighbourhood association.\n\n" +
                        "Looking for a specific poll? Tap on the Search icon (top right) and type in the keywords.");
                break;
            case BOOKINGS:
                txtTitle.setText("BOOKINGS");
                txtInfo.setText("Make a reservation for community facilities here.\n\n" +
                        "To make a booking, click on the desired date on the calendar and then the ‘Make Booking’ button.\n\n" +
                        "‘My Bookings’ takes you to the section where all your bookings are recorded.");
                break;
            case DIRECTORY:
                txtTitle.setText("DIRECTORY");
                txtInfo.setText("Find contact information for registered residents in your neighbourhood.\n\n" +
                        "Clicking on a name shows you more information.\n\n" +
                        "Look for a specific name/address with the Search icon (top right).");
                break;
            case SPIDEY_PIC:
                // The SPIDEY_PIC constant is shown under the title "STREETWISE BUZZ".
                txtTitle.setText("STREETWISE BUZZ");
                txtInfo.setText("Stay informed of the latest news from your local streets (you won’t find it on mainstream media!).\n\n" +
                        "Want updates on something specific? Click on the Search icon (top right) and type in the keywords.");
                break;
            case GROUP:
                txtTitle.setText("GROUPS");
                // Same inline icon technique with a warning icon and a like icon; each "Pressing
                // " fragment gives up its trailing space to an icon.
                SpannableStringBuilder builder3 = new SpannableStringBuilder();
                builder3.append("Join people in your neighbourhood/city for hobby classes, activities and meet-ups!\n\n" +
                                        "Find a group of your interest by pressing on the Search icon (top right) and typing in keywords.\n" +
                                        "Or choose from Groups that are closest to your location, newest or most popular (i.e. most number of members) with the ‘NEAR ME’, ‘LATEST’ or ‘POPULAR’ filters.\n\n" +
                                        "If you find a Group you like, press it to enter its page. And then press JOIN GROUP.\n\n" +
                                        "Want to create your own Group? Press the '+’sign and start your own group.\n\n" +
                                        "You can keep your Group exclusive or open to all by selecting the appropriate membership option in the CREATE GROUP pop up.\n\n" +
                                        "Invite your contacts and neighbours to the Group by clicking the SEND INVITE button inside the Group page.\n\n" +
                        "Pressing  ");
                                Drawable d6 = context.getResources().getDrawable(R.drawable.ic_warning_white_36dp);
                                            d6.setColorFilter(Color.argb(255, 152, 151, 156), PorterDuff.Mode.SRC_ATOP);
                                            d6.setBounds(0, 0, txtInfo.getLineHeight(), txtInfo.getLineHeight());
                                            // The warning icon's span is set while "Pressing  " is
                                            // still the tail of the builder; the appends that
                                            // follow move the end past it.
                                            builder3.setSpan(new ImageSpan(d6, ImageSpan.ALIGN_BOTTOM), builder3.length() - 1, builder3.length(), 0);
                                            builder3.append(" alerts app admin to an offensive comment or Group type.");
                                            builder3.append("\n\n" +
                                                                    "Pressing  ");
                                            Drawable d7 = context.getResources().getDrawable(R.drawable.like_story);
                                            d7.setColorFilter(Color.argb(255, 152, 151, 156), PorterDuff.Mode.SRC_ATOP);
                                            d7.setBounds(0, 0, txtInfo.getLineHeight(), txtInfo.getLineHeight());
                                            // The like icon follows the "\n\n" + "Pressing  "
                                            // fragment and takes its last space, in the same way.
                                            builder3.setSpan(new ImageSpan(d7, ImageSpan.ALIGN_BOTTOM), builder3.length() - 1, builder3.length(), 0);
                                            builder3.append(" makes it public that you like a group or comment. ");
                txtInfo.setText(builder3);
                break;

            case COMMUNITY:
                txtTitle.setText("COMMUNITY");
                txtInfo.setText("This is a detailed list of neighbourhoods in your city.\n\n" +
                        "Scroll down the screen for an alphabetical listing. Explore a specific region by clicking 'Filter Location'.\n\n" +
                        "Click on 'Read More' for more information on amenities in a specific neighbourhood.");
                break;
        }
        // The text is filled in before the window opens, so the first frame already shows the
        // chosen topic. Dialog's own no-argument show() is still callable and would display
        // whatever text the last call left.
        super.show();
    }

    /**
     * One constant per help topic; show(category) matches them by name, so their declaration order
     * has no effect on the output.
     */
    public enum category {
        COMMUNITY,
        GROUP,
        SPIDEY_PIC,
        NOTICE_BOARD,
        SERVICES,
        DIRECTORY,
        BOOKINGS,
        OPINION_POLL,
        MY_BOOKING,
        MY_PROFILE,
        MY_SETTING,
        MY_VEHICLE,
        MY_PROPERTY,
        MY_GROUP,
        MY_JOINED_GROUP,
        MY_MEMBERS,
        MY_ALERTS,
        MY_SERVICES,
        MY_COMMENTS,
        PAYMENT,
        FORUM,
        NOTIFICATION,
        CHECKPOINT,
    }
}
