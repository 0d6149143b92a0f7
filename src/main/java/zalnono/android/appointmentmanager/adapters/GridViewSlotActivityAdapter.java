/*
 * Binds slot_time cells for a grid of SlotTime entries in the same way as GridViewCustomAdapter,
 * with a separate holder class. Only "excluded" and "included" slot types set the text and icon
 * here. Views are cached in a ViewHolderForSlots kept in each cell's tag. A selected slot gets a
 * highlight background and every other slot is set transparent, so recycled cells lose old
 * highlights.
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

public class GridViewSlotActivityAdapter extends ArrayAdapter{

	Context context;
	ArrayList<SlotTime> slots;
	List<CharSequence> mTimeIntervalList;
	List<CharSequence> selectedExcludedTimes;

	/**
	 * Resource id 0 is passed because getView inflates slot_time itself; slots is not handed to
	 * ArrayAdapter, which is why getCount is overridden.
	 */
	public GridViewSlotActivityAdapter(Context context, ArrayList<SlotTime> slots) {

		super(context, 0);
		this.context = context;
		this.slots = slots;
	}

	@Override
	public int getCount() {
		return slots.size();
	}

	private class ViewHolderForSlots {
		ImageView imageViewIte;
		TextView textViewTitle;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Requires the context to be an Activity; otherwise the cast throws ClassCastException.
		LayoutInflater inflater =((Activity)context).getLayoutInflater();
		ViewHolderForSlots holder;

		// Inflates a new cell only when none is offered for reuse; a reused cell yields its cached
		// holder from the tag instead.
		if (convertView==null){
			convertView = inflater.inflate(R.layout.slot_time, parent, false);
			holder=new ViewHolderForSlots();
			holder.textViewTitle=(TextView)convertView.findViewById(R.id.textView);
			holder.imageViewIte=(ImageView)convertView.findViewById(R.id.imageView);
			convertView.setTag(holder);
		}
		else{
			holder=(ViewHolderForSlots)convertView.getTag();
		}
		// Exact string match: "excluded" shows the break icon and "included" the available icon,
		// each with the slot's time as text.
		if(slots.get(position).getslotType().equals("excluded")){
			holder.textViewTitle.setText(slots.get(position).getslotTime());
			holder.imageViewIte.setImageResource(R.drawable.breaktime);
		}else if(slots.get(position).getslotType().equals("included")){
			holder.textViewTitle.setText(slots.get(position).getslotTime());
			holder.imageViewIte.setImageResource(R.drawable.available);
		}
		//for selected slots
		if(slots.get(position).getslotSelected())
			convertView.setBackgroundColor(Color.parseColor("#ff33b5e5"));
		else
			convertView.setBackgroundColor(Color.TRANSPARENT);

		return convertView;
	}
}
