/*
 * Backs an auto-complete list of client names. Each displayed name sits in mlistData, with the
 * matching Client at the same index in mObjectsList. setData replaces both lists and setUserInput
 * stores the typed text; getView then shows the name at a position, tags the row with its Client
 * and colours the first occurrence of the typed text. The filter does no narrowing: it passes the
 * current name list through, so the suggestions are exactly what setData last supplied.
 */
package zalnono.android.appointmentmanager.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import zalnono.android.appointmentmanager.R;
import zalnono.android.appointmentmanager.models.Client;

public class CustomerAutoSuggestAdapter extends ArrayAdapter<String> implements Filterable {
    /**
     * Index-aligned with mObjectsList; getView reads both at the same position, so the two lists
     * must have equal length.
     */
    private ArrayList<String> mlistData;
    private ArrayList<Client> mObjectsList;
    private int itemLayout;
    private String mUserInput = "";

    public CustomerAutoSuggestAdapter(Context context, int resource) {
        super(context, resource);
        itemLayout = resource;
        mlistData = new ArrayList<>();
        mObjectsList = new ArrayList<>();
    }

    /**
     * Sends no notification itself; the filter's publishResults is what calls
     * notifyDataSetChanged.
     */
    public void setData(ArrayList<String> listData, ArrayList<Client> objectsList) {
        mlistData.clear();
        mObjectsList.clear();
        mlistData.addAll(listData);
        mObjectsList.addAll(objectsList);
    }

    public void clearAll() {
        mlistData.clear();
        mObjectsList.clear();
        notifyDataSetInvalidated();
    }

    public void setUserInput(String userInput) {
        this.mUserInput = userInput;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater vi = LayoutInflater.from(parent.getContext());
            view = vi.inflate(itemLayout, parent, false);
        }
        // keep client object along with its name so reference can be used while getting client id and other data
        view.setTag(mObjectsList.get(position));

        TextView defaultTextView = view.findViewById(R.id.text1);
        // The name is first set as plain text; setColorFilterText then wraps that same text in a
        // span.
        defaultTextView.setText(getItem(position));
        setColorFilterText(getItem(position), defaultTextView);
        return view;
    }

    /**
     * Highlights the user's input inside the given text shown in the text view.
     */
    private void setColorFilterText(String text, TextView textView) {
        String textLowerCase = text
                .toLowerCase(Locale.getDefault());
        if (textLowerCase.contains(mUserInput)) {
            // Example: name "Anna Lee" with input "lee" lowers to "anna lee", finds index 5, and
            // colours 5 to 8, the "Lee". If the indices fall outside the shown text, setSpan
            // throws, the exception is ignored and the name stays uncoloured.
            try {
                int startPosition = textLowerCase.indexOf(mUserInput);
                int endPosition = startPosition + mUserInput.length();
                Spannable spannable = Spannable.Factory.getInstance().newSpannable(textView.getText());
                spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#8CBF3C")),
                        startPosition, endPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(spannable);
            } catch (IndexOutOfBoundsException e) {
            }
        }
    }

    @Override
    public int getCount() {
        return mlistData.size();
    }

    @Override
    public String getItem(int position) {
        return mlistData.get(position);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Null input leaves the results empty with count 0, which publishResults handles
                // as invalidated.
                FilterResults filterResults = new FilterResults();
                if (charSequence != null) {
                    filterResults.values = mlistData;
                    filterResults.count = mlistData.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // A positive count refreshes the dropdown; zero or missing results mark the data
                // invalidated instead.
                if (filterResults != null && filterResults.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }
}
