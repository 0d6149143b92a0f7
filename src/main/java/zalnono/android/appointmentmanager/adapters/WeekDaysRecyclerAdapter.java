/*
 * Shows one row per weekday in a RecyclerView and keeps each row's controls in step with its
 * WeekDay model. The adapter binds the open/closed switch, the start and end time buttons and a
 * summary of the selected break slots. The switch writes the open state back into the model
 * itself. Every other tap is handed, with the row position and model, to the hosting activity,
 * which must implement OnWeekDayActionListener. The add, delete, update and clear methods change
 * the list and then send the matching RecyclerView notification.
 */
package zalnono.android.appointmentmanager.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import zalnono.android.appointmentmanager.R;
import zalnono.android.appointmentmanager.models.BreakTime;
import zalnono.android.appointmentmanager.models.WeekDay;

public class WeekDaysRecyclerAdapter extends RecyclerView.Adapter<WeekDaysRecyclerAdapter
        .DataObjectHolder> {

    /**
     * Each adapter keeps its own list, activity and listener.
     */
    private ArrayList<WeekDay> mDataSet;
    /**
     * Set once in the constructor from the hosting activity; every row callback goes through it.
     */
    private OnWeekDayActionListener onWeekDayActionListener;
    private AppCompatActivity mContext;

    /**
     * Clears the list object the caller passed to the constructor, since the adapter holds that
     * reference rather than a copy, so the caller's list is emptied too.
     */
    public void  clearData() {
        mDataSet.clear();
        notifyDataSetChanged();
    }

    /**
     * A context that does not implement OnWeekDayActionListener fails here with a descriptive
     * ClassCastException, instead of failing later on the first tap.
     */
    public WeekDaysRecyclerAdapter(ArrayList<WeekDay> dataSet, AppCompatActivity context) {
        mDataSet = dataSet;
        mContext = context;

        try {
            onWeekDayActionListener = (OnWeekDayActionListener) mContext;
        } catch (ClassCastException e) {
            throw new ClassCastException(mContext.toString()
                    + " must implement OnWeekDayActionListener");
        }
    }

    @Override
    public WeekDaysRecyclerAdapter.DataObjectHolder onCreateViewHolder(ViewGroup parent,
                                                                       int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing the parent
        // still lets the row's layout params resolve.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.weekday_item, parent, false);

        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {
        // The model is captured as final, so the listeners created below change this exact WeekDay
        // object, not a copy.
        final WeekDay dayModel = mDataSet.get(position);
        holder.dayLabel.setText(dayModel.getWeekDay());

        // The recycled row's listener belongs to its previous day, so it is cleared before the
        // switch is set; the listener for this day is attached below.
        holder.daySwitch.setOnCheckedChangeListener(null);
        // Only the value 1 counts as open; any other value shows the row as closed, with its
        // action area hidden.
        if (dayModel.getIsWorking() == 1) {
            holder.daySwitch.setChecked(true);
            holder.mActionLayout.setVisibility(View.VISIBLE);
            holder.dayStatus.setText(mContext.getString(R.string.label_open));
            holder.dayStatus.setTextColor(Color.parseColor("#03A7E9"));
        } else {
            holder.dayStatus.setText(mContext.getString(R.string.label_closed));
            holder.dayStatus.setTextColor(Color.parseColor("#DEDEDE"));
            holder.daySwitch.setChecked(false);
            holder.mActionLayout.setVisibility(View.GONE);
        }

        holder.startTimeButton.setText(dayModel.getUserStartTime());
        holder.endTimeButton.setText(dayModel.getUserEndTime());

        // Builds the text from the selected slots only, in list order, each followed by ", ". With
        // slots A and B selected it becomes "<break times label> - A, B, " before the trim below.
        boolean isBreakSelected = false;
        String breakTimeLabel = mContext.getString(R.string.label_break_times) + " - ";
        for (int i = 0; i < dayModel.getBreakTimesList().size(); i++) {
            BreakTime breakItem = dayModel.getBreakTimesList().get(i);
            if (breakItem.isSelected()) {
                isBreakSelected = true;
                breakTimeLabel = breakTimeLabel + breakItem.getUserBreakSlot() + ", ";
            }
        }

        // Removes the trailing ", " left by the loop. When no slot is selected, a separate prompt
        // to add break times is shown instead.
        if (isBreakSelected) {
            breakTimeLabel = breakTimeLabel.substring(0, breakTimeLabel.length() - 2);
        } else {
            breakTimeLabel = mContext.getString(R.string.label_add_break_times);
        }
        holder.breakTimeButton.setText(breakTimeLabel);

        Switch theSwitch = holder.daySwitch;
        // Flipping the switch updates the model's open flag and the action area first, then
        // notifies the activity, so the listener sees the new state.
        theSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    dayModel.setIsWorking(1);
                    holder.mActionLayout.setVisibility(View.VISIBLE);
                } else {
                    dayModel.setIsWorking(0);
                    holder.mActionLayout.setVisibility(View.GONE);
                }

                // getAdapterPosition is used instead of the bound position, which can be stale
                // after inserts or deletions; it can be RecyclerView.NO_POSITION while a layout is
                // pending.
                onWeekDayActionListener.onDayOpenCloseButtonTapped(holder.getAdapterPosition(),
                        dayModel);
            }
        });

        // Tapping the header only expands or collapses the action area, and only while the day is
        // open; for a closed day it does nothing.
        holder.switchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.daySwitch.isChecked()) {
                    if (holder.mActionLayout.getVisibility() == View.VISIBLE) {
                        holder.mActionLayout.setVisibility(View.GONE);
                    } else {
                        holder.mActionLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // The tapped view is passed along so the activity can anchor a picker or popup to it.
        holder.startTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onWeekDayActionListener.onStartTimeButtonTapped(holder.getAdapterPosition(), view,
                        dayModel);
            }
        });

        holder.endTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onWeekDayActionListener.onEndTimeButtonTapped(holder.getAdapterPosition(), view,
                        dayModel);
            }
        });

        holder.breakTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onWeekDayActionListener.onBreakTimeButtonTapped(holder.getAdapterPosition(),
                        view, dayModel);
            }
        });
    }

    /**
     * index must be between 0 and size inclusive, or ArrayList throws IndexOutOfBoundsException.
     */
    public void addItem(WeekDay dataObj, int index) {
        mDataSet.add(index, dataObj);
        notifyItemInserted(index);
    }

    /**
     * index must be between 0 and size - 1; rows after it shift up by one.
     */
    public void deleteItem(int index) {
        mDataSet.remove(index);
        notifyItemRemoved(index);
    }

    /**
     * Weekday View Holder - Reference Of Views
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder {

        /**
         * Looked up once per inflated row, so binding does not repeat findViewById calls.
         */
        protected RelativeLayout switchLayout;
        protected TextView dayLabel;
        protected TextView dayStatus;
        protected Switch daySwitch;
        protected LinearLayout mActionLayout;
        protected Button startTimeButton;
        protected Button endTimeButton;
        protected Button breakTimeButton;

        /**
         * Each cast must match the widget type in weekday_item, or construction throws
         * ClassCastException.
         */
        public DataObjectHolder(View itemView) {
            super(itemView);
            switchLayout = (RelativeLayout) itemView.findViewById(R.id.switch_layout);
            dayLabel = (TextView) itemView
                    .findViewById(R.id.weekday);
            dayStatus = (TextView) itemView
                    .findViewById(R.id.day_status);
            daySwitch = (Switch) itemView
                    .findViewById(R.id.on_off_switch);
            mActionLayout = (LinearLayout) itemView
                    .findViewById(R.id.action_layout);
            startTimeButton = (Button) itemView
                    .findViewById(R.id.start_time_button);
            endTimeButton = (Button) itemView
                    .findViewById(R.id.end_time_button);
            breakTimeButton = (Button) itemView
                    .findViewById(R.id.break_time_button);
        }

    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    /**
     * A payload is passed, but only the two-argument onBindViewHolder is overridden, so the row is
     * rebound in full.
     */
    public void updateItem(int index, WeekDay dataObj) {
        mDataSet.set(index, dataObj);
        notifyItemChanged(index, dataObj);
    }

    /**
     * Implemented by the activity that hosts the adapter; the index given is the row's adapter
     * position at the moment of the tap.
     */
    public interface OnWeekDayActionListener {
        void onDayOpenCloseButtonTapped(int index, WeekDay weekDay);

        void onStartTimeButtonTapped(int index, View view, WeekDay weekDay);

        void onEndTimeButtonTapped(int index, View view, WeekDay weekDay);

        void onBreakTimeButtonTapped(int index, View view, WeekDay weekDay);
    }
}
