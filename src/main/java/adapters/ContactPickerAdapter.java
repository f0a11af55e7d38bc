/*
 * Backs a list of contacts where each row shows an avatar, a name and contact text, and tapping a
 * row flips that contact's selected flag. The adapter draws the list it was given as data, while
 * tempItems holds a copy taken at construction that the filter searches. Filtered results are
 * written back through clear and add and then sorted by name with this class's own compare.
 * Selection lives on the ContactData objects, which both lists share, so a tick survives
 * filtering. Section lookup maps a letter of "#A-Z" to the first row that starts with it.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.branodex.R;

import java.util.ArrayList;
import java.util.Comparator;

import model.ContactData;

import utils.StringMatcher;
import utils.Utils;

import views.CustomImageViewForContactPicker;
import views.check_box.SmoothCheckBox;

public class ContactPickerAdapter extends ArrayAdapter<ContactData> implements SectionIndexer, Comparator<ContactData> {
    /**
     * data is the list handed to ArrayAdapter, so clear and add in publishResults change it in
     * place. tempItems is the unfiltered snapshot that each filter pass searches, and suggestions
     * holds the latest pass's matches.
     */
    private ArrayList<ContactData> data, tempItems, suggestions;
    private OnSelectionChacngeListener listener;
    private Context context;
    /**
     * Section letters for the fast index; index 0, '#', stands for names that begin with a digit.
     */
    private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private ImageLoader imageLoader;

    public ContactPickerAdapter(Context context, ArrayList<ContactData> data) {
        super(context, R.layout.contact_picker_list_item_view, data);
        this.context = context;
        this.data = data;
        suggestions = new ArrayList<ContactData>();
        tempItems = new ArrayList<ContactData>(data);
    }

    public void setOnSelectionChacngeListener(OnSelectionChacngeListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = ((Activity) context).getLayoutInflater()
                    .inflate(R.layout.contact_picker_list_item_view, parent, false);
        CustomImageViewForContactPicker imageView = (CustomImageViewForContactPicker) convertView.findViewById(R.id.imgPic);
        final SmoothCheckBox checkBox = (SmoothCheckBox) convertView.findViewById(R.id.checkBox);
        // Reads from data rather than getItem; both refer to the same list because it was handed
        // to the superclass. The first character of the name is the avatar key, so the name must
        // be non-empty.
        final ContactData contact = data.get(position);
        imageView.setKey(contact.getName().charAt(0) + "");
        imageView.setDisplayName(contact.getName());
        imageView.invalidate();

        TextView txtName = (TextView) convertView.findViewById(R.id.txtName);
        TextView txtEmailAndNumber = (TextView) convertView.findViewById(R.id.txtEmailAndNumber);
        txtName.setText(contact.getName());
        txtEmailAndNumber.setText(contact.getContact());
        checkBox.setOnTouchListener(null);
        checkBox.setChecked(contact.isSelected(), false);
        // The handler closes over this row's contact and checkbox; because convertView is reused,
        // it is set again on every bind so it never points at an earlier row.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag on the model first, so the listener, the checkbox and the redraw
                // from notifyDataSetChanged all see the new state.
                contact.setSelected(!contact.isSelected());
                if (listener != null)
                    listener.onChange();
                checkBox.setChecked(contact.isSelected(), true);
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    @Override
    public Filter getFilter() {
        return contactFilter;
    }

    Filter contactFilter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
            return ((ContactData) resultValue).getName();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if (constraint != null) {
                // suggestions is a new list on every pass, so results already handed to an earlier
                // pass are left untouched.
                suggestions = new ArrayList<ContactData>();
                for (ContactData contact : tempItems) {
                    // Case-insensitive substring test on the name or the contact text, and an
                    // empty constraint matches every contact; for example "an" keeps a name such
                    // as "Sandra".
                    if (contact.getName().toLowerCase().contains(constraint.toString().toLowerCase()) || contact.getContact().toLowerCase().contains(constraint.toString().toLowerCase()) || constraint.length() == 0) {
                        suggestions.add(contact);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                // A null constraint returns every contact from the snapshot in snapshot order, and
                // publishResults sorts it as usual.
                suggestions = new ArrayList<ContactData>();
                for (ContactData contact : tempItems) {
                    suggestions.add(contact);
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<ContactData> filterList = (ArrayList<ContactData>) results.values;

            // Clears and refills the adapter list, then sorts it, so after every pass the rows are
            // alphabetical by name; zero matches leave the list empty.
            clear();
            if (results.count > 0) {
                for (ContactData people : filterList) {
                    add(people);
                }

            }
            sort(ContactPickerAdapter.this);
            notifyDataSetChanged();
        }
    };

    @Override
    public int compare(ContactData lhs, ContactData rhs) {
        int result = 0;
        try {
            // Both names are lower-cased before an ignore-case compare. Any exception, such as one
            // from a null name, makes the pair compare equal instead of stopping the sort.
            result = lhs.getName().toLowerCase().compareToIgnoreCase(rhs.getName().toLowerCase());
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public int getPositionForSection(int section) {
        // Searches from the requested section back toward '#'. For each letter it scans all rows
        // in order and returns the first match, so a letter with no names falls back to the
        // nearest earlier one. For example, with no C names but some B names, section 3 returns
        // the first B row; if nothing matches at all, 0 is returned.
        for (int i = section; i >= 0; i--) {
            for (int j = 0; j < getCount(); j++) {
                // Section 0 is '#', matched by testing the first character against each digit 0 to
                // 9.
                if (i == 0) {
                    try {
                        for (int k = 0; k <= 9; k++) {
                            if (StringMatcher.match(String.valueOf(getItem(j).getName().charAt(0)), String.valueOf(k)))
                                return j;
                        }
                    } catch (Exception e) {
                        // A failure, such as one from an empty name, shows its message as a toast,
                        // and the scan moves on to the next row.
                        Utils.showToast(context, e.getMessage());
                    }
                } else {
                    try {
                        if (StringMatcher.match(String.valueOf(getItem(j).getName().charAt(0)), String.valueOf(mSections.charAt(i)))) {
                            return j;
                        }
                    } catch (Exception e) {
                        Utils.showToast(context, e.getMessage());
                    }
                }
            }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position reports section 0.
        return 0;
    }

    @Override
    public Object[] getSections() {
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++)
            sections[i] = String.valueOf(mSections.charAt(i));
        return sections;
    }

    public interface OnSelectionChacngeListener {
        public void onChange();
    }

}
