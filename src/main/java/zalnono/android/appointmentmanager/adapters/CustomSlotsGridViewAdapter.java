/*
 * Shows time slots in a grid using the BaseAdapter recycling pattern. getView inflates a slot cell
 * only when no recycled one is offered, caches its two text views in a ViewHolder stored as the
 * view tag, and recolours them from the slot's status on every call. updateSlots replaces the
 * contents of the list held since construction and asks the grid to redraw.
 */
package zalnono.android.appointmentmanager.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import zalnono.android.appointmentmanager.R;
import zalnono.android.appointmentmanager.models.Slot;

public class CustomSlotsGridViewAdapter extends BaseAdapter {
    // Declare Variables
    private Context mContext;
    /**
     * The list passed to the constructor, held by reference; updateSlots changes its contents in
     * place, so the caller sees the change too.
     */
    private ArrayList<Slot> mSlotsList;

    public CustomSlotsGridViewAdapter(Context context, ArrayList<Slot> slots) {
        mContext = context;
        this.mSlotsList = slots;
    }

    public void updateSlots(ArrayList<Slot> slots) {
        // slots is copied first, so it may be the same list object as mSlotsList and the grid
        // still keeps its contents.
        ArrayList<Slot> newSlots = new ArrayList<>(slots);
        mSlotsList.clear();
        mSlotsList.addAll(newSlots);
        this.notifyDataSetChanged();
    }

    private class ViewHolder {
        protected TextView textViewTitle;
        protected TextView textViewSlotStatus;
    }

    @Override
    public int getCount() {
        return mSlotsList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null and id 0 for every position; getView reads slots straight from the list.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder viewHolder;

        // A null convertView means no recycled cell is available, so one is inflated and its
        // holder cached in the tag; otherwise the cached holder is reused.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.slot_item, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.textViewTitle = vi.findViewById(R.id.slot_time);
            viewHolder.textViewSlotStatus = vi.findViewById(R.id.status_dot);

            vi.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) vi.getTag();
        }

        final Slot slots = mSlotsList.get(position);
        // Status 1 uses the circle_light_green dot and black text, and any other value uses
        // circle_grey and grey text; both branches set both views, so a reused cell keeps no
        // earlier colours.
        if (slots.getSlotStatus() == 1) {
            viewHolder.textViewSlotStatus.setBackgroundResource(R.drawable.circle_light_green);
            viewHolder.textViewTitle.setTextColor(Color.BLACK);
        } else {
            viewHolder.textViewSlotStatus.setBackgroundResource(R.drawable.circle_grey);
            viewHolder.textViewTitle.setTextColor(Color.GRAY);
        }

        viewHolder.textViewTitle.setText(slots.getUserSlotTime());
        return vi;
    }
}
