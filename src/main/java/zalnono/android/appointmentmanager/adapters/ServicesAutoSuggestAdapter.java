/*
 * Feeds a service-title dropdown and keeps a matching list of AppointmentService objects, so each
 * row view carries its service as the view tag. Callers load both lists through setData and pass
 * the typed text through setUserInput. getView then colours the first occurrence of that text in
 * each title. The filter does no narrowing of its own: for any non-null constraint it returns the
 * whole current title list, so the titles given to setData decide what the dropdown shows.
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
import zalnono.android.appointmentmanager.models.AppointmentService;

/**
 * Adapter used to show the services while searching for services when adding an appointment.
 *
 */
public class ServicesAutoSuggestAdapter extends ArrayAdapter<String> implements Filterable {
    private ArrayList<String> mlistData;
    /**
     * Index-aligned with mlistData: the title at position i belongs to the service at position i,
     * and getView depends on that pairing.
     */
    private ArrayList<AppointmentService> mObjectsList;
    private int itemLayout;
    private String mUserInput = "";

    public ServicesAutoSuggestAdapter(Context context, int view) {
        super(context, view);
        itemLayout = view;
        mlistData = new ArrayList<>();
        mObjectsList = new ArrayList<>();
    }

    /**
     * Set the values to be shown in the {@link ServicesAutoSuggestAdapter}
     * @param titles {@link ArrayList<String>} to be shown
     * @param list {@link ArrayList<AppointmentService>} objects to be used to map the data when selected
     */
    public void setData(ArrayList<String> titles,ArrayList<AppointmentService> list) {
        // Both lists are cleared and refilled together so they keep the same length. No notify
        // call is made here, so the change shows only after a filter pass or another notify.
        mlistData.clear();
        mObjectsList.clear();
        mlistData.addAll(titles);
        mObjectsList.addAll(list);
    }

    /**
     * Clear the data added to {@link ServicesAutoSuggestAdapter}
     */
    public void clearAll() {
        mlistData.clear();
        mObjectsList.clear();
        this.notifyDataSetInvalidated();
    }

    /**
     * Set the user input entered on {@link AutoCompleteTextView} to color the same to be shown in spinner
     * @param userInput {@link String}
     */
    public void setUserInput(String userInput) {
        mUserInput = userInput;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        }
        // The tag holds the service at the same index. For example, titles [Haircut, Shave] with
        // services [a, b] give row 1 the text Shave and the tag b.
        view.setTag((mObjectsList.get(position)));
        TextView title = view.findViewById(R.id.text1);
        title.setText(getItem(position));
        setColorFilterText(getItem(position), title);
        return view;
    }

    private void setColorFilterText(String title, TextView titleTextView) {
        // Only the title is lowercased before the search, so a highlight appears when mUserInput
        // is itself lowercase.
        String titleString = title.toLowerCase(Locale.getDefault());
        if (titleString.contains(mUserInput)) {
            try {
                // Start and end mark the first match in the lowercased title and are applied to
                // the displayed text. If the span falls out of range, the catch below leaves the
                // row with its plain text.
                int start = titleString.indexOf(mUserInput);
                int end = start + mUserInput.length();
                Spannable spannable = Spannable.Factory.getInstance()
                        .newSpannable(titleTextView.getText());
                spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#8CBF3C")),
                        start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleTextView.setText(spannable);
            } catch (IndexOutOfBoundsException e) {
                // do nothing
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
        Filter myFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint leaves count at 0, which publishResults reports as
                // invalidated. Any other constraint returns every loaded title.
                if (constraint != null) {
                    filterResults.values = mlistData;
                    filterResults.count = mlistData.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence contraint, FilterResults results) {
                // A positive count refreshes the rows; an empty or null result marks the data
                // invalid instead.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return myFilter;
    }
}
