/*
 * Builds each group's row in code: a vertical layout holding the title, member count, "open to"
 * value and comment count, then a table with a header row and one inflated row per member. A
 * member's status label opens MyGroupActionDialog with the group id and the member id. Its
 * TaskListener writes the chosen state back into that member's JSONObject in uppercase and redraws
 * the list. Filtering matches titles in tempItems, a snapshot of the list taken at construction,
 * and replaces the adapter's items with the matches. convertView is never reused, so every getView
 * call builds new views.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.branodex.R;

import dialogs.MyGroupActionDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Utils;

public class MyGroupMembersAdapter extends ArrayAdapter<JSONObject> {

  private Context context;

  private ArrayList<JSONObject> data = null;

  private LayoutInflater inflater;

  /**
   * This is a copy of the list taken at construction. Filtering always draws from it, so items
   * dropped by an earlier filter can come back, while items added to the list later are never
   * searched.
   */
  private ArrayList<JSONObject> tempItems;

  private ArrayList<JSONObject> suggestions;

  public MyGroupMembersAdapter(Context context, ArrayList<JSONObject> resource) {

    // A layout id of -1 is enough because getView builds every row itself and never uses
    // ArrayAdapter's default inflation.
    super(context, -1, resource);

    this.context = context;

    this.data = resource;

    this.suggestions = new ArrayList<>();

    this.tempItems = new ArrayList<>(resource);

    // The context must be an Activity, or this cast throws ClassCastException.
    inflater = ((Activity) context).getLayoutInflater();
  }

  @Override
  public Filter getFilter() {

        // The same Filter instance is returned on every call.
        return filter;
    }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
      // A new row is built on every call and the recycled convertView is ignored.
      LinearLayout parentView = new LinearLayout(context);

      parentView.setOrientation(LinearLayout.VERTICAL);

      parentView.setPadding(
              Utils.dpToPx(5),
              Utils.dpToPx(10),
              Utils.dpToPx(5),
              Utils.dpToPx(10)
      );

      final JSONObject object = data.get(position);

      try {

          // If "members" is missing, getJSONArray throws JSONException. The catch at the end then
          // shows a toast and returns the partly built row.
          JSONArray memebersArray = object.getJSONArray("members");

          TextView txtTitle = new TextView(context);
          txtTitle.setPadding(0, 0, 0, Utils.dpToPx(10));
          txtTitle.setTextAppearance(context, R.style.FontStyleGrayBold_18);
          txtTitle.setText(object.getString("title"));



          TextView txtTotalMembers = new TextView(context);

          txtTotalMembers.setTextAppearance(context, R.style.FontStyleGrayNormal_12);

          String total = "0";

          // A first member with an empty id means the group has no real members. For example,
          // members [{"id":""}] shows "MEMBERS : 0" and adds no member rows, because the same test
          // is used again below. An empty array makes getJSONObject(0) throw, so the row stops
          // here.
          if(memebersArray.getJSONObject(0).getString("id").compareToIgnoreCase("") != 0){
              // The count shown comes from the group's "activemembers" field and is not counted
              // from the array.
              total = object.getString("activemembers");
          }

          txtTotalMembers.setText(Html.fromHtml("MEMBERS : <b>" + total+ "</b>"));

          TextView txtOpenTo = new TextView(context);
          txtOpenTo.setTextAppearance(context, R.style.FontStyleGrayNormal_12);
          txtOpenTo.setText(Html.fromHtml("OPEN TO : <b>" + object.getString("open_to")+ "</b>"));

          TextView txtComments = new TextView(context);
          txtComments.setTextAppearance(context, R.style.FontStyleGrayNormal_12);
          txtComments.setText(Html.fromHtml("COMMENTS : <b>" + object.getString("commentscount")+ "</b>"));
          txtComments.setPadding(0, 0, 0, Utils.dpToPx(5));
          parentView.addView(txtTitle);
          parentView.addView(txtTotalMembers);
          parentView.addView(txtOpenTo);
          parentView.addView(txtComments);


          TableLayout tableLayout = new TableLayout(context);

          // Only the NAME and ADDRESS columns stretch; the ACTION column keeps its content width,
          // with header3 setting a minimum of list_img_height.
          tableLayout.setColumnStretchable(0, true);

          tableLayout.setColumnStretchable(1, true);
          parentView.addView(tableLayout);

          TableRow headerRow = new TableRow(context);

          TextView header1 = new TextView(context);

          header1.setTextAppearance(context, R.style.FontStyleWhiteNormal_12);

          header1.setText("NAME");

          header1.setGravity(Gravity.CENTER_VERTICAL);

          header1.setPadding(Utils.dpToPx(2), Utils.dpToPx(2), Utils.dpToPx(2), Utils.dpToPx(2));

          header1.setBackgroundColor(ContextCompat.getColor(context, R.color.notice_inactive));

          TextView header2 = new TextView(context);

          header2.setTextAppearance(context, R.style.FontStyleWhiteNormal_12);

          header2.setText("ADDRESS");

          header2.setGravity(Gravity.CENTER_VERTICAL);

          header2.setPadding(Utils.dpToPx(2), Utils.dpToPx(2), Utils.dpToPx(2), Utils.dpToPx(2));

          header2.setBackgroundColor(ContextCompat.getColor(context, R.color.notice_inactive));

          TextView header3 = new TextView(context);

          header3.setTextAppearance(context, R.style.FontStyleWhiteNormal_12);

          header3.setText("ACTION");

          header3.setMinimumWidth(context.getResources().getDimensionPixelSize(R.dimen.list_img_height));

          header3.setGravity(Gravity.CENTER_VERTICAL);

          header3.setPadding(Utils.dpToPx(2), Utils.dpToPx(2), Utils.dpToPx(2), Utils.dpToPx(2));

          header3.setBackgroundColor(ContextCompat.getColor(context, R.color.notice_inactive));

          // A width of 0 with weight 1 makes NAME and ADDRESS split the spare width equally. The
          // 1dp right margin leaves a visible gap between cells.
          TableRow.LayoutParams params = new TableRow.LayoutParams(0, Utils.dpToPx(25));

          params.weight = 1;

          params.setMargins(0, 0, Utils.dpToPx(1), 0);

          // ACTION uses WRAP_CONTENT instead, so its width follows the minimum width set on
          // header3.
          final TableRow.LayoutParams params2 = new TableRow.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Utils.dpToPx(25));

          params2.setMargins(0, 0, Utils.dpToPx(1), 0);

          // One params object is shared by the header row and every member row. Its 1dp top margin
          // separates the rows.
          final TableLayout.LayoutParams params1 = new TableLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Utils.dpToPx(25));

          params1.weight = 1;

          params1.setMargins(0, Utils.dpToPx(1), 0, 0);

          headerRow.addView(header1, params);

          headerRow.addView(header2, params);

          headerRow.addView(header3, params2);

          tableLayout.addView(headerRow, params1);


          if(memebersArray.getJSONObject(0).getString("id").compareToIgnoreCase("") != 0){

              for (int i = 0; i < memebersArray.length(); i++) {

              // attachToRoot is false, so the row only joins tableLayout later, and only if it
              // passes the status checks.
              final View view = inflater.inflate(R.layout.my_group_members_child_view, parent, false);

              TextView txtName = (TextView) view.findViewById(R.id.txtName);

              TextView txtAddress = (TextView) view.findViewById(R.id.txtAdd);

              final TextView btnPending = (TextView) view.findViewById(R.id.btnPending);

              TextView btnAccepted = (TextView) view.findViewById(R.id.btnAccepted);

              TextView btnDeny = (TextView) view.findViewById(R.id.btnDeny);

              final JSONObject obj = memebersArray.getJSONObject(i);

              txtName.setText(obj.getString("name"));

              txtName.setGravity(Gravity.CENTER_VERTICAL);

              txtAddress.setText(obj.getString("address"));

              txtAddress.setGravity(Gravity.CENTER_VERTICAL);

              String memberStatus = obj.getString("memb_status");

              // A member whose status is empty or "REMOVE" gets no label and no listener, and its
              // row is never added, because the add below sits inside this block.
              if (memberStatus.length() > 0 && !memberStatus.equals("REMOVE")) {

                  // The stored status is lowercased to match the enum constants, so "PENDING"
                  // becomes pending. Any other text makes valueOf throw IllegalArgumentException,
                  // which skips to the outer catch and leaves the later members unbuilt.
                  final MyGroupActionDialog.GROUP_MEMBER_STATE memberState = MyGroupActionDialog.GROUP_MEMBER_STATE.valueOf(memberStatus.toLowerCase());

                  switch (memberState) {

                      // On first display, accept, mmember and unblock all show "MEMBER". The
                      // listener below labels accept as "ACCEPT" and unblock as "UNBLOCK" only
                      // until the next rebind.
                      case member:
                      case accept:
                      case mmember:
                      case unblock:

                          btnPending.setText("MEMBER");

                          break;

                      case pending:

                          btnPending.setText("PENDING");

                          break;

                      case block:

                          btnPending.setText("BLOCK");

                          break;

                      case owner:

                          btnPending.setText("ADMIN");

                          break;

                      case deny:

                          btnPending.setText("DENY");

                          break;

                      default:

                          break;

                  }

                  // memberState is the state at bind time. The rebind after a change builds a new
                  // listener with the updated state.
                  btnPending.setOnClickListener(new View.OnClickListener() {

                      @Override
                      public void onClick(View v) {

                          try {

                              // The group's id comes from the outer object and the member's id and
                              // name from this member entry.
                              MyGroupActionDialog gDialog = new MyGroupActionDialog(context,
                                      memberState,
                                      object.getString("id"),
                                      obj.getString("id"), obj.getString("name"),
                                      new MyGroupActionDialog.TaskListener() {

                                          @Override
                                          public void newState(MyGroupActionDialog.GROUP_MEMBER_STATE state) {

                                              try {

                                                  // The state is stored in uppercase, as received, so
                                                  // the lowercase valueOf at bind time reads it back;
                                                  // for example deny is stored as "DENY".
                                                  obj.put("memb_status", "" + state.toString().toUpperCase());

                                              } catch (JSONException e) {
                                                  e.printStackTrace();
                                              }

                                              switch (state) {

                                                  case member:
                                                  case mmember:

                                                      btnPending.setText("MEMBER");

                                                      break;

                                                  case accept:

                                                      btnPending.setText("ACCEPT");

                                                      break;

                                                  case block:

                                                      btnPending.setText("BLOCK");

                                                      break;

                                                  case deny:

                                                      btnPending.setText("DENY");

                                                      break;

                                                  case pending:

                                                      btnPending.setText("PENDING");

                                                      break;

                                                  case owner:

                                                      btnPending.setText("ADMIN");

                                                      break;

                                                  case unblock:

                                                      btnPending.setText("UNBLOCK");

                                                      break;

                                                  default:
                                                      break;
                                              }

                                              // Every row is rebuilt from the JSON, so the label
                                              // set above is replaced by the bind-time switch. For
                                              // example, accept first shows "ACCEPT" and then
                                              // "MEMBER", and a member set to deny disappears from
                                              // the table.
                                              notifyDataSetChanged();

                                          }
                                      });

                              gDialog.show();

                          } catch (final JSONException e) {

                              e.printStackTrace();
                          }
                      }
                  });


                  // Members in the deny state are left out of the table even though their view was
                  // inflated.
                  if(memberState != MyGroupActionDialog.GROUP_MEMBER_STATE.deny){

                      tableLayout.addView(view, params1);
                  }
              }


          }

          }



      } catch (Exception e) {

          // Any JSON or parsing failure ends building for this group and returns what was built so
          // far.
          Utils.showToast(context, "Error : " + e.getMessage());
      }

      return parentView;

  }

    /**
     * Suggestions match group titles, and convertResultToString turns a chosen result back into
     * its title.
     */
    Filter filter = new Filter() {

        @Override
        public CharSequence convertResultToString(Object resultValue) {

            // An empty string is returned if the result has no "title" or is not a JSONObject.
            String resultTitle = "";

            try {

                JSONObject  object = (JSONObject) resultValue;

                resultTitle = object.getString("title");

            } catch (Exception e) {


            }

            return resultTitle;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            if(constraint != null) {

                // Each pass hands out a new suggestions list as results.values.
                suggestions = new ArrayList<>();

                for(JSONObject object : tempItems) {

                    try {

                        // The match is a case-insensitive substring test, so "lab" matches "Lab
                        // Group". The length check is already covered, because contains("") is
                        // always true.
                        if((object.getString("title").toLowerCase().contains(constraint.toString().toLowerCase()))
                                || (constraint.length() == 0)) {

                            suggestions.add(object);
                        }

                    } catch (Exception e) {

                        Utils.showToast(context, "Error : " + e.getMessage());
                    }

                }

                FilterResults filterResults = new FilterResults();

                filterResults.values = suggestions;

                filterResults.count = suggestions.size();

                return filterResults;

            } else {

                // A null constraint returns every item in the snapshot, unfiltered.
                suggestions = new ArrayList<>();

                for(JSONObject artObj : tempItems) {

                    suggestions.add(artObj);
                }

                FilterResults filterResults = new FilterResults();

                filterResults.values = suggestions;

                filterResults.count = suggestions.size();

                return filterResults;
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            ArrayList<JSONObject> filterList = (ArrayList<JSONObject>) results.values;

            // The adapter is cleared first, so items that did not match disappear; with a count of
            // 0 it stays empty.
            clear();

            if(results.count > 0) {

                for(JSONObject artObj : filterList) {

                    add(artObj);
                }

            }

            notifyDataSetChanged();
        }
    };

}
