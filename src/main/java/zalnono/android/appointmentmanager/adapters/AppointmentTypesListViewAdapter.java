/*
 * Adapts a list of appointment types to rows, reusing row views through a tag-held ViewHolder.
 * Each row shows the type name and colours its content area by matching the type's colour string.
 * The delete control is hidden for types whose consumed value is 1. Tapping a row opens the
 * add-type dialog filled with that type, and tapping delete opens a confirmation dialog. Both
 * dialogs are shown through the activity's support fragment manager, which is why a
 * FragmentActivity is required.
 */
package zalnono.android.appointmentmanager.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import zalnono.android.appointmentmanager.AddAppointmentTypeDialogView;
import zalnono.android.appointmentmanager.AppointmentTypeList.DeleteConfirmationDialog;
import zalnono.android.appointmentmanager.R;

public class AppointmentTypesListViewAdapter extends BaseAdapter {

    private FragmentActivity context;
    private ArrayList<AppointmentTypeModel> typeList;

    public AppointmentTypesListViewAdapter(FragmentActivity context, ArrayList<AppointmentTypeModel> list) {
        this.context = context;
        typeList = list;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null convertView means there is no recycled row, so the layout is inflated without a
        // parent and its child views are looked up once and cached in the tag; recycled rows skip
        // the lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.type_list_item_layout, null);
            holder = new ViewHolder();
            holder.typeTextView = (TextView) convertView.findViewById(R.id.type_name_textview);
            holder.deleteTextView = (TextView) convertView.findViewById(R.id.delete_type);
            holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.list_content_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final AppointmentTypeModel model = typeList.get(position);
        holder.typeTextView.setText(model.getTypeName());
        if (model.getConsumed() == 1) {
            // INVISIBLE keeps the control's space in the layout. The else branch is needed because
            // a recycled row may have been hidden for a previous item.
            holder.deleteTextView.setVisibility(View.INVISIBLE);
        } else {
            holder.deleteTextView.setVisibility(View.VISIBLE);
        }
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Re-reads the list at click time with the captured position, so the click acts on
                // whatever item sits at that index when tapped, not necessarily the one bound
                // here.
                AppointmentTypeModel model = typeList.get(position);
                AddAppointmentTypeDialogView addAppointmentTypeDialogView = new AddAppointmentTypeDialogView();
                Bundle bundle = new Bundle();
                // Passes every field of the tapped type plus isFromList true, so the dialog
                // receives the existing values and id.
                bundle.putBoolean("isFromList", true);
                bundle.putString("typeName", model.getTypeName());
                bundle.putString("typeColor", model.getTypeColor());
                bundle.putLong("amount", model.getAmount());
                bundle.putString("duration", model.getDuration());
                bundle.putInt("typeId", model.getTypeId());
                addAppointmentTypeDialogView.setArguments(bundle);
                addAppointmentTypeDialogView.show(context.getSupportFragmentManager(), "fragment_add_type");
            }
        });
        holder.deleteTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppointmentTypeModel model = typeList.get(position);
                DeleteConfirmationDialog dialog = new DeleteConfirmationDialog();
                Bundle bundle = new Bundle();
                bundle.putInt("id", model.getTypeId());
                // The row position goes along with the type id, so the confirmation dialog
                // receives both the record id and the list index.
                bundle.putInt("position", position);
                bundle.putString("typeName", model.getTypeName());
                bundle.putString("typeColor", model.getTypeColor());
                bundle.putLong("amount", model.getAmount());
                bundle.putString("duration", model.getDuration());
                dialog.setArguments(bundle);
                dialog.show(context.getSupportFragmentManager(), "confirm_dialog");
            }
        });
        // Matching is exact and case-sensitive, and two colours share state_color2. A colour
        // outside these eight strings leaves the background unchanged, so a recycled row keeps the
        // previous item's drawable.
        if (model.getTypeColor().equals("#D9D9D9")) {
            holder.contentLayout.setBackgroundResource(R.drawable.state_color1);
        } else if (model.getTypeColor().equals("#FDFDC5") || model.getTypeColor().equals("#DDD9C4")) {
            holder.contentLayout.setBackgroundResource(R.drawable.state_color2);
        } else if (model.getTypeColor().equals("#C5D9F1")) {
            holder.contentLayout.setBackgroundResource(R.drawable.state_color3);
        } else if (model.getTypeColor().equals("#F2DCDB")) {
            holder.contentLayout.setBackgroundResource(R.drawable.state_color4);
        } else if (model.getTypeColor().equals("#EBF1DE")) {
            holder.contentLayout.setBackgroundResource(R.drawable.state_color5);
        } else if (model.getTypeColor().equals("#E4DFEC")) {
            holder.contentLayout.setBackgroundResource(R.drawable.state_color6);
        } else if (model.getTypeColor().equals("#DAEEF3")) {
            holder.contentLayout.setBackgroundResource(R.drawable.state_color7);
        } else if (model.getTypeColor().equals("#FDE9D9")) {
            holder.contentLayout.setBackgroundResource(R.drawable.state_color8);
        }
        return convertView;
    }

    public int getCount() {
        return typeList.size();
    }

    public Object getItem(int position) {

        return typeList.get(position);
    }

    public long getItemId(int position) {
        // Returns the first index whose element equals the item at position. AppointmentTypeModel
        // does not override equals, so this is an identity match and yields position unless the
        // same object also sits earlier in the list. For example, one object at indices 1 and 3
        // gives 1 for position 3.
        return typeList.indexOf(getItem(position));
    }

    private class ViewHolder {
        protected TextView typeTextView, deleteTextView;
        protected RelativeLayout contentLayout;
    }
}
