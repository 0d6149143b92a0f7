/*
 * Shows time slots in a grid, drawing each slot's time with a status dot: status 1 gives a light
 * green dot and black text, and any other status gives a grey dot and grey text. The slot list is
 * held by reference, so updateSlot writes into the caller's list and then redraws the whole grid.
 * Item lookups return null and every id is 0, so the slot data lives only in mSlotsList.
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

/**
 * Adapter used to show the time slots in a {@link GridView}.
 *
 */
public class SpecialDaySlotsGridViewAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<Slot> mSlotsList;

    public void updateSlot(Slot slot, int position) {
        mSlotsList.set(position,slot);
        notifyDataSetChanged();
    }

    /**
     * Cached in the row view's tag so recycled views skip the findViewById lookups.
     */
    private class ViewHolder{
        protected TextView textViewTitle,textViewSlotStatus;
    }

    public SpecialDaySlotsGridViewAdapter(Context context, ArrayList<Slot> arrayList){
        this.mContext = context;
        this.mSlotsList = arrayList;
    }

    @Override
    public int getCount() {
        return mSlotsList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        LayoutInflater mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new view is inflated and its holder attached only when there is no view to reuse.
        // Otherwise the holder is read back from the tag.
        if(view==null){
            view = mInflater.inflate(R.layout.slot_item,viewGroup,false);
            holder = new ViewHolder();
            holder.textViewTitle = view.findViewById(R.id.slot_time);
            holder.textViewSlotStatus = view.findViewById(R.id.status_dot);
            view.setTag(holder);
        }
        else{
            holder = (ViewHolder) view.getTag();
        }

        Slot slot = mSlotsList.get(position);
        // Colour and background are set in both branches because a reused view may still show
        // another slot's status.
        if(slot.getSlotStatus() == 1) {
            holder.textViewSlotStatus.setBackgroundResource(R.drawable.circle_light_green);
            holder.textViewTitle.setTextColor(Color.BLACK);
        } else {
            holder.textViewSlotStatus.setBackgroundResource(R.drawable.circle_grey);
            holder.textViewTitle.setTextColor(Color.GRAY);
        }
        holder.textViewTitle.setText(slot.getUserSlotTime());

        return view;
    }
}
