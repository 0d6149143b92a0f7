/*
 * Lists time zones in a RecyclerView, highlights the selected entry and supports text search
 * through a Filter. Two list fields are kept: mMainList is the full set and mFilteredList is what
 * the rows show. Both start as the same list object. Filtering replaces mFilteredList with either
 * the full list or a new list of matches. A row tap sends the visible item to the context, which
 * must implement OnClickItemListener. After each filter pass, the match count is passed to
 * TimeZonesActivity.
 */
package zalnono.android.appointmentmanager.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import zalnono.android.appointmentmanager.R;
import zalnono.android.appointmentmanager.TimeZonesActivity;
import zalnono.android.appointmentmanager.models.TimeZoneModel;

/**
 * Adapter used to add the data of all the time zone data in a {@link RecyclerView} along with a filter
 *
 */
public class TimeZonesAdapter extends RecyclerView.Adapter<TimeZonesAdapter.MyViewHolder> implements Filterable {
    private Context mContext;
    private List<TimeZoneModel> mFilteredList;
    private List<TimeZoneModel> mMainList;
    private OnClickItemListener mOnClickItemListener;

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {
        public TextView timeZoneView;
        public LinearLayout rootView;

        public MyViewHolder(View view) {
            super(view);
            timeZoneView = view.findViewById(R.id.timezone_name);
            rootView = view.findViewById(R.id.parent_layout);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // The position indexes mFilteredList, so a tap while a search is active returns the
            // matched entry shown, not the entry at that index in the full list.
            TimeZoneModel item = mFilteredList.get(position);
            mOnClickItemListener.onTimeZoneItemTapped(item);
        }
    }



    /**
     * Both fields start as the given list, not copies, so until a filter runs they are one and the
     * same object.
     */
    public TimeZonesAdapter(Context context,List<TimeZoneModel> list) {
        mContext = context;
        mFilteredList = list;
        mMainList = list;
        try {
            mOnClickItemListener = (OnClickItemListener) mContext;
        } catch (ClassCastException e) {
            throw new ClassCastException(mContext.toString()
                    + " must implement OnClickItemListener");
        }
    }

    public interface  OnClickItemListener {
        void onTimeZoneItemTapped(TimeZoneModel selectedModel);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.timezone_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        TimeZoneModel resource = mFilteredList.get(position);
        holder.timeZoneView.setText(resource.getZone() + " " + resource.getLabel());

        // Both branches set a background because recycled rows may still carry the selected
        // highlight.
        if(resource.isSelected()) {
            holder.rootView.setBackgroundColor(Color.parseColor("#20034996"));
        } else {
            holder.rootView.setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * Get the {@link TimeZoneModel} at the position of {@link RecyclerView}
     * @param position int
     * @return {@link TimeZoneModel}
     */
    public TimeZoneModel getItem(int position){
        return mFilteredList.get(position);
    }

    /**
     * Update the data of the selected timezone in {@link RecyclerView}.
     * @param resource {@link TimeZoneModel}
     * @param position int
     */
    public void updateItem(TimeZoneModel resource, int position) {
        // The write goes into the visible list, which is the full list until a search replaces it
        // with a separate list of matches.
        mFilteredList.set(position, resource);
        notifyDataSetChanged();
    }

    /**
     * This method is used to replace all the time zones shown in the list.
     *
     * @param resources     the list of {@link TimeZoneModel} objects
     */
    public void updateAllItems(List<TimeZoneModel> resources) {
        // While both fields refer to one list, the second clear and add just rebuild that same
        // list, so it ends up holding the resources once.
        mMainList.clear();
        mMainList.addAll(resources);

        mFilteredList.clear();
        mFilteredList.addAll(resources);

        this.notifyDataSetChanged();
    }


    public List<TimeZoneModel> getResourceList() {
        // Returns the live visible list, so changes made through it change what the rows show.
        return mFilteredList;
    }

    @Override
    public int getItemCount() {
        return mFilteredList.size();
    }


    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                List<TimeZoneModel> resultList;
                // An empty query gives back the full list object itself, which ends the search
                // view.
                if (charString.isEmpty()) {
                    resultList = mMainList;
                } else {
                    List<TimeZoneModel> filteredList = new ArrayList<>();
                    for (TimeZoneModel row : mMainList) {

                        // Matching is case-insensitive on the zone and label joined by a space,
                        // with the query trimmed. For example, zone GMT+01:00 and label Paris give
                        // "gmt+01:00 paris", which the query "Paris " matches.
                        String filterCriteria = row.getZone().toLowerCase() + " " + row.getLabel().toLowerCase();
                        // match the query against the zone and label text
                        if (filterCriteria.contains(charString.toLowerCase().trim())) {
                            filteredList.add(row);
                        }
                    }

                    // The result is handed to publishResults, which assigns the field on the
                    // UI thread just before its notify.
                    resultList = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = resultList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The result list becomes the visible list, so positions used by clicks and
                // getItem refer to the matches from this point on.
                mFilteredList = (ArrayList<TimeZoneModel>) filterResults.values;
                notifyDataSetChanged();

                // The activity is given the number of visible zones after each filter pass.
                TimeZonesActivity.updateViewsOnTimeZoneDetails(mFilteredList.size());
            }
        };
    }
}
