/*
 * Supplies a grid of appointment time slots from a list of SlotTime kept by the caller. It
 * inflates one slot_time cell per entry and caches the cell's text and image views in a ViewHolder
 * stored in the view's tag. Each cell shows the slot's time with an icon chosen from its type
 * string, and gets a highlight background when the slot is marked selected. The list is read on
 * every bind, so changes to it appear once the grid redraws.
 */
package zalnono.android.appointmentmanager.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import zalnono.android.appointmentmanager.R;
import zalnono.android.appointmentmanager.SlotTime;

public class GridViewCustomAdapter extends ArrayAdapter{
     
    Context context;
    ArrayList<SlotTime> slots;
    List<CharSequence> mTimeIntervalList;
    List<CharSequence> selectedExcludedTimes;
         
    /**
     * Passes 0 as the resource id because getView inflates its own layout; the items stay in slots
     * and are never handed to ArrayAdapter's own list.
     */
    public GridViewCustomAdapter(Context context, ArrayList<SlotTime> slots) {
         
        super(context, 0);
        this.context = context;
        this.slots = slots;
    }
    
    /**
     * Counted from slots, since the superclass holds no items.
     */
    public int getCount() {
        return slots.size();
    }
     
    private class ViewHolder {
        ImageView imageViewIte;
        TextView textViewTitle;
    }
 
    public View getView(int position, View convertView, ViewGroup parent) {
         
        // The context must be an Activity, or this cast throws ClassCastException.
        LayoutInflater inflater =((Activity)context).getLayoutInflater();
        ViewHolder holder;
         
        // A null convertView means there is no cell to reuse, so one is inflated and its looked-up
        // views are stored in the tag; later binds then skip findViewById.
        if (convertView==null){
            convertView = inflater.inflate(R.layout.slot_time, parent, false);
            holder=new ViewHolder();
            holder.textViewTitle=(TextView)convertView.findViewById(R.id.textView);
            holder.imageViewIte=(ImageView)convertView.findViewById(R.id.imageView);
            convertView.setTag(holder);
        }
        else{
            holder=(ViewHolder)convertView.getTag();
        }
        // Type strings are matched exactly: "excluded" shows the break icon, "included" the
        // available icon and "booked" the unavailable icon. Afterwards a selected slot gets a
        // fixed highlight colour, and any other slot is set transparent, which clears a highlight
        // left on a recycled cell.
        if(slots.get(position).getslotType().equals("excluded")){
        	holder.textViewTitle.setText(slots.get(position).getslotTime());
        	holder.imageViewIte.setImageResource(R.drawable.breaktime);
        }else if(slots.get(position).getslotType().equals("included")){
        	holder.textViewTitle.setText(slots.get(position).getslotTime());
        	holder.imageViewIte.setImageResource(R.drawable.available);
        }else if(slots.get(position).getslotType().equals("booked")){
        	holder.textViewTitle.setText(slots.get(position).getslotTime());
        	holder.imageViewIte.setImageResource(R.drawable.unavailable);

        }
        //for selected slots
        if(slots.get(position).getslotSelected())
        	convertView.setBackgroundColor(Color.parseColor("#ff33b5e5"));
        else
        	convertView.setBackgroundColor(Color.TRANSPARENT);
        
        return convertView;
    }
}
