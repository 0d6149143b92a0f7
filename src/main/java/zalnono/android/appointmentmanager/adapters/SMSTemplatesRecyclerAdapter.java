package zalnono.android.appointmentmanager.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import zalnono.android.appointmentmanager.R;
import zalnono.android.appointmentmanager.models.SMSTemplate;

/**
 * Adapter used to show the SMS templates in a {@link RecyclerView}.
 * This class uses {@link OnTemplateActionListener} to return different call backs.
 *
 */
public class SMSTemplatesRecyclerAdapter extends RecyclerView.Adapter<SMSTemplatesRecyclerAdapter.DataObjectHolder> {
    /**
     * The list is static, so it is shared by every instance and the last constructed adapter
     * replaces it for all holders.
     */
    private static ArrayList<SMSTemplate> mDataSet;
    private AppCompatActivity mContext;
    private OnTemplateActionListener onTemplateActionListener;

    /**
     * Used to clear the {@link SMSTemplatesRecyclerAdapter}
     */
    public void clearData() {
        mDataSet.clear();
        notifyDataSetChanged();
    }

    /**
     * The activity must implement OnTemplateActionListener; otherwise construction fails with a
     * ClassCastException naming the activity.
     */
    public SMSTemplatesRecyclerAdapter(ArrayList<SMSTemplate> mDataSet, AppCompatActivity mContext) {
        SMSTemplatesRecyclerAdapter.mDataSet = mDataSet;
        this.mContext = mContext;
        try {
            onTemplateActionListener= (OnTemplateActionListener) this.mContext;
        } catch (ClassCastException e) {
            throw new ClassCastException(this.mContext.toString()
                    + " must implement OnTemplateActionListener");
        }
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sms_template_item, parent, false);
        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        final DataObjectHolder dataHolder = holder;
        // The template is captured here so the delete callback receives the object bound at this
        // moment, while the position is read again at click time.
        final SMSTemplate template = mDataSet.get(position);
        dataHolder.titleLabel.setText(template.getTemplateTitle());

        // Templates marked as used cannot be deleted, so their delete button is hidden and their
        // title is tinted to set them apart.
        if(template.getIsUsed() > 0) {
            dataHolder.deleteButton.setVisibility(View.GONE);
            dataHolder.titleLabel.setTextColor(Color.parseColor("#303F9F"));
        } else {
            dataHolder.titleLabel.setTextColor(Color.BLACK);
            dataHolder.deleteButton.setVisibility(View.VISIBLE);
        }


        dataHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at click time because the bound position goes stale
                // after inserts or removals above this row.
                onTemplateActionListener.onTemplateDeleteButtonTapped(dataHolder.getAdapterPosition(), v,template);
            }
        });
    }

    /**
     * This method is used to add a single template item in the list of the {@link RecyclerView}.
     *
     * @param data     the {@link SMSTemplate} object
     * @param position int - the position on the list where to add the item
     */
    public void addItem(SMSTemplate data, int position) {
        mDataSet.add(position, data);
        notifyItemInserted(position);
    }

    /**
     * * This method is used to delete a single template item from the list of the {@link RecyclerView}.
     *
     * @param position int - item to delete at
     */
    public void deleteItem(int position) {
        mDataSet.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * This method is used to update a single template item in the list of the {@link RecyclerView}.
     *
     * @param data     the {@link SMSTemplate} object
     * @param position int - item to update at
     */
    public void updateItem(int position, SMSTemplate data) {
        mDataSet.set(position, data);
        // Passing the template as payload gives a partial bind a hint of what changed; without a
        // payload the whole row is rebound.
        notifyItemChanged(position, data);
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    public class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView titleLabel;
        protected ImageButton deleteButton;

        public DataObjectHolder(View itemView) {
            super(itemView);
            titleLabel = itemView.findViewById(R.id.template_title);
            deleteButton = itemView.findViewById(R.id.delete_button);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reads the static list, so a tap resolves against whichever list the most recently
            // constructed adapter holds.
            SMSTemplate template = mDataSet.get(getAdapterPosition());
            onTemplateActionListener.onTemplateItemTapped(template);
        }

    }

    public interface OnTemplateActionListener {
        void onTemplateItemTapped(SMSTemplate template);
        void onTemplateDeleteButtonTapped(int position, View v, SMSTemplate template);
    }


}
